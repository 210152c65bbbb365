/*
 * Defines an immutable protobuf message carrying a single required CID encoded as fixed64 under
 * tag 1, plus its Builder and the Wire adapter that reads and writes it. Builder.build() is the
 * gate for required data: manual building and decoding both go through it and fail when CID was
 * never set. Encoding emits CID and then replays any unknown fields captured during decoding, so
 * data from newer senders is not lost.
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

public final class DFGetFieldParams extends Message<DFGetFieldParams, DFGetFieldParams.Builder> {
    /**
     * The codec used by every instance; the constructors pass it to Message.
     */
    public static final ProtoAdapter<DFGetFieldParams> ADAPTER = new ProtoAdapter_DFGetFieldParams();

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_CID = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long CID;

    /**
     * Shorthand that supplies an empty unknown-field payload; CID is stored as given, even if
     * null.
     */
    public DFGetFieldParams(Long CID) {
        this(CID, ByteString.EMPTY);
    }

    public DFGetFieldParams(Long CID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.CID = CID;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.CID = CID;
        // The unknown bytes travel with the builder, so a message rebuilt from it still re-encodes
        // them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DFGetFieldParams)) return false;
        DFGetFieldParams o = (DFGetFieldParams) other;
        // The unknown fields are compared first, then CID; CID.equals would fail on a null CID,
        // which build() never produces.
        return unknownFields().equals(o.unknownFields())
                && CID.equals(o.CID);
    }

    @Override
    public int hashCode() {
        // The inherited cache uses 0 as "not computed", so a genuine hash of 0 just costs a
        // recomputation on each call.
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
        // Removes the first two characters, ", ", in favor of the prefix: CID=42 prints as
        // "DFGetFieldParams{CID=42}".
        return builder.replace(0, 2, "DFGetFieldParams{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<DFGetFieldParams, Builder> {
        public Long CID;

        public Builder() {
        }

        public Builder CID(Long CID) {
            this.CID = CID;
            return this;
        }

        @Override
        public DFGetFieldParams build() {
            // A builder whose CID is still null throws an exception that names CID instead of
            // producing a message.
            if (CID == null) {
                throw Internal.missingRequiredFields(CID, "CID");
            }
            return new DFGetFieldParams(CID, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_DFGetFieldParams extends ProtoAdapter<DFGetFieldParams> {
        ProtoAdapter_DFGetFieldParams() {
            // Declaring the message length-delimited lets an enclosing message embed it behind a
            // length prefix.
            super(FieldEncoding.LENGTH_DELIMITED, DFGetFieldParams.class);
        }

        @Override
        public int encodedSize(DFGetFieldParams value) {
            // The fixed64 field under tag 1 always takes 9 bytes, one key byte and eight value
            // bytes; unknown fields add their raw length on top.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, DFGetFieldParams value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
            // Unknown fields are appended after CID verbatim, so their bytes match what
            // encodedSize counted.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public DFGetFieldParams decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // Pairs with endMessage(token) below; the reader needs the token to finish this
            // message's bounds.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    // Each tag 1 overwrites the builder's CID, so duplicates resolve to the last
                    // value read.
                    case 1: builder.CID(ProtoAdapter.FIXED64.decode(reader)); break;
                    default: {
                        // Unrecognized tags are decoded in their declared wire format and stored
                        // as unknown fields rather than skipped.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Bytes without tag 1 leave CID null, and build() throws.
            return builder.build();
        }

        @Override
        public DFGetFieldParams redact(DFGetFieldParams value) {
            Builder builder = value.newBuilder();
            // Clearing unknown fields is the only change; CID remains.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
