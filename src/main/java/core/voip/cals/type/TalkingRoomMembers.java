/*
 * Defines an immutable protobuf message on the Wire runtime that pairs a required string RID at
 * tag 1 with a repeated list of fixed 64-bit IID values at tag 2. The Builder starts with an empty
 * mutable list. decode appends one element to that list for each tag-2 entry, and build then
 * checks only that RID is set. The message holds an immutable copy of the list, while newBuilder
 * hands out a mutable copy, so editing a builder leaves existing messages unchanged. Unknown tags
 * are kept on decode and written back after the known fields.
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
import java.util.List;

public final class TalkingRoomMembers extends Message<TalkingRoomMembers, TalkingRoomMembers.Builder> {
  private static final long serialVersionUID = 0L;
  
  public static final ProtoAdapter<TalkingRoomMembers> ADAPTER = new ProtoAdapter_TalkingRoomMembers();
  
  public static final String DEFAULT_RID = "";
  
  @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REPEATED, tag = 2)
  public final List<Long> IID;
  
  @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 1)
  public final String RID;
  
  public TalkingRoomMembers(String RID, List<Long> IID) {
    this(RID, IID, ByteString.EMPTY);
  }
  
  public TalkingRoomMembers(String RID, List<Long> IID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.RID = RID;
    // immutableCopyOf takes a snapshot, so later changes to the caller's or builder's list do not
    // reach this message.
    this.IID = Internal.immutableCopyOf("IID", IID);
  }
  
  @Override
  public final boolean equals(Object object) {
    if (object == this)
      return true; 
    if (!(object instanceof TalkingRoomMembers))
      return false; 
    TalkingRoomMembers other = (TalkingRoomMembers) object;
    // List equality depends on order, so the same IIDs in a different order make two messages
    // unequal.
    return (unknownFields().equals(other.unknownFields()) && this.RID.equals(other.RID) && this.IID.equals(other.IID));
  }
  
  @Override
  public final int hashCode() {
    // The cached hash from Message is reused once it is non-zero; the list's own hashCode depends
    // on element order.
    int result = this.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode() * 37 + this.RID.hashCode();
      result = result * 37 + this.IID.hashCode();
      this.hashCode = result;
    } 
    return result;
  }
  
  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.RID = this.RID;
    // copyOf gives the builder its own mutable list, so adding to or editing the builder's IID
    // never touches this message's list.
    builder.IID = Internal.copyOf("IID", this.IID);
    builder.addUnknownFields(unknownFields());
    return builder;
  }
  
  @Override
  public final String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(", RID=");
    stringBuilder.append(this.RID);
    // An empty IID list is left out of the text entirely; RID "r" with no IIDs prints
    // TalkingRoomMembers{RID=r}.
    if (!this.IID.isEmpty()) {
      stringBuilder.append(", IID=");
      stringBuilder.append(this.IID);
    } 
    stringBuilder = stringBuilder.replace(0, 2, "TalkingRoomMembers{");
    stringBuilder.append('}');
    return stringBuilder.toString();
  }
  
  public static final class Builder extends Message.Builder<TalkingRoomMembers, Builder> {
    public List<Long> IID;
    
    public String RID;
    
    public Builder() {
      // Starts as a non-null mutable list so decode can call IID.add without first setting a list.
      this.IID = Internal.newMutableList();
    }
    
    public final Builder IID(List<Long> IID) {
      // Rejects null elements, then keeps the given list itself; the copy only happens when build
      // passes it to the constructor.
      Internal.checkElementsNotNull(IID);
      this.IID = IID;
      return this;
    }
    
    @Override
    public final TalkingRoomMembers build() {
      // Only RID is required; an empty IID list still builds a valid message.
      if (this.RID != null)
        return new TalkingRoomMembers(this.RID, this.IID, super.buildUnknownFields()); 
      throw Internal.missingRequiredFields(this.RID, "RID");
    }
    
    public final Builder RID(String RID) {
      this.RID = RID;
      return this;
    }
  }
  
  private static final class ProtoAdapter_TalkingRoomMembers extends ProtoAdapter<TalkingRoomMembers> {
    ProtoAdapter_TalkingRoomMembers() {
      super(FieldEncoding.LENGTH_DELIMITED, TalkingRoomMembers.class);
    }
    
    @Override
    public final int encodedSize(TalkingRoomMembers value) {
      // Each IID is written as its own tag-2 entry rather than packed, costing 9 bytes apiece; RID
      // "r" with two IIDs gives 3 + 18 = 21 bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.RID) + ProtoAdapter.FIXED64.asRepeated().encodedSizeWithTag(2, value.IID) + value.unknownFields().size();
    }
    
    @Override
    public final void encode(ProtoWriter writer, TalkingRoomMembers value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.RID);
      ProtoAdapter.FIXED64.asRepeated().encodeWithTag(writer, 2, value.IID);
      writer.writeBytes(value.unknownFields());
    }
    
    @Override
    public final TalkingRoomMembers decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      while (true) {
        int tag = reader.nextTag();
        if (tag == -1)
          break; 
        switch (tag) {
          case 1:
            builder.RID(ProtoAdapter.STRING.decode(reader));
            continue;
          case 2:
            // Each tag-2 occurrence appends one value, so the list keeps the order in which IIDs
            // appear in the input.
            builder.IID.add(ProtoAdapter.FIXED64.decode(reader));
            continue;
          default:
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            continue;
        } 
      } 
      reader.endMessage(token);
      return builder.build();
    }
    
    @Override
    public final TalkingRoomMembers redact(TalkingRoomMembers value) {
      Builder builder = value.newBuilder();
      // Only retained unknown fields are dropped; RID and the IID list carry over unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
