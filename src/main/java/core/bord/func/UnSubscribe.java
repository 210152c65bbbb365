/*
 * Defines a one-field protobuf message for the Wire library that holds a required BID, written as
 * an 8-byte fixed64. The Builder and build() enforce that BID is set. The nested adapter encodes
 * the field followed by any unknown fields, and it decodes back through the Builder so that
 * unrecognised tags are preserved. Equality and hashing include those unknown bytes.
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

/**
 * BID: the bord ID
 */
public final class UnSubscribe extends Message<UnSubscribe, UnSubscribe.Builder> {
    /**
     * Every instance passes this adapter to its superclass, so all encoding of UnSubscribe uses
     * it.
     */
    public static final ProtoAdapter<UnSubscribe> ADAPTER = new ProtoAdapter_UnSubscribe();
    /**
     * build() does not apply this default, so an unset BID still causes build() to throw.
     */
    public static final Long DEFAULT_BID = 0L;
    private static final long serialVersionUID = 0L;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 1)
    public final Long BID;

    public UnSubscribe(Long BID) {
        this(BID, ByteString.EMPTY);
    }

    /**
     * Performs no null check; BID must be non-null for equals, hashCode and encode, which build()
     * ensures.
     */
    public UnSubscribe(Long BID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.BID = BID;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.BID = BID;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof UnSubscribe)) return false;
        UnSubscribe o = (UnSubscribe) other;
        // Unknown fields take part, so messages with equal BIDs but different unrecognised bytes
        // compare unequal.
        return unknownFields().equals(o.unknownFields())
                && BID.equals(o.BID);
    }

    @Override
    public final int hashCode() {
        // cached in the inherited hashCode field; 0 means not yet computed
        int result = hashCode;
        // 0 doubles as the "not yet computed" marker, so a real hash of 0 is recalculated on each
        // call.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + BID.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(BID);
        // The leading ", " is replaced, so BID=9 prints as UnSubscribe{BID=9}.
        return builder.replace(0, 2, "UnSubscribe{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<UnSubscribe, Builder> {
        public Long BID;

        public Builder() {
        }

        public final Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        @Override
        public final UnSubscribe build() {
            // BID is the only required field, and the exception names it when it is null.
            if (BID == null) {
                throw Internal.missingRequiredFields(BID, "BID");
            }
            return new UnSubscribe(BID, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_UnSubscribe extends ProtoAdapter<UnSubscribe> {
        ProtoAdapter_UnSubscribe() {
            super(FieldEncoding.LENGTH_DELIMITED, UnSubscribe.class);
        }

        @Override
        public final int encodedSize(UnSubscribe value) {
            // One tag byte plus eight value bytes gives 9 bytes, plus the size of any unknown
            // fields.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, UnSubscribe value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final UnSubscribe decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // The loop ends when nextTag returns -1 at the message end; a second tag 1 replaces
            // the first value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.BID(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    default:
                        // Any tag other than 1 is decoded by its own wire type and stored, so
                        // encode can emit it again.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            reader.endMessage(token);
            // build() throws if tag 1 never appeared, so a message without BID is rejected here.
            return builder.build();
        }

        @Override
        public final UnSubscribe redact(UnSubscribe value) {
            // BID is left as is; only the unknown fields are removed.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
