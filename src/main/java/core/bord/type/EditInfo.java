/*
 * Defines an immutable protobuf message on the Wire runtime with required by, version and time
 * fields plus preserved unknown fields. A message is produced by the Builder after build() checks
 * that all three fields are set, or by ADAPTER, which fills a Builder from wire tags and then
 * builds. ADAPTER writes tags 1, 2 and 3 in order, followed by the unknown bytes, and encodedSize
 * mirrors that same sequence so the lengths agree. newBuilder turns a message back into an
 * editable Builder, and redact relies on it to strip unknown fields.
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

public final class EditInfo extends Message<EditInfo, EditInfo.Builder> {

    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<EditInfo> ADAPTER = new ProtoAdapter_EditInfo();

    public static final Long DEFAULT_BY = 0L;

    public static final Integer DEFAULT_VERSION = 0;

    public static final Long DEFAULT_TIME = 0L;

    /**
     * FIXED64 always uses eight bytes after the tag, so the size of by does not depend on its
     * value.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 1)
    public final Long by;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 2)
    public final Integer version;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", label = WireField.Label.REQUIRED, tag = 3)
    public final Long time;

    public EditInfo(Long by, Integer version, Long time) {
        this(by, version, time, ByteString.EMPTY);
    }

    public EditInfo(Long by, Integer version, Long time, ByteString unknownFields) {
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
        if (!(o instanceof EditInfo)) return false;
        EditInfo other = (EditInfo) o;
        // Two messages are equal only if their unknown-field bytes match as well as by, version
        // and time.
        return unknownFields().equals(other.unknownFields())
                && by.equals(other.by)
                && version.equals(other.version)
                && time.equals(other.time);
    }

    @Override
    public final int hashCode() {
        // A stored zero means the hash has not been computed yet; after the first computation the
        // inherited hashCode field returns the cached value, unless the hash itself is zero.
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
        // Swaps the first ", " for the class prefix: by=9, version=3, time=12 becomes
        // EditInfo{by=9, version=3, time=12}.
        return builder.replace(0, 2, "EditInfo{").append('}').toString();
    }

    private static final class ProtoAdapter_EditInfo extends ProtoAdapter<EditInfo> {
        ProtoAdapter_EditInfo() {
            super(FieldEncoding.LENGTH_DELIMITED, EditInfo.class);
        }

        @Override
        public final int encodedSize(EditInfo value) {
            // Worked size for by=9, version=3, time=200: 9 for the fixed field, 2 for version, and
            // 3 for time, since 200 exceeds one varint byte, giving 14 plus the unknown bytes.
            return FIXED64.encodedSizeWithTag(1, value.by)
                    + INT32.encodedSizeWithTag(2, value.version)
                    + INT64.encodedSizeWithTag(3, value.time)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, EditInfo value) throws IOException {
            FIXED64.encodeWithTag(writer, 1, value.by);
            INT32.encodeWithTag(writer, 2, value.version);
            INT64.encodeWithTag(writer, 3, value.time);
            // Appending the retained unknown bytes lets data this class does not model pass
            // through unchanged.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final EditInfo decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Field order in the input does not matter, and if a tag repeats, the later value
            // replaces the earlier one; -1 marks the end of the message.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.by(FIXED64.decode(reader)); break;
                    case 2: builder.version(INT32.decode(reader)); break;
                    case 3: builder.time(INT64.decode(reader)); break;
                    default: {
                        // Any other tag is decoded generically by its wire encoding and recorded
                        // so it can be re-encoded.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Missing by, version or time makes this throw instead of returning a partial message.
            return builder.build();
        }

        @Override
        public final EditInfo redact(EditInfo value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<EditInfo, Builder> {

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
        public final EditInfo build() {
            // Rejects the build when any required field is null, naming the missing ones in the
            // error.
            if (by == null
                    || version == null
                    || time == null) {
                throw Internal.missingRequiredFields(by, "by", version, "version", time, "time");
            }
            return new EditInfo(by, version, time, super.buildUnknownFields());
        }
    }
}
