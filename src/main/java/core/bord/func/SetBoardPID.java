/*
 * Holds a required 64-bit BID and a required string newPID as an immutable Wire message, built
 * through its Builder, which rejects a missing value. The nested adapter writes both tags and any
 * unknown fields kept from decoding. It reads them back through the same Builder and sizes output
 * to match encode exactly.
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

public final class SetBoardPID extends Message<SetBoardPID, SetBoardPID.Builder> {

  public static final ProtoAdapter<SetBoardPID> ADAPTER = new ProtoAdapter_SetBoardPID();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  public static final String DEFAULT_NEWPID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  /**
   * Written as a length-prefixed UTF-8 string.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String newPID;

  public SetBoardPID(Long BID, String newPID) {
    this(BID, newPID, ByteString.EMPTY);
  }

  public SetBoardPID(Long BID, String newPID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.newPID = newPID;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.newPID = newPID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetBoardPID)) return false;
    SetBoardPID o = (SetBoardPID) other;
    // Plain equals works here because build guarantees both values are non-null; unknown fields
    // also count.
    return unknownFields().equals(o.unknownFields())
        && this.BID.equals(o.BID)
        && this.newPID.equals(o.newPID);
  }

  @Override
  public final int hashCode() {
    // Cached in the inherited hashCode field and recomputed while it is 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + newPID.hashCode();

      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", newPID=").append(newPID);
    // Turns the leading separator into the prefix, for example SetBoardPID{BID=7, newPID=abc}.
    return builder.replace(0, 2, "SetBoardPID{").append('}').toString();
  }

  private static final class ProtoAdapter_SetBoardPID extends ProtoAdapter<SetBoardPID> {
    ProtoAdapter_SetBoardPID() {
      super(FieldEncoding.LENGTH_DELIMITED, SetBoardPID.class);
    }

    @Override
    public final int encodedSize(SetBoardPID value) {
      // BID is always 1 tag byte plus 8. newPID is 1 tag byte, a varint length and its UTF-8
      // bytes. For newPID abc that is 9 + 5 = 14 bytes, plus any unknown fields.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.newPID)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SetBoardPID value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.newPID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SetBoardPID decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Loops until nextTag returns -1; a later copy of a tag replaces the earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.newPID(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // Unknown tags are kept with their wire type, so they survive re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if either tag was missing from the input.
      return builder.build();
    }

    @Override
    public final SetBoardPID redact(SetBoardPID value) {
      // Both values are kept; only the unknown fields are removed.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SetBoardPID, Builder> {
    public Long BID;

    public String newPID;

    public Builder() {
    }

    public final Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public final Builder newPID(String newPID) {
      this.newPID = newPID;
      return this;
    }

    @Override
    public final SetBoardPID build() {
      // Checks both fields before building, and the exception names whichever are missing.
      if (BID == null
          || newPID == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            newPID, "newPID");
      }
      return new SetBoardPID(BID, newPID, super.buildUnknownFields());
    }
  }
}
