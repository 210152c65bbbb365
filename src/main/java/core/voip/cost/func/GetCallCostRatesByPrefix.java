/*
 * Carries a request with a required prefix string and a required int32 limit, as an immutable Wire
 * protobuf message. The Builder and the decoder both end in build(), which throws when either
 * field is missing. newBuilder copies a message back into a builder so altered copies can be made.
 * The nested adapter writes tag 1, tag 2 and then the preserved unknown bytes. Decoding keeps tags
 * it does not recognise, so a round trip does not lose them.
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

public final class GetCallCostRatesByPrefix extends Message<GetCallCostRatesByPrefix, GetCallCostRatesByPrefix.Builder> {
    public static final ProtoAdapter<GetCallCostRatesByPrefix> ADAPTER = new ProtoAdapter_GetCallCostRatesByPrefix();

    private static final long serialVersionUID = 0L;

    /**
     * These schema defaults are not applied by build(). An unset prefix is an error, not an empty
     * string.
     */
    public static final String DEFAULT_PREFIX = "";

    public static final Integer DEFAULT_LIMIT = 0;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String prefix;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer limit;

    public GetCallCostRatesByPrefix(String prefix, Integer limit) {
        this(prefix, limit, ByteString.EMPTY);
    }

    /**
     * This constructor does no validation. The non-null prefix and limit that equals, hashCode and
     * the encoder dereference come from Builder.build().
     */
    public GetCallCostRatesByPrefix(String prefix, Integer limit, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.prefix = prefix;
        this.limit = limit;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.prefix = prefix;
        builder.limit = limit;
        // Copying the unknown fields keeps unrecognised data when a caller changes prefix or limit
        // and rebuilds.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetCallCostRatesByPrefix)) {
            return false;
        }
        GetCallCostRatesByPrefix o = (GetCallCostRatesByPrefix) other;
        // Plain equals on prefix and limit relies on build() having rejected nulls. Unknown fields
        // take part, so two messages with the same prefix and limit but different extra bytes are
        // unequal.
        return unknownFields().equals(o.unknownFields())
                && prefix.equals(o.prefix)
                && limit.equals(o.limit);
    }

    @Override
    public final int hashCode() {
        // The hash is cached in Message's hashCode field, with 0 meaning not yet computed. A true
        // hash of 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            // With unknown-fields hash u, prefix hash p and limit 10, the result is
            // (u*37+p)*37+10, wrapping silently on int overflow.
            result = (unknownFields().hashCode() * 37 + prefix.hashCode()) * 37 + limit.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", prefix=");
        builder.append(prefix);
        builder.append(", limit=");
        builder.append(limit);
        // The leading comma and space of the first fragment are replaced by the class name and a
        // brace. For example, prefix 44 and limit 10 give GetCallCostRatesByPrefix{prefix=44,
        // limit=10}.
        builder.replace(0, 2, "GetCallCostRatesByPrefix{").append('}');
        return builder.toString();
    }

    public static final class Builder extends Message.Builder<GetCallCostRatesByPrefix, Builder> {
        public String prefix;

        public Integer limit;

        public final Builder prefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public final Builder limit(Integer limit) {
            this.limit = limit;
            return this;
        }

        @Override
        public final GetCallCostRatesByPrefix build() {
            // This is reached from decode as well, so wire data missing tag 1 or tag 2 makes
            // decoding throw.
            if (prefix == null || limit == null) {
                throw Internal.missingRequiredFields(prefix, "prefix", limit, "limit");
            }
            return new GetCallCostRatesByPrefix(prefix, limit, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_GetCallCostRatesByPrefix extends ProtoAdapter<GetCallCostRatesByPrefix> {
        ProtoAdapter_GetCallCostRatesByPrefix() {
            super(FieldEncoding.LENGTH_DELIMITED, GetCallCostRatesByPrefix.class);
        }

        @Override
        public final int encodedSize(GetCallCostRatesByPrefix value) {
            // This must match encode byte for byte, since it serves as the length prefix when this
            // message is nested.
            return STRING.encodedSizeWithTag(1, value.prefix) + INT32.encodedSizeWithTag(2, value.limit) + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, GetCallCostRatesByPrefix value) throws IOException {
            STRING.encodeWithTag(writer, 1, value.prefix);
            INT32.encodeWithTag(writer, 2, value.limit);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final GetCallCostRatesByPrefix decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            int tag;
            // The loop ends when nextTag returns -1 at the end of this message. A tag seen twice
            // overwrites the earlier value, so the last one wins.
            while ((tag = reader.nextTag()) != -1) {
                switch (tag) {
                    case 1:
                        builder.prefix(STRING.decode(reader));
                        break;
                    case 2:
                        builder.limit(INT32.decode(reader));
                        break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Unrecognised tags are decoded raw by their wire encoding and stored, so
                        // encode writes them back after tags 1 and 2.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public final GetCallCostRatesByPrefix redact(GetCallCostRatesByPrefix value) {
            Builder builder = value.newBuilder();
            // Only unknown fields are stripped. prefix and limit stay unchanged, and build() still
            // enforces both.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
