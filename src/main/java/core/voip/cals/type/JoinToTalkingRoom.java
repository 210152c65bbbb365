/*
 * Defines an immutable protobuf message with three required fields, built on the Wire runtime: a
 * string RID at tag 1, a fixed 64-bit IID at tag 2 and an int32 memberCounts at tag 3. Messages
 * come from the Builder, whose build refuses any missing field. The nested adapter also makes
 * them, by reading tags into a fresh Builder and then calling build. Encoding writes tags in the
 * order 1, 2, 3 and then appends any unknown fields kept from decoding, so unrecognised tags
 * survive a decode-and-encode round trip. newBuilder copies a message back into a Builder for
 * edits.
 */
package core.voip.cals.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class JoinToTalkingRoom extends Message<JoinToTalkingRoom, JoinToTalkingRoom.Builder> {
  public static final ProtoAdapter<JoinToTalkingRoom> ADAPTER = new ProtoAdapter_JoinToTalkingRoom();
  
  public static final Long DEFAULT_IID = 0L;
  
  public static final Integer DEFAULT_MEMBERCOUNTS = 0;
  
  public static final String DEFAULT_RID = "";
  
  private static final long serialVersionUID = 0L;
  
  @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 2)
  public final Long IID;
  
  @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 3)
  public final Integer memberCounts;
  
  @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 1)
  public final String RID;
  
  public JoinToTalkingRoom(String RID, Long IID, Integer memberCounts) {
    this(RID, IID, memberCounts, ByteString.EMPTY);
  }
  
  /**
   * Stores the values as given with no null check; equals and hashCode dereference all three, and
   * Builder.build only reaches this constructor once each one is non-null.
   */
  public JoinToTalkingRoom(String RID, Long IID, Integer memberCounts, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.RID = RID;
    this.IID = IID;
    this.memberCounts = memberCounts;
  }
  
  @Override
  public final boolean equals(Object object) {
    if (object == this)
      return true; 
    if (!(object instanceof JoinToTalkingRoom))
      return false; 
    JoinToTalkingRoom other = (JoinToTalkingRoom) object;
    // Unknown fields take part in equality, so messages whose known fields match but whose
    // retained unknown tags differ are unequal.
    return (unknownFields().equals(other.unknownFields()) && this.RID.equals(other.RID) && this.IID.equals(other.IID) && this.memberCounts.equals(other.memberCounts));
  }
  
  @Override
  public final int hashCode() {
    // this.hashCode is a cache inherited from Message that starts at 0; the hash is computed once
    // and reused, though a result that itself comes out as 0 is recomputed on each call.
    int result = this.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode() * 37 + this.RID.hashCode();
      result = (result * 37 + this.IID.hashCode()) * 37 + this.memberCounts.hashCode();
      this.hashCode = result;
    } 
    return result;
  }
  
  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.RID = this.RID;
    builder.IID = this.IID;
    builder.memberCounts = this.memberCounts;
    builder.addUnknownFields(unknownFields());
    return builder;
  }
  
  @Override
  public final String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(", RID=");
    stringBuilder.append(this.RID);
    stringBuilder.append(", IID=");
    stringBuilder.append(this.IID);
    stringBuilder.append(", memberCounts=");
    stringBuilder.append(this.memberCounts);
    // Every field is appended with a leading ", " and the first two characters are then swapped
    // for the header; RID "a", IID 5 and memberCounts 2 give JoinToTalkingRoom{RID=a, IID=5,
    // memberCounts=2}.
    stringBuilder = stringBuilder.replace(0, 2, "JoinToTalkingRoom{");
    stringBuilder.append('}');
    return stringBuilder.toString();
  }
  
  public static final class Builder extends Message.Builder<JoinToTalkingRoom, Builder> {
    public Long IID;
    
    public Integer memberCounts;
    
    public String RID;
    
    public final Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }
    
    @Override
    public final JoinToTalkingRoom build() {
      // Never returns a partial message: missingRequiredFields names each field that is still
      // null, for example "IID" when only RID and memberCounts were set.
      if (this.RID != null && this.IID != null && this.memberCounts != null)
        return new JoinToTalkingRoom(this.RID, this.IID, this.memberCounts, super.buildUnknownFields()); 
      throw Internal.missingRequiredFields(this.RID, "RID", this.IID, "IID", this.memberCounts, "memberCounts");
    }
    
    public final Builder RID(String RID) {
      this.RID = RID;
      return this;
    }
    
    public final Builder memberCounts(Integer memberCounts) {
      this.memberCounts = memberCounts;
      return this;
    }
  }
  
  private static final class ProtoAdapter_JoinToTalkingRoom extends ProtoAdapter<JoinToTalkingRoom> {
    ProtoAdapter_JoinToTalkingRoom() {
      super(FieldEncoding.LENGTH_DELIMITED, JoinToTalkingRoom.class);
    }
    
    @Override
    public final int encodedSize(JoinToTalkingRoom value) {
      // Must match encode byte for byte. IID always costs 9 bytes (a tag byte plus eight). RID
      // costs a tag byte, a length varint and its UTF-8 bytes. memberCounts costs a tag byte plus
      // a varint, which takes ten bytes when negative. RID "ab" with memberCounts 3 gives 4 + 9 +
      // 2 = 15 bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.RID) + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.IID) + ProtoAdapter.INT32.encodedSizeWithTag(3, value.memberCounts) + value.unknownFields().size();
    }
    
    @Override
    public final void encode(ProtoWriter writer, JoinToTalkingRoom value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.RID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.IID);
      ProtoAdapter.INT32.encodeWithTag(writer, 3, value.memberCounts);
      writer.writeBytes(value.unknownFields());
    }
    
    @Override
    public final JoinToTalkingRoom decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage returns a token that endMessage needs in order to close this message; nextTag
      // yields -1 once the message's bytes are used up.
      long token = reader.beginMessage();
      while (true) {
        int tag = reader.nextTag();
        if (tag == -1)
          break; 
        switch (tag) {
          case 1:
            // If a tag appears more than once in the input, the setter overwrites the earlier
            // value, so the last occurrence wins.
            builder.RID(ProtoAdapter.STRING.decode(reader));
            continue;
          case 2:
            builder.IID(ProtoAdapter.FIXED64.decode(reader));
            continue;
          case 3:
            builder.memberCounts(ProtoAdapter.INT32.decode(reader));
            continue;
          default:
            // Tags other than 1 to 3 are read as raw values of their wire encoding and kept on the
            // builder, so encode can write them back.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            continue;
        } 
      } 
      reader.endMessage(token);
      // Throws if the input lacked any of tags 1, 2 or 3.
      return builder.build();
    }
    
    @Override
    public final JoinToTalkingRoom redact(JoinToTalkingRoom value) {
      // Keeps all three known fields, since none is marked redacted, and drops only the retained
      // unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
