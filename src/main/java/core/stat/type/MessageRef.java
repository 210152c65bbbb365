/*
 * Wire protobuf message that pairs a required 64-bit sequence number (tag 1, fixed-width encoding)
 * with an optional FirstChannel sub-message (tag 2) from the common types package. The adapter
 * writes seq first, then the channel if present, then any preserved unknown bytes; decode collects
 * fields through the Builder, whose build rejects a missing seq. The two fields are independent:
 * neither setter clears the other.
 */
package core.stat.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.comn.type.FirstChannel;

import java.io.IOException;

public final class MessageRef extends Message<MessageRef, MessageRef.Builder> {
    public static final ProtoAdapter<MessageRef> ADAPTER = new ProtoAdapter_MessageRef();
    public static final Long DEFAULT_SEQ = 0L;
    private static final long serialVersionUID = 0L;
    /**
     * FIXED64 always stores seq as exactly 8 little-endian bytes whatever its magnitude, unlike a
     * varint.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long seq;
    @WireField(
            tag = 2,
            adapter = "core.comn.type.FirstChannel#ADAPTER"
    )
    public final FirstChannel firstChannel;

    public MessageRef(Long seq, FirstChannel firstChannel) {
        this(seq, firstChannel, ByteString.EMPTY);
    }

    /**
     * seq must be non-null for equals, hashCode, encodedSize and encode to work, and only the
     * builder path checks it; firstChannel may be null.
     */
    public MessageRef(Long seq, FirstChannel firstChannel, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.seq = seq;
        this.firstChannel = firstChannel;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.seq = this.seq;
        builder.firstChannel = this.firstChannel;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof MessageRef)) {
            return false;
        } else {
            MessageRef ref = (MessageRef) other;
            // seq is compared with Long.equals, firstChannel null-safely, and the unknown bytes
            // must match as well.
            return this.unknownFields().equals(ref.unknownFields()) && this.seq.equals(ref.seq) && Internal.equals(this.firstChannel, ref.firstChannel);
        }
    }

    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            int seqHash = this.seq.hashCode();
            int channelHash;
            if (this.firstChannel != null) {
                channelHash = this.firstChannel.hashCode();
            } else {
                channelHash = 0;
            }

            // With no channel the channel term is 0, so unknown-field hash u and seq 5 give (u*37
            // + 5)*37, as Long.hashCode(5) is 5; the value is cached in the inherited field, where
            // 0 means not yet computed.
            result = (this.unknownFields().hashCode() * 37 + seqHash) * 37 + channelHash;
            this.hashCode = result;
        }

        return result;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", seq=");
        builder.append(this.seq);
        if (this.firstChannel != null) {
            builder.append(", firstChannel=");
            builder.append(this.firstChannel);
        }

        // seq 7 with no channel prints MessageRef{seq=7}; the channel entry appears only when it
        // is set.
        StringBuilder result = builder.replace(0, 2, "MessageRef{");
        result.append('}');
        return result.toString();
    }

    private static final class ProtoAdapter_MessageRef extends ProtoAdapter<MessageRef> {
        ProtoAdapter_MessageRef() {
            super(FieldEncoding.LENGTH_DELIMITED, MessageRef.class);
        }

        public final int encodedSize(MessageRef ref) {
            int channelSize;
            if (ref.firstChannel != null) {
                channelSize = FirstChannel.ADAPTER.encodedSizeWithTag(2, ref.firstChannel);
            } else {
                channelSize = 0;
            }

            // The seq term is always 9 bytes, a 1-byte key for tag 1 plus 8 fixed bytes; the
            // channel adds its key, length prefix and body only when present.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, ref.seq) + channelSize + ref.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, MessageRef ref) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, ref.seq);
            if (ref.firstChannel != null) {
                FirstChannel.ADAPTER.encodeWithTag(writer, 2, ref.firstChannel);
            }

            // Unknown bytes go last, matching the size that encodedSize adds for them.
            writer.writeBytes(ref.unknownFields());
        }

        public final MessageRef decode(ProtoReader reader) throws IOException {
            MessageRef.Builder builder = new MessageRef.Builder();
            long token = reader.beginMessage();

            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                // Tag 1 reads seq, tag 2 reads the channel, and any other tag is kept as raw
                // unknown data; a repeated tag overwrites the earlier value.
                if (tag != 1) {
                    if (tag != 2) {
                        FieldEncoding encoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                    } else {
                        builder.firstChannel(FirstChannel.ADAPTER.decode(reader));
                    }
                } else {
                    builder.seq(ProtoAdapter.FIXED64.decode(reader));
                }
            }
        }

        /**
         * seq is kept unchanged, the channel goes through its own adapter's redact, and the
         * unknown bytes are dropped.
         */
        public final MessageRef redact(MessageRef ref) {
            MessageRef.Builder builder = ref.newBuilder();
            if (builder.firstChannel != null) {
                builder.firstChannel = FirstChannel.ADAPTER.redact(builder.firstChannel);
            }

            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<MessageRef, Builder> {
        public Long seq;
        public FirstChannel firstChannel;

        public final Builder seq(Long seq) {
            this.seq = seq;
            return this;
        }

        public final Builder firstChannel(FirstChannel firstChannel) {
            this.firstChannel = firstChannel;
            return this;
        }

        public final MessageRef build() {
            // Fails when decode never saw tag 1 or the caller never set seq; DEFAULT_SEQ is not
            // substituted here.
            if (this.seq == null) {
                throw Internal.missingRequiredFields(this.seq, "seq");
            } else {
                return new MessageRef(this.seq, this.firstChannel, super.buildUnknownFields());
            }
        }
    }
}
