/*
 * Protobuf message on the Wire runtime that carries one required string, OID, under field tag 1.
 * Instances come from the constructors or from Builder, and Builder's build() refuses a null OID.
 * The nested ADAPTER converts instances to bytes and back. Its decode fills a Builder and finishes
 * through build(). Fields with any other tag are kept as unknown fields and written again after
 * OID, so a decode-encode round trip preserves them.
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

public final class PlayAudio extends Message<PlayAudio, PlayAudio.Builder> {
    public static final ProtoAdapter<PlayAudio> ADAPTER = new ProtoAdapter_PlayAudio();
    public static final String DEFAULT_OID = "";
    private static final long serialVersionUID = 0L;
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    public final String OID;

    public PlayAudio(String oid) {
        this(oid, ByteString.EMPTY);
    }

    public PlayAudio(String oid, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.OID = oid;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.OID = this.OID;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof PlayAudio)) {
            return false;
        }
        PlayAudio other = (PlayAudio) object;
        // Unknown-field bytes count toward equality, so two messages with the same OID but
        // different preserved extra fields are unequal.
        return this.unknownFields().equals(other.unknownFields()) && this.OID.equals(other.OID);
    }

    public final int hashCode() {
        // The hashCode field inherited from Message caches the result, and zero means not yet
        // computed, so a result that really is zero is recomputed on every call.
        int result = this.hashCode;
        if (result == 0) {
            result = (this.unknownFields().hashCode() * 37) + this.OID.hashCode();
            this.hashCode = result;
        }
        return result;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(", OID=").append(this.OID);
        // The builder starts with ", ", which replace overwrites with the class prefix, so OID
        // "a1" prints as PlayAudio{OID=a1}.
        return sb.replace(0, 2, "PlayAudio{").append('}').toString();
    }

    private static final class ProtoAdapter_PlayAudio extends ProtoAdapter<PlayAudio> {
        ProtoAdapter_PlayAudio() {
            super(FieldEncoding.LENGTH_DELIMITED, PlayAudio.class);
        }

        public final int encodedSize(PlayAudio value) {
            // The size is the tagged string plus the preserved bytes. For OID "abc" that is one
            // tag byte, one length byte and three data bytes, five in all.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.OID) + value.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, PlayAudio value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.OID);
            writer.writeBytes(value.unknownFields());
        }

        public final PlayAudio decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                // A tag of -1 means the reader has reached the end of this message. endMessage
                // must receive the token from beginMessage before the builder is finished.
                if (nextTag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                } else if (nextTag != 1) {
                    FieldEncoding peekFieldEncoding = reader.peekFieldEncoding();
                    // An unrecognised tag is read raw by its wire encoding and stored in the
                    // builder rather than discarded.
                    builder.addUnknownField(nextTag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    // If tag 1 appears more than once, each read overwrites the builder, so the
                    // last value wins.
                    builder.OID(ProtoAdapter.STRING.decode(reader));
                }
            }
        }

        public final PlayAudio redact(PlayAudio value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<PlayAudio, Builder> {
        public String OID;

        public final Builder OID(String oid) {
            this.OID = oid;
            return this;
        }

        @Override // com.squareup.wire.Message.Builder
        public final PlayAudio build() {
            // Input with no tag 1 leaves OID null, so decoding such input ends in this
            // missing-required-fields exception.
            if (this.OID != null) {
                return new PlayAudio(this.OID, super.buildUnknownFields());
            }
            throw Internal.missingRequiredFields(this.OID, "OID");
        }
    }
}
