/*
 * Holds a required Integer limit and two optional Longs, iterationToken and timeFilter, as an
 * immutable Wire protobuf message. Builder.build() throws only when limit is null. The two
 * optional fields may stay null, and a null one is skipped in encodedSize, encode and toString.
 * The shared ADAPTER writes tags 1 to 3 in order and keeps unrecognised tags as unknown bytes, so
 * they round-trip. equals and hashCode compare the optional fields null-safely.
 */
package core.conv.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class GetConvs extends Message<GetConvs, GetConvs.Builder> {
    private static final long serialVersionUID = 0L;
    public static final ProtoAdapter<GetConvs> ADAPTER = new ProtoAdapter_GetConvs();
    public static final Integer DEFAULT_LIMIT = 0;
    public static final Long DEFAULT_ITERATIONTOKEN = 0L;
    public static final Long DEFAULT_TIMEFILTER = 0L;
    /**
     * INT32 is a varint: 20 takes one byte, but a negative limit sign-extends to ten bytes on the
     * wire.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer limit;
    /**
     * Optional and FIXED64, so when present it always costs nine bytes with its tag, and when null
     * it costs nothing.
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64"
    )
    public final Long iterationToken;
    /**
     * Optional INT64 varint. Null means the tag is omitted, not that zero is sent.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long timeFilter;

    public GetConvs(Integer limit, Long iterationToken, Long timeFilter) {
        this(limit, iterationToken, timeFilter, ByteString.EMPTY);
    }

    public GetConvs(Integer limit, Long iterationToken, Long timeFilter, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.limit = limit;
        this.iterationToken = iterationToken;
        this.timeFilter = timeFilter;
    }

    @Override
    public GetConvs.Builder newBuilder() {
        GetConvs.Builder builder = new GetConvs.Builder();
        builder.limit = this.limit;
        builder.iterationToken = this.iterationToken;
        builder.timeFilter = this.timeFilter;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof GetConvs)) {
            return false;
        } else {
            GetConvs o = (GetConvs)other;
            // Only limit, which build() guarantees non-null, is compared directly. The two
            // optional fields go through the null-safe Internal.equals.
            return this.unknownFields().equals(o.unknownFields()) && this.limit.equals(o.limit) && Internal.equals(this.iterationToken, o.iterationToken) && Internal.equals(this.timeFilter, o.timeFilter);
        }
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + this.limit.hashCode();
            // Each null optional field adds 0, keeping the hash defined whichever fields are
            // present.
            result = result * 37 + (this.iterationToken != null?this.iterationToken.hashCode():0);
            result = result * 37 + (this.timeFilter != null?this.timeFilter.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", limit=").append(this.limit);
        // limit is always appended first, so replace always has a leading ", " to swap. Null
        // optional fields are omitted from the text.
        if(this.iterationToken != null) {
            builder.append(", iterationToken=").append(this.iterationToken);
        }

        if(this.timeFilter != null) {
            builder.append(", timeFilter=").append(this.timeFilter);
        }

        return builder.replace(0, 2, "GetConvs{").append('}').toString();
    }

    private static final class ProtoAdapter_GetConvs extends ProtoAdapter<GetConvs> {
        ProtoAdapter_GetConvs() {
            super(FieldEncoding.LENGTH_DELIMITED, GetConvs.class);
        }

        @Override
        public int encodedSize(GetConvs value) {
            // Must match encode. For limit 20, iterationToken present, timeFilter null and no
            // unknown bytes, this gives 2 + 9 + 0 = 11 bytes.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.limit) + (value.iterationToken != null?ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.iterationToken):0) + (value.timeFilter != null?ProtoAdapter.INT64.encodedSizeWithTag(3, value.timeFilter):0) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, GetConvs value) throws IOException {
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.limit);
            // Writing nothing for null lets decode leave the field null, so absence survives a
            // round trip.
            if(value.iterationToken != null) {
                ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.iterationToken);
            }

            if(value.timeFilter != null) {
                ProtoAdapter.INT64.encodeWithTag(writer, 3, value.timeFilter);
            }

            writer.writeBytes(value.unknownFields());
        }

        @Override
        public GetConvs decode(ProtoReader reader) throws IOException {
            GetConvs.Builder builder = new GetConvs.Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag;
                while((tag = reader.nextTag()) != -1) {
                    switch(tag) {
                        case 1:
                            builder.limit(ProtoAdapter.INT32.decode(reader));
                            break;
                        case 2:
                            // A repeated tag overwrites the earlier value; only the last
                            // occurrence is kept.
                            builder.iterationToken(ProtoAdapter.FIXED64.decode(reader));
                            break;
                        case 3:
                            builder.timeFilter(ProtoAdapter.INT64.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            // Unrecognised tags are kept as raw bytes with their wire type and are
                            // written back after the known fields.
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }

                // build() throws here if tag 1 never arrived. Absent tags 2 and 3 simply leave
                // those fields null.
                reader.endMessage(token);
                return builder.build();
            }
        }

        @Override
        public GetConvs redact(GetConvs value) {
            GetConvs.Builder builder = value.newBuilder();
            // Only the unknown bytes are removed; limit and both optional values pass through
            // unchanged.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetConvs, GetConvs.Builder> {
        public Integer limit;
        public Long iterationToken;
        public Long timeFilter;

        public Builder() {
        }

        public GetConvs.Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public GetConvs.Builder iterationToken(Long iterationToken) {
            this.iterationToken = iterationToken;
            return this;
        }

        public GetConvs.Builder timeFilter(Long timeFilter) {
            this.timeFilter = timeFilter;
            return this;
        }

        @Override
        public GetConvs build() {
            // limit is the only required field, so it is the only one checked and named in the
            // error.
            if(this.limit == null) {
                throw Internal.missingRequiredFields(new Object[]{this.limit, "limit"});
            } else {
                return new GetConvs(this.limit, this.iterationToken, this.timeFilter, super.buildUnknownFields());
            }
        }
    }
}
