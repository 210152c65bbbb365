/*
 * Defines an immutable protobuf message that holds one optional string in field 1, plus any
 * unrecognised fields read from the wire. ADAPTER.decode fills a Builder tag by tag and then calls
 * build(). newBuilder copies a message back into a Builder, so a change is made by copying,
 * editing and rebuilding rather than by mutation. encode writes the key first and then the
 * retained unknown bytes, so an unchanged round trip keeps fields this class does not declare.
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

public final class SecurityParams extends Message<SecurityParams, SecurityParams.Builder> {

    /**
     * Optional field that may be null; encodedSize, encode and toString all skip it when it is.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String objectKey;

    public SecurityParams(final String objectKey) {
        this(objectKey, ByteString.EMPTY);
    }

    public SecurityParams(final String objectKey, final ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.objectKey = objectKey;
    }

    @Override
    public final Builder newBuilder() {
        final Builder oBuilder = new Builder();
        oBuilder.objectKey = this.objectKey;
        oBuilder.addUnknownFields(this.unknownFields());

        return oBuilder;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SecurityParams)) {
            return false;
        }
        final SecurityParams oSecurityParams = (SecurityParams) obj;

        // Internal.equals compares the keys and treats two nulls as equal; the retained unknown
        // bytes must also match, so a message decoded with an extra unknown tag differs from one
        // built without it.
        return unknownFields().equals(oSecurityParams.unknownFields())
                && Internal.equals(this.objectKey, oSecurityParams.objectKey);
    }

    @Override
    public final int hashCode() {
        // Cached in the hashCode field inherited from Message, where 0 means not yet computed; a
        // null key contributes 0.
        int hash = this.hashCode;
        if (hash == 0) {
            hash = unknownFields().hashCode() * 37 + (this.objectKey != null ? this.objectKey.hashCode() : 0);
            this.hashCode = hash;
        }
        return hash;
    }

    @Override
    public final String toString() {
        final StringBuilder oSB = new StringBuilder();
        if (this.objectKey != null) {
            oSB.append(", objectKey=");
            oSB.append(this.objectKey);
        }

        // Swaps the leading ", " for the class prefix. With a null key the buffer is empty and
        // replace only inserts, giving "SecurityParams{}", while key "k" gives
        // "SecurityParams{objectKey=k}".
        oSB.replace(0, 2, "SecurityParams{");
        oSB.append('}');

        return oSB.toString();
    }

    private static final class ProtoAdapter_SecurityParams extends ProtoAdapter<SecurityParams> {

        ProtoAdapter_SecurityParams() {
            super(FieldEncoding.LENGTH_DELIMITED, SecurityParams.class);
        }

        @Override
        public final int encodedSize(final SecurityParams securityParams) {
            // Example: key "abc" takes one tag byte, one length byte and three data bytes, 5 in
            // all, plus the unknown bytes. This sum must match what encode writes.
            return (securityParams.objectKey != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, securityParams.objectKey) : 0)
                    + securityParams.unknownFields().size();
        }

        @Override
        public final void encode(final ProtoWriter protoWriter, final SecurityParams securityParams) throws IOException {
            if (securityParams.objectKey != null) {
                ProtoAdapter.STRING.encodeWithTag(protoWriter, 1, securityParams.objectKey);
            }
            protoWriter.writeBytes(securityParams.unknownFields());
        }

        @Override
        public final SecurityParams decode(final ProtoReader protoReader) throws IOException {
            final Builder builder = new Builder();
            final long token = protoReader.beginMessage();

            // nextTag returns -1 at the end of this message. A repeated tag 1 overwrites the
            // earlier value, so the last one wins.
            for (int tag; (tag = protoReader.nextTag()) != -1; ) {
                if (tag == 1) {
                    builder.objectKey(ProtoAdapter.STRING.decode(protoReader));
                } else {
                    final FieldEncoding fieldEncoding = protoReader.peekFieldEncoding();
                    // Other tags are read raw with their own wire encoding and kept, so encode can
                    // write them back unchanged.
                    builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(protoReader));
                }
            }
            protoReader.endMessage(token);

            return builder.build();
        }

        @Override
        public final SecurityParams redact(final SecurityParams securityParams) {
            final Builder builder = securityParams.newBuilder();
            // Only unknown fields are dropped; objectKey is kept as it is.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<SecurityParams, Builder> {

        public String objectKey;

        public final Builder objectKey(final String objectKey) {
            this.objectKey = objectKey;
            return this;
        }

        @Override
        public final SecurityParams build() {
            // No field is required, so a builder with no key set builds a message whose key is
            // null rather than DEFAULT_OBJECTKEY.
            return new SecurityParams(this.objectKey, super.buildUnknownFields());
        }
    }

    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<SecurityParams> ADAPTER = new ProtoAdapter_SecurityParams();

    public static final String DEFAULT_OBJECTKEY = "";
}
