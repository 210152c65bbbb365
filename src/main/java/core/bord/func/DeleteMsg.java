/*
 * Defines an immutable Wire protocol buffer message that carries two required fields: BID as
 * fixed64 under tag 1 and seq as int64 under tag 2. Builder gathers both and refuses to build
 * unless both are set. The nested adapter writes BID, then seq, then any unknown fields. It parses
 * by filling a Builder tag by tag, so a message missing either field fails in build(). The unknown
 * fields that are kept take part in equals, hashCode, newBuilder and re-encoding.
 */
package core.bord.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class DeleteMsg extends Message<DeleteMsg, DeleteMsg.Builder> {
    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<DeleteMsg> ADAPTER = new ProtoAdapter_DeleteMsg();

    public static final Long DEFAULT_BID = 0L;

    /**
     * Default for seq; like DEFAULT_BID, build() and decode never apply it in place of a missing
     * value.
     */
    public static final Long DEFAULT_SEQ = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long BID;

    /**
     * Unlike BID, seq uses INT64, a varint, so its encoded length depends on its value.
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long seq;

    public DeleteMsg(Long BID, Long seq) {
        this(BID, seq, ByteString.EMPTY);
    }

    public DeleteMsg(Long BID, Long seq, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.BID = BID;
        this.seq = seq;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.BID = BID;
        builder.seq = seq;
        // The unknown fields are copied into the builder too, so build() on an unchanged builder
        // yields an equal message.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DeleteMsg)) return false;
        DeleteMsg o = (DeleteMsg)other;
        return unknownFields().equals(o.unknownFields())
                && BID.equals(o.BID)
                && seq.equals(o.seq);
    }

    public int hashCode() {
        int result = hashCode;
        // 0 marks the cached hash as not yet computed; each field is folded in with a multiplier
        // of 37, BID first and then seq.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + BID.hashCode();
            result = result * 37 + seq.hashCode();
            hashCode = result;
        }
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(BID);
        builder.append(", seq=").append(seq);
        // For BID=3 and seq=9 this gives "DeleteMsg{BID=3, seq=9}", because the leading ", " is
        // replaced by the class name.
        return builder.replace(0, 2, "DeleteMsg{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<DeleteMsg, Builder> {
        public Long BID;

        public Long seq;

        public Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        public Builder seq(Long seq) {
            this.seq = seq;
            return this;
        }

        @Override
        public DeleteMsg build() {
            // Both fields are checked together, so the thrown exception names every field that is
            // still null, not just the first.
            if (BID == null
                    || seq == null) {
                throw Internal.missingRequiredFields(BID, "BID",
                        seq, "seq");
            }
            return new DeleteMsg(BID, seq, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_DeleteMsg extends ProtoAdapter<DeleteMsg> {
        ProtoAdapter_DeleteMsg() {
            super(FieldEncoding.LENGTH_DELIMITED, DeleteMsg.class);
        }

        @Override
        public int encodedSize(DeleteMsg value) {
            // The fixed64 part is always 9 bytes with its key, while the varint part varies:
            // seq=300 takes 2 bytes plus a 1-byte key, giving 12 before unknown fields, and a
            // negative seq takes 10 bytes plus the key.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
                    + ProtoAdapter.INT64.encodedSizeWithTag(2, value.seq)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, DeleteMsg value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            // The fields are written in tag order, and the unknown bytes follow them.
            ProtoAdapter.INT64.encodeWithTag(writer, 2, value.seq);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public DeleteMsg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
                    // Tags 1 and 2 may come in either order; a repeated tag keeps the last value
                    // read.
                    case 2: builder.seq(ProtoAdapter.INT64.decode(reader)); break;
                    default: {
                        // Any other tag is decoded according to its wire type and saved, so it is
                        // not lost.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // If either tag is absent, build() throws, so a decoded DeleteMsg always has both
            // fields set.
            return builder.build();
        }

        @Override
        public DeleteMsg redact(DeleteMsg value) {
            // Redaction leaves BID and seq as they are and clears only the unknown fields.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
