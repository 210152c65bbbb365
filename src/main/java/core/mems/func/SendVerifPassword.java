/*
 * Pairs a required verification receipt string (tag 1) with a required password string (tag 2) in
 * an immutable Wire protobuf message, keeping unknown fields as raw bytes. Builder.build() throws
 * unless both strings are set. The adapter's decode ends in build(), so a payload missing either
 * tag is rejected. The adapter writes tag 1, then tag 2, then the unknown bytes. newBuilder copies
 * an instance back into a Builder for making changed copies.
 */
package core.mems.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class SendVerifPassword extends Message<SendVerifPassword, SendVerifPassword.Builder> {
    public static final ProtoAdapter<SendVerifPassword> ADAPTER = new ProtoAdapter_SendVerifPassword();
    /**
     * Empty-string defaults that no code here uses; build() rejects a missing value rather than
     * filling it in.
     */
    public static final String DEFAULT_PASSWORD = "";
    public static final String DEFAULT_VERIFRECEIPT = "";
    private static final long serialVersionUID = 0;
    /**
     * password is declared first but carries tag 2; the constructors take verifReceipt first,
     * which matches tag order.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 2)
    public final String password;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 1)
    public final String verifReceipt;

    public static final class Builder extends com.squareup.wire.Message.Builder<core.mems.func.SendVerifPassword, core.mems.func.SendVerifPassword.Builder> {
        public String password;
        public String verifReceipt;

        public Builder verifReceipt(String verifReceipt) {
            this.verifReceipt = verifReceipt;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        /**
         * The labels name each field in the exception Wire builds for null values; if both are
         * null, both names are reported.
         */
        public SendVerifPassword build() {
            String receiptLabel = "verifReceipt";
            String passwordLabel = "password";
            if (this.verifReceipt == null || this.password == null) {
                throw Internal.missingRequiredFields(this.verifReceipt, receiptLabel, this.password, passwordLabel);
            }
            // Argument order is verifReceipt then password, the reverse of the builder's field
            // declarations.
            return new SendVerifPassword(this.verifReceipt, this.password, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_SendVerifPassword extends ProtoAdapter<SendVerifPassword> {
        ProtoAdapter_SendVerifPassword() {
            super(FieldEncoding.LENGTH_DELIMITED, SendVerifPassword.class);
        }

        public int encodedSize(SendVerifPassword sendVerifPassword) {
            // Must match encode exactly: tagged receipt, tagged password, then the raw unknown
            // bytes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, sendVerifPassword.verifReceipt) + ProtoAdapter.STRING.encodedSizeWithTag(2, sendVerifPassword.password) + sendVerifPassword.unknownFields().size();
        }

        public void encode(ProtoWriter protoWriter, SendVerifPassword sendVerifPassword) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 1, sendVerifPassword.verifReceipt);
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 2, sendVerifPassword.password);
            // Unknown bytes go last, so unrecognised fields survive a decode and re-encode
            // unchanged.
            protoWriter.writeBytes(sendVerifPassword.unknownFields());
        }

        public SendVerifPassword decode(ProtoReader protoReader) throws IOException {
            Builder builder = new Builder();
            long token = protoReader.beginMessage();
            while (true) {
                // Returns -1 at the end of this message, which is the only way out of the loop.
                int nextTag = protoReader.nextTag();
                if (nextTag == -1) {
                    protoReader.endMessage(token);
                    return builder.build();
                } else if (nextTag == 1) {
                    builder.verifReceipt(ProtoAdapter.STRING.decode(protoReader));
                } else if (nextTag != 2) {
                    FieldEncoding peekFieldEncoding = protoReader.peekFieldEncoding();
                    builder.addUnknownField(nextTag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(protoReader));
                } else {
                    builder.password(ProtoAdapter.STRING.decode(protoReader));
                }
            }
        }

        /**
         * Only unknown fields are cleared; the receipt and the password are both copied into the
         * result unchanged.
         */
        public SendVerifPassword redact(SendVerifPassword sendVerifPassword) {
            Builder newBuilder = sendVerifPassword.newBuilder();
            newBuilder.clearUnknownFields();
            return newBuilder.build();
        }
    }

    public SendVerifPassword(String verifReceipt, String password) {
        this(verifReceipt, password, ByteString.EMPTY);
    }

    /**
     * Assigns without null checks; nulls are blocked only when going through Builder.build().
     */
    public SendVerifPassword(String verifReceipt, String password, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.verifReceipt = verifReceipt;
        this.password = password;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.verifReceipt = this.verifReceipt;
        builder.password = this.password;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SendVerifPassword)) {
            return false;
        }
        SendVerifPassword sendVerifPassword = (SendVerifPassword) obj;
        // Unknown bytes must match as well. The string comparisons call equals on this instance's
        // fields, which assumes they are non-null.
        return unknownFields().equals(sendVerifPassword.unknownFields()) && this.verifReceipt.equals(sendVerifPassword.verifReceipt) && this.password.equals(sendVerifPassword.password);
    }

    public int hashCode() {
        // Zero in the inherited cache means the hash has not been computed yet.
        int cached = this.hashCode;
        if (cached != 0) {
            return cached;
        }
        // Folds the unknown bytes, then verifReceipt, then password, with multiplier 37: for
        // hashes u, r and p the result is (u*37 + r)*37 + p.
        int hashCode = (((unknownFields().hashCode() * 37) + this.verifReceipt.hashCode()) * 37) + this.password.hashCode();
        this.hashCode = hashCode;
        return hashCode;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(", verifReceipt=");
        sb.append(this.verifReceipt);
        sb.append(", password=");
        sb.append(this.password);
        // The leading ", " becomes "SendVerifPassword{", and both values appear in the string
        // exactly as stored.
        StringBuilder replace = sb.replace(0, 2, "SendVerifPassword{");
        replace.append('}');
        return replace.toString();
    }
}
