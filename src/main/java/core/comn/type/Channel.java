/*
 * Immutable protobuf message holding one required 64-bit value, BID, at tag 1 in fixed-width
 * encoding. Its Wire adapter preserves any other tags as unknown fields so they re-encode
 * unchanged. Instances are made directly, through the Builder, or by decode(). decode() fills a
 * Builder and fails if BID never appears.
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

/**
 * 频道
 */
public final class Channel extends Message<Channel, Channel.Builder> {
  public static final ProtoAdapter<Channel> ADAPTER = new ProtoAdapter_Channel();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  /**
   * 频道ID
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  public Channel(Long BID) {
    this(BID, ByteString.EMPTY);
  }

  public Channel(Long BID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Channel)) return false;
    Channel o = (Channel) other;
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // The result is cached in the base class's hashCode field, where 0 means not yet computed.
      // For example, BID 5 gives unknownFields().hashCode() * 37 + 5.
      result = result * 37 + BID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    return builder.replace(0, 2, "Channel{").append('}').toString();
  }

  private static final class ProtoAdapter_Channel extends ProtoAdapter<Channel> {
    ProtoAdapter_Channel() {
      super(FieldEncoding.LENGTH_DELIMITED, Channel.class);
    }

    @Override
    public int encodedSize(Channel value) {
      // FIXED64 always takes 8 bytes whatever the value. With the one-byte key for tag 1, a
      // Channel with no unknown fields encodes in 9 bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Channel value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Channel decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier value, so the last BID read wins.
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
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
    public Channel redact(Channel value) {
      Builder builder = value.newBuilder();
      // Redaction keeps BID and strips only the unknown fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Channel, Builder> {
    public Long BID;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    @Override
    public Channel build() {
      // Rejects a decoded or hand-built Channel that never set BID, so every built instance has
      // one.
      if (BID == null) {
        throw Internal.missingRequiredFields(BID, "BID");
      }
      return new Channel(BID, super.buildUnknownFields());
    }
  }
}
