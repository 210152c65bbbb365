/*
 * Defines an immutable Wire protobuf message holding two required fields, seq and version, and
 * keeping unrecognized fields as raw bytes. Messages are made by the Builder, whose build()
 * rejects a missing field, or by ADAPTER, which reads tags into a Builder and then calls build().
 * For output, ADAPTER's encodedSize and encode must agree, both covering seq, then version, then
 * the unknown bytes. newBuilder copies a message into a fresh Builder, and redact uses that copy
 * to clear unknown fields.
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

public final class DeletedInfo extends Message<DeletedInfo, DeletedInfo.Builder> {

    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<DeletedInfo> ADAPTER = new ProtoAdapter_DeletedInfo();

    public static final Long DEFAULT_SEQ = 0L;

    public static final Integer DEFAULT_VERSION = 0;

    /**
     * Encoded as a varint, so small values are short, but a negative seq always takes ten bytes.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", label = WireField.Label.REQUIRED, tag = 1)
    public final Long seq;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 2)
    public final Integer version;

    public DeletedInfo(Long seq, Integer version) {
        this(seq, version, ByteString.EMPTY);
    }

    public DeletedInfo(Long seq, Integer version, ByteString unknownFields) {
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
        if (!(o instanceof DeletedInfo)) return false;
        DeletedInfo other = (DeletedInfo) o;
        // Unrecognized fields count toward equality together with seq and version.
        return unknownFields().equals(other.unknownFields())
                && seq.equals(other.seq)
                && version.equals(other.version);
    }

    @Override
    public final int hashCode() {
        // Caches the hash in the inherited hashCode field, using zero as the "not computed"
        // marker; a real hash of zero is therefore recomputed on each call.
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
        // The leading ", " from the first append is replaced with the class prefix, so seq=42,
        // version=2 prints DeletedInfo{seq=42, version=2}.
        return builder.replace(0, 2, "DeletedInfo{").append('}').toString();
    }

    private static final class ProtoAdapter_DeletedInfo extends ProtoAdapter<DeletedInfo> {
        ProtoAdapter_DeletedInfo() {
            super(FieldEncoding.LENGTH_DELIMITED, DeletedInfo.class);
        }

        @Override
        public final int encodedSize(DeletedInfo value) {
            // Has to match encode byte for byte: seq=42 and version=2 each need a one-byte tag
            // plus a one-byte varint, giving 4 bytes before any unknown fields.
            return INT64.encodedSizeWithTag(1, value.seq)
                    + INT32.encodedSizeWithTag(2, value.version)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, DeletedInfo value) throws IOException {
            INT64.encodeWithTag(writer, 1, value.seq);
            INT32.encodeWithTag(writer, 2, value.version);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final DeletedInfo decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Reads until nextTag returns -1 at the end of the message; a duplicate tag simply
            // overwrites the earlier value in the builder.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.seq(INT64.decode(reader)); break;
                    case 2: builder.version(INT32.decode(reader)); break;
                    default: {
                        // Unknown tags are decoded by their wire encoding and kept, so a later
                        // encode writes them out again.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Fails if seq or version was absent from the input.
            return builder.build();
        }

        @Override
        public final DeletedInfo redact(DeletedInfo value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            // Only unknown fields are dropped; seq and version are kept.
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<DeletedInfo, Builder> {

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
        public final DeletedInfo build() {
            // Both required fields must be set, and the thrown error lists whichever are null.
            if (seq == null
                    || version == null) {
                throw Internal.missingRequiredFields(seq, "seq", version, "version");
            }
            return new DeletedInfo(seq, version, super.buildUnknownFields());
        }
    }
}
