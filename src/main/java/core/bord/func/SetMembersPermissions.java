/*
 * Defines an immutable protobuf message that pairs a 64-bit BID with a MembersPermissions value,
 * along with its Wire adapter and builder. Decoding feeds each tag into a Builder, and build()
 * refuses to produce a message unless both required fields arrived. Encoding writes BID as tag 1,
 * permissions as tag 2, then any unrecognized fields kept from decoding, so extra data from other
 * senders survives a round trip. newBuilder() copies an instance back into a builder, and both
 * modification and redaction go through that copy.
 */
package core.bord.func;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.bord.type.MembersPermissions;

import java.io.IOException;

import okio.ByteString;

public final class SetMembersPermissions extends Message<SetMembersPermissions, SetMembersPermissions.Builder> {
  /**
   * Shared codec that the Message base class uses for serialization and that any message embedding
   * this one calls through.
   */
  public static final ProtoAdapter<SetMembersPermissions> ADAPTER = new ProtoAdapter_SetMembersPermissions();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  /**
   * FIXED64 always takes eight bytes whatever the value, so with its one-byte tag this field costs
   * 9 bytes for BID 5 and for BID 2^60 alike.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  @WireField(
      tag = 2,
      adapter = "core.bord.type.MembersPermissions#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final MembersPermissions permissions;

  public SetMembersPermissions(Long BID, MembersPermissions permissions) {
    this(BID, permissions, ByteString.EMPTY);
  }

  /**
   * build() reaches this constructor to keep unrecognized fields, while the two-argument form
   * passes ByteString.EMPTY.
   */
  public SetMembersPermissions(Long BID, MembersPermissions permissions, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.permissions = permissions;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.permissions = permissions;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetMembersPermissions)) return false;
    SetMembersPermissions o = (SetMembersPermissions) other;
    // Unknown fields count toward equality, so two messages with the same BID and permissions
    // differ if only one was decoded with extra tags.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && permissions.equals(o.permissions);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache field inherited from Message where 0 means not yet computed, so a hash
    // that really comes out as 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + permissions.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", permissions=").append(permissions);
    // Each field is appended with a leading ", " and the first two characters are then replaced,
    // e.g. ", BID=5, permissions=P" becomes "SetMembersPermissions{BID=5, permissions=P}".
    return builder.replace(0, 2, "SetMembersPermissions{").append('}').toString();
  }

  private static final class ProtoAdapter_SetMembersPermissions extends ProtoAdapter<SetMembersPermissions> {
    ProtoAdapter_SetMembersPermissions() {
      super(FieldEncoding.LENGTH_DELIMITED, SetMembersPermissions.class);
    }

    @Override
    public int encodedSize(SetMembersPermissions value) {
      // Must equal exactly what encode writes, because an enclosing message uses this number as
      // the length prefix of the embedded bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + MembersPermissions.ADAPTER.encodedSizeWithTag(2, value.permissions)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SetMembersPermissions value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      MembersPermissions.ADAPTER.encodeWithTag(writer, 2, value.permissions);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SetMembersPermissions decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message, and a tag seen twice overwrites the earlier
      // value, so the last occurrence wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.permissions(MembersPermissions.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognized tags are read according to their wire type and stored on the builder so
            // a later encode emits them again.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Fails through build() if tag 1 or tag 2 never appeared in the input.
      return builder.build();
    }

    @Override
    public SetMembersPermissions redact(SetMembersPermissions value) {
      Builder builder = value.newBuilder();
      // The nested permissions are redacted by their own adapter and unknown fields are dropped,
      // while BID is kept unchanged.
      builder.permissions = MembersPermissions.ADAPTER.redact(builder.permissions);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SetMembersPermissions, Builder> {
    public Long BID;

    public MembersPermissions permissions;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public Builder permissions(MembersPermissions permissions) {
      this.permissions = permissions;
      return this;
    }

    @Override
    public SetMembersPermissions build() {
      if (BID == null
          || permissions == null) {
        // The exception names whichever of the two fields is null.
        throw Internal.missingRequiredFields(BID, "BID",
            permissions, "permissions");
      }
      return new SetMembersPermissions(BID, permissions, super.buildUnknownFields());
    }
  }
}
