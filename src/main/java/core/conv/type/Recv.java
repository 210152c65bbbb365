/*
 * Holds an immutable protobuf message of four required values, CID, senderIID and recipientIID as
 * FIXED64 and seq as INT64, plus unrecognised wire fields kept as unknownFields. Builder gathers
 * the values and build() refuses a missing one; newBuilder() copies an instance back into a
 * Builder. ADAPTER writes the four fields in tag order, followed by the unknown bytes. It decodes
 * through the same Builder, so bytes lacking any of tags 1 to 4 fail to decode.
 */
package core.conv.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Recv extends Message<Recv, Recv.Builder> {
    public static final ProtoAdapter<Recv> ADAPTER = new ProtoAdapter_Recv();

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_CID = 0L;

    public static final Long DEFAULT_SENDERIID = 0L;

    public static final Long DEFAULT_RECIPIENTIID = 0L;

    public static final Long DEFAULT_SEQ = 0L;

    /**
     * FIXED64 uses 8 bytes regardless of value, so each of the three ids costs 9 bytes with its
     * tag.
     */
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
    public final Long senderIID;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long recipientIID;

    /**
     * seq is a varint instead: small non-negative values are short, and negative ones take 10
     * bytes.
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long seq;

    /**
     * The constructors accept nulls; the required-field check lives only in Builder.build().
     */
    public Recv(Long CID, Long senderIID, Long recipientIID, Long seq) {
        this(CID, senderIID, recipientIID, seq, ByteString.EMPTY);
    }

    public Recv(Long CID, Long senderIID, Long recipientIID, Long seq, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.CID = CID;
        this.senderIID = senderIID;
        this.recipientIID = recipientIID;
        this.seq = seq;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.CID = CID;
        builder.senderIID = senderIID;
        builder.recipientIID = recipientIID;
        builder.seq = seq;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        // A self-comparison passes through the empty branch to the final return true.
        if (other == this) ;
        else if (!(other instanceof Recv)) {
            return false;
        } else {
            Recv that = (Recv) other;
            // Calls equals on each field directly, relying on the non-null values that build()
            // guarantees; differing unknown bytes also make two Recvs unequal.
            return unknownFields().equals(that.unknownFields())
                    && CID.equals(that.CID)
                    && senderIID.equals(that.senderIID)
                    && recipientIID.equals(that.recipientIID)
                    && seq.equals(that.seq);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Reads the cache field inherited from Message, where 0 marks it unset, so a hash of
        // exactly 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + CID.hashCode();
            result = result * 37 + senderIID.hashCode();
            result = result * 37 + recipientIID.hashCode();
            result = result * 37 + seq.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", CID=").append(CID);
        builder.append(", senderIID=").append(senderIID);
        builder.append(", recipientIID=").append(recipientIID);
        builder.append(", seq=").append(seq);
        // The leading ", " is replaced: ", CID=7, senderIID=..." becomes "Recv{CID=7,
        // senderIID=...}".
        return builder.replace(0, 2, "Recv{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Recv, Builder> {
        public Long CID;
        public Long senderIID;
        public Long recipientIID;
        public Long seq;

        public final Builder CID(Long CID) {
            this.CID = CID;
            return this;
        }

        public final Builder senderIID(Long senderIID) {
            this.senderIID = senderIID;
            return this;
        }

        public final Builder recipientIID(Long recipientIID) {
            this.recipientIID = recipientIID;
            return this;
        }

        public final Builder seq(Long seq) {
            this.seq = seq;
            return this;
        }

        @Override
        public final Recv build() {
            if (CID == null
                    || senderIID == null
                    || recipientIID == null
                    || seq == null) {
                // The exception from Internal.missingRequiredFields names each field that is still
                // null.
                throw Internal.missingRequiredFields(CID, "CID", senderIID, "senderIID", recipientIID, "recipientIID", seq, "seq");
            }
            return new Recv(CID, senderIID, recipientIID, seq, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_Recv extends ProtoAdapter<Recv> {
        ProtoAdapter_Recv() {
            super(FieldEncoding.LENGTH_DELIMITED, Recv.class);
        }

        @Override
        public final int encodedSize(Recv value) {
            // For example, seq=5 gives 9+9+9 bytes for the ids plus 2 for seq, 29 bytes before
            // unknown fields.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
                    + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.senderIID)
                    + ProtoAdapter.FIXED64.encodedSizeWithTag(3, value.recipientIID)
                    + ProtoAdapter.INT64.encodedSizeWithTag(4, value.seq)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, Recv value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
            ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.senderIID);
            ProtoAdapter.FIXED64.encodeWithTag(writer, 3, value.recipientIID);
            ProtoAdapter.INT64.encodeWithTag(writer, 4, value.seq);
            // Unknown bytes follow the known fields, so their original position is not kept on
            // re-encode.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final Recv decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of the message; fields may arrive in any order, and a
            // repeated tag keeps the last value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.CID(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    case 2:
                        builder.senderIID(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    case 3:
                        builder.recipientIID(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    case 4:
                        builder.seq(ProtoAdapter.INT64.decode(reader));
                        break;
                    default: {
                        // Unrecognised tags are decoded with the raw adapter for their wire type
                        // and stored for re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Throws here when any of the four required fields never appeared.
            return builder.build();
        }

        @Override
        public final Recv redact(Recv value) {
            // Nothing is masked: the copy keeps all four values, and only unknown fields are
            // removed.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
