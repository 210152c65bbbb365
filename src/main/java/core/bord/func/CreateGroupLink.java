/*
 * Defines an immutable protocol buffer message for the Wire runtime with one required field, BID,
 * written as fixed64 under tag 1. Callers create instances through the constructors or through
 * Builder, whose build() rejects a missing BID. The nested adapter turns instances into bytes and
 * back: decode fills a Builder tag by tag and then calls build(). Tags other than 1 are kept as
 * unknown fields, which are copied by newBuilder, compared in equals and written again after BID
 * by encode.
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

public final class CreateGroupLink extends Message<CreateGroupLink, CreateGroupLink.Builder> {
    private static final long serialVersionUID = 0L;

    /**
     * Every constructor passes this adapter to the superclass, so each instance encodes and
     * decodes through ProtoAdapter_CreateGroupLink.
     */
    public static final ProtoAdapter<CreateGroupLink> ADAPTER = new ProtoAdapter_CreateGroupLink();

    public static final Long DEFAULT_BID = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long BID;

    public CreateGroupLink(Long BID) {
        this(BID, ByteString.EMPTY);
    }

    public CreateGroupLink(Long BID, ByteString unknownFields) {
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
        if (!(other instanceof CreateGroupLink)) return false;
        CreateGroupLink o = (CreateGroupLink)other;
        return unknownFields().equals(o.unknownFields())
                && BID.equals(o.BID);
    }

    public int hashCode() {
        // The hashCode field inherited from Message caches the result, and 0 means it has not been
        // computed yet, so a hash that itself works out to 0 is recomputed on every call.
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
        // With BID=5 the buffer holds ", BID=5", and replacing its first two characters gives
        // "CreateGroupLink{BID=5}".
        return builder.replace(0, 2, "CreateGroupLink{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<CreateGroupLink, Builder> {
        public Long BID;

        public Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        @Override
        public CreateGroupLink build() {
            // build() does not fall back to DEFAULT_BID: a null BID throws an exception that names
            // the field.
            if (BID == null) {
                throw Internal.missingRequiredFields(BID, "BID");
            }
            return new CreateGroupLink(BID, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_CreateGroupLink extends ProtoAdapter<CreateGroupLink> {
        ProtoAdapter_CreateGroupLink() {
            super(FieldEncoding.LENGTH_DELIMITED, CreateGroupLink.class);
        }

        @Override
        public int encodedSize(CreateGroupLink value) {
            // A fixed64 value is always 8 bytes, and the key for tag 1 takes one byte, so a set
            // BID adds 9 bytes whatever its value, plus the raw length of any unknown fields.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, CreateGroupLink value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public CreateGroupLink decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    // A repeated tag 1 overwrites the earlier value, so the last BID in the input
                    // wins.
                    case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
                    default: {
                        // An unrecognised tag is read according to its wire type and stored, so a
                        // decode followed by an encode writes it out again unchanged.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Input that has no tag 1 reaches build() with BID still null and fails there.
            return builder.build();
        }

        @Override
        public CreateGroupLink redact(CreateGroupLink value) {
            // Only the unknown fields are dropped, and BID is copied unchanged.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
