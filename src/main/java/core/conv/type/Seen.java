/*
 * Defines a Wire protobuf message with three required fixed64 identifiers and a required int64
 * sequence number, plus the adapter that sizes, writes, reads and redacts it. The builder collects
 * the fields, and build() will not produce an instance while any of the four is null. Encoding
 * writes tags 1 to 4 in order, then the unknown-field bytes kept from decoding. Decoding routes
 * each known tag to a builder setter and stores unrecognised tags as unknown fields. equals,
 * hashCode and toString all read the four fields in tag order.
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

public final class Seen extends Message<Seen, Seen.Builder> {
    /**
     * One shared adapter, passed to the superclass by every constructor and used for all wire
     * conversion.
     */
    public static final ProtoAdapter<Seen> ADAPTER = new ProtoAdapter_Seen();
    private static final long serialVersionUID = 0L;
    /**
     * Schema defaults; decode and build() leave a missing field null rather than substituting
     * these.
     */
    public static final Long DEFAULT_CID = 0L;
    public static final Long DEFAULT_SENDERIID = 0L;
    public static final Long DEFAULT_RECIPIENTIID = 0L;
    public static final Long DEFAULT_SEQ = 0L;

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
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long seq;

    public Seen(Long CID, Long senderIID, Long recipientIID, Long seq) {
        this(CID, senderIID, recipientIID, seq, ByteString.EMPTY);
    }

    /**
     * Stores the unknown-field bytes as given; the four-argument constructor passes
     * ByteString.EMPTY.
     */
    public Seen(Long CID, Long senderIID, Long recipientIID, Long seq, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.CID = CID;
        this.senderIID = senderIID;
        this.recipientIID = recipientIID;
        this.seq = seq;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.CID = this.CID;
        builder.senderIID = this.senderIID;
        builder.recipientIID = this.recipientIID;
        builder.seq = this.seq;
        // Preserves the unknown fields, so a rebuilt copy encodes the same extra bytes.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Seen)) {
            return false;
        } else {
            Seen o = (Seen) other;
            // Compares the unknown fields first, then tags 1 to 4; equal known values with
            // different extra bytes are not equal.
            return this.unknownFields().equals(o.unknownFields()) && this.CID.equals(o.CID) && this.senderIID.equals(o.senderIID) && this.recipientIID.equals(o.recipientIID) && this.seq.equals(o.seq);
        }
    }

    public final int hashCode() {
        // Cached in the inherited hashCode field; 0 means "not computed", so a real hash of 0 is
        // recomputed on each call.
        int result = this.hashCode;
        if (result == 0) {
            // Folds the unknown fields and then each field in tag order with multiplier 37,
            // matching exactly what equals compares.
            result = ((((this.unknownFields().hashCode() * 37 + this.CID.hashCode()) * 37 + this.senderIID.hashCode()) * 37 + this.recipientIID.hashCode()) * 37 + this.seq.hashCode());
            this.hashCode = result;
            return result;
        } else {
            return result;
        }
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", CID=").append(this.CID);
        builder.append(", senderIID=").append(this.senderIID);
        builder.append(", recipientIID=").append(this.recipientIID);
        builder.append(", seq=").append(this.seq);
        // Dropping the leading ", " yields e.g. Seen{CID=1, senderIID=2, recipientIID=3, seq=4}.
        return builder.replace(0, 2, "Seen{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<Seen, Builder> {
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

        public final Seen build() {
            // All four fields are required; a partly filled builder fails here.
            if (this.CID != null && this.senderIID != null && this.recipientIID != null && this.seq != null) {
                return new Seen(this.CID, this.senderIID, this.recipientIID, this.seq, super.buildUnknownFields());
            } else {
                // Throws an exception naming only the fields that are still null.
                throw Internal.missingRequiredFields(this.CID, "CID", this.senderIID, "senderIID", this.recipientIID, "recipientIID", this.seq, "seq");
            }
        }
    }

    private static final class ProtoAdapter_Seen extends ProtoAdapter<Seen> {
        ProtoAdapter_Seen() {
            // LENGTH_DELIMITED because an embedded message is written as a length prefix followed
            // by its bytes.
            super(FieldEncoding.LENGTH_DELIMITED, Seen.class);
        }

        public final int encodedSize(Seen value) {
            // Must match encode byte for byte. Each fixed64 field is a 1-byte tag plus 8 value
            // bytes, so tags 1 to 3 always cost 27 bytes. seq is a varint: 300 takes 1 tag + 2
            // value bytes, giving 30 in total; a negative seq takes 10 value bytes.
            return FIXED64.encodedSizeWithTag(1, value.CID) + FIXED64.encodedSizeWithTag(2, value.senderIID) + FIXED64.encodedSizeWithTag(3, value.recipientIID) + INT64.encodedSizeWithTag(4, value.seq) + value.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, Seen value) throws IOException {
            // fixed64 values are written as 8 little-endian bytes whatever their size, unlike the
            // varint used for seq.
            FIXED64.encodeWithTag(writer, 1, value.CID);
            FIXED64.encodeWithTag(writer, 2, value.senderIID);
            FIXED64.encodeWithTag(writer, 3, value.recipientIID);
            INT64.encodeWithTag(writer, 4, value.seq);
            // Unknown fields go last, raw, as captured during decode.
            writer.writeBytes(value.unknownFields());
        }

        public final Seen decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();

            while (true) {
                int tag;
                // nextTag returns -1 at the end of this message's bounds. A duplicated tag
                // overwrites the earlier value, so the last one wins.
                while ((tag = reader.nextTag()) != -1) {
                    switch (tag) {
                        case 1:
                            builder.CID(FIXED64.decode(reader));
                            break;
                        case 2:
                            builder.senderIID(FIXED64.decode(reader));
                            break;
                        case 3:
                            builder.recipientIID(FIXED64.decode(reader));
                            break;
                        case 4:
                            builder.seq(INT64.decode(reader));
                            break;
                        default:
                            // Peeks the wire type of the unrecognised tag, so its value can be
                            // read and kept as an unknown field.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }

                reader.endMessage(token);
                // build() throws here if any of tags 1 to 4 was absent from the input.
                return builder.build();
            }
        }

        public final Seen redact(Seen value) {
            Builder builder = value.newBuilder();
            // Strips the unknown fields only; all four known values are kept.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
