/*
 * Immutable protobuf message with three required fields: a fixed64 BID at tag 1, an int32 limit at
 * tag 2 and an int32 changeSeq at tag 3. A Builder assembles it, and a nested ProtoAdapter writes
 * and reads it. The adapter's decode loop feeds each known tag into the Builder, stores any other
 * tag as an unknown field and calls build(). build() refuses to create the message unless all
 * three values are present. Because of that check, equals, hashCode, toString and encode
 * dereference every field without null checks.
 */
package core.bord.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class RetrieveSubscribersChanges extends Message<RetrieveSubscribersChanges, RetrieveSubscribersChanges.Builder> {
    public static final ProtoAdapter<RetrieveSubscribersChanges> ADAPTER = new ProtoAdapter_RetrieveSubscribersChanges();

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_BID = 0L;

    public static final Integer DEFAULT_LIMIT = 0;

    /**
     * Schema defaults only: the constructors never substitute them, so a null passed in stays
     * null.
     */
    public static final Integer DEFAULT_CHANGESEQ = 0;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            tag = 1,
            label = WireField.Label.REQUIRED
    )
    public final Long BID;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 2,
            label = WireField.Label.REQUIRED
    )
    public final Integer limit;

    /**
     * Unlike iterationToken in RetrieveSubscribers, this sequence value is required, so every
     * encoded message carries tag 3.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 3,
            label = WireField.Label.REQUIRED
    )
    public final Integer changeSeq;

    public RetrieveSubscribersChanges(Long BID, Integer limit, Integer changeSeq) {
        this(BID, limit, changeSeq, ByteString.EMPTY);
    }

    /**
     * Performs no null checks, so only instances made through build() are sure to have all three
     * fields set.
     */
    public RetrieveSubscribersChanges(Long BID, Integer limit, Integer changeSeq, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.BID = BID;
        this.limit = limit;
        this.changeSeq = changeSeq;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.BID = BID;
        builder.limit = limit;
        builder.changeSeq = changeSeq;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RetrieveSubscribersChanges)) return false;
        RetrieveSubscribersChanges o = (RetrieveSubscribersChanges) other;
        // Unknown fields take part in equality, so two messages with equal known fields but
        // different extra tags are not equal.
        return unknownFields().equals(o.unknownFields())
                && BID.equals(o.BID)
                && limit.equals(o.limit)
                && changeSeq.equals(o.changeSeq);
    }

    @Override
    public int hashCode() {
        // Reads the hash cached in Message, where 0 means not computed. A result that is truly 0
        // is recomputed on each call, which is harmless.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + BID.hashCode();
            result = result * 37 + limit.hashCode();
            result = result * 37 + changeSeq.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(BID);
        builder.append(", limit=").append(limit);
        builder.append(", changeSeq=").append(changeSeq);
        // For example, BID=1, limit=50 and changeSeq=3 give RetrieveSubscribersChanges{BID=1,
        // limit=50, changeSeq=3}. The replace removes the first ", ".
        return builder.replace(0, 2, "RetrieveSubscribersChanges{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RetrieveSubscribersChanges, Builder> {
        public Long BID;

        public Integer limit;

        public Integer changeSeq;

        public Builder() {
        }

        public Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        public Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public Builder changeSeq(Integer changeSeq) {
            this.changeSeq = changeSeq;
            return this;
        }

        @Override
        public RetrieveSubscribersChanges build() {
            if (BID == null
                    || limit == null
                    || changeSeq == null) {
                // Any null field, including one never present in decoded input, ends here with an
                // exception built from each value and its field name.
                throw Internal.missingRequiredFields(BID, "BID", limit, "limit", changeSeq, "changeSeq");
            }
            return new RetrieveSubscribersChanges(BID, limit, changeSeq, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RetrieveSubscribersChanges extends ProtoAdapter<RetrieveSubscribersChanges> {
        ProtoAdapter_RetrieveSubscribersChanges() {
            super(FieldEncoding.LENGTH_DELIMITED, RetrieveSubscribersChanges.class);
        }

        @Override
        public int encodedSize(RetrieveSubscribersChanges value) {
            // Worked size: BID is always 9 bytes. limit=50 costs 1 key byte plus 1 varint byte, so
            // 2 bytes. changeSeq=200 costs 1 plus 2, so 3 bytes. That totals 14 bytes without
            // unknown fields. Any negative int32 grows to a 10-byte varint, which makes 11 bytes
            // for that field.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
                    + ProtoAdapter.INT32.encodedSizeWithTag(2, value.limit)
                    + ProtoAdapter.INT32.encodedSizeWithTag(3, value.changeSeq)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RetrieveSubscribersChanges value) throws IOException {
            // Fields are written in tag order, with unknown fields last. encodedSize must add up
            // the same pieces, or the length prefix of an enclosing message would be wrong.
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.limit);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, value.changeSeq);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RetrieveSubscribersChanges decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Loops until nextTag signals the end of this message with -1. A repeated tag keeps
            // its last value.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
                    case 2: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.changeSeq(ProtoAdapter.INT32.decode(reader)); break;
                    default: {
                        // An unknown tag is decoded with its wire type's raw adapter, so its bytes
                        // survive into unknownFields.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            // Must receive the same token that beginMessage returned, after every field has been
            // read.
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public RetrieveSubscribersChanges redact(RetrieveSubscribersChanges value) {
            // With no redacted fields, redact only drops the unknown fields and rebuilds, so
            // build()'s required checks run again.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
