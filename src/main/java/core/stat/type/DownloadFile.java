/*
 * Defines a Wire protobuf message holding one required string, OID, at tag 1. The nested adapter
 * encodes and decodes it, and keeps any other tags as unknown fields. The Builder enforces the
 * required field: build() throws if OID was never set, so a decoded message that lacks tag 1 fails
 * to build. Both equals and hashCode use OID together with the unknown fields.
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

public final class DownloadFile extends Message<DownloadFile, DownloadFile.Builder> {
    public static final ProtoAdapter<DownloadFile> ADAPTER = new ProtoAdapter_DownloadFile();
    public static final String DEFAULT_OID = "";
    private static final long serialVersionUID = 0;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final String OID;

    private static final class ProtoAdapter_DownloadFile extends ProtoAdapter<DownloadFile> {
        ProtoAdapter_DownloadFile() {
            super(FieldEncoding.LENGTH_DELIMITED, DownloadFile.class);
        }

        @Override
        public final int encodedSize(DownloadFile msg) {
            // No null check is made here. The code relies on OID being set, which build() ensures
            // for any instance made through the Builder or the decoder. For OID "x1" this is 1 tag
            // byte + 1 length byte + 2 bytes = 4, plus the unknown fields.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, msg.OID) + msg.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, DownloadFile msg) throws IOException {
            // OID is always written, because it is required, and the unknown fields follow so that
            // they round-trip.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, msg.OID);
            writer.writeBytes(msg.unknownFields());
        }

        @Override
        public final DownloadFile decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    // build() throws at this point if tag 1 never arrived in the input.
                    return builder.build();
                } else if (tag != 1) {
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    // Any tag other than 1 is read raw and kept, not discarded.
                    builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    // A repeated tag 1 overwrites the earlier value, so the last one is kept.
                    builder.OID(ProtoAdapter.STRING.decode(reader));
                }
            }
        }

        @Override
        public final DownloadFile redact(DownloadFile msg) {
            Builder builder = msg.newBuilder();
            // Only the unknown fields are stripped, and OID survives redaction.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public DownloadFile(String OID) {
        this(OID, ByteString.EMPTY);
    }

    public DownloadFile(String OID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.OID = OID;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.OID = this.OID;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DownloadFile)) {
            return false;
        }
        DownloadFile o = (DownloadFile) other;
        // OID is dereferenced directly, so this relies on it being non-null.
        return unknownFields().equals(o.unknownFields()) && this.OID.equals(o.OID);
    }

    @Override
    public final int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // The cached hash is unknownFieldsHash*37 + OID.hashCode(), and a value of 0 is treated as
        // not yet computed.
        result = (unknownFields().hashCode() * 37) + this.OID.hashCode();
        this.hashCode = result;
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // The leading ", " is replaced on the next line, which gives for example
        // "DownloadFile{OID=x1}".
        builder.append(", OID=").append(this.OID);
        return builder.replace(0, 2, "DownloadFile{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<DownloadFile, Builder> {
        public String OID;

        public final Builder OID(String OID) {
            this.OID = OID;
            return this;
        }

        @Override
        public final DownloadFile build() {
            // This is the required-field check. A null OID makes Internal.missingRequiredFields
            // build the exception that is thrown, and it names "OID".
            if (this.OID != null) {
                return new DownloadFile(this.OID, super.buildUnknownFields());
            }
            throw Internal.missingRequiredFields(this.OID, "OID");
        }
    }
}
