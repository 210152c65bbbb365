/*
 * Wire protobuf message holding one required 64-bit value IID, encoded as fixed64 under tag 1.
 * Instances come from the constructors or from Builder, whose build() throws when IID is null.
 * ADAPTER writes IID and then any captured unknown fields. It decodes by feeding tag 1 into the
 * builder and saving every other tag as an unknown field, then calls build(), so parsed input must
 * contain IID.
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

public final class Subscriber extends Message<Subscriber, Subscriber.Builder> {
    public static final ProtoAdapter<Subscriber> ADAPTER = new ProtoAdapter_Subscriber();
    public static final Long DEFAULT_IID = 0L;
    private static final long serialVersionUID = 0L;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED)
    public final Long IID;

    public Subscriber(Long iid) {
        this(iid, ByteString.EMPTY);
    }

    public Subscriber(Long iid, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.IID = iid;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.IID = this.IID;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Subscriber)) {
            return false;
        }
        Subscriber other = (Subscriber) object;
        // IID is compared with Long.equals, so equality depends on the numeric value and on the
        // unknown-field bytes, not on object identity.
        return this.unknownFields().equals(other.unknownFields()) && this.IID.equals(other.IID);
    }

    public final int hashCode() {
        // The inherited hashCode field caches the result, with 0 meaning not computed, so an IID
        // whose combined hash is 0 is rehashed every call.
        int result = this.hashCode;
        if (result == 0) {
            result = (this.unknownFields().hashCode() * 37) + this.IID.hashCode();
            this.hashCode = result;
        }
        return result;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(", IID=").append(this.IID);
        // The leading ", " becomes the class prefix, so IID 42 prints as Subscriber{IID=42}.
        return sb.replace(0, 2, "Subscriber{").append('}').toString();
    }

    private static final class ProtoAdapter_Subscriber extends ProtoAdapter<Subscriber> {
        ProtoAdapter_Subscriber() {
            super(FieldEncoding.LENGTH_DELIMITED, Subscriber.class);
        }

        public final int encodedSize(Subscriber value) {
            // fixed64 always takes eight bytes whatever the value, so with the one-byte tag for
            // field 1 this is nine bytes plus the unknown-field bytes. Both 1 and Long.MAX_VALUE
            // give 9.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.IID) + value.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, Subscriber value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.IID);
            writer.writeBytes(value.unknownFields());
        }

        public final Subscriber decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                // -1 marks the end of this message. endMessage must be handed the token from
                // beginMessage.
                if (nextTag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                } else if (nextTag != 1) {
                    FieldEncoding peekFieldEncoding = reader.peekFieldEncoding();
                    // Unrecognised tags are decoded raw according to their wire encoding and
                    // stored so that a later encode can emit them again.
                    builder.addUnknownField(nextTag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    // Each tag 1 overwrites the builder, so if IID repeats, the last value read is
                    // kept.
                    builder.IID(ProtoAdapter.FIXED64.decode(reader));
                }
            }
        }

        public final Subscriber redact(Subscriber value) {
            Builder builder = value.newBuilder();
            // Redaction leaves IID as it is and discards every unknown field.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<Subscriber, Builder> {
        public Long IID;

        public final Builder IID(Long iid) {
            this.IID = iid;
            return this;
        }

        @Override // com.squareup.wire.Message.Builder
        public final Subscriber build() {
            // Without an IID from a setter or from decoded input, build() throws the
            // missing-required-fields exception.
            if (this.IID != null) {
                return new Subscriber(this.IID, super.buildUnknownFields());
            }
            throw Internal.missingRequiredFields(this.IID, "IID");
        }
    }
}
