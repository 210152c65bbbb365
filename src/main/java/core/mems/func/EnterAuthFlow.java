/*
 * Carries an identity ID, a string field AST and an application ID as an immutable Wire protobuf
 * message in which all three fields are required. Callers build one through Builder or a
 * constructor. ADAPTER writes it as tags 1 to 3 followed by any retained unknown bytes. Decoding
 * reads tags into a Builder, and build() rejects input missing any of the three. Unknown tags
 * survive a decode and re-encode round trip, but redact removes them.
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

public final class EnterAuthFlow extends Message<EnterAuthFlow, EnterAuthFlow.Builder> {
    public static final String DEFAULT_AST = "";
    private static final long serialVersionUID = 0L;
    public static final ProtoAdapter<EnterAuthFlow> ADAPTER = new ProtoAdapter_EnterAuthFlow();
    public static final Long DEFAULT_IID = 0L;
    public static final Integer DEFAULT_APPID = 0;
    /**
     * All three tags are REQUIRED; the adapter writes each one unconditionally and build() refuses
     * nulls.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 1)
    public final Long IID;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 2)
    public final String AST;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 3)
    public final Integer appId;

    /**
     * @param iID   身份ID
     * @param AST   AST
     * @param appID 应用Id
     */
    public EnterAuthFlow(Long iID, String AST, Integer appID) {
        this(iID, AST, appID, ByteString.EMPTY);
    }

    /**
     * Passes ADAPTER to Message so instance-level encoding uses ProtoAdapter_EnterAuthFlow; the
     * three-argument constructor supplies no unknown fields.
     */
    public EnterAuthFlow(Long iID, String AST, Integer appID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.IID = iID;
        this.AST = AST;
        this.appId = appID;
    }

    @Override
    public final EnterAuthFlow.Builder newBuilder() {
        EnterAuthFlow.Builder builder = new EnterAuthFlow.Builder();
        builder.IID = this.IID;
        builder.AST = this.AST;
        builder.appId = this.appId;
        // Copying unknown fields lets a rebuilt message re-encode tags this class does not
        // recognise.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof EnterAuthFlow)) {
            return false;
        } else {
            EnterAuthFlow other = (EnterAuthFlow) obj;
            // Compares each field directly, relying on all three being non-null, and counts
            // retained unknown fields too.
            return this.unknownFields().equals(other.unknownFields()) && this.IID.equals(other.IID) && this.AST.equals(other.AST) && this.appId.equals(other.appId);
        }
    }

    @Override
    public final int hashCode() {
        // Cached in Message's hashCode field; a computed value of zero is recomputed on every
        // call.
        int result = this.hashCode;
        if (result == 0) {
            result = ((this.unknownFields().hashCode() * 37 + this.IID.hashCode()) * 37 + this.AST.hashCode()) * 37 + this.appId.hashCode();
            this.hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // The leading ", " is replaced at the end, giving for example "EnterAuthFlow{IID=5,
        // AST=abc, appId=7}".
        stringBuilder.append(", IID=");
        stringBuilder.append(this.IID);
        stringBuilder.append(", AST=");
        stringBuilder.append(this.AST);
        stringBuilder.append(", appId=");
        stringBuilder.append(this.appId);
        return stringBuilder.replace(0, 2, "EnterAuthFlow{").append('}').toString();
    }

    private static final class ProtoAdapter_EnterAuthFlow extends ProtoAdapter<EnterAuthFlow> {
        ProtoAdapter_EnterAuthFlow() {
            super(FieldEncoding.LENGTH_DELIMITED, EnterAuthFlow.class);
        }

        @Override
        public final int encodedSize(EnterAuthFlow flow) {
            // For IID 5, AST "abc" and appId 7 this is 9 + 5 + 2 = 16 bytes; a negative appId
            // costs 11 bytes at tag 3, because INT32 sign-extends it to a ten-byte varint.
            int size = ProtoAdapter.FIXED64.encodedSizeWithTag(1, flow.IID) + ProtoAdapter.STRING.encodedSizeWithTag(2, flow.AST) + ProtoAdapter.INT32.encodedSizeWithTag(3, flow.appId);
            return size + flow.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, EnterAuthFlow flow) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, flow.IID);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, flow.AST);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, flow.appId);
            // Unknown bytes follow the three known tags, matching the extra size counted in
            // encodedSize.
            writer.writeBytes(flow.unknownFields());
        }

        @Override
        public final EnterAuthFlow decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                // -1 marks the end of this message's bytes.
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    case 1: {
                        // A repeated tag overwrites the builder's earlier value, so the last
                        // occurrence wins.
                        builder.IID(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    }
                    case 2: {
                        builder.AST(ProtoAdapter.STRING.decode(reader));
                        break;
                    }
                    case 3: {
                        builder.appId(ProtoAdapter.INT32.decode(reader));
                        break;
                    }
                    default: {
                        // Unrecognised tags are decoded by their wire type and retained rather
                        // than discarded.
                        FieldEncoding encoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                    }
                }
            }
            reader.endMessage(token);
            // Throws if any of tags 1 to 3 was absent from the input.
            return builder.build();
        }

        @Override
        public final EnterAuthFlow redact(EnterAuthFlow flow) {
            // Keeps IID, AST and appId and drops only the unknown fields.
            Builder builder = flow.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<EnterAuthFlow, Builder> {
        public String AST;
        public Integer appId;
        public Long IID;

        /**
         * 身份ID
         */
        public final Builder IID(Long iID) {
            this.IID = iID;
            return this;
        }

        public final Builder AST(String AST) {
            this.AST = AST;
            return this;
        }

        /**
         * 应用Id
         */
        public final Builder appId(Integer appId) {
            this.appId = appId;
            return this;
        }

        @Override
        public final EnterAuthFlow build() {
            // missingRequiredFields names whichever of the three fields are still null.
            if (this.IID == null || this.AST == null || this.appId == null) {
                throw Internal.missingRequiredFields(this.IID, "IID", this.AST, "AST", this.appId, "appId");
            }
            return new EnterAuthFlow(this.IID, this.AST, this.appId, super.buildUnknownFields());
        }
    }
}
