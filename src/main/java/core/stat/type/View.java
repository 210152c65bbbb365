/*
 * Wire protobuf message that declares no fields of its own. Its whole content is whatever unknown
 * fields were captured during decode. ADAPTER copies every tag it reads into the builder and
 * writes the captured bytes back verbatim, so encoding a decoded View reproduces its field data.
 * Equality and hashing both depend on those bytes alone.
 */
package core.stat.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

public final class View extends Message<View, View.Builder> {
    public static final ProtoAdapter<View> ADAPTER = new ProtoAdapter_View();
    private static final long serialVersionUID = 0L;

    public View() {
        this(ByteString.EMPTY);
    }

    public View(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public final boolean equals(Object object) {
        // Two View instances compare equal when their unknown fields hold the same bytes.
        return object instanceof View && this.unknownFields().equals(((View) object).unknownFields());
    }

    public final int hashCode() {
        // The hash is taken directly from the unknown-field bytes each time, with no caching.
        // Instances with equal bytes therefore hash alike, consistent with equals.
        return this.unknownFields().hashCode();
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // The builder is empty, so replace clamps its range to 0..0 and inserts the prefix, giving
        // View{} for every instance.
        return sb.replace(0, 2, "View{").append('}').toString();
    }

    private static final class ProtoAdapter_View extends ProtoAdapter<View> {
        ProtoAdapter_View() {
            super(FieldEncoding.LENGTH_DELIMITED, View.class);
        }

        public final int encodedSize(View value) {
            // With no declared fields, the encoded size is exactly the number of captured bytes,
            // which is zero for a View built from ByteString.EMPTY.
            return value.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, View value) throws IOException {
            writer.writeBytes(value.unknownFields());
        }

        public final View decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }
                FieldEncoding peekFieldEncoding = reader.peekFieldEncoding();
                // Every tag, whatever its number, is stored as an unknown field using the raw
                // adapter for its wire encoding.
                builder.addUnknownField(nextTag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(reader));
            }
        }

        public final View redact(View value) {
            Builder builder = value.newBuilder();
            // Because all content lives in unknown fields, redaction always yields an empty View.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<View, Builder> {
        @Override // com.squareup.wire.Message.Builder
        public final View build() {
            return new View(super.buildUnknownFields());
        }
    }
}
