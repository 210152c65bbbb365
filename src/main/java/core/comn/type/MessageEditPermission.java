/*
 * Carries one required signed 64-bit value, editDeadlineBySec, as a Wire protobuf message under
 * tag 1, and keeps any unknown tags next to it. Builder.build throws while the value is null. The
 * nested adapter's decode fills a Builder and finishes with that build call, so input lacking tag
 * 1 fails to decode. MessageChangePermission holds this type as its tag-1 branch.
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

public final class MessageEditPermission extends Message<MessageEditPermission, MessageEditPermission.Builder> {
    public static final ProtoAdapter<MessageEditPermission> ADAPTER = new ProtoAdapter_MessageEditPermission();
    
    public static final Long DEFAULT_EDITDEADLINEBYSEC = 0L;
    private static final long serialVersionUID = 0;
    
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long editDeadlineBySec;
    
    public MessageEditPermission(Long editDeadlineBySec) {
        this(editDeadlineBySec, ByteString.EMPTY);
    }
    
    public MessageEditPermission(Long editDeadlineBySec, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // No null check happens here; only Builder.build rejects a missing deadline.
        this.editDeadlineBySec = editDeadlineBySec;
    }
    
    public final MessageEditPermission.Builder newBuilder() {
        MessageEditPermission.Builder builder = new MessageEditPermission.Builder();
        builder.editDeadlineBySec = this.editDeadlineBySec;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }
    
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof MessageEditPermission)) {
            return false;
        }
        MessageEditPermission o = (MessageEditPermission) other;
        // The Long values are compared with equals, not identity, so distinct boxes holding 30
        // match; unknown fields are compared as well.
        return this.unknownFields().equals(o.unknownFields())
                && this.editDeadlineBySec.equals(o.editDeadlineBySec);
    }
    
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Stored in the inherited hashCode cache after the first call; a deadline of 30
            // contributes 30, since Long.hashCode XORs its two 32-bit halves.
            result = result * 37 + editDeadlineBySec.hashCode();
            this.hashCode = result;
        }
        return result;
    }
    
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", editDeadlineBySec=").append(this.editDeadlineBySec);
        // Always one appended field, so the leading ", " that replace removes is always present,
        // e.g. MessageEditPermission{editDeadlineBySec=30}.
        return builder.replace(0, 2, "MessageEditPermission{").append('}').toString();
    }
    
    public static final class Builder extends Message.Builder<MessageEditPermission, MessageEditPermission.Builder> {
        public Long editDeadlineBySec;
        
        public final MessageEditPermission.Builder editDeadlineBySec(Long editDeadlineBySec) {
            this.editDeadlineBySec = editDeadlineBySec;
            return this;
        }
        
        @Override
        public MessageEditPermission build() {
            // decode also ends here, so a message missing tag 1 fails at this point instead of
            // yielding an instance with a null deadline.
            if (editDeadlineBySec == null) {
                throw Internal.missingRequiredFields(editDeadlineBySec, "editDeadlineBySec");
            }
            return new MessageEditPermission(editDeadlineBySec, super.buildUnknownFields());
        }
    }
    
    private static final class ProtoAdapter_MessageEditPermission extends ProtoAdapter<MessageEditPermission> {
        ProtoAdapter_MessageEditPermission() {
            super(FieldEncoding.LENGTH_DELIMITED, MessageEditPermission.class);
        }
        
        @Override
        public int encodedSize(MessageEditPermission value) {
            // Tag byte plus varint length, e.g. 30 gives 2 bytes, 300 gives 3, and a negative
            // deadline gives 11.
            return ProtoAdapter.INT64.encodedSizeWithTag(1, value.editDeadlineBySec)
                    + value.unknownFields().size();
        }
        
        @Override
        public void encode(ProtoWriter writer, MessageEditPermission value) throws IOException {
            ProtoAdapter.INT64.encodeWithTag(writer, 1, value.editDeadlineBySec);
            writer.writeBytes(value.unknownFields());
        }
        
        @Override
        public MessageEditPermission decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // If tag 1 occurs more than once, each read replaces the last, so the
                        // final occurrence wins.
                        builder.editDeadlineBySec(ProtoAdapter.INT64.decode(reader));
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
        public MessageEditPermission redact(MessageEditPermission value) {
            // With nothing marked for redaction, the result differs from the input only in having
            // no unknown fields.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
