/*
 * Carries a request with a required country string, a required int32 limit and an optional
 * iteration token, as an immutable Wire protobuf message. Values enter through the Builder or the
 * decoder, and both end in build(), which throws when a required field is missing. newBuilder
 * reverses this, so a copy can be altered and rebuilt. The nested adapter writes tags 1 to 3 and
 * then the preserved unknown bytes. Decoding keeps unrecognised tags, so they survive a round
 * trip.
 */
package core.voip.cost.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class GetCallCostRatesByCountry extends Message<GetCallCostRatesByCountry, GetCallCostRatesByCountry.Builder> {
    public static final ProtoAdapter<GetCallCostRatesByCountry> ADAPTER = new ProtoAdapter_GetCallCostRatesByCountry();

    private static final long serialVersionUID = 0L;

    /**
     * These are schema defaults that build() does not fill in. An unset country or limit still
     * fails rather than becoming an empty string or 0.
     */
    public static final String DEFAULT_COUNTRY = "";

    public static final Integer DEFAULT_LIMIT = 0;

    public static final String DEFAULT_ITERATIONTOKEN = "";

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String country;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer limit;

    /**
     * Tag 3 is optional and may be null. The encoder, equals, hashCode and toString each treat
     * null as absent.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String iterationToken;

    public GetCallCostRatesByCountry(String country, Integer limit, String iterationToken) {
        this(country, limit, iterationToken, ByteString.EMPTY);
    }

    /**
     * This constructor does no null check of its own. Only Builder.build() rejects a missing
     * country or limit, and equals and hashCode dereference both.
     */
    public GetCallCostRatesByCountry(String country, Integer limit, String iterationToken, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.country = country;
        this.limit = limit;
        this.iterationToken = iterationToken;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.country = country;
        builder.limit = limit;
        builder.iterationToken = iterationToken;
        // Unknown fields are copied too, so calling build() on an untouched builder yields a
        // message equal to this one.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetCallCostRatesByCountry)) {
            return false;
        }
        GetCallCostRatesByCountry o = (GetCallCostRatesByCountry) other;
        // country and limit are compared with plain equals, which assumes the non-null values that
        // build() guarantees. iterationToken goes through the null-safe Internal.equals.
        return unknownFields().equals(o.unknownFields())
                && country.equals(o.country)
                && limit.equals(o.limit)
                && Internal.equals(iterationToken, o.iterationToken);
    }

    @Override
    public final int hashCode() {
        // hashCode is a cached field inherited from Message, and 0 means not yet computed. A
        // message whose hash really is 0 is therefore recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            // Each step multiplies by 37 and adds the next field's hash, wrapping on int overflow.
            // For unknown-fields hash u, country hash c, limit 5 and a null token, the result is
            // ((u*37+c)*37+5)*37+0.
            result = ((unknownFields().hashCode() * 37 + country.hashCode()) * 37 + limit.hashCode()) * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", country=");
        builder.append(country);
        builder.append(", limit=");
        builder.append(limit);
        if (iterationToken != null) {
            builder.append(", iterationToken=");
            builder.append(iterationToken);
        }
        // Every field fragment starts with a comma and space, so replacing the first two chars
        // puts the class name in front. For example, country FR and limit 5 give
        // GetCallCostRatesByCountry{country=FR, limit=5}.
        builder.replace(0, 2, "GetCallCostRatesByCountry{").append('}');
        return builder.toString();
    }

    public static final class Builder extends Message.Builder<GetCallCostRatesByCountry, Builder> {
        public String country;

        public Integer limit;

        public String iterationToken;

        public final Builder country(String country) {
            this.country = country;
            return this;
        }

        public final Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public final Builder iterationToken(String iterationToken) {
            this.iterationToken = iterationToken;
            return this;
        }

        @Override
        public final GetCallCostRatesByCountry build() {
            // This check also runs for decoded messages. Input that lacks tag 1 or tag 2 makes
            // decode throw instead of returning a partial message.
            if (country == null || limit == null) {
                throw Internal.missingRequiredFields(country, "country", limit, "limit");
            }
            return new GetCallCostRatesByCountry(country, limit, iterationToken, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_GetCallCostRatesByCountry extends ProtoAdapter<GetCallCostRatesByCountry> {
        ProtoAdapter_GetCallCostRatesByCountry() {
            super(FieldEncoding.LENGTH_DELIMITED, GetCallCostRatesByCountry.class);
        }

        @Override
        public final int encodedSize(GetCallCostRatesByCountry value) {
            // This must sum exactly what encode writes, including skipping a null token. An
            // enclosing message uses this value as the length prefix.
            return STRING.encodedSizeWithTag(1, value.country) + INT32.encodedSizeWithTag(2, value.limit) + (value.iterationToken != null ? STRING.encodedSizeWithTag(3, value.iterationToken) : 0) + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, GetCallCostRatesByCountry value) throws IOException {
            STRING.encodeWithTag(writer, 1, value.country);
            INT32.encodeWithTag(writer, 2, value.limit);
            if (value.iterationToken != null) {
                STRING.encodeWithTag(writer, 3, value.iterationToken);
            }
            // Unknown fields go last, after the known tags, as raw bytes that already carry their
            // own tags.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final GetCallCostRatesByCountry decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            int tag;
            // A repeated tag overwrites the earlier value through its setter, so the last value
            // read wins.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        builder.country(STRING.decode(reader));
                        break;
                    case 2:
                        builder.limit(INT32.decode(reader));
                        break;
                    case 3:
                        builder.iterationToken(STRING.decode(reader));
                        break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unrecognised tags are read with the raw adapter for their wire encoding
                        // and kept, so re-encoding passes them through.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public final GetCallCostRatesByCountry redact(GetCallCostRatesByCountry value) {
            Builder builder = value.newBuilder();
            // Only unknown fields are removed. country, limit and iterationToken are kept as they
            // are, and build() still requires the first two.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
