/*
 * Holds an immutable protobuf message of three required INT64 counters, first, received and seen,
 * with unrecognised wire fields kept as unknownFields; it is the seq field nested inside Peer.
 * Values are set on Builder and checked for null in build(), and newBuilder() copies an instance
 * back into a Builder. ADAPTER encodes the counters as varints in tag order and decodes them
 * through the same Builder, so bytes missing a counter fail to decode.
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

public final class PeerSeq extends Message<PeerSeq, PeerSeq.Builder> {
    public static final ProtoAdapter<PeerSeq> ADAPTER = new ProtoAdapter_PeerSeq();

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_FIRST = 0L;

    public static final Long DEFAULT_RECEIVED = 0L;

    public static final Long DEFAULT_SEEN = 0L;

    /**
     * INT64 is a varint: a value from 0 to 127 takes 1 byte after the tag, while any negative
     * value takes 10, so the size depends on the value.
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

    /**
     * Neither constructor checks for null; only build() enforces the required counters.
     */
    public PeerSeq(Long first, Long received, Long seen) {
        this(first, received, seen, ByteString.EMPTY);
    }

    public PeerSeq(Long first, Long received, Long seen, ByteString unknownFields) {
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
        // A self-comparison falls through the empty branch to the final return true.
        if (other == this) ;
        else if (!(other instanceof PeerSeq)) {
            return false;
        } else {
            PeerSeq that = (PeerSeq) other;
            // Calls equals on the counters directly, which holds only when all three are non-null,
            // as build() ensures; unknown fields also count.
            return unknownFields().equals(that.unknownFields())
                    && first.equals(that.first)
                    && received.equals(that.received)
                    && seen.equals(that.seen);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is cached in the field inherited from Message, with 0 meaning not computed, so
        // a hash of exactly 0 is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + first.hashCode();
            result = result * 37 + received.hashCode();
            result = result * 37 + seen.hashCode();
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
        // Drops the leading ", ": ", first=1, received=2, seen=3" becomes "PeerSeq{first=1,
        // received=2, seen=3}".
        return builder.replace(0, 2, "PeerSeq{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<PeerSeq, Builder> {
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
        public final PeerSeq build() {
            if (first == null
                    || received == null
                    || seen == null) {
                // The exception from Internal.missingRequiredFields names every counter that is
                // still null.
                throw Internal.missingRequiredFields(first, "first", received, "received", seen, "seen");
            }
            return new PeerSeq(first, received, seen, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_PeerSeq extends ProtoAdapter<PeerSeq> {
        ProtoAdapter_PeerSeq() {
            super(FieldEncoding.LENGTH_DELIMITED, PeerSeq.class);
        }

        @Override
        public final int encodedSize(PeerSeq value) {
            // Each counter is sized with its tag: first=1, received=2, seen=3 gives 2 bytes
            // apiece, 6 in all, plus the unknown bytes.
            return ProtoAdapter.INT64.encodedSizeWithTag(1, value.first)
                    + ProtoAdapter.INT64.encodedSizeWithTag(2, value.received)
                    + ProtoAdapter.INT64.encodedSizeWithTag(3, value.seen)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, PeerSeq value) throws IOException {
            ProtoAdapter.INT64.encodeWithTag(writer, 1, value.first);
            ProtoAdapter.INT64.encodeWithTag(writer, 2, value.received);
            ProtoAdapter.INT64.encodeWithTag(writer, 3, value.seen);
            // Unknown fields go after the three counters, so re-encoding keeps them but may change
            // their order.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final PeerSeq decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // The loop ends when nextTag returns -1; a repeated tag replaces the earlier counter
            // value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.first(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 2:
                        builder.received(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 3:
                        builder.seen(ProtoAdapter.INT64.decode(reader));
                        break;
                    default: {
                        // Any other tag is read by the raw adapter for its wire type and stored
                        // for re-encoding.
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
        public final PeerSeq redact(PeerSeq value) {
            // No counter is redacted and only unknown fields are dropped; build() still requires
            // all three counters, and the copied values supply them.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
