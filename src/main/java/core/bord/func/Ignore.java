/*
 * Wraps a single required 64-bit value, BID, as an immutable protobuf message sent as a fixed
 * eight-byte field under tag 1. The Builder and adapter follow the same flow as the package's
 * other messages: decoding fills a Builder, build() enforces that BID is set, and encoding writes
 * BID and then any carried unknown fields.
 */
package core.bord.func;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class Ignore extends Message<Ignore, Ignore.Builder> {
  public static final Long DEFAULT_BID = 0L;

  public static final ProtoAdapter<Ignore> ADAPTER = new ProtoAdapter_Ignore();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  public Ignore(Long BID) {
    this(BID, ByteString.EMPTY);
  }

  /**
   * The unknownFields bytes are stored as given and re-emitted unchanged by the adapter's encode.
   */
  public Ignore(Long BID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
  }

  @Override
  public Builder newBuilder() {
    // Puts the field and the unknown bytes into a fresh Builder, so changes made through it never
    // affect this immutable instance.
    Builder builder = new Builder();
    builder.BID = BID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Ignore)) return false;
    Ignore o = (Ignore) other;
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // With BID=42 this produces Ignore{BID=42}.
    builder.append(", BID=").append(BID);
    return builder.replace(0, 2, "Ignore{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Ignore, Builder> {
    public Long BID;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    @Override
    public Ignore build() {
      // Without this check, a message lacking tag 1 would decode into an instance whose equals and
      // hashCode throw on the null BID.
      if (BID == null) {
        throw Internal.missingRequiredFields(BID, "BID");
      }
      return new Ignore(BID, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Ignore extends ProtoAdapter<Ignore> {
    ProtoAdapter_Ignore() {
      super(FieldEncoding.LENGTH_DELIMITED, Ignore.class);
    }

    @Override
    public int encodedSize(Ignore value) {
      // BID always takes 9 bytes: one key byte for tag 1 and eight fixed bytes, regardless of its
      // value, including 0.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Ignore value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Ignore decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // FIXED64 reads exactly eight little-endian bytes into a Long.
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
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
    public Ignore redact(Ignore value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
