/*
 * Holds a call's setup as an immutable Wire protobuf message: a required CallType under tag 1 and
 * a required nested CallSwitch under tag 2. The Builder collects both values, and build refuses to
 * construct the message while either is null. This lets equals, hashCode and toString dereference
 * them directly. The nested adapter writes type and then the nested message, reads both back
 * through their own adapters, and carries unknown tags through. Redaction hands the nested part to
 * CallSwitch's adapter.
 */
package core.voip.cals.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class CallConfiguration extends Message<CallConfiguration, CallConfiguration.Builder> {
    public static final ProtoAdapter<CallConfiguration> ADAPTER = new ProtoAdapter_CallConfiguration();
    public static final CallType DEFAULT_TYPE = CallType.APP_TO_APP;
    private static final long serialVersionUID = 0;
    /**
     * Declaration order differs from tag order. Encoding follows the tag numbers used in the
     * adapter, not the order of the fields here.
     */
    @WireField(adapter = "core.voip.cals.type.CallSwitch#ADAPTER", label = WireField.Label.REQUIRED, tag = 2)
    public final CallSwitch callSwitch;
    @WireField(adapter = "core.voip.cals.type.CallType#ADAPTER", label = WireField.Label.REQUIRED, tag = 1)
    public final CallType type;

    public CallConfiguration(CallType type, CallSwitch cs) {
        this(type, cs, ByteString.EMPTY);
    }

    public CallConfiguration(CallType type, CallSwitch callSwitch, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.type = type;
        this.callSwitch = callSwitch;
    }

    @Override // com.squareup.wire.Message
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.type = this.type;
        builder.callSwitch = this.callSwitch;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override // com.squareup.wire.Message
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CallConfiguration)) {
            return false;
        }
        CallConfiguration o = (CallConfiguration) other;
        // Precondition: type and callSwitch are non-null, as build ensures. Comparing the nested
        // CallSwitch compares all of its fields too.
        return unknownFields().equals(o.unknownFields()) && this.type.equals(o.type) && this.callSwitch.equals(o.callSwitch);
    }

    @Override // com.squareup.wire.Message
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // Mixes the same three values that equals compares, multiplying by 37 at each step
            // with int overflow wrapping, so equal messages hash alike.
            result = (((unknownFields().hashCode() * 37) + this.type.hashCode()) * 37) + this.callSwitch.hashCode();
            this.hashCode = result;
        }
        return result;
    }

    @Override // com.squareup.wire.Message
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", type=").append(this.type);
        builder.append(", callSwitch=").append(this.callSwitch);
        return builder.replace(0, 2, "CallConfiguration{").append('}').toString();
    }

    private static final class ProtoAdapter_CallConfiguration extends ProtoAdapter<CallConfiguration> {
        ProtoAdapter_CallConfiguration() {
            super(FieldEncoding.LENGTH_DELIMITED, CallConfiguration.class);
        }

        @Override // com.squareup.wire.ProtoAdapter
        public int encodedSize(CallConfiguration value) {
            // Sums the key-and-value size of both fields, with the nested message counted with its
            // own length prefix, plus the preserved unknown bytes. It must match encode exactly.
            return CallType.ADAPTER.encodedSizeWithTag(1, value.type) + CallSwitch.ADAPTER.encodedSizeWithTag(2, value.callSwitch) + value.unknownFields().size();
        }

        @Override // com.squareup.wire.ProtoAdapter
        public void encode(ProtoWriter writer, CallConfiguration value) throws IOException {
            CallType.ADAPTER.encodeWithTag(writer, 1, value.type);
            CallSwitch.ADAPTER.encodeWithTag(writer, 2, value.callSwitch);
            writer.writeBytes(value.unknownFields());
        }

        @Override // com.squareup.wire.ProtoAdapter
        public CallConfiguration decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag != -1) {
                    switch (tag) {
                        case 1:
                            // An enum number that CallType does not list is kept as a varint
                            // unknown field instead of failing the read. type stays null unless a
                            // later tag-1 value is recognised. If the only tag 1 holds an unlisted
                            // number, build then throws for the missing type.
                            try {
                                builder.type(CallType.ADAPTER.decode(reader));
                                break;
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(tag, FieldEncoding.VARINT, Long.valueOf(e.value));
                                break;
                            }
                        case 2:
                            // Decodes the nested CallSwitch fully, so its own required-field check
                            // in build applies during this read as well.
                            builder.callSwitch(CallSwitch.ADAPTER.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                            break;
                    }
                } else {
                    reader.endMessage(token);
                    return builder.build();
                }
            }
        }

        @Override // com.squareup.wire.ProtoAdapter
        public CallConfiguration redact(CallConfiguration value) {
            Builder builder = value.newBuilder();
            // Redacts the nested message too, so its unknown fields are cleared along with this
            // message's own.
            builder.callSwitch = CallSwitch.ADAPTER.redact(builder.callSwitch);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<CallConfiguration, Builder> {

        public CallSwitch callSwitch;
        public CallType type;

        public Builder type(CallType type) {
            this.type = type;
            return this;
        }

        public Builder callSwitch(CallSwitch callSwitch) {
            this.callSwitch = callSwitch;
            return this;
        }

        @Override // com.squareup.wire.Message.Builder
        public CallConfiguration build() {
            // Both fields are checked in one call so the error names every field still missing,
            // for example only callSwitch when type was set.
            if (this.type == null || this.callSwitch == null) {
                throw Internal.missingRequiredFields(this.type, "type", this.callSwitch, "callSwitch");
            }
            return new CallConfiguration(this.type, this.callSwitch, super.buildUnknownFields());
        }
    }
}
