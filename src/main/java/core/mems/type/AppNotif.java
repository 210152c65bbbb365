/*
 * Immutable Wire protobuf message with two required strings, via under tag 1 and token under tag
 * 2, plus preserved unknown fields. The adapter writes the two strings in tag order and decodes
 * into the Builder, whose build() throws unless both were set. newBuilder() copies an instance
 * back into a Builder, which redact() uses to return a copy without unknown fields. equals and
 * hashCode include the unknown bytes, and AppInfo carries this message as its optional tag-3
 * field.
 */
package core.mems.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class AppNotif extends Message<AppNotif, AppNotif.Builder> {
    public static final ProtoAdapter<AppNotif> ADAPTER = new ProtoAdapter_AppNotif();
    public static final String DEFAULT_TOKEN = "";
    public static final String DEFAULT_VIA = "";
    private static final long serialVersionUID = 0;
    /**
     * Declared before via even though its tag is higher; wire order comes from the adapter, which
     * writes tag 1 first.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 2)
    public final String token;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 1)
    public final String via;

    private static final class ProtoAdapter_AppNotif extends ProtoAdapter<AppNotif> {
        ProtoAdapter_AppNotif() {
            super(FieldEncoding.LENGTH_DELIMITED, AppNotif.class);
        }

        @Override
        public final int encodedSize(AppNotif value) {
            // Each string costs one key byte, a varint length and its UTF-8 bytes, so via "ab" and
            // token "" with no unknown fields give 4 + 2 = 6 bytes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.via) + ProtoAdapter.STRING.encodedSizeWithTag(2, value.token) + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, AppNotif value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.via);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.token);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final AppNotif decode(ProtoReader reader) throws IOException {
            AppNotif.Builder builder = new AppNotif.Builder();
            // The token must be returned to endMessage after the loop so the reader goes back to
            // the enclosing message's limit.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                int tag = nextTag;
                // -1 signals the end of this message's bytes; a repeated tag overwrites the
                // earlier value, so the last one wins.
                if (nextTag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        builder.via(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.token(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are read with the raw adapter for their wire type and
                        // kept, so re-encoding writes them back out.
                        FieldEncoding peekFieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public final AppNotif redact(AppNotif value) {
            // Neither string is altered; only the unknown fields are removed.
            AppNotif.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<AppNotif, AppNotif.Builder> {
        public String token;
        public String via;

        public final AppNotif.Builder via(String via) {
            this.via = via;
            return this;
        }

        public final AppNotif.Builder token(String token) {
            this.token = token;
            return this;
        }

        @Override
        public final AppNotif build() {
            String token;
            String via = this.via;
            // token is read only once via is known to be non-null, thanks to short-circuiting; if
            // either is missing, the exception names whichever of the two is null.
            if (via == null || (token = this.token) == null) {
                throw Internal.missingRequiredFields(this.via, "via", this.token, "token");
            }
            AppNotif appNotif = new AppNotif(via, token, super.buildUnknownFields());
            return appNotif;
        }
    }

    public AppNotif(String via, String token) {
        this(via, token, ByteString.EMPTY);
    }

    /**
     * Callers constructing directly must pass non-null strings: nothing here checks them, while
     * equals and hashCode call methods on both.
     */
    public AppNotif(String via, String token, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.via = via;
        this.token = token;
    }

    @Override
    public final AppNotif.Builder newBuilder() {
        AppNotif.Builder builder = new AppNotif.Builder();
        builder.via = this.via;
        builder.token = this.token;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AppNotif)) {
            return false;
        }
        AppNotif o = (AppNotif) other;
        // Unknown bytes take part, so messages differing only in unrecognised tags compare
        // unequal.
        if (unknownFields().equals(o.unknownFields()) && this.via.equals(o.via) && this.token.equals(o.token)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // 0 in the cached base-class field means not yet computed, so a true hash of 0 is
        // recomputed on every call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // With unknown fields hashing to 0, via "a" (hash 97) and token "" (hash 0), the result is
        // 97 * 37 = 3589.
        int computed = (((unknownFields().hashCode() * 37) + this.via.hashCode()) * 37) + this.token.hashCode();
        this.hashCode = computed;
        return computed;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", via=");
        builder.append(this.via);
        builder.append(", token=");
        builder.append(this.token);
        // Swaps the leading ", " for the class prefix, so via "a" and token "b" print
        // AppNotif{via=a, token=b}.
        StringBuilder replace = builder.replace(0, 2, "AppNotif{");
        replace.append('}');
        return replace.toString();
    }
}
