/*
 * Defines an immutable protobuf message with a required fixed64 CID at tag 1 and a required nested
 * DFFieldParams message at tag 2, plus its Builder and Wire adapter. Whether built by hand or
 * decoded, a message is finished by Builder.build(), which throws unless both fields are set. The
 * adapter writes CID, then the nested message through DFFieldParams.ADAPTER, then any unknown
 * bytes kept from decoding. redact hands the nested value to that same adapter.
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

public final class DFSetKeyParam extends Message<DFSetKeyParam, DFSetKeyParam.Builder> {
    /**
     * Codec shared by all instances and passed to Message by the constructors.
     */
    public static final ProtoAdapter<DFSetKeyParam> ADAPTER = new ProtoAdapter_DFSetKeyParam();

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
     * Supplies empty unknown fields; neither constructor rejects null arguments, so only build()
     * guarantees both fields are set.
     */
    public DFSetKeyParam(Long CID, DFFieldParams dFFieldParams) {
        this(CID, dFFieldParams, ByteString.EMPTY);
    }

    public DFSetKeyParam(Long CID, DFFieldParams dFFieldParams, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.CID = CID;
        this.dFFieldParams = dFFieldParams;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.CID = CID;
        builder.dFFieldParams = dFFieldParams;
        // Copies the current field values and unknown bytes into a fresh builder; because this
        // message's fields are final, changes made through the builder cannot alter it.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DFSetKeyParam)) return false;
        DFSetKeyParam o = (DFSetKeyParam) other;
        // Unknown fields take part in equality, and both required fields are dereferenced, relying
        // on build() having rejected nulls.
        return unknownFields().equals(o.unknownFields())
                && CID.equals(o.CID)
                && dFFieldParams.equals(o.dFFieldParams);
    }

    @Override
    public int hashCode() {
        // Computed once and stored in the inherited field; starting from the unknown-fields hash,
        // each field contributes result * 37 + its own hash.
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
        // Swaps only the first ", ": CID=9 with a nested value v prints as "DFSetKeyParam{CID=9,
        // dFFieldParams=v}".
        return builder.replace(0, 2, "DFSetKeyParam{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<DFSetKeyParam, Builder> {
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
        public DFSetKeyParam build() {
            // Either field missing aborts the build; the exception reports whichever of CID and
            // dFFieldParams are null.
            if (CID == null
            || dFFieldParams == null) {
                throw Internal.missingRequiredFields(CID, "CID",
                        dFFieldParams, "dFFieldParams");
            }
            return new DFSetKeyParam(CID, dFFieldParams, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_DFSetKeyParam extends ProtoAdapter<DFSetKeyParam> {
        ProtoAdapter_DFSetKeyParam() {
            super(FieldEncoding.LENGTH_DELIMITED, DFSetKeyParam.class);
        }

        @Override
        public int encodedSize(DFSetKeyParam value) {
            // CID costs 9 bytes (one key byte, eight value bytes); tag 2 adds a key byte, a varint
            // length and the nested body as sized by its adapter.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
                    + DFFieldParams.ADAPTER.encodedSizeWithTag(2, value.dFFieldParams)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, DFSetKeyParam value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
            // Writing order is tag 1, tag 2, then unknown bytes, and the total must equal what
            // encodedSize returns.
            DFFieldParams.ADAPTER.encodeWithTag(writer, 2, value.dFFieldParams);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public DFSetKeyParam decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // The loop runs until nextTag reports -1 at the end of this message's bytes.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.CID(ProtoAdapter.FIXED64.decode(reader)); break;
                    // A repeated tag 2 replaces the earlier nested message rather than merging the
                    // two.
                    case 2: builder.dFFieldParams(DFFieldParams.ADAPTER.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Other tags are read in their own encoding and kept, so they are written
                        // back on encode.
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Input missing either required tag fails here, just as a hand-built message would.
            return builder.build();
        }

        @Override
        public DFSetKeyParam redact(DFSetKeyParam value) {
            Builder builder = value.newBuilder();
            // The nested message is redacted by its own adapter, and unknown fields are dropped;
            // CID is untouched.
            builder.dFFieldParams = DFFieldParams.ADAPTER.redact(builder.dFFieldParams);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
