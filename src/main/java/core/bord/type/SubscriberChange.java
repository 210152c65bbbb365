/*
 * Immutable protocol buffer message recording one subscriber change: the IID, a SubscriberRole, a
 * SubscriberState and an int32 changeSeq, all four required. Instances come from the Builder,
 * which refuses to build while any field is null, or from ADAPTER, whose decode fills a Builder
 * tag by tag and then calls build. Encoding writes tags 1 to 4 in order and then the raw bytes of
 * any fields this class does not know, so such fields survive a decode and re-encode. newBuilder
 * copies the values and unknown fields back into a Builder so a caller can make an edited copy.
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

public final class SubscriberChange extends Message<SubscriberChange, SubscriberChange.Builder> {
    /**
     * Shared codec for this message; it is also passed to the superclass constructor, which is how
     * each instance knows how to encode itself.
     */
    public static final ProtoAdapter<SubscriberChange> ADAPTER = new ProtoAdapter_SubscriberChange();

    private static final long serialVersionUID = 0L;

    /**
     * build() does not fall back to these constants and still throws when a field was never set.
     */
    public static final Long DEFAULT_IID = 0L;

    public static final SubscriberRole DEFAULT_ROLE = SubscriberRole.LEADER;

    public static final SubscriberState DEFAULT_STATE = SubscriberState.JOINED;

    public static final Integer DEFAULT_CHANGESEQ = 0;

    /**
     * Written as fixed64, so it takes 8 bytes plus a 1-byte tag whatever the value.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long IID;

    @WireField(
            tag = 2,
            adapter = "core.bord.type.SubscriberRole#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final SubscriberRole role;

    @WireField(
            tag = 3,
            adapter = "core.bord.type.SubscriberState#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final SubscriberState state;

    /**
     * Written as an int32 varint: a small non-negative value takes one byte, but a negative one is
     * sign-extended and takes ten.
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer changeSeq;

    public SubscriberChange(Long IID, SubscriberRole role, SubscriberState state, Integer changeSeq) {
        this(IID, role, state, changeSeq, ByteString.EMPTY);
    }

    /**
     * Takes the raw bytes of unrecognized fields so decode can keep them; the four-argument form
     * passes an empty ByteString.
     */
    public SubscriberChange(Long IID, SubscriberRole role, SubscriberState state, Integer changeSeq, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.IID = IID;
        this.role = role;
        this.state = state;
        this.changeSeq = changeSeq;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.IID = IID;
        builder.role = role;
        builder.state = state;
        builder.changeSeq = changeSeq;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SubscriberChange)) return false;
        SubscriberChange o = (SubscriberChange) other;
        // Unknown fields take part, so two messages with the same four values but different
        // unrecognized bytes are not equal; the values are compared with equals directly, relying
        // on build() having rejected nulls.
        return (unknownFields().equals(o.unknownFields()))
                && (IID.equals(o.IID))
                && (role.equals(o.role))
                && (state.equals(o.state))
                && (changeSeq.equals(o.changeSeq));
    }

    @Override
    public final int hashCode() {
        // hashCode is the cached field inherited from the superclass, and 0 means not yet
        // computed, so a hash that really is 0 is recomputed on each call; the unknown fields and
        // each value are mixed in declaration order with the factor 37.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = (result * 37) + IID.hashCode();
            result = (result * 37) + role.hashCode();
            result = (result * 37) + state.hashCode();
            result = (result * 37) + changeSeq.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", IID=").append(IID);
        builder.append(", role=").append(role);
        builder.append(", state=").append(state);
        builder.append(", changeSeq=").append(changeSeq);
        // Each field is written with a leading ", ", and replacing the first two characters with
        // the class name gives, for example, SubscriberChange{IID=7, role=ADMIN, state=JOINED,
        // changeSeq=3}.
        return builder.replace(0, 2, "SubscriberChange{").append('}').toString();
    }

    /**
     * Mutable staging area: fields may be set directly or through the chained setters, in any
     * order and more than once, with the last value winning.
     */
    public static final class Builder extends Message.Builder<SubscriberChange, Builder> {
        public Long IID;

        public SubscriberRole role;

        public SubscriberState state;

        public Integer changeSeq;

        public final Builder IID(Long IID) {
            this.IID = IID;
            return this;
        }

        public final Builder role(SubscriberRole role) {
            this.role = role;
            return this;
        }

        public final Builder state(SubscriberState state) {
            this.state = state;
            return this;
        }

        public final Builder changeSeq(Integer changeSeq) {
            this.changeSeq = changeSeq;
            return this;
        }

        @Override
        public final SubscriberChange build() {
            // All four fields are required; if any is null, the thrown exception names each one
            // still missing and no message is built.
            if (IID == null
                    || role == null
                    || state == null
                    || changeSeq == null) {
                throw Internal.missingRequiredFields(IID, "IID",
                        role, "role",
                        state, "state",
                        changeSeq, "changeSeq");
            }
            // buildUnknownFields gathers whatever addUnknownField or addUnknownFields collected
            // during decode or newBuilder.
            return new SubscriberChange(IID, role, state, changeSeq, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_SubscriberChange extends ProtoAdapter<SubscriberChange> {
        ProtoAdapter_SubscriberChange() {
            // LENGTH_DELIMITED because this message, when nested, is written as a length prefix
            // followed by its bytes.
            super(FieldEncoding.LENGTH_DELIMITED, SubscriberChange.class);
        }

        @Override
        public final int encodedSize(SubscriberChange value) {
            // Sums each tagged field plus the raw unknown bytes; for example, with any IID, role
            // LEADER, state JOINED, changeSeq 0 and no unknown fields, the total is 9 + 2 + 2 + 2
            // = 15 bytes.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.IID)
                    + SubscriberRole.ADAPTER.encodedSizeWithTag(2, value.role)
                    + SubscriberState.ADAPTER.encodedSizeWithTag(3, value.state)
                    + ProtoAdapter.INT32.encodedSizeWithTag(4, value.changeSeq)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, SubscriberChange value) throws IOException {
            // Fields go out in tag order, followed by the unknown bytes verbatim; the byte count
            // must agree with encodedSize, which adds up the same parts.
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.IID);
            SubscriberRole.ADAPTER.encodeWithTag(writer, 2, value.role);
            SubscriberState.ADAPTER.encodeWithTag(writer, 3, value.state);
            ProtoAdapter.INT32.encodeWithTag(writer, 4, value.changeSeq);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final SubscriberChange decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage and endMessage bracket this nested read, and nextTag returns -1 once
            // this message's bytes are used up.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: {
                        // A tag seen twice overwrites the earlier value.
                        builder.IID(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    }
                    case 2: {
                        try {
                            builder.role(SubscriberRole.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 3: {
                        try {
                            builder.state(SubscriberState.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 4: {
                        builder.changeSeq(ProtoAdapter.INT32.decode(reader));
                        break;
                    }
                    default: {
                        // Any other tag is read with the raw adapter for its wire type and stored
                        // untouched, so encode writes it back out.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                        break;
                    }
                }
            }
            reader.endMessage(token);
            // Throws if any of the four required tags was absent from the input.
            return builder.build();
        }

        @Override
        public final SubscriberChange redact(SubscriberChange value) {
            // Redaction here only drops unknown fields; none of the four values is cleared.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
