/*
 * Defines an immutable protobuf message holding a 64-bit BID and a SubscriberSetting value,
 * together with the Wire adapter that serializes it and the builder that constructs it. Bytes flow
 * through decode() into a Builder, whose build() enforces that both required fields are present,
 * and out through encode() as tag 1, tag 2, then any unrecognized fields carried over from
 * decoding. newBuilder() turns an instance back into a mutable builder, which is also the path
 * redact() takes to strip unknown fields and redact the nested setting.
 */
package core.bord.func;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.bord.type.SubscriberSetting;

import java.io.IOException;

import okio.ByteString;

public final class SetSubscriberSetting extends Message<SetSubscriberSetting, SetSubscriberSetting.Builder> {
  /**
   * Shared, stateless codec for this type that the Message base class and enclosing messages call.
   */
  public static final ProtoAdapter<SetSubscriberSetting> ADAPTER = new ProtoAdapter_SetSubscriberSetting();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  /**
   * FIXED64 writes exactly eight bytes, so tag 1 plus value always takes 9 bytes on the wire.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  /**
   * Sent as a length-delimited nested message under tag 2, with its size supplied by
   * SubscriberSetting.ADAPTER.
   */
  @WireField(
      tag = 2,
      adapter = "core.bord.type.SubscriberSetting#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final SubscriberSetting setting;

  public SetSubscriberSetting(Long BID, SubscriberSetting setting) {
    this(BID, setting, ByteString.EMPTY);
  }

  /**
   * Holds the fields as given together with any unknown-field bytes; build() and decode pass their
   * collected unknown fields through here.
   */
  public SetSubscriberSetting(Long BID, SubscriberSetting setting, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.setting = setting;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.setting = setting;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetSubscriberSetting)) return false;
    SetSubscriberSetting o = (SetSubscriberSetting) other;
    // Messages are equal only when the unknown bytes, BID and setting all match, so decoding the
    // same fields with different extra tags yields unequal messages.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && setting.equals(o.setting);
  }

  @Override
  public int hashCode() {
    // A cached value of 0 triggers recomputation, so once a nonzero result is stored later calls
    // return it directly.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + setting.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", setting=").append(setting);
    // Replacing characters 0 and 1 swaps the ", " before BID for "SetSubscriberSetting{", and the
    // closing brace is appended at the end.
    return builder.replace(0, 2, "SetSubscriberSetting{").append('}').toString();
  }

  private static final class ProtoAdapter_SetSubscriberSetting extends ProtoAdapter<SetSubscriberSetting> {
    ProtoAdapter_SetSubscriberSetting() {
      super(FieldEncoding.LENGTH_DELIMITED, SetSubscriberSetting.class);
    }

    @Override
    public int encodedSize(SetSubscriberSetting value) {
      // Adds the fixed 9 bytes for BID, the tagged and length-prefixed setting, and the preserved
      // unknown bytes, matching the three writes in encode.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + SubscriberSetting.ADAPTER.encodedSizeWithTag(2, value.setting)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SetSubscriberSetting value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      SubscriberSetting.ADAPTER.encodeWithTag(writer, 2, value.setting);
      // Unknown fields always come after the known ones, whatever their original position in the
      // input.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SetSubscriberSetting decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads until nextTag returns -1; if a tag repeats, the later value overwrites the earlier
      // one in the builder.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.setting(SubscriberSetting.ADAPTER.decode(reader)); break;
          default: {
            // peekFieldEncoding tells how to consume an unrecognized field, so it can be read in
            // full and kept for re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws through build() when the input lacked BID or setting.
      return builder.build();
    }

    @Override
    public SetSubscriberSetting redact(SetSubscriberSetting value) {
      Builder builder = value.newBuilder();
      // Only the nested setting goes through redaction; BID is copied unchanged and unknown fields
      // are then removed.
      builder.setting = SubscriberSetting.ADAPTER.redact(builder.setting);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SetSubscriberSetting, Builder> {
    public Long BID;

    public SubscriberSetting setting;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public Builder setting(SubscriberSetting setting) {
      this.setting = setting;
      return this;
    }

    @Override
    public SetSubscriberSetting build() {
      if (BID == null
          || setting == null) {
        // Names the fields that were never set before throwing.
        throw Internal.missingRequiredFields(BID, "BID",
            setting, "setting");
      }
      return new SetSubscriberSetting(BID, setting, super.buildUnknownFields());
    }
  }
}
