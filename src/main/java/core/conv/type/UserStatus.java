/*
 * Defines a Wire protobuf message with three required fixed64 identifiers, a required
 * SendingStatus and an optional byte-string body, plus its adapter. Instances come from the
 * builder, whose build() checks only the four required fields, so body may be null throughout. The
 * adapter leaves out tag 5 when body is null, both when sizing and when writing, and appends the
 * preserved unknown fields after the known ones. On decode, a status number that SendingStatus
 * does not recognise is kept as an unknown varint field instead of failing. That leaves status
 * unset unless another tag 4 supplies a known value.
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

import core.comn.type.SendingStatus;

import java.io.IOException;

public final class UserStatus extends Message<UserStatus, UserStatus.Builder> {
    /**
     * One shared adapter, passed to the superclass by every constructor and used for all wire
     * conversion.
     */
    public static final ProtoAdapter<UserStatus> ADAPTER = new ProtoAdapter_UserStatus();
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_CID = 0L;
    public static final Long DEFAULT_SENDERIID = 0L;
    public static final Long DEFAULT_RECIPIENTIID = 0L;
    /**
     * Schema default for status; build() does not apply it, so a missing status still fails.
     */
    public static final SendingStatus DEFAULT_STATUS = SendingStatus.CANCELED_TEXTING;
    /**
     * Default for the optional body; when tag 5 is absent, the field is left null rather than set
     * to this.
     */
    public static final ByteString DEFAULT_BODY = ByteString.EMPTY;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long CID;
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long senderIID;
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long recipientIID;
    @WireField(
            tag = 4,
            adapter = "core.comn.type.SendingStatus#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final SendingStatus status;
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#BYTES"
    )
    public final ByteString body;

    public UserStatus(Long CID, Long senderIID, Long recipientIID,
                      SendingStatus status, ByteString body) {
        this(CID, senderIID, recipientIID, status, body, ByteString.EMPTY);
    }

    /**
     * body may be null here; unknownFields is stored as given.
     */
    public UserStatus(Long CID, Long senderIID, Long recipientIID,
                      SendingStatus status, ByteString body, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.CID = CID;
        this.senderIID = senderIID;
        this.recipientIID = recipientIID;
        this.status = status;
        this.body = body;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.CID = this.CID;
        builder.senderIID = this.senderIID;
        builder.recipientIID = this.recipientIID;
        builder.status = this.status;
        builder.body = this.body;
        // Copies the unknown fields, so a rebuilt message re-encodes the same extra bytes.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof UserStatus)) {
            return false;
        } else {
            UserStatus o = (UserStatus) other;
            // body is optional and may be null, so it goes through Internal.equals, where two
            // nulls count as equal.
            return this.unknownFields().equals(o.unknownFields()) && this.CID.equals(o.CID) && this.senderIID.equals(o.senderIID) && this.recipientIID.equals(o.recipientIID) && this.status.equals(o.status) && Internal.equals(this.body, o.body);
        }
    }

    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // A null body contributes 0, so messages without a body still hash. The result is
            // cached in the inherited field, where 0 means "not computed".
            result = ((((((this.unknownFields().hashCode() * 37 + this.CID.hashCode()) * 37 + this.senderIID.hashCode()) * 37 + this.recipientIID.hashCode()) * 37 + this.status.hashCode()) * 37 + (this.body != null ? this.body.hashCode() : 0)));
            this.hashCode = result;
            return result;
        } else {
            return result;
        }
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", CID=").append(this.CID);
        builder.append(", senderIID=").append(this.senderIID);
        builder.append(", recipientIID=").append(this.recipientIID);
        builder.append(", status=").append(this.status);
        // body is left out of the text when null, e.g. UserStatus{CID=1, senderIID=2,
        // recipientIID=3, status=CANCELED_TEXTING}.
        if (this.body != null) {
            builder.append(", body=").append(this.body);
        }

        return builder.replace(0, 2, "UserStatus{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<UserStatus, Builder> {
        public Long CID;
        public Long senderIID;
        public Long recipientIID;
        public SendingStatus status;
        public ByteString body;

        public final Builder CID(Long CID) {
            this.CID = CID;
            return this;
        }

        public final Builder senderIID(Long senderIID) {
            this.senderIID = senderIID;
            return this;
        }

        public final Builder recipientIID(Long recipientIID) {
            this.recipientIID = recipientIID;
            return this;
        }

        public final Builder status(SendingStatus status) {
            this.status = status;
            return this;
        }

        public final Builder body(ByteString body) {
            this.body = body;
            return this;
        }

        public final UserStatus build() {
            // body is not checked; a null body gives a valid message.
            if (this.CID != null && this.senderIID != null && this.recipientIID != null && this.status != null) {
                return new UserStatus(this.CID, this.senderIID, this.recipientIID, this.status, this.body, super.buildUnknownFields());
            } else {
                // Names only the missing fields among the four required ones; body is never
                // listed.
                throw Internal.missingRequiredFields(this.CID, "CID", this.senderIID, "senderIID", this.recipientIID, "recipientIID", this.status, "status");
            }
        }
    }

    private static final class ProtoAdapter_UserStatus extends ProtoAdapter<UserStatus> {
        ProtoAdapter_UserStatus() {
            super(FieldEncoding.LENGTH_DELIMITED, UserStatus.class);
        }

        public final int encodedSize(UserStatus value) {
            // Must match encode. Tags 1 to 3 cost 3 × 9 bytes, tag 4 costs a tag byte plus the
            // varint for the status number, and a body of n bytes (n below 128) adds 1 tag + 1
            // length + n, e.g. 6 for a 4-byte body. A null body adds nothing.
            return FIXED64.encodedSizeWithTag(1, value.CID) + FIXED64.encodedSizeWithTag(2, value.senderIID) + FIXED64.encodedSizeWithTag(3, value.recipientIID) + SendingStatus.ADAPTER.encodedSizeWithTag(4, value.status) + (value.body != null ? BYTES.encodedSizeWithTag(5, value.body) : 0) + value.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, UserStatus value) throws IOException {
            FIXED64.encodeWithTag(writer, 1, value.CID);
            FIXED64.encodeWithTag(writer, 2, value.senderIID);
            FIXED64.encodeWithTag(writer, 3, value.recipientIID);
            SendingStatus.ADAPTER.encodeWithTag(writer, 4, value.status);
            // A null body writes no tag 5 at all, which a decoder reads back as null, not as an
            // empty body.
            if (value.body != null) {
                BYTES.encodeWithTag(writer, 5, value.body);
            }

            writer.writeBytes(value.unknownFields());
        }

        public final UserStatus decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();

            while (true) {
                int tag;
                while ((tag = reader.nextTag()) != -1) {
                    switch (tag) {
                        case 1:
                            builder.CID(FIXED64.decode(reader));
                            break;
                        case 2:
                            builder.senderIID(FIXED64.decode(reader));
                            break;
                        case 3:
                            builder.recipientIID(FIXED64.decode(reader));
                            break;
                        case 4:
                            // The decode throws when the number read is not a constant defined in
                            // SendingStatus.
                            try {
                                builder.status(SendingStatus.ADAPTER.decode(reader));
                            } catch (EnumConstantNotFoundException ex) {
                                // Keeps the unrecognised number as a raw varint under tag 4, so
                                // re-encoding reproduces it. status keeps any value set earlier,
                                // possibly null.
                                builder.addUnknownField(tag, FieldEncoding.VARINT, Long.valueOf(ex.value));
                            }
                            break;
                        case 5:
                            // A repeated tag 5 replaces the earlier body; the last one wins.
                            builder.body(BYTES.decode(reader));
                            break;
                        default:
                            // Any other tag is read by its wire type and preserved as an unknown
                            // field.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }

                reader.endMessage(token);
                // Throws if any of tags 1 to 4 was missing, including when only unrecognised
                // status numbers were seen.
                return builder.build();
            }
        }

        public final UserStatus redact(UserStatus value) {
            Builder builder = value.newBuilder();
            // Removes unknown fields only, which includes any unrecognised status number kept
            // during decode; body and the required fields stay.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
