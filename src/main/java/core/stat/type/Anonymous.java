/*
 * Defines a protobuf message, built with the Wire library, that carries one optional string, desc,
 * at field tag 1. The nested adapter turns instances into wire bytes and back. Tags it does not
 * recognise are kept as unknown fields, so they survive a decode and re-encode round trip. The
 * Builder collects values, and build() creates the immutable message. Both equals and hashCode
 * take the unknown fields into account as well as desc.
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

public final class Anonymous extends Message<Anonymous, Anonymous.Builder> {
    /**
     * This is the shared codec that Message uses for serialisation. It is created once and passed
     * to every instance through the constructor.
     */
    public static final ProtoAdapter<Anonymous> ADAPTER = new ProtoAdapter_Anonymous();
    public static final String DEFAULT_DESC = "";
    private static final long serialVersionUID = 0;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 1
    )
    public final String desc;

    private static final class ProtoAdapter_Anonymous extends ProtoAdapter<Anonymous> {
        ProtoAdapter_Anonymous() {
            super(FieldEncoding.LENGTH_DELIMITED, Anonymous.class);
        }

        @Override
        public final int encodedSize(Anonymous msg) {
            // A null desc adds no bytes. For desc "abc" the size is 1 tag byte (tag 1,
            // length-delimited, which is 0x0A), plus 1 length byte, plus 3 UTF-8 bytes, giving 5,
            // plus the raw size of any unknown fields.
            return (msg.desc != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, msg.desc) : 0) + msg.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, Anonymous msg) throws IOException {
            if (msg.desc != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, msg.desc);
            }
            // Unknown fields are written last, exactly as they were captured, so a decode followed
            // by an encode keeps data this class cannot read.
            writer.writeBytes(msg.unknownFields());
        }

        @Override
        public final Anonymous decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                // A tag of -1 means the current message has ended. endMessage must be called with
                // the token from beginMessage before the result is built.
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                } else if (tag != 1) {
                    // The field's encoding is peeked so the raw value can be read and stored
                    // without knowing what it means.
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    // If tag 1 appears more than once, each read overwrites the builder, so the
                    // last value wins.
                    builder.desc(ProtoAdapter.STRING.decode(reader));
                }
            }
        }

        @Override
        public final Anonymous redact(Anonymous msg) {
            Builder builder = msg.newBuilder();
            // Redaction removes only the unknown fields; desc is kept as it is.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public Anonymous(String desc) {
        this(desc, ByteString.EMPTY);
    }

    public Anonymous(String desc, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.desc = desc;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.desc = this.desc;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Anonymous)) {
            return false;
        }
        Anonymous o = (Anonymous) other;
        return unknownFields().equals(o.unknownFields()) && Internal.equals(this.desc, o.desc);
    }

    @Override
    public final int hashCode() {
        // The hash is cached in the inherited field, and 0 means it has not been computed yet. If
        // the real hash happens to be 0, it is recomputed on every call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int descHash;
        // The result is unknownFieldsHash*37 + descHash, and a null desc counts as 0. With no
        // unknown fields and a null desc the result is 0*37 + 0 = 0, so it is never cached.
        int hashCode = unknownFields().hashCode() * 37;
        if (this.desc != null) {
            descHash = this.desc.hashCode();
        } else {
            descHash = 0;
        }
        result = hashCode + descHash;
        this.hashCode = result;
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.desc != null) {
            builder.append(", desc=");
            builder.append(this.desc);
        }
        // The first two characters, the leading ", ", are replaced with the class name. If desc is
        // null the builder is empty and the replacement gives "Anonymous{}".
        return builder.replace(0, 2, "Anonymous{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<Anonymous, Builder> {
        public String desc;

        public final Builder desc(String desc) {
            this.desc = desc;
            return this;
        }

        @Override
        public final Anonymous build() {
            // desc is optional, so build() never throws, even when desc is null.
            return new Anonymous(this.desc, super.buildUnknownFields());
        }
    }
}
