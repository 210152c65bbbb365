/*
 * Immutable protocol buffer message holding three required int64 counters: first, received and
 * seen. A Builder rejects any counter left null, and ADAPTER decodes by filling a Builder tag by
 * tag and then calling build. Fields with unrecognized tags are kept as raw bytes and written back
 * after the three counters on encode.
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

import java.io.IOException;

public final class SubscriberSeq extends Message<SubscriberSeq, SubscriberSeq.Builder> {
    public static final ProtoAdapter<SubscriberSeq> ADAPTER = new ProtoAdapter_SubscriberSeq();

    private static final long serialVersionUID = 0L;

    /**
     * build() does not consult these defaults; it throws rather than defaulting a missing counter.
     */
    public static final Long DEFAULT_FIRST = 0L;

    public static final Long DEFAULT_RECEIVED = 0L;

    public static final Long DEFAULT_SEEN = 0L;

    /**
     * Each counter is an int64 varint, so 0 takes one byte and any negative value takes ten.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long first;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long received;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long seen;

    public SubscriberSeq(Long first, Long received, Long seen) {
        this(first, received, seen, ByteString.EMPTY);
    }

    /**
     * The unknown-field bytes come from decode or newBuilder; the three-argument form passes an
     * empty ByteString.
     */
    public SubscriberSeq(Long first, Long received, Long seen, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.first = first;
        this.received = received;
        this.seen = seen;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.first = first;
        builder.received = received;
        builder.seen = seen;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SubscriberSeq)) return false;
        SubscriberSeq o = (SubscriberSeq) other;
        // Unrecognized bytes count toward equality; the counters are compared with equals, relying
        // on build() having rejected nulls.
        return (unknownFields().equals(o.unknownFields()))
                && (first.equals(o.first))
                && (received.equals(o.received))
                && (seen.equals(o.seen));
    }

    @Override
    public final int hashCode() {
        // A 0 in the cached field marks it empty, so a true hash of 0 is recomputed each time;
        // otherwise the first call stores the combination built with the factor 37.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = (result * 37) + first.hashCode();
            result = (result * 37) + received.hashCode();
            result = (result * 37) + seen.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", first=").append(first);
        builder.append(", received=").append(received);
        builder.append(", seen=").append(seen);
        // Drops the leading ", " and adds the class name, giving for example
        // SubscriberSeq{first=1, received=5, seen=4}.
        return builder.replace(0, 2, "SubscriberSeq{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<SubscriberSeq, Builder> {
        public Long first;

        public Long received;

        public Long seen;

        public final Builder first(Long first) {
            this.first = first;
            return this;
        }

        public final Builder received(Long received) {
            this.received = received;
            return this;
        }

        public final Builder seen(Long seen) {
            this.seen = seen;
            return this;
        }

        @Override
        public final SubscriberSeq build() {
            // Each counter is required, and the exception lists every one still null.
            if (first == null
                    || received == null
                    || seen == null) {
                throw Internal.missingRequiredFields(first, "first",
                        received, "received",
                        seen, "seen");
            }
            return new SubscriberSeq(first, received, seen, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_SubscriberSeq extends ProtoAdapter<SubscriberSeq> {
        ProtoAdapter_SubscriberSeq() {
            // Length-delimited because the message nests inside others as a length prefix plus
            // payload.
            super(FieldEncoding.LENGTH_DELIMITED, SubscriberSeq.class);
        }

        @Override
        public final int encodedSize(SubscriberSeq value) {
            // With all three counters at 0 and no unknown fields, this is 2 + 2 + 2 = 6 bytes: a
            // 1-byte tag and a 1-byte varint for each counter.
            return ProtoAdapter.INT64.encodedSizeWithTag(1, value.first)
                    + ProtoAdapter.INT64.encodedSizeWithTag(2, value.received)
                    + ProtoAdapter.INT64.encodedSizeWithTag(3, value.seen)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, SubscriberSeq value) throws IOException {
            // Writes tags 1 to 3, then the stored unknown bytes unchanged, matching the parts
            // counted by encodedSize.
            ProtoAdapter.INT64.encodeWithTag(writer, 1, value.first);
            ProtoAdapter.INT64.encodeWithTag(writer, 2, value.received);
            ProtoAdapter.INT64.encodeWithTag(writer, 3, value.seen);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final SubscriberSeq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token pairs this nested read with endMessage, and nextTag yields -1 at the end
            // of the message.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: {
                        // Repeated tags overwrite each other, so the last value in the input wins.
                        builder.first(ProtoAdapter.INT64.decode(reader));
                        break;
                    }
                    case 2: {
                        builder.received(ProtoAdapter.INT64.decode(reader));
                        break;
                    }
                    case 3: {
                        builder.seen(ProtoAdapter.INT64.decode(reader));
                        break;
                    }
                    default: {
                        // Unrecognized tags are decoded by wire type only and kept for
                        // re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                        break;
                    }
                }
            }
            reader.endMessage(token);
            // Fails if first, received or seen never appeared in the input.
            return builder.build();
        }

        @Override
        public final SubscriberSeq redact(SubscriberSeq value) {
            // No counter is redacted; only the unknown fields are removed.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
