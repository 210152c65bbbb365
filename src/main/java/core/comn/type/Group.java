/*
 * Immutable protobuf message that wraps a single required 64-bit identifier, BID, and is read and
 * written through the Wire library. Builder sets BID, and build() throws if it is missing. The
 * nested adapter writes BID as tag 1 in eight fixed bytes and then appends any unknown fields;
 * decoding keeps unknown tags, and redaction removes them.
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

public final class Group extends Message<Group, Group.Builder> {
    public static final ProtoAdapter<Group> ADAPTER = new ProtoAdapter_Group();

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_BID = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long BID;

    public Group(Long BID) {
        this(BID, ByteString.EMPTY);
    }

    public Group(Long BID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.BID = BID;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.BID = BID;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Group)) return false;
        Group o = (Group) other;
        // Unknown fields take part in equality, so the same BID with different extra decoded tags
        // compares unequal. BID is dereferenced directly because build() rejects null.
        return unknownFields().equals(o.unknownFields())
                && BID.equals(o.BID);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field caches the result, with 0 meaning not yet computed. This is
        // valid because BID and the unknown fields are final.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + BID.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(BID);
        // BID 42 renders as Group{BID=42}: the leading ", " is replaced by the class prefix.
        return builder.replace(0, 2, "Group{").append('}').toString();
    }

    private static final class ProtoAdapter_Group extends ProtoAdapter<Group> {
        ProtoAdapter_Group() {
            super(FieldEncoding.LENGTH_DELIMITED, Group.class);
        }

        @Override
        public int encodedSize(Group value) {
            // BID always takes 9 bytes, a 1-byte key for tag 1 plus 8 fixed bytes. Unknown fields
            // add their raw length, so a plain Group is 9 bytes long.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Group value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Group decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // The loop ends when nextTag returns -1. A repeated tag 1 leaves the last value read.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.BID(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Throws when tag 1 was absent, so an empty payload never yields a Group.
            return builder.build();
        }

        @Override
        public Group redact(Group value) {
            Builder builder = value.newBuilder();
            // BID is kept unchanged; redaction only drops unknown fields.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<Group, Builder> {
        public Long BID;

        public Builder() {
        }

        public Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        @Override
        public Group build() {
            if (BID == null) {
                throw Internal.missingRequiredFields(BID, "BID");
            }
            return new Group(BID, super.buildUnknownFields());
        }
    }
}
