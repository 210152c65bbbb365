/*
 * An immutable protobuf message made of a nested MsgInfo, an already-serialised body held as raw
 * bytes, and a resend flag. All three are required. Builder gathers the fields, and build() throws
 * if any is null. The adapter encodes them in tag order 1, 2, 3 and appends unknown fields. Nested
 * MsgInfo values are encoded, sized, decoded and redacted through MsgInfo.ADAPTER. decode rebuilds
 * the message through Builder, so a missing tag in the input fails at build().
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

import core.conv.type.MsgInfo;

import java.io.IOException;

/**
 * 发送消息
 */
public final class SendMsg extends Message<SendMsg, SendMsg.Builder> {
    private static final long serialVersionUID = 0L;

    /**
     * A single adapter instance, shared by every SendMsg through the superclass constructor.
     */
    public static final ProtoAdapter<SendMsg> ADAPTER = new ProtoAdapter_SendMsg();

    /**
     * An empty body is still a present value, so it satisfies build(). Only null is rejected.
     */
    public static final ByteString DEFAULT_MSGBODY = ByteString.EMPTY;

    /**
     * Nothing in this class applies this default, so a null resend still makes build() throw.
     */
    public static final Boolean DEFAULT_RESEND = false;

    /**
     * 消息信息
     */
    @WireField(
            tag = 1,
            adapter = "core.conv.type.MsgInfo#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final MsgInfo msgInfo;

    /**
     * 序列化后的消息体
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES",
            label = WireField.Label.REQUIRED
    )
    public final ByteString msgBody;

    /**
     * 是否重发
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            label = WireField.Label.REQUIRED
    )
    public final Boolean resend;

    public SendMsg(MsgInfo msgInfo, ByteString msgBody, Boolean resend) {
        this(msgInfo, msgBody, resend, ByteString.EMPTY);
    }

    /**
     * The nested MsgInfo is stored by reference, alongside the unknown-field bytes used by decode.
     */
    public SendMsg(MsgInfo msgInfo, ByteString msgBody, Boolean resend, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msgInfo = msgInfo;
        this.msgBody = msgBody;
        this.resend = resend;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.msgInfo = msgInfo;
        builder.msgBody = msgBody;
        builder.resend = resend;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SendMsg)) return false;
        SendMsg o = (SendMsg) other;
        // Equality relies on MsgInfo.equals for the nested message, and on byte-by-byte ByteString
        // equality for the body.
        return unknownFields().equals(o.unknownFields())
                && msgInfo.equals(o.msgInfo)
                && msgBody.equals(o.msgBody)
                && resend.equals(o.resend);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each field folds into the running total as result * 37 + field hash. The sum is
            // cached in the inherited hashCode field.
            result = result * 37 + msgInfo.hashCode();
            result = result * 37 + msgBody.hashCode();
            result = result * 37 + resend.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", msgInfo=").append(msgInfo);
        builder.append(", msgBody=").append(msgBody);
        builder.append(", resend=").append(resend);
        // Fields are appended with leading ", ", and the first two characters are replaced by
        // "SendMsg{". For example, a false resend ends the string with "resend=false}".
        return builder.replace(0, 2, "SendMsg{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<SendMsg, Builder> {
        public MsgInfo msgInfo;

        public ByteString msgBody;

        public Boolean resend;

        public Builder() {
        }

        /**
         * 消息信息
         */
        public Builder msgInfo(MsgInfo msgInfo) {
            this.msgInfo = msgInfo;
            return this;
        }

        /**
         * 序列化后的消息体
         */
        public Builder msgBody(ByteString msgBody) {
            this.msgBody = msgBody;
            return this;
        }

        /**
         * 是否重发
         */
        public Builder resend(Boolean resend) {
            this.resend = resend;
            return this;
        }

        @Override
        public SendMsg build() {
            // All three fields are checked together. The exception from
            // Internal.missingRequiredFields lists each null one.
            if (msgInfo == null
                    || msgBody == null
                    || resend == null) {
                throw Internal.missingRequiredFields(msgInfo, "msgInfo",
                        msgBody, "msgBody",
                        resend, "resend");
            }
            return new SendMsg(msgInfo, msgBody, resend, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_SendMsg extends ProtoAdapter<SendMsg> {
        ProtoAdapter_SendMsg() {
            super(FieldEncoding.LENGTH_DELIMITED, SendMsg.class);
        }

        @Override
        public int encodedSize(SendMsg value) {
            // This sum must equal encode's output. A 10-byte msgBody costs 1 tag byte, 1 length
            // byte and 10 data bytes, so 12. resend costs 2. MsgInfo's share comes from its own
            // adapter.
            return MsgInfo.ADAPTER.encodedSizeWithTag(1, value.msgInfo)
                    + BYTES.encodedSizeWithTag(2, value.msgBody)
                    + BOOL.encodedSizeWithTag(3, value.resend)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, SendMsg value) throws IOException {
            // Known fields go out in ascending tag order, then the unknown bytes. decode accepts
            // them in any order.
            MsgInfo.ADAPTER.encodeWithTag(writer, 1, value.msgInfo);
            BYTES.encodeWithTag(writer, 2, value.msgBody);
            BOOL.encodeWithTag(writer, 3, value.resend);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public SendMsg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: {
                        // The nested message is parsed by MsgInfo's own adapter, within this
                        // message's bounds.
                        builder.msgInfo(MsgInfo.ADAPTER.decode(reader));
                        break;
                    }
                    case 2: {
                        builder.msgBody(BYTES.decode(reader));
                        break;
                    }
                    case 3: {
                        builder.resend(BOOL.decode(reader));
                        break;
                    }
                    default: {
                        // Unrecognised tags are decoded by their wire encoding and kept as unknown
                        // fields, so they survive re-encoding.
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
        public SendMsg redact(SendMsg value) {
            Builder builder = value.newBuilder();
            // The nested MsgInfo passes through its adapter's redact, and this message's own
            // unknown fields are cleared. msgBody and resend are kept as they are.
            builder.msgInfo = MsgInfo.ADAPTER.redact(builder.msgInfo);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
