/*
 * Defines an immutable Wire protocol buffer message with a single required fixed64 field, BID,
 * under tag 1. Builder collects the field and checks that it is present. The private adapter
 * sizes, writes and parses the message, and on parsing it goes through a Builder so that the same
 * required check applies. Unrecognised tags become unknown fields, which travel with the instance
 * through newBuilder, equals, hashCode and encode.
 */
package core.bord.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Delete extends Message<Delete, Delete.Builder> {
    private static final long serialVersionUID = 0L;

    /**
     * This is the single adapter given to the superclass by both constructors and used for all
     * serialisation of Delete.
     */
    public static final ProtoAdapter<Delete> ADAPTER = new ProtoAdapter_Delete();

    /**
     * Proto default for BID; neither build() nor decode substitutes it for a missing value.
     */
    public static final Long DEFAULT_BID = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long BID;

    public Delete(Long BID) {
        this(BID, ByteString.EMPTY);
    }

    public Delete(Long BID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.BID = BID;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.BID = this.BID;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Delete)) return false;
        Delete o = (Delete)other;
        return unknownFields().equals(o.unknownFields())
                && BID.equals(o.BID);
    }

    public int hashCode() {
        // The cached hash lives in Message's hashCode field, where 0 means not yet computed.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + BID.hashCode();
            hashCode = result;
        }
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(BID);
        // The leading ", " of the first entry is replaced by the class name, so BID=7 prints as
        // "Delete{BID=7}".
        return builder.replace(0, 2, "Delete{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Delete, Builder> {
        public Long BID;

        public Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        @Override
        public Delete build() {
            // A null BID cannot reach the two-argument constructor through this path, because
            // build() throws first.
            if (BID == null) {
                throw Internal.missingRequiredFields(BID, "BID");
            }
            return new Delete(BID, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_Delete extends ProtoAdapter<Delete> {
        ProtoAdapter_Delete() {
            // LENGTH_DELIMITED is the encoding used when a Delete is nested as a field inside
            // another message.
            super(FieldEncoding.LENGTH_DELIMITED, Delete.class);
        }

        @Override
        public int encodedSize(Delete value) {
            // The result is 1 key byte plus 8 fixed bytes for BID, that is 9, plus the byte length
            // of the unknown fields.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Delete value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            // Unknown fields are appended after BID as raw bytes, preserving whatever tags were
            // read in.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Delete decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    // If tag 1 appears more than once, each later value replaces the earlier one.
                    case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // A message that lacks tag 1 fails in build() rather than producing an instance with a
            // null BID.
            return builder.build();
        }

        @Override
        public Delete redact(Delete value) {
            // The copy keeps BID and loses only the unknown fields.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
