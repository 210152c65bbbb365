/*
 * Immutable protobuf message carrying three required 64-bit values, each written as FIXED64: BID
 * at tag 1, objectIID at tag 2 and subjectIID at tag 3. The Builder gathers the values, and build
 * rejects any null, so instances made through it have all three set. The nested adapter, published
 * as ADAPTER, encodes the three fields in tag order followed by any preserved unknown bytes, and
 * decodes by filling a Builder. InvitedBoards uses this adapter for its repeated items.
 */
package core.bord.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Invited extends Message<Invited, Invited.Builder> {
  public static final ProtoAdapter<Invited> ADAPTER = new ProtoAdapter_Invited();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  public static final Long DEFAULT_OBJECTIID = 0L;

  public static final Long DEFAULT_SUBJECTIID = 0L;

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
  public final Long objectIID;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long subjectIID;

  public Invited(Long BID, Long objectIID, Long subjectIID) {
    this(BID, objectIID, subjectIID, ByteString.EMPTY);
  }

  public Invited(Long BID, Long objectIID, Long subjectIID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.objectIID = objectIID;
    this.subjectIID = subjectIID;
  }

  @Override
  public final Invited.Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.objectIID = objectIID;
    builder.subjectIID = subjectIID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Invited)) return false;
    Invited o = (Invited) other;
    // Fields are compared with plain equals because all three are required. Unknown fields also
    // take part, so two messages with the same values but different preserved extra bytes are
    // unequal.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && objectIID.equals(o.objectIID)
        && subjectIID.equals(o.subjectIID);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Each field is folded in with multiplier 37, and the result is stored in the base class
      // cache, where 0 marks the cache as empty.
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + objectIID.hashCode();
      result = result * 37 + subjectIID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", objectIID=").append(objectIID);
    builder.append(", subjectIID=").append(subjectIID);
    return builder.replace(0, 2, "Invited{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Invited, Builder> {
    public Long BID;

    public Long objectIID;

    public Long subjectIID;

    public Builder() {
    }

    public final Invited.Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public final Invited.Builder objectIID(Long objectIID) {
      this.objectIID = objectIID;
      return this;
    }

    public final Invited.Builder subjectIID(Long subjectIID) {
      this.subjectIID = subjectIID;
      return this;
    }

    @Override
    public final Invited build() {
      // One check covers all three fields. Internal.missingRequiredFields receives every value
      // with its name, so the exception can list just the ones that are null.
      if (BID == null || objectIID == null || subjectIID == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            objectIID, "objectIID",
            subjectIID, "subjectIID");
      }
      return new Invited(BID, objectIID, subjectIID, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Invited extends ProtoAdapter<Invited> {
    ProtoAdapter_Invited() {
      super(FieldEncoding.LENGTH_DELIMITED, Invited.class);
    }

    @Override
    public final int encodedSize(Invited value) {
      // FIXED64 always takes 8 bytes plus a one-byte tag for field numbers below 16, so a message
      // with no unknown fields encodes to 3 × 9 = 27 bytes whatever the values.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.objectIID)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(3, value.subjectIID)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Invited value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.objectIID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 3, value.subjectIID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Invited decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes. A tag seen twice overwrites the
      // earlier value through the builder setter, so the last occurrence wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.objectIID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 3: builder.subjectIID(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            // Unrecognised tags are read with the adapter that matches their wire encoding and
            // kept on the builder, so encode later writes them back after the known fields.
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
    public final Invited redact(Invited value) {
      // Only unknown fields are dropped; the three known values are copied as they are, because
      // none of them is marked redacted.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
