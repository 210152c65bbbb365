/*
 * Carries one required signed 64-bit value, deleteDeadlineBySec, as a Wire protobuf message under
 * tag 1, with unknown tags preserved alongside it. Builder.build refuses to produce an instance
 * while the value is null. The nested adapter's decode fills a Builder and ends with that same
 * build call, so input without tag 1 makes decoding throw. MessageChangePermission holds this type
 * as its tag-2 branch.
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

public final class MessageDeletePermission extends Message<MessageDeletePermission, MessageDeletePermission.Builder> {
    public static final ProtoAdapter<MessageDeletePermission> ADAPTER = new ProtoAdapter_MessageDeletePermission();
    
    public static final Long DEFAULT_DELETEDEADLINEBYSEC = 0L;
    private static final long serialVersionUID = 0;
    
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long deleteDeadlineBySec;
    
    public MessageDeletePermission(Long deleteDeadlineBySec) {
        this(deleteDeadlineBySec, ByteString.EMPTY);
    }
    
    public MessageDeletePermission(Long deleteDeadlineBySec, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.deleteDeadlineBySec = deleteDeadlineBySec;
    }
    
    public final MessageDeletePermission.Builder newBuilder() {
        MessageDeletePermission.Builder builder = new MessageDeletePermission.Builder();
        builder.deleteDeadlineBySec = this.deleteDeadlineBySec;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }
    
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof MessageDeletePermission)) {
            return false;
        }
        MessageDeletePermission o = (MessageDeletePermission) other;
        // The boxed Long is compared by value, so two separate Long objects holding 600 are equal;
        // unknown fields must also match.
        return this.unknownFields().equals(o.unknownFields())
                && this.deleteDeadlineBySec.equals(o.deleteDeadlineBySec);
    }
    
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Cached in the inherited hashCode field; Long.hashCode folds high and low 32 bits
            // with XOR, so a value of 600 contributes 600.
            result = result * 37 + deleteDeadlineBySec.hashCode();
            this.hashCode = result;
        }
        return result;
    }
    
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", deleteDeadlineBySec=").append(this.deleteDeadlineBySec);
        // The field is always appended, so replace(0, 2, ...) always finds a separator to swap,
        // e.g. MessageDeletePermission{deleteDeadlineBySec=600}.
        return builder.replace(0, 2, "MessageDeletePermission{").append('}').toString();
    }
    
    public static final class Builder extends Message.Builder<MessageDeletePermission, MessageDeletePermission.Builder> {
        public Long deleteDeadlineBySec;
        
        public final MessageDeletePermission.Builder deleteDeadlineBySec(Long deleteDeadlineBySec) {
            this.deleteDeadlineBySec = deleteDeadlineBySec;
            return this;
        }
        
        @Override
        public MessageDeletePermission build() {
            // decode ends by calling this method as well, so the null check here applies both to
            // hand-built and to decoded instances.
            if (deleteDeadlineBySec == null) {
                throw Internal.missingRequiredFields(deleteDeadlineBySec, "deleteDeadlineBySec");
            }
            return new MessageDeletePermission(deleteDeadlineBySec, super.buildUnknownFields());
        }
    }
    
    private static final class ProtoAdapter_MessageDeletePermission extends ProtoAdapter<MessageDeletePermission> {
        ProtoAdapter_MessageDeletePermission() {
            super(FieldEncoding.LENGTH_DELIMITED, MessageDeletePermission.class);
        }
        
        @Override
        public int encodedSize(MessageDeletePermission value) {
            // INT64 is a varint: 1 tag byte plus the value's length, so 30 takes 2 bytes, 600
            // takes 3, and any negative value takes 11 because it is sign-extended to 10 varint
            // bytes.
            return ProtoAdapter.INT64.encodedSizeWithTag(1, value.deleteDeadlineBySec)
                    + value.unknownFields().size();
        }
        
        @Override
        public void encode(ProtoWriter writer, MessageDeletePermission value) throws IOException {
            ProtoAdapter.INT64.encodeWithTag(writer, 1, value.deleteDeadlineBySec);
            writer.writeBytes(value.unknownFields());
        }
        
        @Override
        public MessageDeletePermission decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // A repeated tag 1 overwrites the earlier value, so the last one read is
                        // kept.
                        builder.deleteDeadlineBySec(ProtoAdapter.INT64.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }
        
        @Override
        public MessageDeletePermission redact(MessageDeletePermission value) {
            // No field is marked for redaction, so redacting only removes unknown fields and keeps
            // the deadline.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
