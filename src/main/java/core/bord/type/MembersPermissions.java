/*
 * Immutable protobuf message carrying four required boolean permission flags, with a Builder to
 * assemble it and a Wire adapter that sizes, writes, reads and redacts it. Decoding feeds each
 * field tag into a fresh Builder, keeps unrecognized tags as unknown fields, and ends in build(),
 * which rejects any flag still null. newBuilder() copies an instance back into a Builder, and
 * redact() uses that copy to drop unknown fields. hashCode() caches its result in the inherited
 * hashCode field.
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

public final class MembersPermissions extends Message<MembersPermissions, MembersPermissions.Builder> {
  public static final ProtoAdapter<MembersPermissions> ADAPTER = new ProtoAdapter_MembersPermissions();

  private static final long serialVersionUID = 0L;

  /**
   * build() never falls back to these defaults, so an unset flag makes the build fail rather than
   * become false.
   */
  public static final Boolean DEFAULT_PUBLISH = false;

  public static final Boolean DEFAULT_EDIT = false;

  public static final Boolean DEFAULT_INVITE = false;

  public static final Boolean DEFAULT_KICK = false;

  /**
   * Tags 1 to 4 must match the cases in the adapter's encode and decode, and changing any tag
   * changes the wire format.
   */
  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final Boolean publish;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED,
      tag = 2
  )
  public final Boolean edit;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED,
      tag = 3
  )
  public final Boolean invite;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED,
      tag = 4
  )
  public final Boolean kick;

  /**
   * Same as the full constructor with no unknown fields, using the empty ByteString.
   */
  public MembersPermissions(Boolean publish, Boolean edit, Boolean invite, Boolean kick) {
    this(publish, edit, invite, kick, ByteString.EMPTY);
  }

  public MembersPermissions(Boolean publish, Boolean edit, Boolean invite, Boolean kick,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.publish = publish;
    this.edit = edit;
    this.invite = invite;
    this.kick = kick;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.publish = publish;
    builder.edit = edit;
    builder.invite = invite;
    builder.kick = kick;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MembersPermissions)) return false;
    MembersPermissions o = (MembersPermissions) other;
    // Unknown fields take part in equality, so two messages with the same flags but different
    // unknown bytes are unequal; the flag comparisons assume non-null values, which build()
    // guarantees.
    return unknownFields().equals(o.unknownFields())
        && publish.equals(o.publish)
        && edit.equals(o.edit)
        && invite.equals(o.invite)
        && kick.equals(o.kick);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero marks "not yet computed", so a hash that really works out to 0 is recomputed on every
    // call; Boolean hashes are 1231 for true and 1237 for false.
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + publish.hashCode();
      result = result * 37 + edit.hashCode();
      result = result * 37 + invite.hashCode();
      result = result * 37 + kick.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", publish=").append(publish);
    builder.append(", edit=").append(edit);
    builder.append(", invite=").append(invite);
    builder.append(", kick=").append(kick);
    // Every append starts with ", ", so replacing the first two characters gives for example
    // "MembersPermissions{publish=true, edit=false, invite=false, kick=true}".
    return builder.replace(0, 2, "MembersPermissions{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<MembersPermissions, Builder> {
    public Boolean publish;

    public Boolean edit;

    public Boolean invite;

    public Boolean kick;

    public Builder() {
    }

    public Builder publish(Boolean publish) {
      this.publish = publish;
      return this;
    }

    public Builder edit(Boolean edit) {
      this.edit = edit;
      return this;
    }

    public Builder invite(Boolean invite) {
      this.invite = invite;
      return this;
    }

    public Builder kick(Boolean kick) {
      this.kick = kick;
      return this;
    }

    @Override
    public MembersPermissions build() {
      // All four flags are required; the thrown exception names whichever fields are still null.
      if (publish == null
          || edit == null
          || invite == null
          || kick == null) {
        throw Internal.missingRequiredFields(publish, "publish",
            edit, "edit",
            invite, "invite",
            kick, "kick");
      }
      return new MembersPermissions(publish, edit, invite, kick, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MembersPermissions extends ProtoAdapter<MembersPermissions> {
    ProtoAdapter_MembersPermissions() {
      // LENGTH_DELIMITED because this message is written length-prefixed when nested in another.
      super(FieldEncoding.LENGTH_DELIMITED, MembersPermissions.class);
    }

    @Override
    public int encodedSize(MembersPermissions value) {
      // Each flag costs one tag byte plus one varint byte, since tags 1 to 4 fit in a single tag
      // byte, so the four flags take 8 bytes before any unknown fields.
      return ProtoAdapter.BOOL.encodedSizeWithTag(1, value.publish)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.edit)
          + ProtoAdapter.BOOL.encodedSizeWithTag(3, value.invite)
          + ProtoAdapter.BOOL.encodedSizeWithTag(4, value.kick)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MembersPermissions value) throws IOException {
      ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.publish);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.edit);
      ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.invite);
      ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.kick);
      // Unknown fields are appended raw after the known ones, so a decode then encode round trip
      // keeps them.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MembersPermissions decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag() returns -1 at the end of this message's bytes; a repeated tag simply overwrites
      // the earlier value in the builder.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.publish(ProtoAdapter.BOOL.decode(reader)); break;
          case 2: builder.edit(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.invite(ProtoAdapter.BOOL.decode(reader)); break;
          case 4: builder.kick(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            // An unrecognized tag is read with the raw adapter for its wire encoding and stored,
            // so re-encoding reproduces it.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // The token from beginMessage() must be handed back here to close the nested read scope.
      reader.endMessage(token);
      // Input lacking any of tags 1 to 4 fails here, in build().
      return builder.build();
    }

    @Override
    public MembersPermissions redact(MembersPermissions value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are removed; all four flags are kept as they were.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
