/*
 * An immutable protobuf message with a required CID (tag 1, fixed 64-bit) and a required seq (tag
 * 2, varint 64-bit), bundled with its Wire adapter. Builder collects the values, and build()
 * refuses to produce a message while either is null. The adapter's decode parses tags into that
 * Builder, keeps unrecognised tags as unknown fields, and finishes with build(). encode writes the
 * fields in tag order followed by the unknown bytes.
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

public final class SeenMsg extends Message<SeenMsg, SeenMsg.Builder> {
    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<SeenMsg> ADAPTER = new ProtoAdapter_SeenMsg();

    public static final Long DEFAULT_CID = 0L;

    public static final Long DEFAULT_SEQ = 0L;

    /**
     * FIXED64 always spends 8 bytes on the value, whatever its size.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long CID;

    /**
     * INT64 is a varint: small non-negative values cost one or two bytes, but a negative value
     * costs ten.
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long seq;

    public SeenMsg(Long CID, Long seq) {
        this(CID, seq, ByteString.EMPTY);
    }

    /**
     * Neither constructor checks for null. The null check for required fields happens only in
     * Builder.build().
     */
    public SeenMsg(Long CID, Long seq, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.CID = CID;
        this.seq = seq;
    }

    @Override
    public Builder newBuilder() {
        // The copy includes the unknown fields, so a rebuilt message re-encodes the same extra
        // data.
        Builder builder = new Builder();
        builder.CID = CID;
        builder.seq = seq;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SeenMsg)) return false;
        SeenMsg o = (SeenMsg) other;
        // Unknown fields are compared too. Two messages with equal CID and seq differ if only one
        // of them carries unrecognised data.
        return unknownFields().equals(o.unknownFields())
                && CID.equals(o.CID)
                && seq.equals(o.seq);
    }

    @Override
    public int hashCode() {
        // The hash is computed once and stored in the inherited field, with 0 standing for not yet
        // computed.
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
        // The leading ", " of the first field is swapped for "SeenMsg{". For example, CID=1 and
        // seq=2 become "SeenMsg{CID=1, seq=2}".
        return builder.replace(0, 2, "SeenMsg{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<SeenMsg, Builder> {
        public Long CID;

        public Long seq;

        public Builder() {
        }

        public Builder CID(Long CID) {
            this.CID = CID;
            return this;
        }

        public Builder seq(Long seq) {
            this.seq = seq;
            return this;
        }

        @Override
        public SeenMsg build() {
            // This check also catches decoded input that lacked tag 1 or 2, because decode ends by
            // calling build().
            if (CID == null
                    || seq == null) {
                throw Internal.missingRequiredFields(CID, "CID",
                        seq, "seq");
            }
            return new SeenMsg(CID, seq, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_SeenMsg extends ProtoAdapter<SeenMsg> {
        ProtoAdapter_SeenMsg() {
            // As a nested field, this message is written as a length-prefixed block.
            super(FieldEncoding.LENGTH_DELIMITED, SeenMsg.class);
        }

        @Override
        public int encodedSize(SeenMsg value) {
            // This total must match encode byte for byte. CID=1 with seq=5 gives 9 + 2 = 11 bytes,
            // before unknown fields.
            return FIXED64.encodedSizeWithTag(1, value.CID)
                    + INT64.encodedSizeWithTag(2, value.seq)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, SeenMsg value) throws IOException {
            FIXED64.encodeWithTag(writer, 1, value.CID);
            INT64.encodeWithTag(writer, 2, value.seq);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public SeenMsg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: {
                        builder.CID(FIXED64.decode(reader));
                        break;
                    }
                    case 2: {
                        builder.seq(INT64.decode(reader));
                        break;
                    }
                    default: {
                        // An unrecognised tag is read according to its own wire encoding and kept,
                        // rather than dropped.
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
        public SeenMsg redact(SeenMsg value) {
            // Only unknown fields are stripped. The required values stay unchanged.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
