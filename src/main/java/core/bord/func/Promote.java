/*
 * Holds two required 64-bit values, BID and IID, as an immutable protobuf message with the same
 * structure as its sibling two-field messages. A Builder collects the values and its build rejects
 * any that are missing. The nested adapter decodes bytes into that Builder and encodes the two
 * fields in tag order, then appends any unknown fields kept from decoding; equality and the cached
 * hash include those unknown fields.
 */
package core.bord.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Promote extends Message<Promote, Promote.Builder> {
  public static final ProtoAdapter<Promote> ADAPTER = new ProtoAdapter_Promote();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  /**
   * Neither default is filled in by build; a missing value causes build to throw.
   */
  public static final Long DEFAULT_IID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long IID;

  public Promote(Long BID, Long IID) {
    this(BID, IID, ByteString.EMPTY);
  }

  /**
   * The passed unknown fields are re-emitted by encode after tags 1 and 2.
   */
  public Promote(Long BID, Long IID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.IID = IID;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.IID = IID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Promote)) return false;
    Promote o = (Promote) other;
    // Because unknown fields are compared too, equal BID and IID alone do not make two messages
    // equal.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && IID.equals(o.IID);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    // A stored hash of zero is treated as not computed, so the sum over unknown fields, BID and
    // IID times 37 is rebuilt then.
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + IID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", IID=").append(IID);
    // BID=3 and IID=4 would print as Promote{BID=3, IID=4} after the leading ", " is replaced.
    return builder.replace(0, 2, "Promote{").append('}').toString();
  }

  private static final class ProtoAdapter_Promote extends ProtoAdapter<Promote> {
    ProtoAdapter_Promote() {
      super(FieldEncoding.LENGTH_DELIMITED, Promote.class);
    }

    @Override
    public final int encodedSize(Promote value) {
      // Two FIXED64 fields at nine bytes each (key plus eight data bytes) give 18 bytes before any
      // unknown fields.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.IID)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Promote value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.IID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Promote decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage is required by endMessage once nextTag returns -1 at the
      // message end.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          // If a tag appears more than once, the last value read wins.
          case 2: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            // Unrecognized tags are decoded by wire type and added to the builder so they are
            // written out again later.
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
    public final Promote redact(Promote value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are stripped; the two required values remain.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Promote, Builder> {
    public Long BID;

    public Long IID;

    public final Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public final Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    @Override
    public final Promote build() {
      // build refuses to return a message with either value unset and reports which names were
      // null.
      if (BID == null
          || IID == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            IID, "IID");
      }
      return new Promote(BID, IID, super.buildUnknownFields());
    }
  }
}
