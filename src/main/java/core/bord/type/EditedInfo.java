/*
 * Defines an immutable Wire protobuf message with required seq and version fields and raw storage
 * for unrecognized fields. Messages come from the Builder, whose build() requires both fields, or
 * from ADAPTER, which decodes tags into a Builder before building it. On output, encodedSize and
 * encode follow the same order of seq, version, then the unknown bytes, so the predicted and
 * written lengths match. newBuilder copies a message into a Builder, and redact uses that copy to
 * remove unknown fields.
 */
package core.bord.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class EditedInfo extends Message<EditedInfo, EditedInfo.Builder> {

    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<EditedInfo> ADAPTER = new ProtoAdapter_EditedInfo();

    public static final Long DEFAULT_SEQ = 0L;

    public static final Integer DEFAULT_VERSION = 0;

    /**
     * Varint encoding keeps small non-negative values short, while negative values expand to ten
     * bytes.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", label = WireField.Label.REQUIRED, tag = 1)
    public final Long seq;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 2)
    public final Integer version;

    public EditedInfo(Long seq, Integer version) {
        this(seq, version, ByteString.EMPTY);
    }

    public EditedInfo(Long seq, Integer version, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.seq = seq;
        this.version = version;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.seq = seq;
        builder.version = version;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EditedInfo)) return false;
        EditedInfo other = (EditedInfo) o;
        // Equality compares the unknown-field bytes as well as seq and version.
        return unknownFields().equals(other.unknownFields())
                && seq.equals(other.seq)
                && version.equals(other.version);
    }

    @Override
    public final int hashCode() {
        // Zero in the inherited hashCode field means the hash is not cached yet; a message that
        // hashes to zero recomputes it every time.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + seq.hashCode();
            result = result * 37 + version.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", seq=").append(seq);
        builder.append(", version=").append(version);
        // Replaces the leading ", " with the prefix, so seq=300, version=1 yields
        // EditedInfo{seq=300, version=1}.
        return builder.replace(0, 2, "EditedInfo{").append('}').toString();
    }

    private static final class ProtoAdapter_EditedInfo extends ProtoAdapter<EditedInfo> {
        ProtoAdapter_EditedInfo() {
            super(FieldEncoding.LENGTH_DELIMITED, EditedInfo.class);
        }

        @Override
        public final int encodedSize(EditedInfo value) {
            // Must agree with encode: seq=300 needs a tag plus a two-byte varint (3 bytes), and
            // version=1 needs 2, giving 5 before unknown fields.
            return INT64.encodedSizeWithTag(1, value.seq)
                    + INT32.encodedSizeWithTag(2, value.version)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, EditedInfo value) throws IOException {
            INT64.encodeWithTag(writer, 1, value.seq);
            INT32.encodeWithTag(writer, 2, value.version);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final EditedInfo decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Loops until nextTag reports -1; a tag seen twice keeps only its last value.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.seq(INT64.decode(reader)); break;
                    case 2: builder.version(INT32.decode(reader)); break;
                    default: {
                        // Unrecognized tags are decoded by their wire encoding and retained for
                        // re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Throws when seq or version never arrived.
            return builder.build();
        }

        @Override
        public final EditedInfo redact(EditedInfo value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            // Strips only the unknown fields, and seq and version pass through unchanged.
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<EditedInfo, Builder> {

        public Long seq;

        public Integer version;

        public final Builder seq(Long seq) {
            this.seq = seq;
            return this;
        }

        public final Builder version(Integer version) {
            this.version = version;
            return this;
        }

        @Override
        public final EditedInfo build() {
            // Both fields are required, and the error names whichever ones are still null.
            if (seq == null
                    || version == null) {
                throw Internal.missingRequiredFields(seq, "seq", version, "version");
            }
            return new EditedInfo(seq, version, super.buildUnknownFields());
        }
    }
}
