/*
 * Wire protobuf message wrapping one required UserInfo message under tag 1, encoded as a
 * length-delimited nested message through UserInfo.ADAPTER. Decoding fills a Builder with the
 * nested value and any unknown-tag fields and then calls build(), which throws if userInfo is
 * missing. Encoding writes the nested message first and then the kept unknown bytes, and redaction
 * passes into UserInfo before it drops those bytes.
 */
package core.mems.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class InboxMsgChangeInfo extends Message<InboxMsgChangeInfo, InboxMsgChangeInfo.Builder> {
  /**
   * Single codec for this type, handed to Message by every constructor.
   */
  public static final ProtoAdapter<InboxMsgChangeInfo> ADAPTER = new ProtoAdapter_InboxMsgChangeInfo();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "core.mems.type.UserInfo#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final UserInfo userInfo;

  public InboxMsgChangeInfo(UserInfo userInfo) {
    this(userInfo, ByteString.EMPTY);
  }

  public InboxMsgChangeInfo(UserInfo userInfo, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // No null check is made here; only Builder.build() enforces the required field.
    this.userInfo = userInfo;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.userInfo = userInfo;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InboxMsgChangeInfo)) return false;
    InboxMsgChangeInfo o = (InboxMsgChangeInfo) other;
    // Equality relies on UserInfo.equals for the nested value together with byte-equal unknown
    // fields.
    return unknownFields().equals(o.unknownFields())
        && userInfo.equals(o.userInfo);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Combines with factor 37 and caches the result in Message's field. A computed 0 is
      // indistinguishable from "not cached" and is recomputed each time.
      result = result * 37 + userInfo.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", userInfo=").append(userInfo);
    // Overwrites the leading ", " with the class name, giving "InboxMsgChangeInfo{userInfo=…}"
    // with UserInfo's own text inside.
    return builder.replace(0, 2, "InboxMsgChangeInfo{").append('}').toString();
  }

  private static final class ProtoAdapter_InboxMsgChangeInfo extends ProtoAdapter<InboxMsgChangeInfo> {
    ProtoAdapter_InboxMsgChangeInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, InboxMsgChangeInfo.class);
    }

    @Override
    public int encodedSize(InboxMsgChangeInfo value) {
      // A 1-byte key, a varint length and UserInfo's encoded size. For example, a 130-byte
      // userInfo needs a 2-byte length varint, giving 1 + 2 + 130 = 133 bytes.
      return UserInfo.ADAPTER.encodedSizeWithTag(1, value.userInfo)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, InboxMsgChangeInfo value) throws IOException {
      UserInfo.ADAPTER.encodeWithTag(writer, 1, value.userInfo);
      // Unknown fields go last as raw bytes, so their relative order is kept.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public InboxMsgChangeInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // The nested message is decoded from its own length-delimited span. If tag 1 repeats,
          // the later userInfo replaces the earlier one without merging.
          case 1: builder.userInfo(UserInfo.ADAPTER.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Unrecognised fields are read raw by their wire encoding so that they can be
            // re-emitted.
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Fails when tag 1 never appeared, rather than returning a message with a null userInfo.
      return builder.build();
    }

    @Override
    public InboxMsgChangeInfo redact(InboxMsgChangeInfo value) {
      Builder builder = value.newBuilder();
      // Recursive redaction lets UserInfo scrub whatever of its own fields it marks as redacted.
      builder.userInfo = UserInfo.ADAPTER.redact(builder.userInfo);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<InboxMsgChangeInfo, Builder> {
    public UserInfo userInfo;

    public Builder() {
    }

    /**
     * Chaining setter that accepts null; the check is deferred to build().
     */
    public Builder userInfo(UserInfo userInfo) {
      this.userInfo = userInfo;
      return this;
    }

    @Override
    public InboxMsgChangeInfo build() {
      if (userInfo == null) {
        throw Internal.missingRequiredFields(userInfo, "userInfo");
      }
      return new InboxMsgChangeInfo(userInfo, super.buildUnknownFields());
    }
  }
}
