/*
 * Defines an immutable protobuf message pairing a required fixed 64-bit CID (tag 1) with a
 * required nested DFFieldParams message (tag 2), along with its Builder and Wire adapter. Callers
 * either construct it directly or set both fields on a Builder, whose build() throws when either
 * is null. The adapter writes CID, then the nested message through DFFieldParams.ADAPTER, then any
 * preserved unknown bytes. Decoding reverses this through a Builder, so the same required-field
 * check guards parsed input too.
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

import core.conv.type.DFFieldParams;

import java.io.IOException;

public final class DFConfirmKeyPart extends Message<DFConfirmKeyPart, DFConfirmKeyPart.Builder> {
    /**
     * Single codec instance passed to Message by the constructors; serialization of this type
     * always goes through it.
     */
    public static final ProtoAdapter<DFConfirmKeyPart> ADAPTER = new ProtoAdapter_DFConfirmKeyPart();

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_CID = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long CID;

    @WireField(
            tag = 2,
            adapter = "core.conv.type.DFFieldParams#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final DFFieldParams dFFieldParams;

    /**
     * No null checks happen in either constructor; only Builder.build() rejects missing fields.
     */
    public DFConfirmKeyPart(Long CID, DFFieldParams dFFieldParams) {
        this(CID, dFFieldParams, ByteString.EMPTY);
    }

    public DFConfirmKeyPart(Long CID, DFFieldParams dFFieldParams, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.CID = CID;
        this.dFFieldParams = dFFieldParams;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.CID = CID;
        builder.dFFieldParams = dFFieldParams;
        // Copies both fields and the preserved unknown bytes, so editing the builder leaves this
        // instance untouched while keeping unrecognized data.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DFConfirmKeyPart)) return false;
        DFConfirmKeyPart o = (DFConfirmKeyPart) other;
        // Equality covers unknown fields as well, so two messages with equal CID and dFFieldParams
        // still differ if one carries extra unrecognized bytes.
        return unknownFields().equals(o.unknownFields())
                && CID.equals(o.CID)
                && dFFieldParams.equals(o.dFFieldParams);
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field; each field is folded in as result
        // * 37 + fieldHash, starting from the unknown fields' hash.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + CID.hashCode();
            result = result * 37 + dFFieldParams.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", CID=").append(CID);
        builder.append(", dFFieldParams=").append(dFFieldParams);
        // Both parts start with ", ", and only the first is replaced: ", CID=3, dFFieldParams=…"
        // becomes "DFConfirmKeyPart{CID=3, dFFieldParams=…}".
        return builder.replace(0, 2, "DFConfirmKeyPart{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<DFConfirmKeyPart, Builder> {
        public Long CID;

        public DFFieldParams dFFieldParams;

        public Builder() {
        }

        public Builder CID(Long CID) {
            this.CID = CID;
            return this;
        }

        public Builder dFFieldParams(DFFieldParams dFFieldParams) {
            this.dFFieldParams = dFFieldParams;
            return this;
        }

        @Override
        public DFConfirmKeyPart build() {
            // Both fields are required, and the exception produced by missingRequiredFields lists
            // whichever of the two names are null.
            if (CID == null
                    || dFFieldParams == null) {
                throw Internal.missingRequiredFields(CID, "CID",
                        dFFieldParams, "dFFieldParams");
            }
            return new DFConfirmKeyPart(CID, dFFieldParams, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_DFConfirmKeyPart extends ProtoAdapter<DFConfirmKeyPart> {
        ProtoAdapter_DFConfirmKeyPart() {
            super(FieldEncoding.LENGTH_DELIMITED, DFConfirmKeyPart.class);
        }

        @Override
        public int encodedSize(DFConfirmKeyPart value) {
            // CID always costs 9 bytes, 1 key byte plus 8 fixed bytes. The nested message costs a
            // key byte, a varint length and its own encoded body.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
                    + DFFieldParams.ADAPTER.encodedSizeWithTag(2, value.dFFieldParams)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, DFConfirmKeyPart value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
            // Fields are written in tag order, then unknown bytes last; the size computed in
            // encodedSize must match exactly what is written here.
            DFFieldParams.ADAPTER.encodeWithTag(writer, 2, value.dFFieldParams);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public DFConfirmKeyPart decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 once the bytes bounded by beginMessage are used up, which ends
            // the loop.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.CID(ProtoAdapter.FIXED64.decode(reader)); break;
                    // A second tag 2 replaces the earlier nested value instead of merging into it.
                    case 2: builder.dFFieldParams(DFFieldParams.ADAPTER.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Any other tag is decoded with the raw adapter for its wire encoding and
                        // kept, so re-encoding reproduces it.
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Parsed input missing either tag fails here with the same exception as a hand-built
            // message.
            return builder.build();
        }

        @Override
        public DFConfirmKeyPart redact(DFConfirmKeyPart value) {
            Builder builder = value.newBuilder();
            // The nested message is redacted through its own adapter, and unknown fields are
            // cleared; CID stays unchanged.
            builder.dFFieldParams = DFFieldParams.ADAPTER.redact(builder.dFFieldParams);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
