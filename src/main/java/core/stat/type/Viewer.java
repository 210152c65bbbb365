/*
 * Wire protobuf message in which at most one of three nested messages is set: subscriber at tag 1,
 * guest at tag 2 or anonymous at tag 3. The constructor enforces this by counting non-null
 * arguments. Builder keeps the rule by clearing the other two whenever one is set, and build()
 * then passes through that same constructor check. ADAPTER delegates each member to that member
 * type's own ADAPTER, for sizing, encoding, decoding and redaction, and keeps unrecognised tags as
 * unknown fields. A Viewer with all three null is allowed.
 */
package core.stat.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Viewer extends Message<Viewer, Viewer.Builder> {
    public static final ProtoAdapter<Viewer> ADAPTER = new ProtoAdapter_Viewer();
    private static final long serialVersionUID = 0L;
    @WireField(tag = 3, adapter = "core.stat.type.Anonymous#ADAPTER")
    public final Anonymous anonymous;
    @WireField(tag = 2, adapter = "core.stat.type.Guest#ADAPTER")
    public final Guest guest;
    @WireField(tag = 1, adapter = "core.stat.type.Subscriber#ADAPTER")
    public final Subscriber subscriber;

    public Viewer(Subscriber subscriber, Guest guest, Anonymous anonymous) {
        this(subscriber, guest, anonymous, ByteString.EMPTY);
    }

    public Viewer(Subscriber subscriber, Guest guest, Anonymous anonymous, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Passing two or more non-null members, for example a subscriber and a guest, throws here,
        // so every Viewer holds zero or one of them.
        if (Internal.countNonNull(subscriber, guest, anonymous) > 1) {
            throw new IllegalArgumentException("at most one of subscriber, guest, anonymous may be non-null");
        }
        this.subscriber = subscriber;
        this.guest = guest;
        this.anonymous = anonymous;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        // Copying all three fields straight into the builder bypasses the clearing setters. This
        // is safe only because the source Viewer already holds at most one non-null member.
        builder.subscriber = this.subscriber;
        builder.guest = this.guest;
        builder.anonymous = this.anonymous;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Viewer)) {
            return false;
        }
        Viewer other = (Viewer) object;
        // Internal.equals treats two nulls as equal, so members that are unset on both sides
        // match. The unknown-field bytes must match as well.
        return this.unknownFields().equals(other.unknownFields()) && Internal.equals(this.subscriber, other.subscriber) && Internal.equals(this.guest, other.guest) && Internal.equals(this.anonymous, other.anonymous);
    }

    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // Members are folded in order, unknown fields then subscriber, guest and anonymous,
            // each multiplied by 37, and an unset member contributes 0. The result is cached in
            // the inherited hashCode field, where 0 means not yet computed.
            result = (((((this.unknownFields().hashCode() * 37) + (this.subscriber != null ? this.subscriber.hashCode() : 0)) * 37) + (this.guest != null ? this.guest.hashCode() : 0)) * 37) + (this.anonymous != null ? this.anonymous.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        if (this.subscriber != null) {
            sb.append(", subscriber=").append(this.subscriber);
        }
        if (this.guest != null) {
            sb.append(", guest=").append(this.guest);
        }
        if (this.anonymous != null) {
            sb.append(", anonymous=").append(this.anonymous);
        }
        // Only the member that is set gets appended, and its leading ", " is replaced by the
        // prefix, giving for example Viewer{subscriber=Subscriber{IID=5}}. With nothing set, the
        // output is Viewer{}.
        return sb.replace(0, 2, "Viewer{").append('}').toString();
    }

    private static final class ProtoAdapter_Viewer extends ProtoAdapter<Viewer> {
        ProtoAdapter_Viewer() {
            super(FieldEncoding.LENGTH_DELIMITED, Viewer.class);
        }

        public final int encodedSize(Viewer value) {
            // Only set members add their tagged, length-prefixed size. Unset members contribute 0,
            // then the unknown-field bytes are added.
            return (value.subscriber != null ? Subscriber.ADAPTER.encodedSizeWithTag(1, value.subscriber) : 0) + (value.guest != null ? Guest.ADAPTER.encodedSizeWithTag(2, value.guest) : 0) + (value.anonymous != null ? Anonymous.ADAPTER.encodedSizeWithTag(3, value.anonymous) : 0) + value.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, Viewer value) throws IOException {
            if (value.subscriber != null) {
                Subscriber.ADAPTER.encodeWithTag(writer, 1, value.subscriber);
            }
            if (value.guest != null) {
                Guest.ADAPTER.encodeWithTag(writer, 2, value.guest);
            }
            if (value.anonymous != null) {
                Anonymous.ADAPTER.encodeWithTag(writer, 3, value.anonymous);
            }
            // Unknown fields are written after the known members, whichever member is set.
            writer.writeBytes(value.unknownFields());
        }

        public final Viewer decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                if (nextTag == -1) {
                    reader.endMessage(token);
                    // build() goes through the constructor, but the setters have already left at
                    // most one member non-null.
                    return builder.build();
                } else if (nextTag == 1) {
                    // The setter clears guest and anonymous, so if the input carries several
                    // member tags, the one read last is the member the decoded Viewer holds.
                    builder.subscriber(Subscriber.ADAPTER.decode(reader));
                } else if (nextTag == 2) {
                    builder.guest(Guest.ADAPTER.decode(reader));
                } else if (nextTag != 3) {
                    FieldEncoding peekFieldEncoding = reader.peekFieldEncoding();
                    // Tags other than 1, 2 and 3 are read raw by their wire encoding and preserved
                    // as unknown fields.
                    builder.addUnknownField(nextTag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    builder.anonymous(Anonymous.ADAPTER.decode(reader));
                }
            }
        }

        public final Viewer redact(Viewer value) {
            Builder builder = value.newBuilder();
            if (builder.subscriber != null) {
                // Redaction recurses into whichever member is set through that member's own
                // adapter, then drops this message's unknown fields.
                builder.subscriber = Subscriber.ADAPTER.redact(builder.subscriber);
            }
            if (builder.guest != null) {
                builder.guest = Guest.ADAPTER.redact(builder.guest);
            }
            if (builder.anonymous != null) {
                builder.anonymous = Anonymous.ADAPTER.redact(builder.anonymous);
            }
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<Viewer, Builder> {
        public Anonymous anonymous;
        public Guest guest;
        public Subscriber subscriber;

        public final Builder subscriber(Subscriber subscriber) {
            // Setting one member nulls the other two, and the same holds for guest() and
            // anonymous(), so chained calls keep only the last member set. Passing null leaves all
            // three unset.
            this.subscriber = subscriber;
            this.guest = null;
            this.anonymous = null;
            return this;
        }

        public final Builder guest(Guest guest) {
            this.guest = guest;
            this.subscriber = null;
            this.anonymous = null;
            return this;
        }

        public final Builder anonymous(Anonymous anonymous) {
            this.anonymous = anonymous;
            this.subscriber = null;
            this.guest = null;
            return this;
        }

        @Override // com.squareup.wire.Message.Builder
        public final Viewer build() {
            // The direct public fields can be assigned without the setters. In that case the
            // constructor's at-most-one check is what rejects a builder holding two members.
            return new Viewer(this.subscriber, this.guest, this.anonymous, super.buildUnknownFields());
        }
    }
}
