/*
 * Holds one page of LapsedSubscription records together with a required hasMore flag and an
 * optional iterationToken. The items field is repeated: each element is written as its own tag-1
 * field, and decoding appends the elements to the builder's list in the order they arrive. The
 * constructor keeps an immutable copy of the list and newBuilder hands out a mutable copy, so list
 * edits on either side never reach the other.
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
import java.util.List;

public final class LapsedSubscriptions extends Message<LapsedSubscriptions, LapsedSubscriptions.Builder> {
    public static final ProtoAdapter<LapsedSubscriptions> ADAPTER = new ProtoAdapter_LapsedSubscriptions();
    /**
     * Not applied by build: a message with no hasMore tag fails to build instead of defaulting to
     * false.
     */
    public static final Boolean DEFAULT_HASMORE = false;
    public static final Long DEFAULT_ITERATIONTOKEN = 0L;
    private static final long serialVersionUID = 0L;
    /**
     * Repeated message field: an empty list writes nothing, and decode adds one element per tag-1
     * occurrence.
     */
    @WireField(
            tag = 1,
            adapter = "core.bord.type.LapsedSubscription#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<LapsedSubscription> items;
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            label = WireField.Label.REQUIRED
    )
    public final Boolean hasMore;
    /**
     * Optional, null when absent; written as eight fixed bytes when present.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64"
    )
    public final Long iterationToken;

    public LapsedSubscriptions(List<LapsedSubscription> items, Boolean hasMore, Long iterationToken) {
        this(items, hasMore, iterationToken, ByteString.EMPTY);
    }

    public LapsedSubscriptions(List<LapsedSubscription> items, Boolean hasMore, Long iterationToken, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Copied into an immutable list, so later changes to the caller's list do not alter this
        // message.
        this.items = Internal.immutableCopyOf("items", items);
        this.hasMore = hasMore;
        this.iterationToken = iterationToken;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        // A mutable copy, so adding to or removing from builder.items leaves this message's list
        // unchanged.
        builder.items = Internal.copyOf("items", this.items);
        builder.hasMore = this.hasMore;
        builder.iterationToken = this.iterationToken;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public final boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof LapsedSubscriptions)) {
            return false;
        } else {
            LapsedSubscriptions subscriptions = (LapsedSubscriptions)other;
            // Lists are equal only when they have the same elements in the same order.
            // iterationToken is compared with Internal.equals because it may be null.
            return this.unknownFields().equals(subscriptions.unknownFields()) && this.items.equals(subscriptions.items) && this.hasMore.equals(subscriptions.hasMore) && Internal.equals(this.iterationToken, subscriptions.iterationToken);
        }
    }

    public final int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            // hasMore is dereferenced without a null check, relying on build having required it.
            result = (result * 37 + this.items.hashCode()) * 37 + this.hasMore.hashCode();
            result = result * 37 + (this.iterationToken != null?this.iterationToken.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // An empty list is left out of the text. hasMore is always appended, so the leading ", "
        // replaced below is always there: an empty page with hasMore false and no token prints
        // "LapsedSubscriptions{hasMore=false}".
        if(!this.items.isEmpty()) {
            builder.append(", items=");
            builder.append(this.items);
        }

        builder.append(", hasMore=");
        builder.append(this.hasMore);
        if(this.iterationToken != null) {
            builder.append(", iterationToken=");
            builder.append(this.iterationToken);
        }

        return builder.replace(0, 2, "LapsedSubscriptions{").append('}').toString();
    }

    private static final class ProtoAdapter_LapsedSubscriptions extends ProtoAdapter<LapsedSubscriptions> {
        ProtoAdapter_LapsedSubscriptions() {
            super(FieldEncoding.LENGTH_DELIMITED, LapsedSubscriptions.class);
        }

        public final int encodedSize(LapsedSubscriptions subscriptions) {
            // The repeated adapter adds up the tagged size of each element, so an empty list
            // contributes 0.
            return LapsedSubscription.ADAPTER.asRepeated().encodedSizeWithTag(1, subscriptions.items) + ProtoAdapter.BOOL.encodedSizeWithTag(2, subscriptions.hasMore) + (subscriptions.iterationToken != null?ProtoAdapter.FIXED64.encodedSizeWithTag(3, subscriptions.iterationToken):0) + subscriptions.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, LapsedSubscriptions subscriptions) throws IOException {
            // Each element goes out as a separate tag-1 length-delimited record, in list order.
            LapsedSubscription.ADAPTER.asRepeated().encodeWithTag(writer, 1, subscriptions.items);
            ProtoAdapter.BOOL.encodeWithTag(writer, 2, subscriptions.hasMore);
            if(subscriptions.iterationToken != null) {
                ProtoAdapter.FIXED64.encodeWithTag(writer, 3, subscriptions.iterationToken);
            }

            writer.writeBytes(subscriptions.unknownFields());
        }

        public final LapsedSubscriptions decode(ProtoReader reader) throws IOException {
            LapsedSubscriptions.Builder builder = new LapsedSubscriptions.Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                if(tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                switch(tag) {
                    case 1:
                        // Adds straight into the builder's list, which starts out empty, so the
                        // elements keep their wire order.
                        builder.items.add(LapsedSubscription.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.hasMore(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 3:
                        builder.iterationToken(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    default:
                        FieldEncoding encoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                }
            }
        }

        public final LapsedSubscriptions redact(LapsedSubscriptions subscriptions) {
            Builder builder = subscriptions.newBuilder();
            // Redacts every element in place in the builder's own copy of the list. hasMore and
            // iterationToken are kept, and unknown fields are dropped.
            Internal.redactElements(builder.items, LapsedSubscription.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<LapsedSubscriptions, Builder> {
        /**
         * Starts as an empty mutable list so that decode can add to it without calling the setter.
         */
        public List<LapsedSubscription> items = Internal.newMutableList();
        public Boolean hasMore;
        public Long iterationToken;

        public final LapsedSubscriptions build() {
            // Only hasMore is required; an empty items list still builds.
            if(this.hasMore == null) {
                throw Internal.missingRequiredFields(this.hasMore, "hasMore");
            } else {
                return new LapsedSubscriptions(this.items, this.hasMore, this.iterationToken, this.buildUnknownFields());
            }
        }

        public final Builder items(List<LapsedSubscription> items) {
            // Rejects null elements. The caller's list is stored as is, so it is shared with this
            // builder until build copies it.
            Internal.checkElementsNotNull(items);
            this.items = items;
            return this;
        }

        public final Builder hasMore(Boolean hasMore) {
            this.hasMore = hasMore;
            return this;
        }

        public final Builder iterationToken(Long iterationToken) {
            this.iterationToken = iterationToken;
            return this;
        }
    }
}
