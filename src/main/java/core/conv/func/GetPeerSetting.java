/*
 * Wire protobuf request carrying two required 64-bit ids, CID and IID, each written as 8 fixed
 * bytes. Builder.build() refuses to make an instance unless both are set, and ADAPTER's decode
 * goes through that same build(), so bytes missing either tag fail to decode. Any tag other than 1
 * or 2 is kept as an unknown field and written back after the known ones.
 */
package core.conv.func;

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
 * 获取用户设定
 */
public final class GetPeerSetting extends Message<GetPeerSetting, GetPeerSetting.Builder> {
  public static final ProtoAdapter<GetPeerSetting> ADAPTER = new ProtoAdapter_GetPeerSetting();

  private static final long serialVersionUID = 0L;

  /**
   * Neither default is used when decoding; a missing id makes build() throw instead of falling
   * back to 0.
   */
  public static final Long DEFAULT_CID = 0L;
  public static final Long DEFAULT_IID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long CID;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long IID;

  public GetPeerSetting(Long CID, Long IID) {
    this(CID, IID, ByteString.EMPTY);
  }

  /**
   * Stores the ids without a null check; equals and hashCode assume both are non-null, as build()
   * ensures.
   */
  public GetPeerSetting(Long CID, Long IID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.CID = CID;
    this.IID = IID;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.CID = CID;
    builder.IID = IID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetPeerSetting)) return false;
    GetPeerSetting o = (GetPeerSetting) other;
    return unknownFields().equals(o.unknownFields())
        && CID.equals(o.CID)
        && IID.equals(o.IID);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, where 0 means not yet computed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + CID.hashCode();
      result = result * 37 + IID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", CID=").append(CID);
    builder.append(", IID=").append(IID);
    // Replaces the leading ", " so the text reads GetPeerSetting{CID=..., IID=...}.
    return builder.replace(0, 2, "GetPeerSetting{").append('}').toString();
  }

  private static final class ProtoAdapter_GetPeerSetting extends ProtoAdapter<GetPeerSetting> {
    ProtoAdapter_GetPeerSetting() {
      super(FieldEncoding.LENGTH_DELIMITED, GetPeerSetting.class);
    }

    @Override
    public int encodedSize(GetPeerSetting value) {
      // Each id costs 1 tag byte plus 8 data bytes, so without unknown fields the size is always
      // 18.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.IID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GetPeerSetting value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.IID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GetPeerSetting decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Loops until nextTag() returns -1; if tag 1 or 2 repeats, the last value read is kept.
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          case 1: builder.CID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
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
    public GetPeerSetting redact(GetPeerSetting value) {
      // Removes only the unknown fields; both ids are kept.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<GetPeerSetting, Builder> {
    public Long CID;

    public Long IID;

    public Builder() {
    }

    public Builder CID(Long CID) {
      this.CID = CID;
      return this;
    }

    public Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    @Override
    public GetPeerSetting build() {
      // Internal.missingRequiredFields builds an exception naming whichever of the two ids is
      // null.
      if (CID == null
          || IID == null) {
        throw Internal.missingRequiredFields(CID, "CID",
            IID, "IID");
      }
      return new GetPeerSetting(CID, IID, super.buildUnknownFields());
    }
  }
}
