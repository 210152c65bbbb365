/*
 * Defines a protobuf message that describes an action: an ActionType, two required 64-bit
 * identifiers sent as fixed-width fields, and optional raw info bytes. The adapter decodes tags 1
 * to 4 into the Builder and keeps any other tag as an unknown field. build() rejects the message
 * when type, objectIID or subjectIID is missing. Encoding writes the fields in tag order and then
 * the preserved unknown bytes, and equality and hashing cover every field plus those bytes.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class ActionMsg extends Message<ActionMsg, ActionMsg.Builder> {
  public static final ProtoAdapter<ActionMsg> ADAPTER = new ProtoAdapter_ActionMsg();

  private static final long serialVersionUID = 0L;
  
  /**
   * Default values for each field; this class never applies them itself, so a Builder field that
   * is not set stays null.
   */
  public static final ActionType DEFAULT_TYPE = ActionType.KICK;
  
  public static final Long DEFAULT_OBJECTIID = 0L;
  
  public static final Long DEFAULT_SUBJECTIID = 0L;
  
  public static final ByteString DEFAULT_INFO = ByteString.EMPTY;
  
  @WireField(
      adapter = "core.comn.type.ActionType#ADAPTER",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final ActionType type;
  
  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED,
      tag = 2
  )
  public final Long objectIID;
  
  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED,
      tag = 3
  )
  public final Long subjectIID;
  
  /**
   * Optional field, so info may be null in an instance, and the size, encode, equals, hashCode and
   * toString methods each check for that.
   */
  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#BYTES",
      tag = 4
  )
  public final ByteString info;
  
  public ActionMsg(ActionType type, Long objectIID, Long subjectIID, ByteString info) {
    this(type, objectIID, subjectIID, info, ByteString.EMPTY);
  }
  
  public ActionMsg(ActionType type, Long objectIID, Long subjectIID, ByteString info, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.type = type;
    this.objectIID = objectIID;
    this.subjectIID = subjectIID;
    this.info = info;
  }
  
  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.type = type;
    builder.objectIID = objectIID;
    builder.subjectIID = subjectIID;
    builder.info = info;
    builder.addUnknownFields(unknownFields());
    return builder;
  }
  
  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ActionMsg)) return false;
    ActionMsg o = (ActionMsg) other;
    // type, objectIID and subjectIID are compared directly because build() guarantees they are
    // non-null, while info goes through Internal.equals because it may be null.
    return unknownFields().equals(o.unknownFields())
        && type.equals(o.type)
        && objectIID.equals(o.objectIID)
        && subjectIID.equals(o.subjectIID)
        && Internal.equals(info, o.info);
  }
  
  @Override
  public final int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 marks it as not yet computed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + type.hashCode();
      result = result * 37 + objectIID.hashCode();
      result = result * 37 + subjectIID.hashCode();
      // A missing info adds 0, so an instance without info hashes differently from one with info.
      result = result * 37 + (info != null ? info.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
  
  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", type=").append(type);
    builder.append(", objectIID=").append(objectIID);
    builder.append(", subjectIID=").append(subjectIID);
    if (info != null) builder.append(", info=").append(info);
    // Drops the leading ", " from the first entry, for example "ActionMsg{type=KICK, objectIID=5,
    // subjectIID=7}" when info is null.
    return builder.replace(0, 2, "ActionMsg{").append('}').toString();
  }
  
  private static final class ProtoAdapter_ActionMsg extends ProtoAdapter<ActionMsg> {
    ProtoAdapter_ActionMsg() {
      super(FieldEncoding.LENGTH_DELIMITED, ActionMsg.class);
    }
    
    @Override
    public final int encodedSize(ActionMsg value) {
      // Each FIXED64 field costs one key byte plus 8 data bytes, so 9 bytes; type KICK costs 2
      // (key plus the one-byte varint 1); info of 3 bytes costs 1 + 1 + 3 = 5; together with info
      // that is 25 bytes before the unknown fields.
      return ActionType.ADAPTER.encodedSizeWithTag(1, value.type)
          + FIXED64.encodedSizeWithTag(2, value.objectIID)
          + FIXED64.encodedSizeWithTag(3, value.subjectIID)
          + (value.info != null ? BYTES.encodedSizeWithTag(4, value.info) : 0)
          + value.unknownFields().size();
    }
    
    @Override
    public final void encode(ProtoWriter writer, ActionMsg value) throws IOException {
      // Writes the fields in tag order 1 to 4, then appends the unknown bytes, matching the sum in
      // encodedSize.
      ActionType.ADAPTER.encodeWithTag(writer, 1, value.type);
      FIXED64.encodeWithTag(writer, 2, value.objectIID);
      FIXED64.encodeWithTag(writer, 3, value.subjectIID);
      if (value.info != null) BYTES.encodeWithTag(writer, 4, value.info);
      writer.writeBytes(value.unknownFields());
    }
    
    @Override
    public final ActionMsg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      int tag;
      while ((tag = reader.nextTag()) != -1) {
        switch (tag) {
          case 1: {
            try {
              builder.type(ActionType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            // Acts like break here because the loop has nothing after the switch.
            continue;
          }
          case 2: builder.objectIID(FIXED64.decode(reader)); break;
          case 3: builder.subjectIID(FIXED64.decode(reader)); break;
          case 4: builder.info(BYTES.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      // Throws the missing-required-fields exception when tag 1, 2 or 3 was absent or tag 1 held
      // an unlisted enum number, even though that number was kept as an unknown field.
      return builder.build();
    }
    
    @Override
    public final ActionMsg redact(ActionMsg value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
  
  public static final class Builder extends Message.Builder<ActionMsg, Builder> {
    public ActionType type;
    
    public Long objectIID;
    
    public Long subjectIID;
    
    public ByteString info;
    
    public final Builder type(ActionType type) {
      this.type = type;
      return this;
    }
    
    public final Builder objectIID(Long objectIID) {
      this.objectIID = objectIID;
      return this;
    }
    
    public final Builder subjectIID(Long subjectIID) {
      this.subjectIID = subjectIID;
      return this;
    }
    
    public final Builder info(ByteString info) {
      this.info = info;
      return this;
    }
    
    @Override
    public final ActionMsg build() {
      // info is left out of this check because it is optional.
      if (type == null
          || objectIID == null
          || subjectIID == null) {
        throw Internal.missingRequiredFields(type, "type",
            objectIID, "objectIID",
            subjectIID, "subjectIID");
      }
      return new ActionMsg(type, objectIID, subjectIID, info, super.buildUnknownFields());
    }
  }
}
