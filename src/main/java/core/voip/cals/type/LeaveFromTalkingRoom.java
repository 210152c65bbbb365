/*
 * Defines an immutable protobuf message on the Wire runtime, with the same three required fields
 * as JoinToTalkingRoom: a string RID at tag 1, a fixed 64-bit IID at tag 2 and an int32
 * memberCounts at tag 3. The Builder produces instances and its build throws when any field is
 * null. The nested adapter decodes by filling a fresh Builder tag by tag and then calling build,
 * so incomplete input fails rather than yielding a partial message. Encoding writes tags 1, 2 and
 * 3 in order, then any unknown fields retained from decoding. newBuilder turns a message back into
 * an editable Builder.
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

public final class LeaveFromTalkingRoom extends Message<LeaveFromTalkingRoom, LeaveFromTalkingRoom.Builder> {
  public static final ProtoAdapter<LeaveFromTalkingRoom> ADAPTER = new ProtoAdapter_LeaveFromTalkingRoom();
  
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
  
  public LeaveFromTalkingRoom(String RID, Long IID, Integer memberCounts) {
    this(RID, IID, memberCounts, ByteString.EMPTY);
  }
  
  /**
   * Values are stored without a null check; equals, hashCode and encode all assume every field is
   * non-null, which Builder.build guarantees before calling here.
   */
  public LeaveFromTalkingRoom(String RID, Long IID, Integer memberCounts, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.RID = RID;
    this.IID = IID;
    this.memberCounts = memberCounts;
  }
  
  @Override
  public final boolean equals(Object object) {
    if (object == this)
      return true; 
    if (!(object instanceof LeaveFromTalkingRoom))
      return false; 
    LeaveFromTalkingRoom other = (LeaveFromTalkingRoom) object;
    // Retained unknown fields count toward equality, so two messages with identical RID, IID and
    // memberCounts can still be unequal.
    return (unknownFields().equals(other.unknownFields()) && this.RID.equals(other.RID) && this.IID.equals(other.IID) && this.memberCounts.equals(other.memberCounts));
  }
  
  @Override
  public final int hashCode() {
    // Uses the hashCode cache inherited from Message, where 0 means not yet computed; a hash that
    // happens to equal 0 is therefore recomputed on every call.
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
    // Each field starts with ", " and the first two characters are then replaced by the header;
    // RID "x", IID 7 and memberCounts 0 produce LeaveFromTalkingRoom{RID=x, IID=7,
    // memberCounts=0}.
    stringBuilder = stringBuilder.replace(0, 2, "LeaveFromTalkingRoom{");
    stringBuilder.append('}');
    return stringBuilder.toString();
  }
  
  public static final class Builder extends Message.Builder<LeaveFromTalkingRoom, Builder> {
    public Long IID;
    
    public Integer memberCounts;
    
    public String RID;
    
    public final Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }
    
    @Override
    public final LeaveFromTalkingRoom build() {
      // All three fields must be set; otherwise missingRequiredFields reports every null one by
      // name, for example "RID, memberCounts" when only IID was given.
      if (this.RID != null && this.IID != null && this.memberCounts != null)
        return new LeaveFromTalkingRoom(this.RID, this.IID, this.memberCounts, super.buildUnknownFields()); 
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
  
  private static final class ProtoAdapter_LeaveFromTalkingRoom extends ProtoAdapter<LeaveFromTalkingRoom> {
    ProtoAdapter_LeaveFromTalkingRoom() {
      super(FieldEncoding.LENGTH_DELIMITED, LeaveFromTalkingRoom.class);
    }
    
    @Override
    public final int encodedSize(LeaveFromTalkingRoom value) {
      // Has to agree with encode. The fixed64 IID always takes 9 bytes, RID takes a tag byte, a
      // length varint and its UTF-8 bytes, and memberCounts takes a tag byte and a varint (ten
      // bytes if negative). RID "ab" with memberCounts 3 totals 15 bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.RID) + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.IID) + ProtoAdapter.INT32.encodedSizeWithTag(3, value.memberCounts) + value.unknownFields().size();
    }
    
    @Override
    public final void encode(ProtoWriter writer, LeaveFromTalkingRoom value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.RID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.IID);
      ProtoAdapter.INT32.encodeWithTag(writer, 3, value.memberCounts);
      writer.writeBytes(value.unknownFields());
    }
    
    @Override
    public final LeaveFromTalkingRoom decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage is required by endMessage to finish this message; nextTag
      // returns -1 when no bytes remain in it.
      long token = reader.beginMessage();
      while (true) {
        int tag = reader.nextTag();
        if (tag == -1)
          break; 
        switch (tag) {
          case 1:
            // A repeated occurrence of any known tag replaces the earlier value, so the last one
            // read is kept.
            builder.RID(ProtoAdapter.STRING.decode(reader));
            continue;
          case 2:
            builder.IID(ProtoAdapter.FIXED64.decode(reader));
            continue;
          case 3:
            builder.memberCounts(ProtoAdapter.INT32.decode(reader));
            continue;
          default:
            // Any tag outside 1 to 3 is decoded by its wire encoding and stored as an unknown
            // field, so encode writes it back unchanged.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            continue;
        } 
      } 
      reader.endMessage(token);
      // Throws when tag 1, 2 or 3 never appeared in the input.
      return builder.build();
    }
    
    @Override
    public final LeaveFromTalkingRoom redact(LeaveFromTalkingRoom value) {
      // No field is marked redacted, so all known values are kept and only the retained unknown
      // fields are cleared.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
