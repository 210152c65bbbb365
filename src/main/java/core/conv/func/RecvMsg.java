/*
 * An immutable protobuf message with two required 64-bit fields, CID and seq, plus the Wire
 * adapter that reads and writes it. Instances come from a constructor or from Builder, whose
 * build() rejects a missing field. ProtoAdapter_RecvMsg.decode feeds each parsed field into a
 * Builder and ends with build(), so bad input fails the same way as bad manual construction. Tags
 * other than 1 and 2 are kept as unknown fields and written back after the known ones.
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
 * 接收到新的消息
 */
public final class RecvMsg extends Message<RecvMsg, RecvMsg.Builder> {
    private static final long serialVersionUID = 0L;

    /**
     * One shared adapter, handed to every instance through the superclass constructor and used for
     * all encoding and decoding.
     */
    public static final ProtoAdapter<RecvMsg> ADAPTER = new ProtoAdapter_RecvMsg();

    /**
     * This is the protobuf default only: build() never substitutes it, so a null CID still fails.
     */
    public static final Long DEFAULT_CID = 0L;

    public static final Long DEFAULT_SEQ = 0L;

    /**
     * 对话id
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long CID;

    /**
     * 消息序号
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long seq;

    public RecvMsg(Long CID, Long seq) {
        this(CID, seq, ByteString.EMPTY);
    }

    /**
     * decode and build() use this form to carry the bytes of unrecognised tags. The two-argument
     * form passes an empty set.
     */
    public RecvMsg(Long CID, Long seq, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.CID = CID;
        this.seq = seq;
    }

    @Override
    public Builder newBuilder() {
        // The values and unknown fields are copied into a fresh Builder, so editing the builder
        // leaves this instance unchanged.
        Builder builder = new Builder();
        builder.CID = CID;
        builder.seq = seq;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RecvMsg)) return false;
        RecvMsg o = (RecvMsg) other;
        return unknownFields().equals(o.unknownFields())
                && CID.equals(o.CID)
                && seq.equals(o.seq);
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, where 0 means not yet computed. A
        // hash that truly equals 0 is simply recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + CID.hashCode();
            result = result * 37 + seq.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", CID=").append(CID);
        builder.append(", seq=").append(seq);
        // Each field is appended with a leading ", ", then the first two characters are replaced
        // by the prefix. For example, CID=5 and seq=7 give "RecvMsg{CID=5, seq=7}".
        return builder.replace(0, 2, "RecvMsg{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RecvMsg, Builder> {
        public Long CID;

        public Long seq;

        public Builder() {
        }

        /**
         * 对话id
         */
        public Builder CID(Long CID) {
            this.CID = CID;
            return this;
        }

        /**
         * 消息序号
         */
        public Builder seq(Long seq) {
            this.seq = seq;
            return this;
        }

        @Override
        public RecvMsg build() {
            // A field left null, whether never set or absent from decoded input, makes build()
            // throw the exception returned by Internal.missingRequiredFields, which names the null
            // fields.
            if (CID == null
                    || seq == null) {
                throw Internal.missingRequiredFields(CID, "CID",
                        seq, "seq");
            }
            return new RecvMsg(CID, seq, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RecvMsg extends ProtoAdapter<RecvMsg> {
        ProtoAdapter_RecvMsg() {
            super(FieldEncoding.LENGTH_DELIMITED, RecvMsg.class);
        }

        @Override
        public int encodedSize(RecvMsg value) {
            // This must count exactly what encode writes. CID as FIXED64 always takes 1 tag byte
            // and 8 value bytes, so 9. A seq of 300 takes 1 tag byte and a 2-byte varint, so the
            // total is 12 plus any unknown fields.
            return FIXED64.encodedSizeWithTag(1, value.CID)
                    + INT64.encodedSizeWithTag(2, value.seq)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RecvMsg value) throws IOException {
            FIXED64.encodeWithTag(writer, 1, value.CID);
            INT64.encodeWithTag(writer, 2, value.seq);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RecvMsg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage must go back to endMessage. nextTag returns -1 once this
            // message's bytes are used up.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    // If a tag repeats in the input, the later value overwrites the earlier one in
                    // the builder.
                    case 1: {
                        builder.CID(FIXED64.decode(reader));
                        break;
                    }
                    case 2: {
                        builder.seq(INT64.decode(reader));
                        break;
                    }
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
        public RecvMsg redact(RecvMsg value) {
            // Redaction here only drops unknown fields. CID and seq are kept as they are.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
