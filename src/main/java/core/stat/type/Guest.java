/*
 * Defines a Wire protobuf message with one required 64-bit number, IID, at tag 1, which is encoded
 * as fixed64. The adapter writes the number and any retained unknown fields, and decodes through
 * the Builder. build() refuses a null IID, so an input that lacks tag 1 fails to decode. Both
 * equals and hashCode combine IID with the unknown fields.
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

public final class Guest extends Message<Guest, Guest.Builder> {
    public static final ProtoAdapter<Guest> ADAPTER = new ProtoAdapter_Guest();
    /**
     * This is the protobuf default for the field. The shown code never reads it.
     */
    public static final Long DEFAULT_IID = 0L;
    private static final long serialVersionUID = 0;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final Long IID;

    private static final class ProtoAdapter_Guest extends ProtoAdapter<Guest> {
        ProtoAdapter_Guest() {
            super(FieldEncoding.LENGTH_DELIMITED, Guest.class);
        }

        @Override
        public final int encodedSize(Guest msg) {
            // fixed64 always takes 8 bytes after the tag, so the total is 1 tag byte (field 1,
            // wire type 1, which is 0x09) + 8 = 9, plus the unknown fields, whatever the value of
            // IID.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, msg.IID) + msg.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, Guest msg) throws IOException {
            // The value is written unconditionally as eight bytes, and the unknown fields follow
            // so that they round-trip.
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, msg.IID);
            writer.writeBytes(msg.unknownFields());
        }

        @Override
        public final Guest decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    // build() throws here if tag 1 was never read.
                    return builder.build();
                } else if (tag != 1) {
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    // Tags other than 1 are stored raw in the builder's unknown fields.
                    builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                } else {
                    // When tag 1 repeats, the later value replaces the earlier one.
                    builder.IID(ProtoAdapter.FIXED64.decode(reader));
                }
            }
        }

        @Override
        public final Guest redact(Guest msg) {
            Builder builder = msg.newBuilder();
            // Redaction keeps IID and removes only the unknown fields.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public Guest(Long IID) {
        this(IID, ByteString.EMPTY);
    }

    public Guest(Long IID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.IID = IID;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.IID = this.IID;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Guest)) {
            return false;
        }
        Guest o = (Guest) other;
        // IID is dereferenced directly, so this relies on it being non-null.
        return unknownFields().equals(o.unknownFields()) && this.IID.equals(o.IID);
    }

    @Override
    public final int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Long.hashCode folds the high 32 bits into the low 32 bits with XOR. The message hash is
        // unknownFieldsHash*37 + that value, and it is cached unless it equals 0.
        result = (unknownFields().hashCode() * 37) + this.IID.hashCode();
        this.hashCode = result;
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", IID=").append(this.IID);
        // The leading ", " is replaced, which gives for example "Guest{IID=5}".
        return builder.replace(0, 2, "Guest{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<Guest, Builder> {
        public Long IID;

        public final Builder IID(Long IID) {
            this.IID = IID;
            return this;
        }

        @Override
        public final Guest build() {
            // IID is a boxed Long, so the builder can tell a value that was never set (null) apart
            // from 0. Only null is rejected.
            if (this.IID != null) {
                return new Guest(this.IID, super.buildUnknownFields());
            }
            throw Internal.missingRequiredFields(this.IID, "IID");
        }
    }
}
