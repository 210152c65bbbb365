/*
 * Defines a Wire protobuf message with a single required string, OID, at field tag 1. The private
 * adapter writes OID and then any preserved unknown fields, and reads the fields back through the
 * Builder. The Builder's build() rejects a missing OID, so a decode that lacks tag 1 throws
 * instead of returning a message. Both equality and hashing combine OID with the unknown fields.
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

public final class DownloadMedia extends Message<DownloadMedia, DownloadMedia.Builder> {
    public static final ProtoAdapter<DownloadMedia> ADAPTER = new ProtoAdapter_DownloadMedia();
    public static final String DEFAULT_OID = "";
    private static final long serialVersionUID = 0;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final String OID;

    private static final class ProtoAdapter_DownloadMedia extends ProtoAdapter<DownloadMedia> {
        ProtoAdapter_DownloadMedia() {
            super(FieldEncoding.LENGTH_DELIMITED, DownloadMedia.class);
        }

        @Override
        public final int encodedSize(DownloadMedia msg) {
            // The size is always counted, with no null guard, because build() guarantees that OID
            // is present. For OID "m" this is 1 tag byte + 1 length byte + 1 byte = 3, plus the
            // size of the unknown fields.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, msg.OID) + msg.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, DownloadMedia msg) throws IOException {
            // The required field is written first, and the raw unknown-field bytes are appended
            // after it.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, msg.OID);
            writer.writeBytes(msg.unknownFields());
        }

        @Override
        public final DownloadMedia decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    // Reaching the end without having seen tag 1 causes build() to throw for the
                    // missing OID.
                    return builder.build();
                } else if (tag != 1) {
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    // Unrecognised tags are captured with their wire encoding so that they can be
                    // written out again later.
                    builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    // Each occurrence of tag 1 replaces the previous value, so the last occurrence
                    // wins.
                    builder.OID(ProtoAdapter.STRING.decode(reader));
                }
            }
        }

        @Override
        public final DownloadMedia redact(DownloadMedia msg) {
            Builder builder = msg.newBuilder();
            builder.clearUnknownFields();
            // The rebuilt copy keeps OID and drops only the unknown fields.
            return builder.build();
        }
    }

    public DownloadMedia(String OID) {
        this(OID, ByteString.EMPTY);
    }

    public DownloadMedia(String OID, ByteString unknownFields) {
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
        if (!(other instanceof DownloadMedia)) {
            return false;
        }
        DownloadMedia o = (DownloadMedia) other;
        // This calls OID.equals without a null check, and depends on OID having been set.
        return unknownFields().equals(o.unknownFields()) && this.OID.equals(o.OID);
    }

    @Override
    public final int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // The hash is unknownFieldsHash*37 + OID.hashCode(). It is stored so that later calls skip
        // the work, unless the result is 0.
        result = (unknownFields().hashCode() * 37) + this.OID.hashCode();
        this.hashCode = result;
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", OID=").append(this.OID);
        // The ", " prefix is overwritten with the class name, which yields for example
        // "DownloadMedia{OID=m}".
        return builder.replace(0, 2, "DownloadMedia{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<DownloadMedia, Builder> {
        public String OID;

        public final Builder OID(String OID) {
            this.OID = OID;
            return this;
        }

        @Override
        public final DownloadMedia build() {
            // If OID is null, no message is created, and missingRequiredFields produces the
            // exception that is thrown.
            if (this.OID != null) {
                return new DownloadMedia(this.OID, super.buildUnknownFields());
            }
            throw Internal.missingRequiredFields(this.OID, "OID");
        }
    }
}
