/*
 * Immutable Wire protobuf message carrying one required CallType value under tag 1, along with a
 * codec for size, encoding, decoding and redaction. Decoding loops over the tags, keeping anything
 * other than tag 1 as unknown fields and turning a recognised tag-1 value into the builder's type.
 * After the loop, build insists that the type is set. newBuilder and redact both go through a
 * Builder copy of the message.
 */
package core.voip.cals.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.voip.cals.type.CallType;

import java.io.IOException;

public final class GetCallConfig extends Message<GetCallConfig, GetCallConfig.Builder> {
    public static final ProtoAdapter<GetCallConfig> ADAPTER = new ProtoAdapter_GetCallConfig();
    public static final CallType DEFAULT_TYPE = CallType.APP_TO_APP;
    private static final long serialVersionUID = 0;
    @WireField(adapter = "core.voip.cals.type.CallType#ADAPTER", label = WireField.Label.REQUIRED, tag = 1)
    public final CallType type;

    public GetCallConfig(CallType callType) {
        this(callType, ByteString.EMPTY);
    }

    /**
     * The type is stored without a null check; only Builder.build enforces it.
     */
    public GetCallConfig(CallType callType, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.type = callType;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.type = this.type;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetCallConfig)) {
            return false;
        }
        GetCallConfig getCallConfig = (GetCallConfig) obj;
        // Unknown fields, including an unrecognised type number kept by decode, must also match
        // for equality.
        return unknownFields().equals(getCallConfig.unknownFields()) && this.type.equals(getCallConfig.type);
    }

    public final int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int hashCode = (unknownFields().hashCode() * 37) + this.type.hashCode();
        this.hashCode = hashCode;
        return hashCode;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(", type=");
        sb.append(this.type);
        return sb.replace(0, 2, "GetCallConfig{").append('}').toString();
    }

    private static final class ProtoAdapter_GetCallConfig extends ProtoAdapter<GetCallConfig> {
        ProtoAdapter_GetCallConfig() {
            super(FieldEncoding.LENGTH_DELIMITED, GetCallConfig.class);
        }

        public final int encodedSize(GetCallConfig getCallConfig) {
            // The size depends on how CallType.ADAPTER writes the value, plus the raw unknown
            // bytes.
            return CallType.ADAPTER.encodedSizeWithTag(1, getCallConfig.type) + getCallConfig.unknownFields().size();
        }

        public final void encode(ProtoWriter protoWriter, GetCallConfig getCallConfig) throws IOException {
            CallType.ADAPTER.encodeWithTag(protoWriter, 1, getCallConfig.type);
            protoWriter.writeBytes(getCallConfig.unknownFields());
        }

        public final GetCallConfig decode(ProtoReader protoReader) throws IOException {
            Builder builder = new Builder();
            long token = protoReader.beginMessage();
            while (true) {
                int nextTag = protoReader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                // Every tag other than 1 is read with the raw adapter for its wire encoding and
                // kept as an unknown field, so the loop stays aligned on the next tag.
                if (nextTag != 1) {
                    FieldEncoding encoding = protoReader.peekFieldEncoding();
                    builder.addUnknownField(nextTag, encoding, encoding.rawProtoAdapter().decode(protoReader));
                    continue;
                }
                try {
                    // A later tag-1 value replaces an earlier one. If the only tag-1 value is a
                    // number CallType does not know, type stays null and build below throws, even
                    // though the number was saved as an unknown field.
                    builder.type(CallType.ADAPTER.decode(protoReader));
                } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                    // Keep unrecognised enum values as unknown varint fields
                    builder.addUnknownField(nextTag, FieldEncoding.VARINT, (long) e.value);
                }
            }
            protoReader.endMessage(token);
            return builder.build();
        }

        /**
         * Drops retained unknown fields, including any unrecognised type number; the known type
         * survives.
         */
        public final GetCallConfig redact(GetCallConfig getCallConfig) {
            Builder newBuilder = getCallConfig.newBuilder();
            newBuilder.clearUnknownFields();
            return newBuilder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetCallConfig, Builder> {
        public CallType type;

        public final Builder type(CallType callType) {
            this.type = callType;
            return this;
        }

        /**
         * type is the only field and is required; a null type throws with the field name.
         */
        public final GetCallConfig build() {
            if (this.type != null) {
                return new GetCallConfig(this.type, super.buildUnknownFields());
            }
            throw Internal.missingRequiredFields(this.type, "type");
        }
    }
}
