/*
 * Defines a Wire protobuf message with three required fields (two int32 app IDs and a string) and
 * the adapter that sizes, encodes, decodes and redacts it. Instances are immutable: to change one,
 * call newBuilder(), use the setters, then call build(), which rejects any missing required field.
 * The adapter writes tags 1, 2 and 3 in order, then appends the unknown fields kept from decoding,
 * so bytes from a newer schema survive a decode and re-encode. equals and hashCode include those
 * unknown fields, so two messages with the same known values but different extra bytes are not
 * equal.
 */
package core.conv.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class SecurityInfo extends Message<SecurityInfo, SecurityInfo.Builder> {
    /**
     * One shared adapter, handed to the Message superclass by every constructor and used for all
     * encoding and decoding of this type.
     */
    public static final ProtoAdapter<SecurityInfo> ADAPTER = new ProtoAdapter_SecurityInfo();
    private static final long serialVersionUID = 0L;
    /**
     * Schema defaults exposed to callers; build() never fills these in for a missing field.
     */
    public static final Integer DEFAULT_SENDERAPPID = 0;
    public static final Integer DEFAULT_RECIPIENTAPPID = 0;
    public static final String DEFAULT_HASHKEY = "";

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer senderAppID;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer recipientAppID;
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String hashKey;

    public SecurityInfo(Integer senderAppID, Integer recipientAppID, String hashKey) {
        this(senderAppID, recipientAppID, hashKey, ByteString.EMPTY);
    }

    /**
     * Stores the unknown-field bytes as given; the three-argument constructor passes
     * ByteString.EMPTY.
     */
    public SecurityInfo(Integer senderAppID, Integer recipientAppID, String hashKey, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.senderAppID = senderAppID;
        this.recipientAppID = recipientAppID;
        this.hashKey = hashKey;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.senderAppID = this.senderAppID;
        builder.recipientAppID = this.recipientAppID;
        builder.hashKey = this.hashKey;
        // Carries the unknown fields over, so a message rebuilt from this builder re-encodes them
        // unchanged.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof SecurityInfo)) {
            return false;
        } else {
            SecurityInfo o = (SecurityInfo) other;
            // Unknown fields are compared first, so messages that differ only in preserved extra
            // bytes compare unequal.
            return this.unknownFields().equals(o.unknownFields()) && this.senderAppID.equals(o.senderAppID) && this.recipientAppID.equals(o.recipientAppID) && this.hashKey.equals(o.hashKey);
        }
    }

    public final int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means "not computed yet"; a
        // hash that really comes out as 0 is therefore recomputed on every call.
        int result = this.hashCode;
        if (result == 0) {
            // Folds the unknown fields and then each known field in tag order with a multiplier of
            // 37, covering exactly the values equals compares.
            result = ((this.unknownFields().hashCode() * 37 + this.senderAppID.hashCode()) * 37 + this.recipientAppID.hashCode()) * 37 + this.hashKey.hashCode();
            this.hashCode = result;
            return result;
        } else {
            return result;
        }
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", senderAppID=").append(this.senderAppID);
        builder.append(", recipientAppID=").append(this.recipientAppID);
        builder.append(", hashKey=").append(this.hashKey);
        // Every part starts with ", ", so replacing the first two characters yields e.g.
        // SecurityInfo{senderAppID=5, recipientAppID=7, hashKey=abc}.
        return builder.replace(0, 2, "SecurityInfo{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<SecurityInfo, Builder> {
        public Integer senderAppID;
        public Integer recipientAppID;
        public String hashKey;

        public final Builder senderAppID(Integer senderAppID) {
            this.senderAppID = senderAppID;
            return this;
        }

        public final Builder recipientAppID(Integer recipientAppID) {
            this.recipientAppID = recipientAppID;
            return this;
        }

        public final Builder hashKey(String hashKey) {
            this.hashKey = hashKey;
            return this;
        }

        public final SecurityInfo build() {
            // All three fields are required, so a null in any one of them fails the build.
            if (this.senderAppID != null && this.recipientAppID != null && this.hashKey != null) {
                return new SecurityInfo(this.senderAppID, this.recipientAppID, this.hashKey, super.buildUnknownFields());
            } else {
                // Throws an exception that names only the fields still null.
                throw Internal.missingRequiredFields(this.senderAppID, "senderAppID", this.recipientAppID, "recipientAppID", this.hashKey, "hashKey");
            }
        }
    }

    private static final class ProtoAdapter_SecurityInfo extends ProtoAdapter<SecurityInfo> {
        ProtoAdapter_SecurityInfo() {
            // LENGTH_DELIMITED because a nested message is written as a length prefix followed by
            // its bytes.
            super(FieldEncoding.LENGTH_DELIMITED, SecurityInfo.class);
        }

        public final int encodedSize(SecurityInfo value) {
            // Must equal the byte count encode produces, since the length prefix is sized from it.
            // For (5, 7, "abc") with no unknown fields: 2 + 2 + (1 tag + 1 length + 3) = 9 bytes;
            // a negative int32 takes 10 value bytes as a varint.
            return INT32.encodedSizeWithTag(1, value.senderAppID) + INT32.encodedSizeWithTag(2, value.recipientAppID) + STRING.encodedSizeWithTag(3, value.hashKey) + value.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, SecurityInfo value) throws IOException {
            INT32.encodeWithTag(writer, 1, value.senderAppID);
            INT32.encodeWithTag(writer, 2, value.recipientAppID);
            STRING.encodeWithTag(writer, 3, value.hashKey);
            // Unknown fields go last, written raw exactly as captured during decode.
            writer.writeBytes(value.unknownFields());
        }

        public final SecurityInfo decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();

            while (true) {
                int tag;
                // nextTag returns -1 once the bounds set by beginMessage are reached. A repeated
                // tag simply overwrites the earlier value in the builder.
                while ((tag = reader.nextTag()) != -1) {
                    switch (tag) {
                        case 1:
                            builder.senderAppID(INT32.decode(reader));
                            break;
                        case 2:
                            builder.recipientAppID(INT32.decode(reader));
                            break;
                        case 3:
                            builder.hashKey(STRING.decode(reader));
                            break;
                        default:
                            // An unrecognised tag is read with the raw adapter for its wire type
                            // and kept rather than dropped.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }

                reader.endMessage(token);
                // build() throws here if the input lacked any of tags 1 to 3.
                return builder.build();
            }
        }

        public final SecurityInfo redact(SecurityInfo value) {
            Builder builder = value.newBuilder();
            // Only unknown fields are removed; no field is marked redacted, so all known values
            // are kept.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
