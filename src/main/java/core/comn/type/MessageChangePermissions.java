/*
 * Wraps an ordered list of MessageChangePermission entries as a Wire protobuf message, with each
 * entry stored under repeated tag 1. The constructor stores the list through
 * Internal.immutableCopyOf. newBuilder gives the Builder its own list from Internal.copyOf. The
 * nested adapter sizes, writes and reads the list by handing each element to
 * MessageChangePermission.ADAPTER, and it carries unknown tags alongside the list so they survive
 * decoding and re-encoding.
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
import java.util.List;

public final class MessageChangePermissions extends Message<MessageChangePermissions, MessageChangePermissions.Builder> {
    public static final ProtoAdapter<MessageChangePermissions> ADAPTER = new ProtoAdapter_MessageChangePermissions();
    private static final long serialVersionUID = 0;
    
    @WireField(
            tag = 1,
            adapter = "core.comn.type.MessageChangePermission#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<MessageChangePermission> messageChangePermissions;
    
    public MessageChangePermissions(List<MessageChangePermission> messageChangePermissions) {
        this(messageChangePermissions, ByteString.EMPTY);
    }
    
    public MessageChangePermissions(List<MessageChangePermission> messageChangePermissions, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // equals, hashCode and toString call methods on this list without a null check.
        this.messageChangePermissions = Internal.immutableCopyOf("messageChangePermissions", messageChangePermissions);
    }
    
    public final MessageChangePermissions.Builder newBuilder() {
        MessageChangePermissions.Builder builder = new MessageChangePermissions.Builder();
        // redact later rewrites the Builder's list element by element, so the Builder works on its
        // own mutable list rather than on this message's immutable one.
        builder.messageChangePermissions = Internal.copyOf("messageChangePermissions", this.messageChangePermissions);
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }
    
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof MessageChangePermissions)) {
            return false;
        }
        MessageChangePermissions o = (MessageChangePermissions) other;
        // List equality compares elements pairwise in order, so the same permissions in another
        // order are not equal; unknown fields must match too.
        return this.unknownFields().equals(o.unknownFields())
                && this.messageChangePermissions.equals(o.messageChangePermissions);
    }
    
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Cached in the inherited hashCode field, with 0 meaning not yet computed; the list's
            // hash depends on element order.
            result = result * 37 + messageChangePermissions.hashCode();
            this.hashCode = result;
        }
        return result;
    }
    
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // An empty list is left out, giving MessageChangePermissions{}; otherwise the list's own
        // toString follows, e.g.
        // MessageChangePermissions{messageChangePermissions=[MessageChangePermission{...}]}.
        if (!this.messageChangePermissions.isEmpty()) {
            builder.append(", messageChangePermissions=").append(this.messageChangePermissions);
        }
        return builder.replace(0, 2, "MessageChangePermissions{").append('}').toString();
    }
    
    public static final class Builder extends Message.Builder<MessageChangePermissions, MessageChangePermissions.Builder> {
        /**
         * Starts as an empty mutable list, so decode can add elements directly without going
         * through the setter.
         */
        public List<MessageChangePermission> messageChangePermissions = Internal.newMutableList();
        
        public final MessageChangePermissions.Builder messageChangePermissions(List<MessageChangePermission> messageChangePermissions) {
            // A list containing a null element is rejected before it is stored; the Builder then
            // holds the caller's own list object, so the caller's later changes to it are seen by
            // build.
            Internal.checkElementsNotNull(messageChangePermissions);
            this.messageChangePermissions = messageChangePermissions;
            return this;
        }
        
        @Override
        public MessageChangePermissions build() {
            return new MessageChangePermissions(messageChangePermissions, super.buildUnknownFields());
        }
    }
    
    private static final class ProtoAdapter_MessageChangePermissions extends ProtoAdapter<MessageChangePermissions> {
        ProtoAdapter_MessageChangePermissions() {
            super(FieldEncoding.LENGTH_DELIMITED, MessageChangePermissions.class);
        }
        
        @Override
        public int encodedSize(MessageChangePermissions value) {
            // asRepeated writes one tag-1 record per element, unpacked since the elements are
            // messages; an empty list adds 0 bytes.
            return MessageChangePermission.ADAPTER.asRepeated().encodedSizeWithTag(1, value.messageChangePermissions)
                    + value.unknownFields().size();
        }
        
        @Override
        public void encode(ProtoWriter writer, MessageChangePermissions value) throws IOException {
            MessageChangePermission.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.messageChangePermissions);
            writer.writeBytes(value.unknownFields());
        }
        
        @Override
        public MessageChangePermissions decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // Each tag-1 record appends one element, so the decoded list keeps the
                        // order in which entries appeared in the input.
                        builder.messageChangePermissions.add(MessageChangePermission.ADAPTER.decode(reader));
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
        public MessageChangePermissions redact(MessageChangePermissions value) {
            Builder builder = value.newBuilder();
            // Replaces each element of the Builder's list with its redacted form, then drops
            // unknown fields at this level; each element's redact drops its own.
            Internal.redactElements(builder.messageChangePermissions, MessageChangePermission.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
