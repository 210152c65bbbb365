/*
 * Immutable protobuf message whose only field is a required fixed64 BID at tag 1. A Builder
 * assembles it, and a nested ProtoAdapter encodes and decodes it. Decoding keeps BID, stores any
 * other tag as an unknown field and calls build(), which throws if BID never arrived. encode
 * writes BID and then the unknown fields, so bytes it does not recognise survive a round trip.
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

public final class RetrieveSubscription extends Message<RetrieveSubscription, RetrieveSubscription.Builder> {
    public static final ProtoAdapter<RetrieveSubscription> ADAPTER = new ProtoAdapter_RetrieveSubscription();

    private static final long serialVersionUID = 0L;

    /**
     * Schema default only: the constructors never substitute it, so a null BID stays null.
     */
    public static final Long DEFAULT_BID = 0L;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            tag = 1,
            label = WireField.Label.REQUIRED
    )
    public final Long BID;

    public RetrieveSubscription(Long BID) {
        this(BID, ByteString.EMPTY);
    }

    /**
     * Does not reject null, so callers must pass a BID. equals, hashCode and encode dereference it
     * directly.
     */
    public RetrieveSubscription(Long BID, ByteString unknownFields) {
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
        if (!(other instanceof RetrieveSubscription)) return false;
        RetrieveSubscription o = (RetrieveSubscription) other;
        // Besides BID, the unknown fields must match too, so extra tags make otherwise equal
        // messages differ.
        return unknownFields().equals(o.unknownFields())
                && BID.equals(o.BID);
    }

    @Override
    public int hashCode() {
        // With one field the hash is the unknown fields' hash times 37 plus BID's hash. It is
        // cached in Message, where 0 means not yet computed.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + BID.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(BID);
        // For example, BID=42 gives RetrieveSubscription{BID=42}. The replace swaps the leading ",
        // " for the class prefix.
        return builder.replace(0, 2, "RetrieveSubscription{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RetrieveSubscription, Builder> {
        public Long BID;

        public Builder() {
        }

        public Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        @Override
        public RetrieveSubscription build() {
            // A BID missing from decoded input reaches this point as null and makes build throw.
            if (BID == null) {
                throw Internal.missingRequiredFields(BID, "BID");
            }
            return new RetrieveSubscription(BID, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RetrieveSubscription extends ProtoAdapter<RetrieveSubscription> {
        ProtoAdapter_RetrieveSubscription() {
            super(FieldEncoding.LENGTH_DELIMITED, RetrieveSubscription.class);
        }

        @Override
        public int encodedSize(RetrieveSubscription value) {
            // BID always costs 9 bytes, 1 key byte plus 8 fixed bytes, so the size is 9 plus the
            // unknown fields' length.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RetrieveSubscription value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RetrieveSubscription decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Reads tags until nextTag returns -1. A repeated tag 1 overwrites the earlier BID.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
                    default: {
                        // Unknown tags are read with the raw adapter for their wire type and kept
                        // for re-encoding.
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
        public RetrieveSubscription redact(RetrieveSubscription value) {
            // Nothing is marked for redaction, so only the unknown fields are removed and BID is
            // kept.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
