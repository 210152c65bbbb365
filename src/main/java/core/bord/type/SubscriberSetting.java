/*
 * Immutable protocol buffer message that pairs a required MuteState with an optional StringPair.
 * Builder.build rejects a missing muteState but accepts a null pairs. Every method that touches
 * pairs checks it for null first: encodedSize and encode skip tag 2, hashCode adds 0, toString
 * leaves it out and equals compares it null-safely. ADAPTER decodes into a Builder, keeps unknown
 * tags as raw bytes and writes them back after the known fields.
 */
package core.bord.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.comn.type.MuteState;
import core.comn.type.StringPair;

import java.io.IOException;

public final class SubscriberSetting extends Message<SubscriberSetting, SubscriberSetting.Builder> {
    public static final ProtoAdapter<SubscriberSetting> ADAPTER = new ProtoAdapter_SubscriberSetting();

    private static final long serialVersionUID = 0L;

    @WireField(
            tag = 1,
            adapter = "core.comn.type.MuteState#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final MuteState muteState;

    /**
     * It has no REQUIRED label, so it may be null, and it is then absent from the encoded bytes.
     */
    @WireField(
            tag = 2,
            adapter = "core.comn.type.StringPair#ADAPTER"
    )
    public final StringPair pairs;

    public SubscriberSetting(MuteState muteState, StringPair pairs) {
        this(muteState, pairs, ByteString.EMPTY);
    }

    /**
     * The unknown-field bytes are those gathered during decode; the two-argument form passes an
     * empty ByteString.
     */
    public SubscriberSetting(MuteState muteState, StringPair pairs, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.muteState = muteState;
        this.pairs = pairs;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.muteState = muteState;
        builder.pairs = pairs;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SubscriberSetting)) return false;
        SubscriberSetting o = (SubscriberSetting) other;
        // Internal.equals treats two null pairs as equal, while muteState is compared directly
        // because build() never leaves it null.
        return (unknownFields().equals(o.unknownFields()))
                && (muteState.equals(o.muteState))
                && Internal.equals(pairs, o.pairs);
    }

    @Override
    public final int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = (result * 37) + muteState.hashCode();
            // A null pairs adds 0; as elsewhere, a 0 in the cached field means the hash is
            // recomputed.
            result = (result * 37) + (pairs != null ? pairs.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", muteState=").append(muteState);
        // muteState is always appended first, so the leading ", " replaced below is always
        // present, and only muteState shows when pairs is null.
        if (pairs != null) builder.append(", pairs=").append(pairs);
        return builder.replace(0, 2, "SubscriberSetting{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<SubscriberSetting, Builder> {
        public MuteState muteState;

        public StringPair pairs;

        public final Builder muteState(MuteState muteState) {
            this.muteState = muteState;
            return this;
        }

        public final Builder pairs(StringPair pairs) {
            this.pairs = pairs;
            return this;
        }

        @Override
        public final SubscriberSetting build() {
            // Only muteState is required; pairs may stay null.
            if (muteState == null) {
                throw Internal.missingRequiredFields(muteState, "muteState");
            }
            return new SubscriberSetting(muteState, pairs, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_SubscriberSetting extends ProtoAdapter<SubscriberSetting> {
        ProtoAdapter_SubscriberSetting() {
            super(FieldEncoding.LENGTH_DELIMITED, SubscriberSetting.class);
        }

        @Override
        public final int encodedSize(SubscriberSetting value) {
            // pairs adds nothing to the size when it is null, matching encode, which then writes
            // no tag 2.
            return MuteState.ADAPTER.encodedSizeWithTag(1, value.muteState)
                    + (value.pairs != null ? StringPair.ADAPTER.encodedSizeWithTag(2, value.pairs) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, SubscriberSetting value) throws IOException {
            MuteState.ADAPTER.encodeWithTag(writer, 1, value.muteState);
            if (value.pairs != null) StringPair.ADAPTER.encodeWithTag(writer, 2, value.pairs);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final SubscriberSetting decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // nextTag returns -1 at the end of the message bracketed by the token.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: {
                        builder.muteState(MuteState.ADAPTER.decode(reader));
                        break;
                    }
                    case 2: {
                        // A later tag 2 replaces the earlier value.
                        builder.pairs(StringPair.ADAPTER.decode(reader));
                        break;
                    }
                    default: {
                        // Unknown tags are stored raw by wire type and written back by encode.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                        break;
                    }
                }
            }
            reader.endMessage(token);
            // Throws if no tag 1 was read.
            return builder.build();
        }

        @Override
        public final SubscriberSetting redact(SubscriberSetting value) {
            Builder builder = value.newBuilder();
            // Redaction is passed down to the nested values through their own adapters, and then
            // the unknown fields are dropped.
            builder.muteState = MuteState.ADAPTER.redact(builder.muteState);
            if (builder.pairs != null) builder.pairs = StringPair.ADAPTER.redact(builder.pairs);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
