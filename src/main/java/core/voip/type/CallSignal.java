/*
 * Defines the call signal message and its protobuf wire format using the Wire library. The message
 * is immutable and holds an ID, a call type, a caller, a callee and an optional call config, with
 * a Builder and an adapter alongside it. Instances come from Builder.build(), which demands the
 * four required fields, or from the adapter's decode, which fills a Builder tag by tag and ends in
 * that same build(). encode and encodedSize walk the fields in tag order 1 to 5 and must stay in
 * step, because the length prefix written for a nested message comes from encodedSize. Tags the
 * decoder does not know are kept as unknown fields and written back after the known ones.
 */
package core.voip.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class CallSignal extends Message<CallSignal, CallSignal.Builder> {
    /**
     * Single shared adapter used for all encoding and decoding; it is also handed to the Message
     * base class through the constructor's super call.
     */
    public static final ProtoAdapter<CallSignal> ADAPTER = new ProtoAdapter_CallSignal();
    /**
     * Default values declared for ID and type; neither the builder nor the decoder here
     * substitutes them, so an absent field stays null.
     */
    public static final String DEFAULT_ID = "";
    public static final Type DEFAULT_TYPE = Type.APP_TO_APP;
    private static final long serialVersionUID = 0L;
    /**
     * Tags 1 to 4 are REQUIRED: build() throws if any of them is null, so a decoded message
     * lacking one fails instead of receiving a default.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final String ID;
    @WireField(
            adapter = "core.voip.type.Type#ADAPTER",
            label = WireField.Label.REQUIRED,
            tag = 2
    )
    public final Type type;
    @WireField(
            adapter = "core.voip.type.Caller#ADAPTER",
            label = WireField.Label.REQUIRED,
            tag = 3
    )
    public final Caller caller;
    @WireField(
            adapter = "core.voip.type.Callee#ADAPTER",
            label = WireField.Label.REQUIRED,
            tag = 4
    )
    public final Callee callee;
    /**
     * config is the only optional field, so encode, encodedSize, equals, hashCode and toString
     * each guard it against null.
     */
    @WireField(
            adapter = "core.voip.type.CallConfig#ADAPTER",
            tag = 5
    )
    public final CallConfig config;

    /**
     * Convenience constructor for a message with no unknown fields; it passes the empty byte
     * string.
     */
    public CallSignal(String ID, Type type, Caller caller, Callee callee, CallConfig config) {
        this(ID, type, caller, callee, config, ByteString.EMPTY);
    }

    /**
     * Stores the references as given, without null checks; the required-field check lives only in
     * Builder.build().
     */
    public CallSignal(String ID, Type type, Caller caller, Callee callee, CallConfig config, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.ID = ID;
        this.type = type;
        this.caller = caller;
        this.callee = callee;
        this.config = config;
    }

    @Override
    public final Builder newBuilder() {
        // Copies every field and the unknown-field bytes into a fresh Builder, so an edited copy,
        // such as the one redact makes, keeps all other data.
        CallSignal.Builder builder = new CallSignal.Builder();
        builder.ID = this.ID;
        builder.type = this.type;
        builder.caller = this.caller;
        builder.callee = this.callee;
        builder.config = this.config;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof CallSignal)) {
            return false;
        } else {
            CallSignal o = (CallSignal) other;
            // Required fields are compared with equals directly, which needs them non-null as
            // build() ensures; config goes through Internal.equals, which accepts null on either
            // side. Unknown fields are compared as well, so two messages that differ only in
            // unknown bytes are not equal.
            return this.unknownFields().equals(o.unknownFields()) && this.ID.equals(o.ID) && this.type.equals(o.type) && this.caller.equals(o.caller) && this.callee.equals(o.callee) && Internal.equals(this.config, o.config);
        }
    }

    @Override
    public final int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed; a
        // hash that happens to come out as 0 is recomputed on every call.
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            // Fields are folded in tag order with a multiplier of 37, and a null config
            // contributes 0; this covers the same fields that equals compares.
            result = result * 37 + this.ID.hashCode();
            result = result * 37 + this.type.hashCode();
            result = result * 37 + this.caller.hashCode();
            result = result * 37 + this.callee.hashCode();
            result = result * 37 + (this.config != null ? this.config.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Every part begins with ", ", and the replace below swaps those first two characters for
        // the class name, so ID a1 yields "CallSignal{ID=a1, type=APP_TO_APP, ...}".
        builder.append(", ID=")
                .append(this.ID);
        builder.append(", type=")
                .append(this.type);
        builder.append(", caller=")
                .append(this.caller);
        builder.append(", callee=")
                .append(this.callee);
        if (this.config != null) {
            builder.append(", config=")
                    .append(this.config);
        }
        return builder.replace(0, 2, "CallSignal{")
                .append('}')
                .toString();
    }

    /**
     * Mutable holder with public fields and chained setters; it performs no checks until build().
     */
    public static final class Builder extends Message.Builder<CallSignal, CallSignal.Builder> {
        public String ID;
        public Type type;
        public Caller caller;
        public Callee callee;
        public CallConfig config;

        public Builder() {
        }

        public final CallSignal.Builder ID(String ID) {
            this.ID = ID;
            return this;
        }

        public final CallSignal.Builder type(Type type) {
            this.type = type;
            return this;
        }

        public final CallSignal.Builder caller(Caller caller) {
            this.caller = caller;
            return this;
        }

        public final CallSignal.Builder callee(Callee callee) {
            this.callee = callee;
            return this;
        }

        public final CallSignal.Builder config(CallConfig config) {
            this.config = config;
            return this;
        }

        @Override
        public final CallSignal build() {
            // Only config may be left null. missingRequiredFields builds an exception naming each
            // null field, so a builder with only ID set reports type, caller and callee.
            if (this.ID == null || this.type == null || this.caller == null || this.callee == null) {
                throw Internal.missingRequiredFields(this.ID, "ID", this.type, "type", this.caller, "caller", this.callee, "callee");
            } else {
                // buildUnknownFields hands over the bytes gathered by addUnknownField(s), so data
                // from unknown tags carries into the built message.
                return new CallSignal(this.ID, this.type, this.caller, this.callee, this.config, buildUnknownFields());
            }
        }
    }

    /**
     * Adapter for the length-delimited encoding; the nested Type, Caller, Callee and CallConfig
     * values are delegated to their own ADAPTERs.
     */
    private static final class ProtoAdapter_CallSignal extends ProtoAdapter<CallSignal> {
        ProtoAdapter_CallSignal() {
            super(FieldEncoding.LENGTH_DELIMITED, CallSignal.class);
        }

        @Override
        public final int encodedSize(CallSignal value) {
            // Adds up the tag-plus-payload size of each field that encode writes, plus the raw
            // unknown bytes; a null config adds 0. The result must equal exactly what encode
            // writes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.ID) + Type.ADAPTER.encodedSizeWithTag(2, value.type) + Caller.ADAPTER.encodedSizeWithTag(3, value.caller) + Callee.ADAPTER.encodedSizeWithTag(4, value.callee) + (value.config != null ? CallConfig.ADAPTER.encodedSizeWithTag(5, value.config) : 0) + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, CallSignal value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.ID);
            Type.ADAPTER.encodeWithTag(writer, 2, value.type);
            Caller.ADAPTER.encodeWithTag(writer, 3, value.caller);
            Callee.ADAPTER.encodeWithTag(writer, 4, value.callee);
            if (value.config != null) {
                CallConfig.ADAPTER.encodeWithTag(writer, 5, value.config);
            }

            // Unknown fields are appended raw after the known ones, so tags unknown here survive a
            // decode-then-encode round trip.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final CallSignal decode(ProtoReader reader) throws IOException {
            CallSignal.Builder builder = new CallSignal.Builder();
            // beginMessage and endMessage bracket the read of this message's length-delimited
            // bytes, and nextTag returns -1 once those bytes are used up.
            long token = reader.beginMessage();

            while (true) {
                int tag = reader.nextTag();
                // A tag that appears twice overwrites the earlier value, because each case simply
                // calls the setter again.
                if (tag != -1) {
                    switch (tag) {
                        case 1:
                            builder.ID(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 2:
                            try {
                                builder.type(Type.ADAPTER.decode(reader));
                            } catch (EnumConstantNotFoundException e) {
                                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        case 3:
                            builder.caller(Caller.ADAPTER.decode(reader));
                            break;
                        case 4:
                            builder.callee(Callee.ADAPTER.decode(reader));
                            break;
                        case 5:
                            builder.config(CallConfig.ADAPTER.decode(reader));
                            break;
                        default:
                            FieldEncoding encoding = reader.peekFieldEncoding();
                            // Any other tag is read with the raw adapter for its wire encoding and
                            // stored unchanged.
                            builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                    }
                } else {
                    reader.endMessage(token);
                    return builder.build();
                }
            }
        }

        @Override
        public final CallSignal redact(CallSignal value) {
            CallSignal.Builder builder = value.newBuilder();
            builder.caller = Caller.ADAPTER.redact(builder.caller);
            builder.callee = Callee.ADAPTER.redact(builder.callee);
            if (builder.config != null) {
                builder.config = CallConfig.ADAPTER.redact(builder.config);
            }

            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
