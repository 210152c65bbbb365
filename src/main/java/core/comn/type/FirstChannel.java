/*
 * Immutable protobuf message that pairs a required Channel with a required 64-bit sequence number
 * and reads and writes it through the Wire library. Instances come from Builder, whose build()
 * rejects a missing channel or seq. The nested adapter writes tag 1 as an embedded Channel and tag
 * 2 as eight fixed bytes, then appends any unknown fields. Decoding fills a fresh Builder tag by
 * tag, so unknown tags survive a decode-then-encode round trip; redaction drops them and hands the
 * nested Channel to its own adapter.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class FirstChannel extends Message<FirstChannel, FirstChannel.Builder> {
    /**
     * Passed to Message in the constructor, so Message's encoding helpers use this one adapter for
     * every instance.
     */
    public static final ProtoAdapter<FirstChannel> ADAPTER = new ProtoAdapter_FirstChannel();

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_SEQ = 0L;

    @WireField(
            tag = 1,
            adapter = "core.comn.type.Channel#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final Channel channel;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long seq;

    public FirstChannel(Channel channel, Long seq) {
        this(channel, seq, ByteString.EMPTY);
    }

    public FirstChannel(Channel channel, Long seq, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.channel = channel;
        this.seq = seq;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.channel = channel;
        builder.seq = seq;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof FirstChannel)) return false;
        FirstChannel o = (FirstChannel) other;
        // Unknown fields take part, so two messages decoded from bytes that carried different
        // extra tags are unequal. channel and seq are dereferenced directly, which relies on
        // build() having rejected nulls.
        return unknownFields().equals(o.unknownFields())
                && channel.equals(o.channel)
                && seq.equals(o.seq);
    }

    @Override
    public int hashCode() {
        // hashCode is a cache field inherited from Message, where 0 means not yet computed. The
        // fields are final, so a cached value never goes stale, and a hash that really is 0 is
        // simply recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + channel.hashCode();
            result = result * 37 + seq.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", channel=").append(channel);
        builder.append(", seq=").append(seq);
        // Every field is appended with a leading ", " and the first two characters are then
        // replaced by the prefix. For example, channel C and seq 7 give FirstChannel{channel=C,
        // seq=7}.
        return builder.replace(0, 2, "FirstChannel{").append('}').toString();
    }

    private static final class ProtoAdapter_FirstChannel extends ProtoAdapter<FirstChannel> {
        ProtoAdapter_FirstChannel() {
            super(FieldEncoding.LENGTH_DELIMITED, FirstChannel.class);
        }

        @Override
        public int encodedSize(FirstChannel value) {
            // This must match the bytes encode writes, because an enclosing message uses it as
            // this message's length prefix. seq always costs 9 bytes: a 1-byte key for tag 2 plus
            // 8 fixed bytes.
            return Channel.ADAPTER.encodedSizeWithTag(1, value.channel)
                    + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.seq)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, FirstChannel value) throws IOException {
            Channel.ADAPTER.encodeWithTag(writer, 1, value.channel);
            ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.seq);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public FirstChannel decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message's bytes. A tag seen twice just
            // overwrites the earlier value in the builder.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.channel(Channel.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.seq(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // An unrecognized tag is read with the raw adapter for its wire type and
                        // kept, so encode writes it back after the known fields.
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public FirstChannel redact(FirstChannel value) {
            Builder builder = value.newBuilder();
            // Only the nested channel goes through redaction; seq is copied unchanged.
            builder.channel = Channel.ADAPTER.redact(builder.channel);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<FirstChannel, Builder> {
        public Channel channel;

        public Long seq;

        public Builder() {
        }

        public Builder channel(Channel channel) {
            this.channel = channel;
            return this;
        }

        public Builder seq(Long seq) {
            this.seq = seq;
            return this;
        }

        @Override
        public FirstChannel build() {
            if (channel == null
                    || seq == null) {
                throw Internal.missingRequiredFields(channel, "channel",
                        seq, "seq");
            }
            return new FirstChannel(channel, seq, super.buildUnknownFields());
        }
    }
}
