/*
 * A Wire protobuf message with one required int32 field, rial, under tag 1, plus any unknown
 * fields kept as raw bytes. Decoding fills a Builder field by field, and build refuses to finish
 * without rial. Encoding writes tag 1 and then the unknown bytes, and encodedSize counts the same
 * two parts. Equality, hashing and toString all include rial.
 */
package core.wllt.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

/**
 * The account's wallet balance in rial.
 */
public final class Wallet extends Message<Wallet, Wallet.Builder> {
  public static final ProtoAdapter<Wallet> ADAPTER = new ProtoAdapter_Wallet();

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RIAL = 0;

  /**
   * Non-null in every Wallet made by Builder.build, which the adapter's decode also goes through.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer rial;

  public Wallet(Integer rial) {
    this(rial, ByteString.EMPTY);
  }

  public Wallet(Integer rial, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.rial = rial;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.rial = rial;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Wallet)) return false;
    Wallet o = (Wallet) other;
    return unknownFields().equals(o.unknownFields())
        && rial.equals(o.rial);
  }

  @Override
  public final int hashCode() {
    // The hashCode field inherited from Message caches the result. A value of 0 means it is not
    // yet computed, so a hash that works out to 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // For rial 5, the result is the unknown-field hash times 37, plus 5.
      result = result * 37 + rial.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", rial=").append(rial);
    // For rial 5, the builder holds ", rial=5", and replacing its first two characters gives
    // Wallet{rial=5}.
    return builder.replace(0, 2, "Wallet{").append('}').toString();
  }

  private static final class ProtoAdapter_Wallet extends ProtoAdapter<Wallet> {
    ProtoAdapter_Wallet() {
      super(FieldEncoding.LENGTH_DELIMITED, Wallet.class);
    }

    @Override
    public final int encodedSize(Wallet value) {
      // For rial 300, this is one tag byte plus a two-byte varint, giving 3, plus the unknown
      // bytes. A negative rial takes ten varint bytes.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.rial)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Wallet value) throws IOException {
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.rial);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Wallet decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier value, so the last one read wins.
          case 1: builder.rial(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final Wallet redact(Wallet value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Wallet, Builder> {
    public Integer rial;

    public Builder() {
    }

    public final Builder rial(Integer rial) {
      this.rial = rial;
      return this;
    }

    @Override
    public final Wallet build() {
      // A decoded message that lacks tag 1 fails here, with rial named in the exception.
      if (rial == null) {
        throw Internal.missingRequiredFields(rial, "rial");
      }
      return new Wallet(rial, super.buildUnknownFields());
    }
  }
}
