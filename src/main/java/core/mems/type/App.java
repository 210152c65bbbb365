/*
 * Immutable Wire protobuf message with eight required fields, one of them a nested AppInfo
 * message, plus any unrecognised fields kept as raw bytes. Instances come from two places: the
 * Builder, whose build() refuses to produce a message while any field is null, and the nested
 * ADAPTER. The adapter encodes fields in tag order 1 to 8 followed by the preserved unknown bytes,
 * and decodes by filling a Builder tag by tag. newBuilder() copies an instance back into a
 * Builder, and redact() relies on it to return a copy with AppInfo redacted and unknown fields
 * dropped. equals and hashCode cover every field together with the unknown bytes.
 */
package core.mems.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class App extends Message<App, App.Builder> {
    public static final String DEFAULT_DEVICEUID = "";
    private static final long serialVersionUID = 0;
    /**
     * Single stateless codec shared by every App; each constructor hands it to the Message base
     * class so the instance can be serialised through it.
     */
    public static final ProtoAdapter<App> ADAPTER = new ProtoAdapter_App();
    /**
     * Proto defaults for the scalar fields; build() never substitutes them, so a field that was
     * never set still fails the build instead of taking its default.
     */
    public static final Long DEFAULT_IID = 0L;
    public static final Integer DEFAULT_APPID = 0;
    public static final Long DEFAULT_ACTIVATEDAT = 0L;
    public static final Long DEFAULT_MODIFIEDAT = 0L;
    public static final Long DEFAULT_LASTACTIVITY = 0L;
    public static final Boolean DEFAULT_ISFOREGROUND = false;
    /**
     * FIXED64 always takes eight bytes after its one-byte key whatever the value, so IID costs
     * nine bytes on the wire, as do the three other FIXED64 fields.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 1)
    public final Long IID;
    /**
     * INT32 is written as a varint: a small non-negative id takes one or two bytes, while a
     * negative value is sign-extended to ten bytes.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 2)
    public final Integer appId;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 3)
    public final Long activatedAt;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 4)
    public final Long modifiedAt;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 5)
    public final Long lastActivity;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#BOOL", label = WireField.Label.REQUIRED, tag = 6)
    public final Boolean isForeground;
    /**
     * Nested message written length-delimited under tag 7; AppInfo's own ADAPTER does its inner
     * encoding, decoding and redaction.
     */
    @WireField(adapter = "core.mems.type.AppInfo#ADAPTER", label = WireField.Label.REQUIRED, tag = 7)
    public final AppInfo appInfo;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 8)
    public final String deviceUID;

    /**
     * Callers constructing directly must pass non-null values: neither constructor checks them,
     * while equals and hashCode call methods on every field.
     */
    public App(Long IID, Integer appId, Long activatedAt, Long modifiedAt, Long lastActivity, Boolean isForeground, AppInfo appInfo, String deviceUID) {
        this(IID, appId, activatedAt, modifiedAt, lastActivity, isForeground, appInfo, deviceUID, ByteString.EMPTY);
    }

    public App(Long IID, Integer appId, Long activatedAt, Long modifiedAt, Long lastActivity, Boolean isForeground, AppInfo appInfo, String deviceUID, ByteString unknownFields) {
        // The base class keeps the adapter and the unknown bytes; unknownFields() later returns
        // those bytes for encoding, equality, hashing and newBuilder().
        super(ADAPTER, unknownFields);
        this.IID = IID;
        this.appId = appId;
        this.activatedAt = activatedAt;
        this.modifiedAt = modifiedAt;
        this.lastActivity = lastActivity;
        this.isForeground = isForeground;
        this.appInfo = appInfo;
        this.deviceUID = deviceUID;
    }

    @Override
    public final App.Builder newBuilder() {
        // Copies each field reference and the unknown bytes into a fresh Builder, so edits to the
        // Builder never reach this instance; the nested AppInfo is shared rather than copied,
        // which is sound because its fields are final too.
        App.Builder builder = new App.Builder();
        builder.IID = this.IID;
        builder.appId = this.appId;
        builder.activatedAt = this.activatedAt;
        builder.modifiedAt = this.modifiedAt;
        builder.lastActivity = this.lastActivity;
        builder.isForeground = this.isForeground;
        builder.appInfo = this.appInfo;
        builder.deviceUID = this.deviceUID;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof App)) {
            return false;
        }
        App o = (App) other;
        // Unknown bytes are compared along with every field, so two messages decoded from input
        // that differs only in unrecognised tags compare unequal.
        return unknownFields().equals(o.unknownFields()) && this.IID.equals(o.IID) && this.appId.equals(o.appId) && this.activatedAt.equals(o.activatedAt) && this.modifiedAt.equals(o.modifiedAt) && this.lastActivity.equals(o.lastActivity) && this.isForeground.equals(o.isForeground) && this.appInfo.equals(o.appInfo) && this.deviceUID.equals(o.deviceUID);
    }

    @Override
    public final int hashCode() {
        // The cache lives in the base class's hashCode field, where 0 means not yet computed; a
        // message whose hash really is 0 is recomputed on each call, with the same result.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Each step multiplies the running total by 37 before adding the next field's hash, so
        // position matters; if unknownFields hashes to 0 and IID is 1L (hash 1), the total is 1,
        // which becomes 37 before appId's hash is added.
        int computed = (((((((((unknownFields().hashCode() * 37) + this.IID.hashCode()) * 37) + this.appId.hashCode()) * 37 + this.activatedAt.hashCode()) * 37 + this.modifiedAt.hashCode()) * 37 + this.lastActivity.hashCode()) * 37 + this.isForeground.hashCode()) * 37 + this.appInfo.hashCode()) * 37 + this.deviceUID.hashCode();
        this.hashCode = computed;
        return computed;
    }

    @Override
    public final String toString() {
        // Every field is appended with a leading ", " and the first two characters are then
        // replaced below, giving App{IID=..., appId=..., ...} without a stray separator at the
        // front.
        StringBuilder builder = new StringBuilder();
        builder.append(", IID=");
        builder.append(this.IID);
        builder.append(", appId=");
        builder.append(this.appId);
        builder.append(", activatedAt=");
        builder.append(this.activatedAt);
        builder.append(", modifiedAt=");
        builder.append(this.modifiedAt);
        builder.append(", lastActivity=");
        builder.append(this.lastActivity);
        builder.append(", isForeground=");
        builder.append(this.isForeground);
        builder.append(", appInfo=");
        builder.append(this.appInfo);
        builder.append(", deviceUID=");
        builder.append(this.deviceUID);
        StringBuilder replace = builder.replace(0, 2, "App{");
        replace.append('}');
        return replace.toString();
    }

    /**
     * Codec for App as a length-delimited message; it keeps no state, so the one ADAPTER instance
     * serves every encode, decode and redact.
     */
    private static final class ProtoAdapter_App extends ProtoAdapter<App> {
        ProtoAdapter_App() {
            super(FieldEncoding.LENGTH_DELIMITED, App.class);
        }

        @Override
        public final int encodedSize(App object) {
            // Sum of each tagged field's size plus the raw unknown bytes; IID, activatedAt,
            // modifiedAt and lastActivity cost 9 bytes each, isForeground 2 and appId=5 costs 2,
            // so those six fields total 40 before appInfo and deviceUID are added.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, object.IID) + ProtoAdapter.INT32.encodedSizeWithTag(2, object.appId) + ProtoAdapter.FIXED64.encodedSizeWithTag(3, object.activatedAt) + ProtoAdapter.FIXED64.encodedSizeWithTag(4, object.modifiedAt) + ProtoAdapter.FIXED64.encodedSizeWithTag(5, object.lastActivity) + ProtoAdapter.BOOL.encodedSizeWithTag(6, object.isForeground) + AppInfo.ADAPTER.encodedSizeWithTag(7, object.appInfo) + ProtoAdapter.STRING.encodedSizeWithTag(8, object.deviceUID) + object.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, App value) throws IOException {
            // Tags go out in order 1 to 8, matching encodedSize term by term so the bytes written
            // equal the size computed; unknown fields are appended verbatim at the end.
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.IID);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.appId);
            ProtoAdapter.FIXED64.encodeWithTag(writer, 3, value.activatedAt);
            ProtoAdapter.FIXED64.encodeWithTag(writer, 4, value.modifiedAt);
            ProtoAdapter.FIXED64.encodeWithTag(writer, 5, value.lastActivity);
            ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.isForeground);
            AppInfo.ADAPTER.encodeWithTag(writer, 7, value.appInfo);
            ProtoAdapter.STRING.encodeWithTag(writer, 8, value.deviceUID);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final App decode(ProtoReader reader) throws IOException {
            App.Builder builder = new App.Builder();
            // The token from beginMessage must be handed to endMessage after the loop so the
            // reader returns to the enclosing message's limit; the two calls stay paired.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                int tag = nextTag;
                // -1 means this message's bytes are used up.
                if (nextTag == -1) {
                    break;
                }
                // A tag that appears twice overwrites the earlier value, so the last occurrence
                // wins, including for appInfo, which is replaced rather than merged.
                switch (tag) {
                    case 1:
                        builder.IID(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    case 2:
                        builder.appId(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 3:
                        builder.activatedAt(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    case 4:
                        builder.modifiedAt(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    case 5:
                        builder.lastActivity(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    case 6:
                        builder.isForeground(ProtoAdapter.BOOL.decode(reader));
                        break;
                    case 7:
                        builder.appInfo(AppInfo.ADAPTER.decode(reader));
                        break;
                    case 8:
                        builder.deviceUID(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are read with the raw adapter for their wire type and
                        // stored on the Builder, so re-encoding the result writes them back out.
                        FieldEncoding peekFieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // Throws if any of the eight tags never appeared in the input.
            return builder.build();
        }

        @Override
        public final App redact(App value) {
            // Only appInfo goes through its adapter's redact; the scalar fields are copied
            // unchanged, and unknown fields are dropped since their meaning is not known here.
            App.Builder builder = value.newBuilder();
            builder.appInfo = AppInfo.ADAPTER.redact(builder.appInfo);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable staging area used by callers and by decode; fields start null, and each setter
     * stores its argument without validation and returns this for chaining.
     */
    public static final class Builder extends Message.Builder<App, App.Builder> {
        public Long IID;
        public Long activatedAt;
        public Integer appId;
        public AppInfo appInfo;
        public String deviceUID;
        public Boolean isForeground;
        public Long lastActivity;
        public Long modifiedAt;

        public final App.Builder IID(Long IID) {
            this.IID = IID;
            return this;
        }

        public final App.Builder appId(Integer appId) {
            this.appId = appId;
            return this;
        }

        public final App.Builder activatedAt(Long activatedAt) {
            this.activatedAt = activatedAt;
            return this;
        }

        public final App.Builder modifiedAt(Long modifiedAt) {
            this.modifiedAt = modifiedAt;
            return this;
        }

        public final App.Builder lastActivity(Long lastActivity) {
            this.lastActivity = lastActivity;
            return this;
        }

        public final App.Builder isForeground(Boolean isForeground) {
            this.isForeground = isForeground;
            return this;
        }

        public final App.Builder appInfo(AppInfo appInfo) {
            this.appInfo = appInfo;
            return this;
        }

        public final App.Builder deviceUID(String deviceUID) {
            this.deviceUID = deviceUID;
            return this;
        }

        @Override
        public final App build() {
            // Every field is required, so a single null aborts the build; the exception lists each
            // field name whose value is still null.
            if (this.IID == null || this.appId == null || this.activatedAt == null || this.modifiedAt == null || this.lastActivity == null || this.isForeground == null || this.appInfo == null || this.deviceUID == null) {
                throw Internal.missingRequiredFields(this.IID, "IID", this.appId, "appId", this.activatedAt, "activatedAt", this.modifiedAt, "modifiedAt", this.lastActivity, "lastActivity", this.isForeground, "isForeground", this.appInfo, "appInfo", this.deviceUID, "deviceUID");
            }
            // buildUnknownFields() turns the unknown fields gathered through addUnknownField or
            // addUnknownFields into the byte string stored on the message.
            return new App(this.IID, this.appId, this.activatedAt, this.modifiedAt, this.lastActivity, this.isForeground, this.appInfo, this.deviceUID, super.buildUnknownFields());
        }
    }
}
