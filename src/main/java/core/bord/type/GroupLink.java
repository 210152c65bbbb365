/*
 * Immutable protobuf message that holds one required string at tag 1. It is built through the
 * nested Builder and converted to and from bytes by the nested adapter published as ADAPTER.
 * Decoding feeds each field into a fresh Builder, keeps unrecognised tags as unknown fields, and
 * finishes with build, so input that lacks tag 1 fails. Encoding writes the string and then
 * replays the stored unknown bytes, so a round trip keeps fields this type does not know.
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

public final class GroupLink extends Message<GroupLink, GroupLink.Builder> {
  /**
   * One shared adapter; the constructor hands it to the base message, which uses it to serialize
   * every instance.
   */
  public static final ProtoAdapter<GroupLink> ADAPTER = new ProtoAdapter_GroupLink();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_GROUPLINK = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String groupLink;

  public GroupLink(String groupLink) {
    this(groupLink, ByteString.EMPTY);
  }

  public GroupLink(String groupLink, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.groupLink = groupLink;
  }

  @Override
  public final GroupLink.Builder newBuilder() {
    Builder builder = new Builder();
    builder.groupLink = groupLink;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GroupLink)) return false;
    GroupLink o = (GroupLink) other;
    return unknownFields().equals(o.unknownFields())
        && groupLink.equals(o.groupLink);
  }

  @Override
  public final int hashCode() {
    // The base class caches the hash in hashCode, with 0 meaning not yet computed, so a hash that
    // really is 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + groupLink.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", groupLink=").append(groupLink);
    // Each field is appended with a leading comma and space, and replacing the first two
    // characters turns ", groupLink=abc" into "GroupLink{groupLink=abc}".
    return builder.replace(0, 2, "GroupLink{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<GroupLink, Builder> {
    public String groupLink;

    public Builder() {
    }

    public final GroupLink.Builder groupLink(String groupLink) {
      this.groupLink = groupLink;
      return this;
    }

    @Override
    public final GroupLink build() {
      // Tag 1 is required, so both direct builds and decode fail here when no value was set; an
      // empty string is accepted.
      if (groupLink == null) {
        throw Internal.missingRequiredFields(groupLink, "groupLink");
      }
      return new GroupLink(groupLink, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_GroupLink extends ProtoAdapter<GroupLink> {
    ProtoAdapter_GroupLink() {
      super(FieldEncoding.LENGTH_DELIMITED, GroupLink.class);
    }

    @Override
    public final int encodedSize(GroupLink value) {
      // Tag byte, length prefix and UTF-8 bytes of the string, plus the raw unknown bytes that
      // encode appends unchanged.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.groupLink) + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, GroupLink value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.groupLink);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final GroupLink decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.groupLink(ProtoAdapter.STRING.decode(reader)); break;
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
    public final GroupLink redact(GroupLink value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
