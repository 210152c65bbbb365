/*
 * Defines an immutable protobuf message that holds one required 64-bit CID, written as a fixed
 * 8-byte field under tag 1, together with the Wire pieces that build, compare, print and serialize
 * it. Instances come from the constructors or from Builder, and Builder's build() refuses a
 * missing CID. The nested adapter turns bytes into objects by feeding each tag into a Builder. It
 * also keeps unrecognized fields as raw bytes, which encode writes back after CID.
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

public final class DFClean extends Message<DFClean, DFClean.Builder> {
    /**
     * Shared codec for this type; each constructor hands it to Message, so every instance
     * serializes through it.
     */
    public static final ProtoAdapter<DFClean> ADAPTER = new ProtoAdapter_DFClean();

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_CID = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long CID;

    /**
     * Convenience form with no unknown fields; unlike Builder.build(), neither constructor checks
     * CID for null.
     */
    public DFClean(Long CID) {
        this(CID, ByteString.EMPTY);
    }

    public DFClean(Long CID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.CID = CID;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.CID = CID;
        // Carrying the preserved unknown bytes over means a message rebuilt from this builder
        // still re-encodes fields this type does not recognize.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DFClean)) return false;
        DFClean o = (DFClean) other;
        return unknownFields().equals(o.unknownFields())
                && CID.equals(o.CID);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, with 0 meaning not yet computed, so a
        // hash that really comes out as 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + CID.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", CID=").append(CID);
        // Replaces the leading ", " with the type name: for CID=5 the buffer ", CID=5" becomes
        // "DFClean{CID=5}".
        return builder.replace(0, 2, "DFClean{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<DFClean, Builder> {
        public Long CID;

        public Builder() {
        }

        public Builder CID(Long CID) {
            this.CID = CID;
            return this;
        }

        @Override
        public DFClean build() {
            // CID gets no default here, so a missing CID fails with an exception naming it; every
            // built instance thus has the non-null CID that equals and hashCode dereference.
            if (CID == null) {
                throw Internal.missingRequiredFields(CID, "CID");
            }
            return new DFClean(CID, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_DFClean extends ProtoAdapter<DFClean> {
        ProtoAdapter_DFClean() {
            // Length-delimited encoding means that when this message is nested in another, it is
            // written with a length prefix.
            super(FieldEncoding.LENGTH_DELIMITED, DFClean.class);
        }

        @Override
        public int encodedSize(DFClean value) {
            // FIXED64 under tag 1 costs 1 key byte plus 8 value bytes, so an instance without
            // unknown fields encodes to exactly 9 bytes.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, DFClean value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public DFClean decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage must be passed back to endMessage so the reader knows
            // where this message's bytes end.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    // If tag 1 appears more than once, each occurrence overwrites the last, so the
                    // final CID in the input wins.
                    case 1: builder.CID(ProtoAdapter.FIXED64.decode(reader)); break;
                    default: {
                        // Unknown tags are read in their own wire format and stored on the builder
                        // so they survive re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Input that never carried tag 1 makes build() throw rather than yield a message with
            // a null CID.
            return builder.build();
        }

        @Override
        public DFClean redact(DFClean value) {
            Builder builder = value.newBuilder();
            // Only the unknown fields are dropped; CID is kept unchanged.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
