/*
 * Represents one rate entry as an immutable Wire protobuf message with four required fields
 * (prefixCode, title, rialPerMinute, country) and an optional operator. The Builder collects
 * values, and build() refuses to create a message while any required field is null. That check
 * lets equals, hashCode, toString and the encoder use those fields without null checks. The
 * private adapter writes tags 1 to 5 in order followed by unknown fields. Its decoder routes every
 * value through the Builder, so a stream lacking a required field fails in build(). CallCostRates
 * uses ADAPTER to encode and decode its nested list of these entries.
 */
package core.voip.cost.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class CostRate extends Message<CostRate, CostRate.Builder> {
    public static final ProtoAdapter<CostRate> ADAPTER = new ProtoAdapter_CostRate();
    private static final long serialVersionUID = 0;
    /**
     * Proto default values; the Builder never applies them, so an unset operator stays null rather
     * than becoming "".
     */
    public static final Integer DEFAULT_RIALPERMINUTE = 0;
    public static final String DEFAULT_PREFIXCODE = "";
    public static final String DEFAULT_TITLE = "";
    public static final String DEFAULT_COUNTRY = "";
    public static final String DEFAULT_OPERATOR = "";
    /**
     * The constructor does not null-check required fields; build() enforces the rule, so direct
     * constructor callers must pass non-null values.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 1)
    public final String prefixCode;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 2)
    public final String title;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 3)
    public final Integer rialPerMinute;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 4)
    public final String country;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 5)
    public final String operator;

    public CostRate(String prefixCode, String title, Integer rialPerMinute, String country,
                    String operator) {
        this(prefixCode, title, rialPerMinute, country, operator, ByteString.EMPTY);
    }

    public CostRate(String prefixCode, String title, Integer rialPerMinute, String country,
                    String operator, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.prefixCode = prefixCode;
        this.title = title;
        this.rialPerMinute = rialPerMinute;
        this.country = country;
        this.operator = operator;
    }

    @Override
    public final CostRate.Builder newBuilder() {
        CostRate.Builder builder = new CostRate.Builder();
        builder.prefixCode = prefixCode;
        builder.title = title;
        builder.rialPerMinute = rialPerMinute;
        builder.country = country;
        builder.operator = operator;
        // Carries unknown fields into the Builder so a rebuilt message still encodes them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof CostRate)) return false;
        CostRate o = (CostRate) other;
        // Required fields are compared with plain equals, relying on build()'s null check; only
        // operator, which may be null, needs the null-tolerant helper.
        return unknownFields().equals(o.unknownFields())
                && prefixCode.equals(o.prefixCode)
                && title.equals(o.title)
                && rialPerMinute.equals(o.rialPerMinute)
                && country.equals(o.country)
                && Internal.equals(operator, o.operator);
    }

    @Override
    public final int hashCode() {
        // Cached in the inherited hashCode field, where 0 means not yet computed.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + prefixCode.hashCode();
            result = result * 37 + title.hashCode();
            result = result * 37 + rialPerMinute.hashCode();
            result = result * 37 + country.hashCode();
            result = result * 37 + (operator != null ? operator.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // A required field is always printed first, so the leading ", " replaced below always
        // exists; e.g. "98", "T", 150, "C" without operator gives "CostRate{prefixCode=98,
        // title=T, rialPerMinute=150, country=C}".
        builder.append(", prefixCode=").append(prefixCode);
        builder.append(", title=").append(title);
        builder.append(", rialPerMinute=").append(rialPerMinute);
        builder.append(", country=").append(country);
        if (operator != null) builder.append(", operator=").append(operator);
        return builder.replace(0, 2, "CostRate{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<CostRate, CostRate.Builder> {
        public String prefixCode;
        public String title;
        public Integer rialPerMinute;
        public String country;
        public String operator;

        public final CostRate.Builder prefixCode(String prefixCode) {
            this.prefixCode = prefixCode;
            return this;
        }

        public final CostRate.Builder title(String title) {
            this.title = title;
            return this;
        }

        public final CostRate.Builder rialPerMinute(Integer rialPerMinute) {
            this.rialPerMinute = rialPerMinute;
            return this;
        }

        public final CostRate.Builder country(String country) {
            this.country = country;
            return this;
        }

        public final CostRate.Builder operator(String operator) {
            this.operator = operator;
            return this;
        }

        @Override
        public final CostRate build() {
            // All four required fields are checked together so the error can name every missing
            // one, not only the first; operator may stay null.
            if (prefixCode == null
                    || title == null
                    || rialPerMinute == null
                    || country == null) {
                throw Internal.missingRequiredFields(prefixCode,
                        "prefixCode",
                        title,
                        "title",
                        rialPerMinute,
                        "rialPerMinute",
                        country,
                        "country");
            }
            return new CostRate(prefixCode, title, rialPerMinute, country, operator,
                    super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_CostRate extends ProtoAdapter<CostRate> {
        ProtoAdapter_CostRate() {
            super(FieldEncoding.LENGTH_DELIMITED, CostRate.class);
        }

        @Override
        public final int encodedSize(CostRate value) {
            // Sums key, length and payload bytes per field and must equal what encode writes. For
            // example, prefixCode "98" takes 1 key byte + 1 length byte + 2 bytes = 4, and
            // rialPerMinute 150 takes 1 key byte + 2 varint bytes = 3, since 150 exceeds 127. A
            // negative rialPerMinute encodes as a 10-byte varint.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.prefixCode)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.title)
                    + ProtoAdapter.INT32.encodedSizeWithTag(3, value.rialPerMinute)
                    + ProtoAdapter.STRING.encodedSizeWithTag(4, value.country)
                    + (value.operator != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.operator) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, CostRate value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.prefixCode);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.title);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, value.rialPerMinute);
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.country);
            // Operator is omitted entirely when null, matching the 0 added in encodedSize.
            if (value.operator != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.operator);
            // Unknown fields go last, written back exactly as they were read.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final CostRate decode(ProtoReader reader) throws IOException {
            CostRate.Builder builder = new CostRate.Builder();
            long token = reader.beginMessage();
            // Fields may arrive in any order, and a repeated tag overwrites the earlier value, so
            // the last one wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.prefixCode(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.title(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.rialPerMinute(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        builder.country(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 5:
                        builder.operator(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Unrecognized tags are decoded with the raw codec for their wire type and
                        // kept for re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding,
                                fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // Throws if the stream left any required field unset, so a partial entry never becomes
            // a CostRate.
            return builder.build();
        }

        @Override
        public final CostRate redact(CostRate value) {
            CostRate.Builder builder = value.newBuilder();
            // No field is marked for redaction, so redacting only drops unknown fields; rebuilding
            // still goes through build()'s required-field check.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
