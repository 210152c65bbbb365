/*
 * Immutable protobuf message that carries a required fixed64 BID at tag 1, a required int32 limit
 * at tag 2 and an optional int64 iterationToken at tag 3. A Builder assembles it, and a nested
 * ProtoAdapter writes and reads it. Decoding fills the Builder tag by tag, keeps unrecognised tags
 * as unknownFields and ends in build(), which requires BID and limit. Every member handles
 * iterationToken as possibly null. encode and encodedSize skip it when absent, equals and hashCode
 * tolerate null, and toString leaves it out.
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

public final class RetrieveSubscribers extends Message<RetrieveSubscribers, RetrieveSubscribers.Builder> {
    public static final ProtoAdapter<RetrieveSubscribers> ADAPTER = new ProtoAdapter_RetrieveSubscribers();

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_BID = 0L;

    /**
     * Schema defaults only: the constructors never substitute them, so null fields stay null.
     */
    public static final Integer DEFAULT_LIMIT = 0;

    public static final Long DEFAULT_ITERATIONTOKEN = 0L;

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
     * Optional field: null means absent. It is then not written at all, so a decoder sees null
     * rather than 0.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            tag = 3
    )
    public final Long iterationToken;

    public RetrieveSubscribers(Long BID, Integer limit, Long iterationToken) {
        this(BID, limit, iterationToken, ByteString.EMPTY);
    }

    /**
     * Only BID and limit must be non-null. equals, hashCode and encode dereference both without
     * checking, while iterationToken may be null.
     */
    public RetrieveSubscribers(Long BID, Integer limit, Long iterationToken, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.BID = BID;
        this.limit = limit;
        this.iterationToken = iterationToken;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.BID = BID;
        builder.limit = limit;
        builder.iterationToken = iterationToken;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RetrieveSubscribers)) return false;
        RetrieveSubscribers o = (RetrieveSubscribers) other;
        return unknownFields().equals(o.unknownFields())
                && BID.equals(o.BID)
                && limit.equals(o.limit)
                && Internal.equals(iterationToken, o.iterationToken);
    }

    @Override
    public int hashCode() {
        // The cached value comes from Message, and 0 means not yet computed. An absent
        // iterationToken adds 0 to the hash, just as a token whose own hash is 0 would.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + BID.hashCode();
            result = result * 37 + limit.hashCode();
            result = result * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(BID);
        builder.append(", limit=").append(limit);
        // BID is always appended first, so the replace below always finds a ", " to swap. For
        // example, BID=1 and limit=20 with no token give RetrieveSubscribers{BID=1, limit=20}.
        if (iterationToken != null) builder.append(", iterationToken=").append(iterationToken);
        return builder.replace(0, 2, "RetrieveSubscribers{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RetrieveSubscribers, Builder> {
        public Long BID;

        public Integer limit;

        public Long iterationToken;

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

        public Builder iterationToken(Long iterationToken) {
            this.iterationToken = iterationToken;
            return this;
        }

        @Override
        public RetrieveSubscribers build() {
            // iterationToken is not checked, so a request without it still builds. A missing BID
            // or limit throws the exception Internal.missingRequiredFields builds from each value
            // and its name.
            if (BID == null
                    || limit == null) {
                throw Internal.missingRequiredFields(BID, "BID", limit, "limit");
            }
            return new RetrieveSubscribers(BID, limit, iterationToken, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RetrieveSubscribers extends ProtoAdapter<RetrieveSubscribers> {
        ProtoAdapter_RetrieveSubscribers() {
            super(FieldEncoding.LENGTH_DELIMITED, RetrieveSubscribers.class);
        }

        @Override
        public int encodedSize(RetrieveSubscribers value) {
            // Worked size: BID always costs 9 bytes. limit=100 is a 1-byte key plus a 1-byte
            // varint, so 2 bytes. iterationToken=300 is a 1-byte key plus a 2-byte varint, so 3
            // bytes. That totals 14 bytes. A negative limit is sign-extended to a 10-byte varint,
            // which makes 11 bytes for that field.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
                    + ProtoAdapter.INT32.encodedSizeWithTag(2, value.limit)
                    + (value.iterationToken != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.iterationToken) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RetrieveSubscribers value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.limit);
            if (value.iterationToken != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.iterationToken);
            // Unknown fields always follow the known ones, so a decode and encode cycle may
            // reorder them but keeps their bytes.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RetrieveSubscribers decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage must be handed back to endMessage so the reader can
            // close this message's bounds.
            long token = reader.beginMessage();
            // nextTag returns -1 once the message's bytes are used up. A duplicate tag overwrites
            // the earlier value.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
                    case 2: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.iterationToken(ProtoAdapter.INT64.decode(reader)); break;
                    default: {
                        // An unrecognised tag is read with the raw adapter for its wire type and
                        // stored for re-encoding.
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
        public RetrieveSubscribers redact(RetrieveSubscribers value) {
            Builder builder = value.newBuilder();
            // Nothing is marked for redaction, so redact only strips the unknown fields. BID,
            // limit and iterationToken survive unchanged.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
