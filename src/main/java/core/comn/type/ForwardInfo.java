/*
 * Immutable protobuf message that describes where a forwarded item came from. It always holds a
 * required Author and a required hasPassedChannel flag, and it may also hold origin and source
 * MessageRefs and a FirstChannel. Builder collects the fields, and build() throws unless author
 * and hasPassedChannel are set; the optional three may stay null. The adapter writes the fields in
 * tag order, skips any optional field that is null, and then appends unknown fields. Decoding does
 * the reverse through a fresh Builder. Redaction walks each nested message that is present and
 * drops unknown fields.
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

public final class ForwardInfo extends Message<ForwardInfo, ForwardInfo.Builder> {
    public static final ProtoAdapter<ForwardInfo> ADAPTER = new ProtoAdapter_ForwardInfo();

    private static final long serialVersionUID = 0L;

    public static final Boolean DEFAULT_HASPASSEDCHANNEL = false;

    @WireField(
            tag = 1,
            adapter = "core.comn.type.Author#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final Author author;

    /**
     * Optional: null when tag 2 was absent on the wire or never set on the builder.
     */
    @WireField(
            tag = 2,
            adapter = "core.comn.type.MessageRef#ADAPTER"
    )
    public final MessageRef origin;

    @WireField(
            tag = 3,
            adapter = "core.comn.type.FirstChannel#ADAPTER"
    )
    public final FirstChannel firstChannel;

    /**
     * Required even though it is a Boolean, so false is still written and a payload lacking tag 4
     * fails to decode.
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            label = WireField.Label.REQUIRED
    )
    public final Boolean hasPassedChannel;

    @WireField(
            tag = 5,
            adapter = "core.comn.type.MessageRef#ADAPTER"
    )
    public final MessageRef source;

    public ForwardInfo(Author author, MessageRef origin, FirstChannel firstChannel, Boolean hasPassedChannel, MessageRef source) {
        this(author, origin, firstChannel, hasPassedChannel, source, ByteString.EMPTY);
    }

    public ForwardInfo(Author author, MessageRef origin, FirstChannel firstChannel, Boolean hasPassedChannel, MessageRef source, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.author = author;
        this.origin = origin;
        this.firstChannel = firstChannel;
        this.hasPassedChannel = hasPassedChannel;
        this.source = source;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.author = author;
        builder.origin = origin;
        builder.firstChannel = firstChannel;
        builder.hasPassedChannel = hasPassedChannel;
        builder.source = source;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ForwardInfo)) return false;
        ForwardInfo o = (ForwardInfo) other;
        // author and hasPassedChannel are compared directly because build() guarantees them. The
        // three optional fields use Internal.equals so that two nulls count as equal.
        return unknownFields().equals(o.unknownFields())
                && author.equals(o.author)
                && Internal.equals(origin, o.origin)
                && Internal.equals(firstChannel, o.firstChannel)
                && hasPassedChannel.equals(o.hasPassedChannel)
                && Internal.equals(source, o.source);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + author.hashCode();
            // A null optional field contributes 0. This keeps the hash consistent with equals,
            // which treats two nulls as equal.
            result = result * 37 + (origin != null ? origin.hashCode() : 0);
            result = result * 37 + (firstChannel != null ? firstChannel.hashCode() : 0);
            result = result * 37 + hasPassedChannel.hashCode();
            result = result * 37 + (source != null ? source.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", author=").append(author);
        // Absent optional fields are left out entirely, rather than shown as null, while the
        // required ones always appear.
        if (origin != null) builder.append(", origin=").append(origin);
        if (firstChannel != null) builder.append(", firstChannel=").append(firstChannel);
        builder.append(", hasPassedChannel=").append(hasPassedChannel);
        if (source != null) builder.append(", source=").append(source);
        return builder.replace(0, 2, "ForwardInfo{").append('}').toString();
    }

    private static final class ProtoAdapter_ForwardInfo extends ProtoAdapter<ForwardInfo> {
        ProtoAdapter_ForwardInfo() {
            super(FieldEncoding.LENGTH_DELIMITED, ForwardInfo.class);
        }

        @Override
        public int encodedSize(ForwardInfo value) {
            // Each null optional field adds 0 bytes because encode skips it. The flag always adds
            // 2 bytes, a 1-byte key for tag 4 plus a 1-byte varint, so a message with only author
            // set costs the author's size plus 2.
            return Author.ADAPTER.encodedSizeWithTag(1, value.author)
                    + (value.origin != null ? MessageRef.ADAPTER.encodedSizeWithTag(2, value.origin) : 0)
                    + (value.firstChannel != null ? FirstChannel.ADAPTER.encodedSizeWithTag(3, value.firstChannel) : 0)
                    + ProtoAdapter.BOOL.encodedSizeWithTag(4, value.hasPassedChannel)
                    + (value.source != null ? MessageRef.ADAPTER.encodedSizeWithTag(5, value.source) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ForwardInfo value) throws IOException {
            Author.ADAPTER.encodeWithTag(writer, 1, value.author);
            // Skipping nulls here is what lets decode leave the field null on the other side,
            // since a missing tag never reaches the builder.
            if (value.origin != null) MessageRef.ADAPTER.encodeWithTag(writer, 2, value.origin);
            if (value.firstChannel != null) FirstChannel.ADAPTER.encodeWithTag(writer, 3, value.firstChannel);
            // Written even when false, because the field is required and decode would otherwise
            // reject the bytes.
            ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.hasPassedChannel);
            if (value.source != null) MessageRef.ADAPTER.encodeWithTag(writer, 5, value.source);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ForwardInfo decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Tags may arrive in any order, and a repeated tag overwrites the earlier value, so
            // the last occurrence wins.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.author(Author.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.origin(MessageRef.ADAPTER.decode(reader));
                        break;
                    case 3:
                        builder.firstChannel(FirstChannel.ADAPTER.decode(reader));
                        break;
                    case 4:
                        builder.hasPassedChannel(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 5:
                        builder.source(MessageRef.ADAPTER.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        // Tags this class does not know are decoded raw and kept on the builder,
                        // so re-encoding preserves them.
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Throws if tag 1 or tag 4 never appeared. Optional fields that never appeared stay
            // null.
            return builder.build();
        }

        @Override
        public ForwardInfo redact(ForwardInfo value) {
            Builder builder = value.newBuilder();
            builder.author = Author.ADAPTER.redact(builder.author);
            // Each optional nested message is redacted only when present, because the nested
            // adapters are not given null here. The flag needs no redaction and is copied as is.
            if (builder.origin != null) builder.origin = MessageRef.ADAPTER.redact(builder.origin);
            if (builder.firstChannel != null) builder.firstChannel = FirstChannel.ADAPTER.redact(builder.firstChannel);
            if (builder.source != null) builder.source = MessageRef.ADAPTER.redact(builder.source);
            // Unknown fields are dropped so that no unparsed data survives redaction.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<ForwardInfo, Builder> {
        public Author author;

        public MessageRef origin;

        public FirstChannel firstChannel;

        public Boolean hasPassedChannel;

        public MessageRef source;

        public Builder() {
        }

        public Builder author(Author author) {
            this.author = author;
            return this;
        }

        public Builder origin(MessageRef origin) {
            this.origin = origin;
            return this;
        }

        public Builder firstChannel(FirstChannel firstChannel) {
            this.firstChannel = firstChannel;
            return this;
        }

        public Builder hasPassedChannel(Boolean hasPassedChannel) {
            this.hasPassedChannel = hasPassedChannel;
            return this;
        }

        public Builder source(MessageRef source) {
            this.source = source;
            return this;
        }

        @Override
        public ForwardInfo build() {
            if (author == null
                    || hasPassedChannel == null) {
                // One exception names every required field that is missing, for example both
                // author and hasPassedChannel on an empty builder.
                throw Internal.missingRequiredFields(author, "author",
                        hasPassedChannel, "hasPassedChannel");
            }
            return new ForwardInfo(author, origin, firstChannel, hasPassedChannel, source, super.buildUnknownFields());
        }
    }
}
