/*
 * Holds the result of a payment as an immutable protobuf message: the payment id and result code
 * are required, while the result message and the user and merchant reference numbers are optional.
 * Instances come from the Builder, whose build() enforces the required fields, or from the nested
 * adapter, which reads tagged fields into a Builder and then builds. Unknown tags seen while
 * decoding are kept and written back out on encode, and newBuilder copies them too, so a decode,
 * edit and encode round trip keeps them.
 */
package core.pmnt.comn.type;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class Log
  extends Message<Log, Log.Builder>
{
  public static final ProtoAdapter<Log> ADAPTER = new ProtoAdapter_Log();
  private static final long serialVersionUID = 0L;
  public static final String DEFAULT_PAYMENTID = "";
  public static final Integer DEFAULT_RESULTCODE = 0;
  public static final String DEFAULT_RESULTMSG = "";
  public static final String DEFAULT_USERREFNUM = "";
  public static final String DEFAULT_MERCHANTREFNUM = "";
  /**
   * Tags 1 and 2 are REQUIRED and tags 3 to 5 are optional; optional fields stay null when absent
   * and are then skipped by encode, toString and the null-aware equals and hashCode.
   */
  @WireField(tag=1, adapter="com.squareup.wire.ProtoAdapter#STRING", label=WireField.Label.REQUIRED)
  public final String paymentID;
  @WireField(tag=2, adapter="com.squareup.wire.ProtoAdapter#INT32", label=WireField.Label.REQUIRED)
  public final Integer resultCode;
  @WireField(tag=3, adapter="com.squareup.wire.ProtoAdapter#STRING")
  public final String resultMsg;
  @WireField(tag=4, adapter="com.squareup.wire.ProtoAdapter#STRING")
  public final String userRefNum;
  @WireField(tag=5, adapter="com.squareup.wire.ProtoAdapter#STRING")
  public final String merchantRefNum;
  
  public Log(String paymentID, Integer resultCode, String resultMsg, String userRefNum, String merchantRefNum)
  {
    this(paymentID, resultCode, resultMsg, userRefNum, merchantRefNum, ByteString.EMPTY);
  }
  
  public Log(String paymentID, Integer resultCode, String resultMsg, String userRefNum, String merchantRefNum, ByteString unknownFields)
  {
    // The superclass keeps the raw bytes of unknown fields, which are later compared, hashed and
    // re-encoded with the known fields.
    super(ADAPTER, unknownFields);
    this.paymentID = paymentID;
    this.resultCode = resultCode;
    this.resultMsg = resultMsg;
    this.userRefNum = userRefNum;
    this.merchantRefNum = merchantRefNum;
  }
  
  @Override
  public final Builder newBuilder()
  {
    Builder builder = new Builder();
    builder.paymentID = this.paymentID;
    builder.resultCode = this.resultCode;
    builder.resultMsg = this.resultMsg;
    builder.userRefNum = this.userRefNum;
    builder.merchantRefNum = this.merchantRefNum;
    builder.addUnknownFields(unknownFields());
    return builder;
  }
  
  @Override
  public final boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    if (!(other instanceof Log)) {
      return false;
    }
    Log o = (Log)other;
    // paymentID and resultCode are compared with a direct equals call, so they must be non-null,
    // as build() ensures; the optional fields go through Internal.equals, which treats two nulls
    // as equal.
    return (unknownFields().equals(o.unknownFields())) && (this.paymentID.equals(o.paymentID)) && (this.resultCode.equals(o.resultCode)) && (Internal.equals(this.resultMsg, o.resultMsg)) && (Internal.equals(this.userRefNum, o.userRefNum)) && (Internal.equals(this.merchantRefNum, o.merchantRefNum));
  }
  
  @Override
  public final int hashCode()
  {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
    // message whose hash really is 0 is recomputed on every call.
    int result = this.hashCode;
    if (result == 0)
    {
      result = unknownFields().hashCode();
      result = result * 37 + this.paymentID.hashCode();
      result = result * 37 + this.resultCode.hashCode();
      // A null optional field adds 0, so a null and an absent field hash the same.
      result = result * 37 + (this.resultMsg != null ? this.resultMsg.hashCode() : 0);
      result = result * 37 + (this.userRefNum != null ? this.userRefNum.hashCode() : 0);
      result = result * 37 + (this.merchantRefNum != null ? this.merchantRefNum.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }
  
  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(", paymentID=").append(this.paymentID);
    builder.append(", resultCode=").append(this.resultCode);
    if (this.resultMsg != null) {
      builder.append(", resultMsg=").append(this.resultMsg);
    }
    if (this.userRefNum != null) {
      builder.append(", userRefNum=").append(this.userRefNum);
    }
    if (this.merchantRefNum != null) {
      builder.append(", merchantRefNum=").append(this.merchantRefNum);
    }
    // Each part starts with ", ", so replacing the first two characters turns the first separator
    // into the prefix, giving for example Log{paymentID=p1, resultCode=0}.
    return builder.replace(0, 2, "Log{").append('}').toString();
  }
  
  public static final class Builder
    extends Message.Builder<Log, Builder>
  {
    public String paymentID;
    public Integer resultCode;
    public String resultMsg;
    public String userRefNum;
    public String merchantRefNum;
    
    public final Builder paymentID(String paymentID)
    {
      this.paymentID = paymentID;
      return this;
    }
    
    public final Builder resultCode(Integer resultCode)
    {
      this.resultCode = resultCode;
      return this;
    }
    
    public final Builder resultMsg(String resultMsg)
    {
      this.resultMsg = resultMsg;
      return this;
    }
    
    public final Builder userRefNum(String userRefNum)
    {
      this.userRefNum = userRefNum;
      return this;
    }
    
    public final Builder merchantRefNum(String merchantRefNum)
    {
      this.merchantRefNum = merchantRefNum;
      return this;
    }
    
    @Override
    public final Log build()
    {
      // Either required field missing makes build() throw, naming the missing ones from the value
      // and name pairs; optional fields may stay null.
      if ((this.paymentID == null) || (this.resultCode == null)) {
        throw Internal.missingRequiredFields(new Object[] { this.paymentID, "paymentID", this.resultCode, "resultCode" });
      }
      return new Log(this.paymentID, this.resultCode, this.resultMsg, this.userRefNum, this.merchantRefNum, super.buildUnknownFields());
    }
  }
  
  private static final class ProtoAdapter_Log
    extends ProtoAdapter<Log>
  {
    ProtoAdapter_Log()
    {
      super(FieldEncoding.LENGTH_DELIMITED, Log.class);
    }
    
    @Override
    public final int encodedSize(Log value)
    {
      // This must match what encode writes: required tags 1 and 2 always count, optional tags
      // count only when non-null, and the unknown bytes count at their raw length.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.paymentID) + ProtoAdapter.INT32.encodedSizeWithTag(2, value.resultCode) + (value.resultMsg != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.resultMsg) : 0) + (value.userRefNum != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.userRefNum) : 0) + (value.merchantRefNum != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.merchantRefNum) : 0) + value.unknownFields().size();
    }
    
    @Override
    public final void encode(ProtoWriter writer, Log value)
      throws IOException
    {
      // Fields go out in tag order, with the unknown bytes last as they were read.
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.paymentID);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.resultCode);
      if (value.resultMsg != null) {
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.resultMsg);
      }
      if (value.userRefNum != null) {
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.userRefNum);
      }
      if (value.merchantRefNum != null) {
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.merchantRefNum);
      }
      writer.writeBytes(value.unknownFields());
    }
    
    @Override
    public final Log decode(ProtoReader reader)
      throws IOException
    {
      Log.Builder builder = new Log.Builder();
      // The token from beginMessage must be handed back to endMessage so the reader can check that
      // this message's bytes were fully consumed.
      long token = reader.beginMessage();
      int tag;
      while ((tag = reader.nextTag()) != -1)
      {
        FieldEncoding fieldEncoding;
        switch (tag)
        {
        case 1: 
          // A tag that appears twice overwrites the earlier value, so the last one read wins.
          builder.paymentID(ProtoAdapter.STRING.decode(reader));
          break;
        case 2: 
          builder.resultCode(ProtoAdapter.INT32.decode(reader));
          break;
        case 3: 
          builder.resultMsg(ProtoAdapter.STRING.decode(reader));
          break;
        case 4: 
          builder.userRefNum(ProtoAdapter.STRING.decode(reader));
          break;
        case 5: 
          builder.merchantRefNum(ProtoAdapter.STRING.decode(reader));
          break;
        default: 
          fieldEncoding = reader.peekFieldEncoding();
          // Unrecognised tags are read with their wire encoding and kept on the builder instead of
          // being dropped.
          builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
        }
      }
      reader.endMessage(token);
      // If tag 1 or 2 never arrived, build() throws here, so a decode fails on a message that
      // lacks either required field.
      return builder.build();
    }
    
    @Override
    public final Log redact(Log value)
    {
      // Only unknown fields are removed; every declared field, including the reference numbers, is
      // copied unchanged.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
