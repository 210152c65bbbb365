/*
 * Immutable protobuf message pairing a required MsgInfo and a required byte payload with an
 * optional 64-bit value, plus its Builder and Wire adapter. The adapter writes the nested MsgInfo
 * through MsgInfo.ADAPTER, writes the payload as bytes, and writes tag 3 only when it is set.
 * Decoding fills a Builder tag by tag, keeps unrecognized tags as unknown fields, and lets build()
 * enforce the two required fields. BoardLastChange may stay null throughout, so equality, hashing,
 * text and sizing all treat it as optional.
 */
package core.bord.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Msg extends Message<Msg, Msg.Builder> {
  public static final ProtoAdapter<Msg> ADAPTER = new ProtoAdapter_Msg();

  private static final long serialVersionUID = 0L;

  public static final ByteString DEFAULT_MSGBODY = ByteString.EMPTY;

  /**
   * build() does not apply this default, so an unset BoardLastChange stays null rather than 0.
   */
  public static final Long DEFAULT_BOARDLASTCHANGE = 0L;

  @WireField(
      adapter = "core.bord.type.MsgInfo#ADAPTER",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final MsgInfo msgInfo;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#BYTES",
      label = WireField.Label.REQUIRED,
      tag = 2
  )
  public final ByteString msgBody;

  /**
   * With no REQUIRED label this field is optional, and null means it is absent from the encoded
   * bytes.
   */
  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      tag = 3
  )
  public final Long BoardLastChange;

  public Msg(MsgInfo msgInfo, ByteString msgBody, Long BoardLastChange) {
    this(msgInfo, msgBody, BoardLastChange, ByteString.EMPTY);
  }

  public Msg(MsgInfo msgInfo, ByteString msgBody, Long BoardLastChange, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.msgInfo = msgInfo;
    this.msgBody = msgBody;
    this.BoardLastChange = BoardLastChange;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.msgInfo = msgInfo;
    builder.msgBody = msgBody;
    builder.BoardLastChange = BoardLastChange;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Msg)) return false;
    Msg o = (Msg) other;
    return unknownFields().equals(o.unknownFields())
        && msgInfo.equals(o.msgInfo)
        && msgBody.equals(o.msgBody)
        && Internal.equals(BoardLastChange, o.BoardLastChange);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + msgInfo.hashCode();
      result = result * 37 + msgBody.hashCode();
      // A null BoardLastChange contributes 0 to the hash.
      result = result * 37 + (BoardLastChange != null ? BoardLastChange.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", msgInfo=").append(msgInfo);
    builder.append(", msgBody=").append(msgBody);
    // When BoardLastChange is null it is left out of the text entirely.
    if (BoardLastChange != null) builder.append(", BoardLastChange=").append(BoardLastChange);
    return builder.replace(0, 2, "Msg{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Msg, Builder> {
    public MsgInfo msgInfo;

    public ByteString msgBody;

    public Long BoardLastChange;

    public Builder() {
    }

    public Builder msgInfo(MsgInfo msgInfo) {
      this.msgInfo = msgInfo;
      return this;
    }

    public Builder msgBody(ByteString msgBody) {
      this.msgBody = msgBody;
      return this;
    }

    public Builder BoardLastChange(Long BoardLastChange) {
      this.BoardLastChange = BoardLastChange;
      return this;
    }

    @Override
    public Msg build() {
      // Only msgInfo and msgBody are checked; an empty ByteString body passes, but a null one
      // fails.
      if (msgInfo == null
          || msgBody == null) {
        throw Internal.missingRequiredFields(msgInfo, "msgInfo",
            msgBody, "msgBody");
      }
      return new Msg(msgInfo, msgBody, BoardLastChange, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Msg extends ProtoAdapter<Msg> {
    ProtoAdapter_Msg() {
      super(FieldEncoding.LENGTH_DELIMITED, Msg.class);
    }

    @Override
    public int encodedSize(Msg value) {
      // An unset BoardLastChange adds no bytes, while 0L still costs one tag byte plus one varint
      // byte, so "set to zero" and "unset" differ on the wire.
      return MsgInfo.ADAPTER.encodedSizeWithTag(1, value.msgInfo)
          + ProtoAdapter.BYTES.encodedSizeWithTag(2, value.msgBody)
          + (value.BoardLastChange != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.BoardLastChange) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Msg value) throws IOException {
      // The nested MsgInfo is written length-prefixed under tag 1 by its own adapter.
      MsgInfo.ADAPTER.encodeWithTag(writer, 1, value.msgInfo);
      ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.msgBody);
      if (value.BoardLastChange != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.BoardLastChange);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Msg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.msgInfo(MsgInfo.ADAPTER.decode(reader)); break;
          case 2: builder.msgBody(ProtoAdapter.BYTES.decode(reader)); break;
          // If tag 3 never appears, the builder field stays null and the built message has no
          // BoardLastChange.
          case 3: builder.BoardLastChange(ProtoAdapter.INT64.decode(reader)); break;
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
    public Msg redact(Msg value) {
      Builder builder = value.newBuilder();
      // Redaction recurses into MsgInfo through its adapter; msgBody and BoardLastChange are kept
      // unchanged, and only this level's unknown fields are cleared.
      builder.msgInfo = MsgInfo.ADAPTER.redact(builder.msgInfo);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
