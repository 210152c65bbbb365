/*
 * Defines an immutable protobuf message, built on the Wire runtime, that carries three required
 * fields (by, version, time) and keeps any unrecognized fields as raw bytes. Instances come either
 * from the Builder or from ADAPTER. The Builder's build() refuses to produce a message unless
 * every required field is set. ADAPTER decodes wire bytes into a Builder and then calls build(),
 * and its encodedSize and encode walk the fields in the same tag order. newBuilder copies a
 * message back into a Builder, which redact uses to drop the unknown fields.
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

public final class DeleteInfo extends Message<DeleteInfo, DeleteInfo.Builder> {

    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<DeleteInfo> ADAPTER = new ProtoAdapter_DeleteInfo();

    public static final Long DEFAULT_BY = 0L;

    public static final Integer DEFAULT_VERSION = 0;

    public static final Long DEFAULT_TIME = 0L;

    /**
     * Encoded as FIXED64, so it always takes eight bytes after its one-byte tag, whatever its
     * value, unlike the varint fields below.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 1)
    public final Long by;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 2)
    public final Integer version;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", label = WireField.Label.REQUIRED, tag = 3)
    public final Long time;

    public DeleteInfo(Long by, Integer version, Long time) {
        this(by, version, time, ByteString.EMPTY);
    }

    public DeleteInfo(Long by, Integer version, Long time, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.by = by;
        this.version = version;
        this.time = time;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.by = by;
        builder.version = version;
        builder.time = time;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DeleteInfo)) return false;
        DeleteInfo other = (DeleteInfo) o;
        // Unknown fields take part in equality, so two messages with the same by, version and time
        // but different unrecognized extras are not equal.
        return unknownFields().equals(other.unknownFields())
                && by.equals(other.by)
                && version.equals(other.version)
                && time.equals(other.time);
    }

    @Override
    public final int hashCode() {
        // The hash is cached in the inherited hashCode field, where zero means not yet computed; a
        // message whose hash really is zero recomputes it on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + by.hashCode();
            result = result * 37 + version.hashCode();
            result = result * 37 + time.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", by=").append(by);
        builder.append(", version=").append(version);
        builder.append(", time=").append(time);
        // Each field appends a leading ", ", so the first two characters are replaced by the class
        // prefix; by=5, version=1, time=7 gives DeleteInfo{by=5, version=1, time=7}.
        return builder.replace(0, 2, "DeleteInfo{").append('}').toString();
    }

    private static final class ProtoAdapter_DeleteInfo extends ProtoAdapter<DeleteInfo> {
        ProtoAdapter_DeleteInfo() {
            super(FieldEncoding.LENGTH_DELIMITED, DeleteInfo.class);
        }

        @Override
        public final int encodedSize(DeleteInfo value) {
            // Must equal what encode writes: for by=5, version=1, time=1000 that is 9 (tag plus
            // eight fixed bytes) + 2 + 3 (1000 needs a two-byte varint) = 14 bytes, plus the
            // unknown-field bytes.
            return FIXED64.encodedSizeWithTag(1, value.by)
                    + INT32.encodedSizeWithTag(2, value.version)
                    + INT64.encodedSizeWithTag(3, value.time)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, DeleteInfo value) throws IOException {
            FIXED64.encodeWithTag(writer, 1, value.by);
            INT32.encodeWithTag(writer, 2, value.version);
            INT64.encodeWithTag(writer, 3, value.time);
            // Unknown fields are written back verbatim after the known ones, so extra data
            // survives a decode and encode round trip.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final DeleteInfo decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Tags may arrive in any order, and a repeated tag overwrites the earlier value
            // through its setter, so the last occurrence wins; nextTag returns -1 at the end of
            // this message.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.by(FIXED64.decode(reader)); break;
                    case 2: builder.version(INT32.decode(reader)); break;
                    case 3: builder.time(INT64.decode(reader)); break;
                    default: {
                        // Unrecognized tags are read with the raw adapter for their wire encoding
                        // and stored rather than skipped.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Throws if any required tag never appeared in the input.
            return builder.build();
        }

        @Override
        public final DeleteInfo redact(DeleteInfo value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<DeleteInfo, Builder> {

        public Long by;

        public Integer version;

        public Long time;

        public final Builder by(Long by) {
            this.by = by;
            return this;
        }

        public final Builder version(Integer version) {
            this.version = version;
            return this;
        }

        public final Builder time(Long time) {
            this.time = time;
            return this;
        }

        @Override
        public final DeleteInfo build() {
            // All three fields must be non-null, and the error names each missing one.
            if (by == null
                    || version == null
                    || time == null) {
                throw Internal.missingRequiredFields(by, "by", version, "version", time, "time");
            }
            return new DeleteInfo(by, version, time, super.buildUnknownFields());
        }
    }
}
