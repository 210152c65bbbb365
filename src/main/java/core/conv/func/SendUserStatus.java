/*
 * An immutable protobuf message wrapping a single required UserStatus, together with its Wire
 * adapter. Builder holds the value, and build() throws while it is null. The adapter delegates the
 * nested value to UserStatus.ADAPTER for sizing, encoding, decoding and redaction. It keeps any
 * unrecognised tags as unknown fields, which encode writes after tag 1.
 */
package core.conv.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.conv.type.UserStatus;

import java.io.IOException;

public final class SendUserStatus extends Message<SendUserStatus, SendUserStatus.Builder> {
    private static final long serialVersionUID = 0L;

    /**
     * The adapter shared by all instances. The constructor passes it to the superclass.
     */
    public static final ProtoAdapter<SendUserStatus> ADAPTER = new ProtoAdapter_SendUserStatus();

    @WireField(
            tag = 1,
            adapter = "core.conv.type.UserStatus#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final UserStatus userStatus;

    public SendUserStatus(UserStatus userStatus) {
        this(userStatus, ByteString.EMPTY);
    }

    /**
     * The constructor stores userStatus without a null check. Only Builder.build() enforces the
     * required field.
     */
    public SendUserStatus(UserStatus userStatus, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.userStatus = userStatus;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        // Unknown fields are copied along with the value, so a rebuilt message keeps any
        // unrecognised data.
        builder.userStatus = userStatus;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SendUserStatus)) return false;
        SendUserStatus o = (SendUserStatus) other;
        // Unknown fields take part in equality, so identical statuses with different extra data
        // are not equal.
        return unknownFields().equals(o.unknownFields())
                && userStatus.equals(o.userStatus);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited field, with 0 meaning not yet computed. It is built
        // as unknown-field hash * 37 + status hash.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + userStatus.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", userStatus=").append(userStatus);
        // The leading ", " is replaced by the class prefix, so the output reads
        // "SendUserStatus{userStatus=…}", using UserStatus's own toString.
        return builder.replace(0, 2, "SendUserStatus{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<SendUserStatus, Builder> {
        public UserStatus userStatus;

        public Builder() {
        }

        public Builder userStatus(UserStatus userStatus) {
            this.userStatus = userStatus;
            return this;
        }

        @Override
        public SendUserStatus build() {
            // A null value, whether unset or missing from decoded input, fails here with an
            // exception naming userStatus.
            if (userStatus == null) {
                throw Internal.missingRequiredFields(userStatus, "userStatus");
            }
            return new SendUserStatus(userStatus, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_SendUserStatus extends ProtoAdapter<SendUserStatus> {
        ProtoAdapter_SendUserStatus() {
            // When nested in another message, this one is written as a length-prefixed block.
            super(FieldEncoding.LENGTH_DELIMITED, SendUserStatus.class);
        }

        @Override
        public int encodedSize(SendUserStatus value) {
            // This must agree with encode: the nested status's size with its tag, plus the raw
            // unknown bytes.
            return UserStatus.ADAPTER.encodedSizeWithTag(1, value.userStatus)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, SendUserStatus value) throws IOException {
            UserStatus.ADAPTER.encodeWithTag(writer, 1, value.userStatus);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public SendUserStatus decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // The loop runs until nextTag returns -1. A repeated tag 1 replaces the earlier value.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: {
                        builder.userStatus(UserStatus.ADAPTER.decode(reader));
                        break;
                    }
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        // Any tag other than 1 is read by its wire encoding and stored, so it is
                        // written back out by encode.
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public SendUserStatus redact(SendUserStatus value) {
            Builder builder = value.newBuilder();
            // The nested status is passed through its adapter's redact, and then unknown fields
            // are dropped.
            builder.userStatus = UserStatus.ADAPTER.redact(builder.userStatus);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
