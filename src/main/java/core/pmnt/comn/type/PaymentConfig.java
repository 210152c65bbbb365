/*
 * Carries the settings for one payment as an immutable protobuf message with three required
 * fields: payment id, merchant id and an integer timeout. Callers make instances through the
 * Builder, whose build() rejects a missing field, and the nested adapter encodes them in tag order
 * and decodes them by filling a Builder and building. Unknown tags found while decoding are stored
 * with the message, written back on encode and copied by newBuilder, so a round trip keeps them.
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

public final class PaymentConfig
  extends Message<PaymentConfig, PaymentConfig.Builder>
{
  public static final ProtoAdapter<PaymentConfig> ADAPTER = new ProtoAdapter_PaymentConfig();
  private static final long serialVersionUID = 0L;
  public static final String DEFAULT_PAYMENTID = "";
  public static final String DEFAULT_MERCHANTID = "";
  public static final Integer DEFAULT_TIMEOUT = 0;
  /**
   * All three tags are REQUIRED, so every field of a built or decoded instance is non-null and is
   * always encoded.
   */
  @WireField(tag=1, adapter="com.squareup.wire.ProtoAdapter#STRING", label=WireField.Label.REQUIRED)
  public final String paymentID;
  @WireField(tag=2, adapter="com.squareup.wire.ProtoAdapter#STRING", label=WireField.Label.REQUIRED)
  public final String merchantID;
  @WireField(tag=3, adapter="com.squareup.wire.ProtoAdapter#INT32", label=WireField.Label.REQUIRED)
  public final Integer timeout;
  
  public PaymentConfig(String paymentID, String merchantID, Integer timeout)
  {
    this(paymentID, merchantID, timeout, ByteString.EMPTY);
  }
  
  public PaymentConfig(String paymentID, String merchantID, Integer timeout, ByteString unknownFields)
  {
    // The superclass holds the unknown-field bytes used by equals, hashCode and encoding.
    super(ADAPTER, unknownFields);
    this.paymentID = paymentID;
    this.merchantID = merchantID;
    this.timeout = timeout;
  }
  
  @Override
  public final Builder newBuilder()
  {
    Builder builder = new Builder();
    builder.paymentID = this.paymentID;
    builder.merchantID = this.merchantID;
    builder.timeout = this.timeout;
    // Copying the unknown fields lets a message rebuilt from this builder keep tags it did not
    // recognise.
    builder.addUnknownFields(unknownFields());
    return builder;
  }
  
  @Override
  public final boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    if (!(other instanceof PaymentConfig)) {
      return false;
    }
    PaymentConfig o = (PaymentConfig)other;
    // Each field is compared with a direct equals call, which relies on all three being non-null.
    return (unknownFields().equals(o.unknownFields())) && (this.paymentID.equals(o.paymentID)) && (this.merchantID.equals(o.merchantID)) && (this.timeout.equals(o.timeout));
  }
  
  @Override
  public final int hashCode()
  {
    // A cached value of 0 counts as not yet computed, so the hash is worked out once and reused; a
    // true hash of 0 is recomputed on each call.
    int result = this.hashCode;
    if (result == 0)
    {
      result = unknownFields().hashCode();
      result = result * 37 + this.paymentID.hashCode();
      result = result * 37 + this.merchantID.hashCode();
      result = result * 37 + this.timeout.hashCode();
      this.hashCode = result;
    }
    return result;
  }
  
  @Override
  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(", paymentID=").append(this.paymentID);
    builder.append(", merchantID=").append(this.merchantID);
    builder.append(", timeout=").append(this.timeout);
    // Dropping the first ", " and prefixing the name gives for example PaymentConfig{paymentID=p1,
    // merchantID=m1, timeout=30}.
    return builder.replace(0, 2, "PaymentConfig{").append('}').toString();
  }
  
  public static final class Builder
    extends Message.Builder<PaymentConfig, Builder>
  {
    public String paymentID;
    public String merchantID;
    public Integer timeout;
    
    public final Builder paymentID(String paymentID)
    {
      this.paymentID = paymentID;
      return this;
    }
    
    public final Builder merchantID(String merchantID)
    {
      this.merchantID = merchantID;
      return this;
    }
    
    public final Builder timeout(Integer timeout)
    {
      this.timeout = timeout;
      return this;
    }
    
    @Override
    public final PaymentConfig build()
    {
      // Any of the three missing throws, naming only the null ones from the value and name pairs.
      if ((this.paymentID == null) || (this.merchantID == null) || (this.timeout == null)) {
        throw Internal.missingRequiredFields(new Object[] { this.paymentID, "paymentID", this.merchantID, "merchantID", this.timeout, "timeout" });
      }
      return new PaymentConfig(this.paymentID, this.merchantID, this.timeout, super.buildUnknownFields());
    }
  }
  
  private static final class ProtoAdapter_PaymentConfig
    extends ProtoAdapter<PaymentConfig>
  {
    ProtoAdapter_PaymentConfig()
    {
      super(FieldEncoding.LENGTH_DELIMITED, PaymentConfig.class);
    }
    
    @Override
    public final int encodedSize(PaymentConfig value)
    {
      // Must equal the byte count encode writes: each of the three tagged fields plus the raw
      // unknown bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.paymentID) + ProtoAdapter.STRING.encodedSizeWithTag(2, value.merchantID) + ProtoAdapter.INT32.encodedSizeWithTag(3, value.timeout) + value.unknownFields().size();
    }
    
    @Override
    public final void encode(ProtoWriter writer, PaymentConfig value)
      throws IOException
    {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.paymentID);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.merchantID);
      ProtoAdapter.INT32.encodeWithTag(writer, 3, value.timeout);
      // Unknown bytes go after the known fields, unchanged.
      writer.writeBytes(value.unknownFields());
    }
    
    @Override
    public final PaymentConfig decode(ProtoReader reader)
      throws IOException
    {
      PaymentConfig.Builder builder = new PaymentConfig.Builder();
      // beginMessage and endMessage bracket this message's bytes; the returned token must be
      // passed to endMessage.
      long token = reader.beginMessage();
      int tag;
      // nextTag returns -1 at the end of the message; a repeated tag overwrites the earlier value.
      while ((tag = reader.nextTag()) != -1)
      {
        FieldEncoding fieldEncoding;
        switch (tag)
        {
        case 1: 
          builder.paymentID(ProtoAdapter.STRING.decode(reader));
          break;
        case 2: 
          builder.merchantID(ProtoAdapter.STRING.decode(reader));
          break;
        case 3: 
          builder.timeout(ProtoAdapter.INT32.decode(reader));
          break;
        default: 
          fieldEncoding = reader.peekFieldEncoding();
          // Unrecognised tags are kept with their wire encoding rather than dropped.
          builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
        }
      }
      reader.endMessage(token);
      // A missing required tag makes build() throw, failing the decode.
      return builder.build();
    }
    
    @Override
    public final PaymentConfig redact(PaymentConfig value)
    {
      // Redaction removes only the unknown fields; the three declared fields are kept.
      PaymentConfig.Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
