/*
 * Holds an immutable protobuf message of three optional settings: a BOOL blockState, a MuteState
 * from core.comn.type and a BYTES bucket, plus unrecognised wire fields kept as unknownFields; it
 * is the setting field nested inside Peer. Unlike the other messages here, any field may be null.
 * build() checks nothing, equals and hashCode treat null as a value, and the adapter writes only
 * the non-null fields. After decoding, an absent field stays null rather than taking a default.
 */
package core.conv.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class PeerSetting extends Message<PeerSetting, PeerSetting.Builder> {
    public static final ProtoAdapter<PeerSetting> ADAPTER = new ProtoAdapter_PeerSetting();

    private static final long serialVersionUID = 0L;

    public static final Boolean DEFAULT_BLOCKSTATE = false;

    public static final ByteString DEFAULT_BUCKET = ByteString.EMPTY;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean blockState;

    @WireField(
            tag = 2,
            adapter = "core.comn.type.MuteState#ADAPTER"
    )
    public final core.comn.type.MuteState muteState;

    /**
     * BYTES is length-prefixed: a 3-byte bucket costs 1 tag byte, 1 length byte and 3 data bytes,
     * 5 in all; an empty ByteString still takes 2 bytes, whereas null takes none.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString bucket;

    /**
     * No argument is checked; every combination of nulls makes a valid PeerSetting.
     */
    public PeerSetting(Boolean blockState, core.comn.type.MuteState muteState, ByteString bucket) {
        this(blockState, muteState, bucket, ByteString.EMPTY);
    }

    public PeerSetting(Boolean blockState, core.comn.type.MuteState muteState, ByteString bucket,
                       ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.blockState = blockState;
        this.muteState = muteState;
        this.bucket = bucket;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.blockState = blockState;
        builder.muteState = muteState;
        builder.bucket = bucket;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) ;
        else if (!(other instanceof PeerSetting)) {
            return false;
        } else {
            PeerSetting that = (PeerSetting) other;
            // Internal.equals compares null-safely, so two settings match when the same fields are
            // null and the rest are equal, unknown bytes included.
            return unknownFields().equals(that.unknownFields())
                    && Internal.equals(blockState, that.blockState)
                    && Internal.equals(muteState, that.muteState)
                    && Internal.equals(bucket, that.bucket);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // A null field adds 0 at its step; a total of exactly 0 leaves the cache empty, so it
            // is recomputed next time.
            result = result * 37 + (blockState != null ? blockState.hashCode() : 0);
            result = result * 37 + (muteState != null ? muteState.hashCode() : 0);
            result = result * 37 + (bucket != null ? bucket.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        if (blockState != null) builder.append(", blockState=").append(blockState);
        if (muteState != null) builder.append(", muteState=").append(muteState);
        if (bucket != null) builder.append(", bucket=").append(bucket);
        // Only non-null fields are printed; with all three null, the empty builder yields
        // "PeerSetting{}", since replace clamps its end to the length.
        return builder.replace(0, 2, "PeerSetting{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<PeerSetting, Builder> {
        public Boolean blockState;
        public core.comn.type.MuteState muteState;
        public ByteString bucket;

        public final Builder blockState(Boolean blockState) {
            this.blockState = blockState;
            return this;
        }

        public final Builder muteState(core.comn.type.MuteState muteState) {
            this.muteState = muteState;
            return this;
        }

        public final Builder bucket(ByteString bucket) {
            this.bucket = bucket;
            return this;
        }

        @Override
        public final PeerSetting build() {
            // There is no required-field check, so an empty Builder builds a message with all
            // fields null.
            return new PeerSetting(blockState, muteState, bucket, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_PeerSetting extends ProtoAdapter<PeerSetting> {
        ProtoAdapter_PeerSetting() {
            super(FieldEncoding.LENGTH_DELIMITED, PeerSetting.class);
        }

        @Override
        public final int encodedSize(PeerSetting value) {
            // Null fields cost nothing: blockState=true alone is 1 tag byte plus 1 value byte, 2
            // bytes in all, plus the unknown bytes.
            return (value.blockState != null ? ProtoAdapter.BOOL.encodedSizeWithTag(1, value.blockState) : 0)
                    + (value.muteState != null ? core.comn.type.MuteState.ADAPTER.encodedSizeWithTag(2, value.muteState) : 0)
                    + (value.bucket != null ? ProtoAdapter.BYTES.encodedSizeWithTag(3, value.bucket) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, PeerSetting value) throws IOException {
            if (value.blockState != null) {
                ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.blockState);
            }
            if (value.muteState != null) {
                core.comn.type.MuteState.ADAPTER.encodeWithTag(writer, 2, value.muteState);
            }
            // Null fields are left out of the bytes entirely, so on decode they come back as null
            // rather than false or empty.
            if (value.bucket != null) ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.bucket);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final PeerSetting decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // The loop runs until nextTag returns -1; a repeated tag replaces the earlier value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.blockState(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 2:
                        builder.muteState(core.comn.type.MuteState.ADAPTER.decode(reader));
                        break;
                    case 3:
                        builder.bucket(ProtoAdapter.BYTES.decode(reader));
                        break;
                    default: {
                        // Other tags are kept raw by wire type, so encode can write them back
                        // after the known fields.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public final PeerSetting redact(PeerSetting value) {
            Builder builder = value.newBuilder();
            // muteState is redacted only when present, since there is nothing to pass for null;
            // blockState and bucket are kept unchanged.
            if (builder.muteState != null) {
                builder.muteState = core.comn.type.MuteState.ADAPTER.redact(builder.muteState);
            }
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
