/*
 * Defines a two-field protobuf message for the Wire library that pairs a BID with an IID. Both
 * fields are required and both are written as 8-byte fixed64 values. Instances are immutable: the
 * Builder collects the fields, build() rejects any missing one, and the nested adapter converts
 * instances to bytes and back. Decoding fills a Builder, so decoded values pass the same
 * required-field check. Unrecognised tags are kept as unknown fields, so re-encoding writes them
 * back out after tags 1 and 2.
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
 * IID: the identity ID
 */
public final class SubscribeAndPromote extends Message<SubscribeAndPromote, SubscribeAndPromote.Builder> {
    /**
     * Every instance hands this adapter to its superclass, so all serialization of
     * SubscribeAndPromote goes through ProtoAdapter_SubscribeAndPromote.
     */
    public static final ProtoAdapter<SubscribeAndPromote> ADAPTER = new ProtoAdapter_SubscribeAndPromote();
    /**
     * This is only a default value; build() does not fill it in, so a Builder with no BID still
     * fails.
     */
    public static final Long DEFAULT_BID = 0L;
    public static final Long DEFAULT_IID = 0L;
    private static final long serialVersionUID = 0L;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 1)
    public final Long BID;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 2)
    public final Long IID;

    public SubscribeAndPromote(Long BID, Long IID) {
        this(BID, IID, ByteString.EMPTY);
    }

    /**
     * Stores the values without a null check; equals, hashCode and encoding assume BID and IID are
     * non-null, which build() guarantees.
     */
    public SubscribeAndPromote(Long BID, Long IID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.BID = BID;
        this.IID = IID;
    }

    /**
     * Copies both fields and the unknown bytes, so a changed copy can be built without touching
     * this immutable instance.
     */
    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.BID = BID;
        builder.IID = IID;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SubscribeAndPromote)) return false;
        SubscribeAndPromote o = (SubscribeAndPromote) other;
        // Unknown fields count toward equality, so two messages with the same BID and IID but
        // different unrecognised bytes are not equal.
        return unknownFields().equals(o.unknownFields())
                && BID.equals(o.BID)
                && IID.equals(o.IID);
    }

    @Override
    public final int hashCode() {
        // cached in the inherited hashCode field; 0 means not yet computed
        int result = hashCode;
        // A hash that happens to be 0 is recomputed on every call, because 0 is the "not cached"
        // marker.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + BID.hashCode();
            result = result * 37 + IID.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(BID);
        builder.append(", IID=").append(IID);
        // Each field is appended with a leading ", ", and replacing the first two characters turns
        // BID=5, IID=7 into SubscribeAndPromote{BID=5, IID=7}.
        return builder.replace(0, 2, "SubscribeAndPromote{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<SubscribeAndPromote, Builder> {
        public Long BID;

        public Long IID;

        public Builder() {
        }

        public final Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        public final Builder IID(Long IID) {
            this.IID = IID;
            return this;
        }

        @Override
        public final SubscribeAndPromote build() {
            // Both fields must be set; the thrown exception names every field that is still null.
            if (BID == null
                    || IID == null) {
                throw Internal.missingRequiredFields(BID, "BID",
                        IID, "IID");
            }
            return new SubscribeAndPromote(BID, IID, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_SubscribeAndPromote extends ProtoAdapter<SubscribeAndPromote> {
        ProtoAdapter_SubscribeAndPromote() {
            super(FieldEncoding.LENGTH_DELIMITED, SubscribeAndPromote.class);
        }

        @Override
        public final int encodedSize(SubscribeAndPromote value) {
            // Each fixed64 field with a one-byte tag costs 1 tag byte plus 8 value bytes, so a
            // message with no unknown fields is 18 bytes.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
                    + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.IID)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, SubscribeAndPromote value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.IID);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final SubscribeAndPromote decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of the bounds opened by beginMessage; a repeated tag
            // overwrites the earlier value in the Builder.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.BID(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    case 2:
                        builder.IID(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    default:
                        // Any other tag is read according to its own wire type and stored, so
                        // encode can write it back unchanged.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            // Closes the bounds opened by beginMessage; the token must be the one that call
            // returned.
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public final SubscribeAndPromote redact(SubscribeAndPromote value) {
            // No declared field is redacted here, so redaction only removes the unknown fields.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
