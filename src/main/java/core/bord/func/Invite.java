/*
 * Represents a message with three required fields: BID and IID as fixed eight-byte longs and
 * lastMsgs as a varint int, wrapped in an immutable protobuf type. Callers assemble it through the
 * Builder or decode it with ADAPTER, and on both routes build() checks that all three fields are
 * set before constructing. Encoding writes tags 1, 2 and 3 in that order, followed by any unknown
 * fields retained from an earlier decode.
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

public final class Invite extends Message<Invite, Invite.Builder> {
  public static final Long DEFAULT_BID = 0L;

  public static final Long DEFAULT_IID = 0L;

  public static final Integer DEFAULT_LASTMSGS = 0;

  public static final ProtoAdapter<Invite> ADAPTER = new ProtoAdapter_Invite();

  private static final long serialVersionUID = 0L;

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

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer lastMsgs;

  public Invite(Long BID, Long IID, Integer lastMsgs) {
    this(BID, IID, lastMsgs, ByteString.EMPTY);
  }

  /**
   * Fields are assigned without checks, so instances made here directly skip the Builder's
   * required-field test.
   */
  public Invite(Long BID, Long IID, Integer lastMsgs, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.IID = IID;
    this.lastMsgs = lastMsgs;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.IID = IID;
    builder.lastMsgs = lastMsgs;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Invite)) return false;
    Invite o = (Invite) other;
    // Compares unknown fields first and then each required field; all three fields must be
    // non-null for this comparison to complete.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && IID.equals(o.IID)
        && lastMsgs.equals(o.lastMsgs);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + IID.hashCode();
      // Folds in the fields in declaration order: starting from h, the result is
      // ((h*37+BID)*37+IID)*37+lastMsgs, using each wrapper's hashCode and ordinary int overflow.
      result = result * 37 + lastMsgs.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", IID=").append(IID);
    builder.append(", lastMsgs=").append(lastMsgs);
    // For BID=1, IID=2, lastMsgs=3 the result is Invite{BID=1, IID=2, lastMsgs=3}.
    return builder.replace(0, 2, "Invite{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Invite, Builder> {
    public Long BID;

    public Long IID;

    public Integer lastMsgs;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    public Builder lastMsgs(Integer lastMsgs) {
      this.lastMsgs = lastMsgs;
      return this;
    }

    @Override
    public Invite build() {
      // Any single missing field fails the build; lastMsgs set to 0 still counts as present,
      // because only null is rejected.
      if (BID == null
          || IID == null
          || lastMsgs == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            IID, "IID",
            lastMsgs, "lastMsgs");
      }
      return new Invite(BID, IID, lastMsgs, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Invite extends ProtoAdapter<Invite> {
    ProtoAdapter_Invite() {
      super(FieldEncoding.LENGTH_DELIMITED, Invite.class);
    }

    @Override
    public int encodedSize(Invite value) {
      // BID and IID cost 9 bytes each and lastMsgs=3 adds 2, so a message without unknown fields
      // is 20 bytes; a negative lastMsgs grows its share to 11.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.IID)
          + ProtoAdapter.INT32.encodedSizeWithTag(3, value.lastMsgs)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Invite value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.IID);
      ProtoAdapter.INT32.encodeWithTag(writer, 3, value.lastMsgs);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Invite decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Fields may arrive in any order, because each tag is dispatched into the Builder
      // independently.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 3: builder.lastMsgs(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // rawProtoAdapter reads the value in its raw wire form for the peeked encoding, which
            // is the form addUnknownField stores.
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Invite redact(Invite value) {
      // The copy passes through build() again, so the required-field check applies once more.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
