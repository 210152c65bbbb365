/*
 * Wire protobuf message holding one required string, URL, under tag 1. Its adapter always writes
 * the string, reads it back, and through Builder.build refuses to produce an instance when the
 * input lacked it; unknown tags are kept as raw bytes and written back after the URL.
 */
package core.stat.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class LinkView extends Message<LinkView, LinkView.Builder> {
    public static final ProtoAdapter<LinkView> ADAPTER = new ProtoAdapter_LinkView();
    public static final String DEFAULT_URL = "";
    private static final long serialVersionUID = 0L;
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String URL;

    /**
     * Callers of either constructor must pass a non-null URL, since equals, hashCode and the
     * adapter all dereference it; only Builder.build checks for null.
     */
    public LinkView(String url) {
        this(url, ByteString.EMPTY);
    }

    public LinkView(String url, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.URL = url;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.URL = this.URL;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof LinkView)) {
            return false;
        } else {
            LinkView view = (LinkView) other;
            // Unknown field bytes take part in equality, so two links with the same URL but
            // different preserved extras differ.
            return this.unknownFields().equals(view.unknownFields()) && this.URL.equals(view.URL);
        }
    }

    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode() * 37 + this.URL.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", URL=");
        builder.append(this.URL);
        // No separator logic is needed because URL is always appended; a URL of "a" prints as
        // LinkView{URL=a}.
        StringBuilder result = builder.replace(0, 2, "LinkView{");
        result.append('}');
        return result.toString();
    }

    private static final class ProtoAdapter_LinkView extends ProtoAdapter<LinkView> {
        ProtoAdapter_LinkView() {
            super(FieldEncoding.LENGTH_DELIMITED, LinkView.class);
        }

        public final int encodedSize(LinkView view) {
            // Tag 1 is always counted because URL is required; for "abc" that is 1 key byte, 1
            // length byte and 3 content bytes, 5 in total, plus the unknown bytes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, view.URL) + view.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, LinkView view) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, view.URL);
            writer.writeBytes(view.unknownFields());
        }

        public final LinkView decode(ProtoReader reader) throws IOException {
            LinkView.Builder builder = new LinkView.Builder();
            long token = reader.beginMessage();

            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    // build throws when no tag 1 was seen, so decoding a link without a URL fails
                    // instead of returning a partial message.
                    return builder.build();
                }

                // A repeated tag 1 overwrites the earlier value, so the last URL in the input is
                // the one kept.
                if (tag != 1) {
                    FieldEncoding encoding = reader.peekFieldEncoding();
                    builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                } else {
                    builder.URL(ProtoAdapter.STRING.decode(reader));
                }
            }
        }

        /**
         * URL passes through unchanged; only the unknown bytes are removed.
         */
        public final LinkView redact(LinkView view) {
            LinkView.Builder builder = view.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<LinkView, Builder> {
        public String URL;

        public final Builder URL(String url) {
            this.URL = url;
            return this;
        }

        public final LinkView build() {
            // Internal.missingRequiredFields builds the exception naming URL as the absent field;
            // it is thrown here rather than inside the helper.
            if (this.URL == null) {
                throw Internal.missingRequiredFields(this.URL, "URL");
            } else {
                return new LinkView(this.URL, super.buildUnknownFields());
            }
        }
    }
}
