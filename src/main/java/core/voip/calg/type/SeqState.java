/*
 * Holds five required sequence-tracking values (first, seen, last, changeSeq, aggregating) as an
 * immutable Wire protobuf message, along with the codec that converts it to and from the protobuf
 * wire format. Instances come from the constructors, from Builder.build, or from ADAPTER.decode,
 * which fills a Builder tag by tag and then builds it. newBuilder copies a message back into a
 * Builder for edits. ADAPTER writes the fields in tag order 1 to 5, followed by any unknown fields
 * kept from an earlier decode.
 */
package core.voip.calg.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class SeqState extends Message<SeqState, SeqState.Builder> {
    public static final ProtoAdapter<SeqState> ADAPTER = new ProtoAdapter_SeqState();

    /**
     * The DEFAULT_ constants are not applied by Builder.build, which still throws when a field is
     * unset.
     */
    public static final Boolean DEFAULT_AGGREGATING = false;
    public static final Long DEFAULT_CHANGESEQ = 0L;
    public static final Long DEFAULT_FIRST = 0L;
    public static final Long DEFAULT_LAST = 0L;
    public static final Long DEFAULT_SEEN = 0L;
    private static final long serialVersionUID = 0L;
    /**
     * The tags below, not the declaration order, fix the wire layout: first=1, seen=2, last=3,
     * changeSeq=4, aggregating=5.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            label = WireField.Label.REQUIRED,
            tag = 5
    )
    public final Boolean aggregating;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED,
            tag = 4
    )
    public final Long changeSeq;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final Long first;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED,
            tag = 3
    )
    public final Long last;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED,
            tag = 2
    )
    public final Long seen;

    public SeqState(Long first, Long seen, Long last, Long changeSeq, Boolean aggregating) {
        this(first, seen, last, changeSeq, aggregating, ByteString.EMPTY);
    }

    /**
     * Stores the values as given without null checks; the required-field check lives only in
     * Builder.build.
     */
    public SeqState(Long first, Long seen, Long last, Long changeSeq, Boolean aggregating, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.first = first;
        this.seen = seen;
        this.last = last;
        this.changeSeq = changeSeq;
        this.aggregating = aggregating;
    }

    /**
     * Copies every field and the unknown fields, so a message rebuilt from the result encodes to
     * the same bytes unless something is changed.
     */
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.first = this.first;
        builder.seen = this.seen;
        builder.last = this.last;
        builder.changeSeq = this.changeSeq;
        builder.aggregating = this.aggregating;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Unknown fields take part in equality, so two messages with identical known fields but
     * different retained unknown bytes are not equal.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SeqState)) {
            return false;
        }
        SeqState seqState = (SeqState) obj;
        return unknownFields().equals(seqState.unknownFields()) && this.first.equals(seqState.first) && this.seen.equals(seqState.seen) && this.last.equals(seqState.last) && this.changeSeq.equals(seqState.changeSeq) && this.aggregating.equals(seqState.aggregating);
    }

    /**
     * The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a hash
     * that happens to equal 0 is recomputed on every call and gives the same result.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Folds each part with multiplier 37 in the order unknown fields, first, seen, last,
        // changeSeq, aggregating, covering the same values that equals compares.
        int hashCode = (((((((((unknownFields().hashCode() * 37) + this.first.hashCode()) * 37) + this.seen.hashCode()) * 37) + this.last.hashCode()) * 37) + this.changeSeq.hashCode()) * 37) + this.aggregating.hashCode();
        this.hashCode = hashCode;
        return hashCode;
    }

    /**
     * Every entry is written with a leading ", " and the first two characters are then replaced by
     * the class prefix, giving for example SeqState{first=1, seen=2, last=3, changeSeq=4,
     * aggregating=false}.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(", first=");
        sb.append(this.first);
        sb.append(", seen=");
        sb.append(this.seen);
        sb.append(", last=");
        sb.append(this.last);
        sb.append(", changeSeq=");
        sb.append(this.changeSeq);
        sb.append(", aggregating=");
        sb.append(this.aggregating);
        return sb.replace(0, 2, "SeqState{").append('}').toString();
    }

    private static final class ProtoAdapter_SeqState extends ProtoAdapter<SeqState> {
        ProtoAdapter_SeqState() {
            super(FieldEncoding.LENGTH_DELIMITED, SeqState.class);
        }

        /**
         * For non-null values each FIXED64 field costs a one-byte key plus eight bytes, and the
         * BOOL a one-byte key plus one byte, so the result is 4 × 9 + 2 = 38 plus the
         * unknown-field byte count.
         */
        public final int encodedSize(SeqState seqState) {
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, seqState.first) + ProtoAdapter.FIXED64.encodedSizeWithTag(2, seqState.seen) + ProtoAdapter.FIXED64.encodedSizeWithTag(3, seqState.last) + ProtoAdapter.FIXED64.encodedSizeWithTag(4, seqState.changeSeq) + ProtoAdapter.BOOL.encodedSizeWithTag(5, seqState.aggregating) + seqState.unknownFields().size();
        }

        /**
         * Writes in tag order and appends unknown fields last; the fields written here and those
         * counted in encodedSize must stay in step.
         */
        public final void encode(ProtoWriter protoWriter, SeqState seqState) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(protoWriter, 1, seqState.first);
            ProtoAdapter.FIXED64.encodeWithTag(protoWriter, 2, seqState.seen);
            ProtoAdapter.FIXED64.encodeWithTag(protoWriter, 3, seqState.last);
            ProtoAdapter.FIXED64.encodeWithTag(protoWriter, 4, seqState.changeSeq);
            ProtoAdapter.BOOL.encodeWithTag(protoWriter, 5, seqState.aggregating);
            protoWriter.writeBytes(seqState.unknownFields());
        }

        public final SeqState decode(ProtoReader protoReader) throws IOException {
            Builder builder = new Builder();
            long token = protoReader.beginMessage();
            while (true) {
                // -1 marks the end of this message's fields. A tag repeated in the input
                // overwrites the earlier value, so the last occurrence wins.
                int nextTag = protoReader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                switch (nextTag) {
                    case 1:
                        builder.first(ProtoAdapter.FIXED64.decode(protoReader));
                        break;
                    case 2:
                        builder.seen(ProtoAdapter.FIXED64.decode(protoReader));
                        break;
                    case 3:
                        builder.last(ProtoAdapter.FIXED64.decode(protoReader));
                        break;
                    case 4:
                        builder.changeSeq(ProtoAdapter.FIXED64.decode(protoReader));
                        break;
                    case 5:
                        builder.aggregating(ProtoAdapter.BOOL.decode(protoReader));
                        break;
                    default:
                        // Unrecognised tags are read with the raw adapter for their wire encoding
                        // and kept, so re-encoding this message writes them back after the known
                        // fields.
                        FieldEncoding encoding = protoReader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, encoding, encoding.rawProtoAdapter().decode(protoReader));
                        break;
                }
            }
            protoReader.endMessage(token);
            return builder.build();
        }

        /**
         * Only unknown fields are dropped; none of the five fields is marked redacted, so their
         * values survive.
         */
        public final SeqState redact(SeqState seqState) {
            Builder newBuilder = seqState.newBuilder();
            newBuilder.clearUnknownFields();
            return newBuilder.build();
        }
    }

    /**
     * Mutable staging area; all fields start null and each setter returns this for chaining.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<SeqState, Builder> {
        public Boolean aggregating;
        public Long changeSeq;
        public Long first;
        public Long last;
        public Long seen;

        public final Builder aggregating(Boolean aggregating) {
            this.aggregating = aggregating;
            return this;
        }

        public final Builder changeSeq(Long changeSeq) {
            this.changeSeq = changeSeq;
            return this;
        }

        public final Builder first(Long first) {
            this.first = first;
            return this;
        }

        public final Builder last(Long last) {
            this.last = last;
            return this;
        }

        public final Builder seen(Long seen) {
            this.seen = seen;
            return this;
        }

        public final SeqState build() {
            // All five fields are required; a single null makes missingRequiredFields throw with
            // the names of whichever fields are unset, which is also how decode reports a tag
            // absent from the input.
            if (this.first == null || this.seen == null || this.last == null || this.changeSeq == null || this.aggregating == null) {
                throw Internal.missingRequiredFields(this.first, "first", this.seen, "seen", this.last, "last", this.changeSeq, "changeSeq", this.aggregating, "aggregating");
            }
            return new SeqState(this.first, this.seen, this.last, this.changeSeq, this.aggregating, super.buildUnknownFields());
        }
    }
}
