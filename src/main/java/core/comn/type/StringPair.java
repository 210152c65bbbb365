/*
 * Defines an immutable protobuf message holding a required string key in field 1 and a required
 * string value in field 2, plus retained unknown fields. ADAPTER.decode reads tags in any order
 * into a Builder and calls build(), which throws unless both strings were read, so every decoded
 * pair has both. encode writes the key, then the value, then the unknown bytes, and encodedSize
 * counts the same parts.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class StringPair extends Message<StringPair, StringPair.Builder> {

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    public final String key;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    public final String value;

    public StringPair(final String key, final String value) {
        this(key, value, ByteString.EMPTY);
    }

    public StringPair(final String key, final String value, final ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.key = key;
        this.value = value;
    }

    @Override
    public final Builder newBuilder() {
        final Builder oBuilder = new Builder();
        oBuilder.key = this.key;
        oBuilder.value = this.value;
        oBuilder.addUnknownFields(this.unknownFields());

        return oBuilder;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StringPair)) {
            return false;
        }
        final StringPair oStringPair = (StringPair) obj;

        // Keys and values are compared with String.equals, so case matters: "A" and "a" make
        // different pairs.
        return unknownFields().equals(oStringPair.unknownFields())
                && this.key.equals(oStringPair.key)
                && this.value.equals(oStringPair.value);
    }

    @Override
    public final int hashCode() {
        int hash = this.hashCode;
        if (hash == 0) {
            // Combines the unknown bytes, key and value with multiplier 37 and caches the result
            // in the inherited hashCode field, where 0 means not yet computed.
            hash = this.unknownFields().hashCode() * 37 + this.key.hashCode();
            hash = hash * 37 + this.value.hashCode();
            this.hashCode = hash;
        }
        return hash;
    }

    @Override
    public final String toString() {
        final StringBuilder oSB = new StringBuilder();
        oSB.append(", key=").append(this.key);
        oSB.append(", value=").append(this.value);

        // Replaces the leading ", " to give, for example, "StringPair{key=lang, value=en}"; the
        // strings are printed as they are, without escaping.
        oSB.replace(0, 2, "StringPair{");
        oSB.append('}');

        return oSB.toString();
    }

    private static final class ProtoAdapter_StringPair extends ProtoAdapter<StringPair> {

        ProtoAdapter_StringPair() {
            super(FieldEncoding.LENGTH_DELIMITED, StringPair.class);
        }

        @Override
        public final int encodedSize(final StringPair stringPair) {
            // Example: key "lang" takes 1 tag byte, 1 length byte and 4 data bytes, 6 in all, and
            // value "en" takes 4, so 10 bytes plus the unknown bytes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, stringPair.key)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, stringPair.value)
                    + stringPair.unknownFields().size();
        }

        @Override
        public final void encode(final ProtoWriter protoWriter, final StringPair stringPair) throws IOException {
            // Key comes before value, then the unknown bytes; decode does not depend on this
            // order.
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 1, stringPair.key);
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 2, stringPair.value);
            protoWriter.writeBytes(stringPair.unknownFields());
        }

        @Override
        public final StringPair decode(final ProtoReader protoReader) throws IOException {
            final Builder builder = new Builder();
            final long token = protoReader.beginMessage();

            // A repeated tag overwrites the earlier string, so the last key or value read wins.
            for (int tag; (tag = protoReader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.key(ProtoAdapter.STRING.decode(protoReader));
                        break;
                    case 2:
                        builder.value(ProtoAdapter.STRING.decode(protoReader));
                        break;
                    default:
                        final FieldEncoding fieldEncoding = protoReader.peekFieldEncoding();
                        // Tags other than 1 and 2 are kept raw with their wire encoding, so a
                        // round trip writes them back.
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(protoReader));
                }
            }
            protoReader.endMessage(token);

            return builder.build();
        }

        @Override
        public final StringPair redact(final StringPair stringPair) {
            // Drops the unknown fields only; key and value are kept.
            final Builder builder = stringPair.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Collects key and value through chained setters, and nothing is checked until build().
     */
    public static final class Builder extends Message.Builder<StringPair, Builder> {

        public String key;
        public String value;

        public final Builder key(final String key) {
            this.key = key;
            return this;
        }

        public final Builder value(final String value) {
            this.value = value;
            return this;
        }

        @Override
        public final StringPair build() {
            // Both strings must be non-null; DEFAULT_KEY and DEFAULT_VALUE are not substituted.
            if (this.key == null || this.value == null) {
                // The exception names only the fields left null, for example "value" when only the
                // key was set.
                throw Internal.missingRequiredFields(this.key, "key",
                        this.value, "value");
            } else {
                return new StringPair(this.key, this.value, super.buildUnknownFields());
            }
        }
    }

    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<StringPair> ADAPTER = new ProtoAdapter_StringPair();

    public static final String DEFAULT_KEY = "";
    public static final String DEFAULT_VALUE = "";
}
