/*
 * Carries a single required integer app identifier as an immutable Wire protobuf message, keeping
 * unrecognised fields as raw bytes. Builder.build() throws when appId is null. Decoding finishes
 * through build(), so a payload without tag 1 is rejected. The adapter writes tag 1 followed by
 * the unknown bytes and reads tags back in any order.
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

public final class RevokeApp extends Message<RevokeApp, RevokeApp.Builder> {
    public static final ProtoAdapter<RevokeApp> ADAPTER = new ProtoAdapter_RevokeApp();
    /**
     * Zero default; nothing here puts it in place of a missing id, since build() refuses a null
     * appId.
     */
    public static final Integer DEFAULT_APPID = 0;
    private static final long serialVersionUID = 0;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 1)
    public final Integer appId;

    public RevokeApp(Integer appId) {
        this(appId, ByteString.EMPTY);
    }

    /**
     * No null check here; only Builder.build() enforces that appId is present.
     */
    public RevokeApp(Integer appId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.appId = appId;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.appId = this.appId;
        // Copying the unknown bytes along with appId makes an unmodified rebuild equal to this
        // message.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RevokeApp)) {
            return false;
        }
        RevokeApp revokeApp = (RevokeApp) obj;
        // Equality also requires identical unknown bytes, and it calls equals on this appId,
        // relying on it being non-null.
        return unknownFields().equals(revokeApp.unknownFields()) && this.appId.equals(revokeApp.appId);
    }

    public int hashCode() {
        // A cached value of zero counts as not computed, so a real hash of 0 is simply recomputed
        // on each call.
        int cached = this.hashCode;
        if (cached != 0) {
            return cached;
        }
        // Combines the unknown-field hash and appId with multiplier 37, matching the two things
        // equals compares.
        int hashCode = (unknownFields().hashCode() * 37) + this.appId.hashCode();
        this.hashCode = hashCode;
        return hashCode;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(", appId=");
        sb.append(this.appId);
        // The leading ", " before appId is replaced, giving for example "RevokeApp{appId=5}".
        StringBuilder replace = sb.replace(0, 2, "RevokeApp{");
        replace.append('}');
        return replace.toString();
    }

    private static final class ProtoAdapter_RevokeApp extends ProtoAdapter<RevokeApp> {
        ProtoAdapter_RevokeApp() {
            super(FieldEncoding.LENGTH_DELIMITED, RevokeApp.class);
        }

        public int encodedSize(RevokeApp revokeApp) {
            // Must equal the number of bytes encode writes: the tagged int32 plus the raw unknown
            // bytes.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, revokeApp.appId) + revokeApp.unknownFields().size();
        }

        public void encode(ProtoWriter protoWriter, RevokeApp revokeApp) throws IOException {
            ProtoAdapter.INT32.encodeWithTag(protoWriter, 1, revokeApp.appId);
            protoWriter.writeBytes(revokeApp.unknownFields());
        }

        public RevokeApp decode(ProtoReader protoReader) throws IOException {
            Builder builder = new Builder();
            long token = protoReader.beginMessage();
            while (true) {
                int nextTag = protoReader.nextTag();
                if (nextTag == -1) {
                    protoReader.endMessage(token);
                    return builder.build();
                } else if (nextTag != 1) {
                    FieldEncoding peekFieldEncoding = protoReader.peekFieldEncoding();
                    builder.addUnknownField(nextTag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(protoReader));
                } else {
                    builder.appId(ProtoAdapter.INT32.decode(protoReader));
                }
            }
        }

        /**
         * Only unknown fields are removed; appId is kept as is.
         */
        public RevokeApp redact(RevokeApp revokeApp) {
            Builder newBuilder = revokeApp.newBuilder();
            newBuilder.clearUnknownFields();
            return newBuilder.build();
        }
    }

    public static final class Builder extends Message.Builder<RevokeApp, Builder> {
        public Integer appId;

        public Builder appId(Integer appId) {
            this.appId = appId;
            return this;
        }

        public RevokeApp build() {
            String appIdLabel = "appId";
            // A null appId reaches the throw below, which reports appId as missing.
            if (this.appId != null) {
                return new RevokeApp(this.appId, super.buildUnknownFields());
            }
            throw Internal.missingRequiredFields(this.appId, appIdLabel);
        }
    }
}
