/*
 * Holds a choice of at most one of two nested permission messages, an edit permission under tag 1
 * or a delete permission under tag 2, as an immutable Wire protobuf message. Instances come from
 * the constructors, from a Builder whose two setters each clear the other field, or from the
 * nested adapter's decode. Decode reads tags into a Builder and calls build. The rule shared by
 * all these paths is that both fields are never set at once: the constructor enforces it and the
 * Builder setters keep it. Tags the code does not recognise are kept as unknown fields, so they
 * survive a decode followed by a re-encode.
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

public final class MessageChangePermission extends Message<MessageChangePermission, MessageChangePermission.Builder> {
    /**
     * The one adapter for this type; it is passed to the base class by every constructor and is
     * named by MessageChangePermissions for its repeated field.
     */
    public static final ProtoAdapter<MessageChangePermission> ADAPTER = new ProtoAdapter_MessageChangePermission();
    private static final long serialVersionUID = 0;
    
    @WireField(
            tag = 1,
            adapter = "core.comn.type.MessageEditPermission#ADAPTER"
    )
    public final MessageEditPermission messageEditPermission;
    
    @WireField(
            tag = 2,
            adapter = "core.comn.type.MessageDeletePermission#ADAPTER"
    )
    public final MessageDeletePermission messageDeletePermission;
    
    public MessageChangePermission(MessageEditPermission messageEditPermission, MessageDeletePermission messageDeletePermission) {
        // Same one-of check as the full constructor, with no unknown fields, so passing two
        // non-null values still throws.
        this(messageEditPermission, messageDeletePermission, ByteString.EMPTY);
    }
    
    public MessageChangePermission(MessageEditPermission messageEditPermission, MessageDeletePermission messageDeletePermission, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Enforces the one-of rule before any field is assigned: both null is allowed and yields
        // an empty choice, both non-null throws IllegalArgumentException.
        if (Internal.countNonNull(messageEditPermission, messageDeletePermission) > 1) {
            throw new IllegalArgumentException("at most one of messageEditPermission, messageDeletePermission may be non-null");
        }
        this.messageEditPermission = messageEditPermission;
        this.messageDeletePermission = messageDeletePermission;
    }
    
    /**
     * Shares the field references and unknown fields with a fresh Builder; changes made to the
     * Builder do not change this instance.
     */
    public final MessageChangePermission.Builder newBuilder() {
        MessageChangePermission.Builder builder = new MessageChangePermission.Builder();
        builder.messageEditPermission = this.messageEditPermission;
        builder.messageDeletePermission = this.messageDeletePermission;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }
    
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof MessageChangePermission)) {
            return false;
        }
        MessageChangePermission o = (MessageChangePermission) other;
        // Unknown fields take part in equality, so the same choice with different preserved
        // unknown tags is not equal; Internal.equals treats two nulls as equal.
        return this.unknownFields().equals(o.unknownFields())
                && Internal.equals(this.messageEditPermission, o.messageEditPermission)
                && Internal.equals(this.messageDeletePermission, o.messageDeletePermission);
    }
    
    public final int hashCode() {
        // The inherited hashCode field caches the result, with 0 meaning not yet computed, so a
        // real hash of 0 is recomputed on each call; the value is (u * 37 + e) * 37 + d, using 0
        // for a null field.
        int result = this.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (messageEditPermission != null ? messageEditPermission.hashCode() : 0);
            result = result * 37 + (messageDeletePermission != null ? messageDeletePermission.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }
    
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.messageEditPermission != null) {
            builder.append(", messageEditPermission=").append(this.messageEditPermission);
        }
        if (this.messageDeletePermission != null) {
            builder.append(", messageDeletePermission=").append(this.messageDeletePermission);
        }
        // Each present field was appended after a comma and space, and replace(0, 2, ...) swaps
        // the first separator for the prefix, e.g. an edit deadline of 30 gives
        // MessageChangePermission{messageEditPermission=MessageEditPermission{editDeadlineBySec=30}};
        // with neither set the buffer is empty, replace clamps its end, and the result is
        // MessageChangePermission{}.
        return builder.replace(0, 2, "MessageChangePermission{").append('}').toString();
    }
    
    public static final class Builder extends Message.Builder<MessageChangePermission, MessageChangePermission.Builder> {
        public MessageEditPermission messageEditPermission;
        
        public MessageDeletePermission messageDeletePermission;
        
        /**
         * Setting one branch nulls the other, so a Builder filled only through these two setters
         * always holds at most one.
         */
        public final MessageChangePermission.Builder messageEditPermission(MessageEditPermission messageEditPermission) {
            this.messageEditPermission = messageEditPermission;
            this.messageDeletePermission = null;
            return this;
        }
        
        public final MessageChangePermission.Builder messageDeletePermission(MessageDeletePermission messageDeletePermission) {
            this.messageDeletePermission = messageDeletePermission;
            this.messageEditPermission = null;
            return this;
        }
        
        @Override
        public MessageChangePermission build() {
            // Assigning both public fields directly skips the setters' clearing, and then this
            // constructor call throws.
            return new MessageChangePermission(messageEditPermission, messageDeletePermission, super.buildUnknownFields());
        }
    }
    
    private static final class ProtoAdapter_MessageChangePermission extends ProtoAdapter<MessageChangePermission> {
        ProtoAdapter_MessageChangePermission() {
            super(FieldEncoding.LENGTH_DELIMITED, MessageChangePermission.class);
        }
        
        @Override
        public int encodedSize(MessageChangePermission value) {
            // An absent branch adds 0 bytes, and unknown fields add their raw byte count, matching
            // exactly what encode writes.
            return (value.messageEditPermission != null ? MessageEditPermission.ADAPTER.encodedSizeWithTag(1, value.messageEditPermission) : 0)
                    + (value.messageDeletePermission != null ? MessageDeletePermission.ADAPTER.encodedSizeWithTag(2, value.messageDeletePermission) : 0)
                    + value.unknownFields().size();
        }
        
        @Override
        public void encode(ProtoWriter writer, MessageChangePermission value) throws IOException {
            if (value.messageEditPermission != null) {
                MessageEditPermission.ADAPTER.encodeWithTag(writer, 1, value.messageEditPermission);
            }
            if (value.messageDeletePermission != null) {
                MessageDeletePermission.ADAPTER.encodeWithTag(writer, 2, value.messageDeletePermission);
            }
            // Unknown fields go after the known ones, written as raw bytes already in wire form.
            writer.writeBytes(value.unknownFields());
        }
        
        @Override
        public MessageChangePermission decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 once the message opened by beginMessage ends, after which
            // endMessage must get the same token.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // Since each setter clears the other branch, input holding both tags keeps
                        // the one read last, e.g. tag 1 then tag 2 decodes to a delete permission
                        // only.
                        builder.messageEditPermission(MessageEditPermission.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.messageDeletePermission(MessageDeletePermission.ADAPTER.decode(reader));
                        break;
                    default: {
                        // An unknown tag is read with the raw adapter for its wire type and
                        // stored, so re-encoding writes it back.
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
        public MessageChangePermission redact(MessageChangePermission value) {
            // Works on a Builder from newBuilder, redacting whichever nested message is present
            // and then dropping unknown fields; the passed value itself is not altered.
            Builder builder = value.newBuilder();
            if (builder.messageEditPermission != null) {
                builder.messageEditPermission = MessageEditPermission.ADAPTER.redact(builder.messageEditPermission);
            }
            if (builder.messageDeletePermission != null) {
                builder.messageDeletePermission = MessageDeletePermission.ADAPTER.redact(builder.messageDeletePermission);
            }
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
