/*
 * Holds seven required device-description values as one immutable Wire protobuf message: OS, name,
 * manufacturer, OS version, an integer app version, CPU architecture and device UID. Any fields it
 * does not recognise are kept as raw bytes. Instances come from the constructors or from Builder,
 * whose build() refuses to produce a message while any of the seven values is null. Decoding also
 * ends in build(), so a payload missing a field fails the same way. The nested adapter writes the
 * fields in tag order 1 to 7, then the preserved unknown bytes, and reads them back in whatever
 * order they arrive.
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

public final class GetVerifState extends Message<GetVerifState, GetVerifState.Builder> {
    /**
     * Single codec instance, passed to super by the constructor and used for all encoding,
     * decoding and size calculation of this type.
     */
    public static final ProtoAdapter<GetVerifState> ADAPTER = new ProtoAdapter_GetVerifState();
    /**
     * These defaults are zero and the empty string, and nothing in this class puts them in place
     * of a missing value: build() rejects nulls instead.
     */
    public static final Integer DEFAULT_APPVERSION = 0;
    public static final String DEFAULT_CPUARCHITECTURE = "";
    public static final String DEFAULT_DEVICEMANUFACTURE = "";
    public static final String DEFAULT_DEVICENAME = "";
    public static final String DEFAULT_DEVICEOS = "";
    public static final String DEFAULT_DEVICEUID = "";
    public static final String DEFAULT_OSVERSION = "";
    private static final long serialVersionUID = 0;
    /**
     * Tags are protobuf field numbers, not declaration order; for example appVersion is tag 5
     * while deviceOS is tag 1. The adapter's encode and decode must use exactly these numbers.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 5)
    public final Integer appVersion;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 6)
    public final String cpuArchitecture;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 3)
    public final String deviceManufacture;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 2)
    public final String deviceName;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 1)
    public final String deviceOS;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 7)
    public final String deviceUID;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 4)
    public final String osVersion;

    /**
     * Convenience form for a message with no extra fields; it delegates with ByteString.EMPTY as
     * the unknown bytes.
     */
    public GetVerifState(String deviceOS, String deviceName, String deviceManufacture, String osVersion, Integer appVersion, String cpuArchitecture, String deviceUID) {
        this(deviceOS, deviceName, deviceManufacture, osVersion, appVersion, cpuArchitecture, deviceUID, ByteString.EMPTY);
    }

    /**
     * Stores the values as given with no null check; only Builder.build() enforces that all seven
     * are present.
     */
    public GetVerifState(String deviceOS, String deviceName, String deviceManufacture, String osVersion, Integer appVersion, String cpuArchitecture, String deviceUID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.deviceOS = deviceOS;
        this.deviceName = deviceName;
        this.deviceManufacture = deviceManufacture;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.cpuArchitecture = cpuArchitecture;
        this.deviceUID = deviceUID;
    }

    /**
     * Copies every field and the unknown bytes, so calling build() on the result without a setter
     * yields a message equal to this one.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.deviceOS = this.deviceOS;
        builder.deviceName = this.deviceName;
        builder.deviceManufacture = this.deviceManufacture;
        builder.osVersion = this.osVersion;
        builder.appVersion = this.appVersion;
        builder.cpuArchitecture = this.cpuArchitecture;
        builder.deviceUID = this.deviceUID;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetVerifState)) {
            return false;
        }
        GetVerifState getVerifState = (GetVerifState) obj;
        // Unknown bytes take part in equality, so two messages with the same seven values but
        // different preserved extra fields are not equal. Each value is compared by calling equals
        // on this instance's field, which relies on the non-null values build() guarantees.
        return unknownFields().equals(getVerifState.unknownFields()) && this.deviceOS.equals(getVerifState.deviceOS) && this.deviceName.equals(getVerifState.deviceName) && this.deviceManufacture.equals(getVerifState.deviceManufacture) && this.osVersion.equals(getVerifState.osVersion) && this.appVersion.equals(getVerifState.appVersion) && this.cpuArchitecture.equals(getVerifState.cpuArchitecture) && this.deviceUID.equals(getVerifState.deviceUID);
    }

    public int hashCode() {
        // The hashCode field is inherited from Message, and zero means not yet computed. A message
        // whose real hash is 0 is therefore recomputed on every call, with the same result.
        int cached = this.hashCode;
        if (cached != 0) {
            return cached;
        }
        // Folds with multiplier 37 over the unknown bytes and then the seven fields in tag order;
        // with just two values a then b after unknown u, the result would be (u*37 + a)*37 + b. It
        // must cover the same fields equals compares so that equal messages hash alike.
        int hashCode = (((((((((((((unknownFields().hashCode() * 37) + this.deviceOS.hashCode()) * 37) + this.deviceName.hashCode()) * 37) + this.deviceManufacture.hashCode()) * 37) + this.osVersion.hashCode()) * 37) + this.appVersion.hashCode()) * 37) + this.cpuArchitecture.hashCode()) * 37) + this.deviceUID.hashCode();
        this.hashCode = hashCode;
        return hashCode;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(", deviceOS=");
        sb.append(this.deviceOS);
        sb.append(", deviceName=");
        sb.append(this.deviceName);
        sb.append(", deviceManufacture=");
        sb.append(this.deviceManufacture);
        sb.append(", osVersion=");
        sb.append(this.osVersion);
        sb.append(", appVersion=");
        sb.append(this.appVersion);
        sb.append(", cpuArchitecture=");
        sb.append(this.cpuArchitecture);
        sb.append(", deviceUID=");
        sb.append(this.deviceUID);
        StringBuilder replace = sb.replace(0, 2, "GetVerifState{");
        replace.append('}');
        return replace.toString();
    }

    /**
     * LENGTH_DELIMITED because a message field is written on the wire as a length followed by its
     * bytes.
     */
    private static final class ProtoAdapter_GetVerifState extends ProtoAdapter<GetVerifState> {
        ProtoAdapter_GetVerifState() {
            super(FieldEncoding.LENGTH_DELIMITED, GetVerifState.class);
        }

        public int encodedSize(GetVerifState getVerifState) {
            // Sums the tagged size of each field plus the raw unknown bytes; it has to match byte
            // for byte what encode writes.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, getVerifState.deviceOS) + ProtoAdapter.STRING.encodedSizeWithTag(2, getVerifState.deviceName) + ProtoAdapter.STRING.encodedSizeWithTag(3, getVerifState.deviceManufacture) + ProtoAdapter.STRING.encodedSizeWithTag(4, getVerifState.osVersion) + ProtoAdapter.INT32.encodedSizeWithTag(5, getVerifState.appVersion) + ProtoAdapter.STRING.encodedSizeWithTag(6, getVerifState.cpuArchitecture) + ProtoAdapter.STRING.encodedSizeWithTag(7, getVerifState.deviceUID) + getVerifState.unknownFields().size();
        }

        public void encode(ProtoWriter protoWriter, GetVerifState getVerifState) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 1, getVerifState.deviceOS);
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 2, getVerifState.deviceName);
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 3, getVerifState.deviceManufacture);
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 4, getVerifState.osVersion);
            ProtoAdapter.INT32.encodeWithTag(protoWriter, 5, getVerifState.appVersion);
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 6, getVerifState.cpuArchitecture);
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 7, getVerifState.deviceUID);
            // Unknown bytes are appended after the known fields, so fields this class does not
            // understand survive a decode followed by a re-encode.
            protoWriter.writeBytes(getVerifState.unknownFields());
        }

        public GetVerifState decode(ProtoReader protoReader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage is needed by endMessage to close this nesting level;
            // nextTag returns -1 once this message's bytes are used up.
            long token = protoReader.beginMessage();
            while (true) {
                int nextTag = protoReader.nextTag();
                if (nextTag == -1) {
                    protoReader.endMessage(token);
                    // Going through build() applies the required-field check, so a payload lacking
                    // any of tags 1 to 7 throws instead of giving a partial message. If a tag
                    // appears twice, the value read last wins.
                    return builder.build();
                } else if (nextTag == 1) {
                    builder.deviceOS(ProtoAdapter.STRING.decode(protoReader));
                } else if (nextTag == 2) {
                    builder.deviceName(ProtoAdapter.STRING.decode(protoReader));
                } else if (nextTag == 3) {
                    builder.deviceManufacture(ProtoAdapter.STRING.decode(protoReader));
                } else if (nextTag == 4) {
                    builder.osVersion(ProtoAdapter.STRING.decode(protoReader));
                } else if (nextTag == 5) {
                    builder.appVersion(ProtoAdapter.INT32.decode(protoReader));
                } else if (nextTag == 6) {
                    builder.cpuArchitecture(ProtoAdapter.STRING.decode(protoReader));
                } else if (nextTag != 7) {
                    FieldEncoding peekFieldEncoding = protoReader.peekFieldEncoding();
                    // Peeking the field's wire encoding lets the matching raw adapter consume
                    // exactly that field's bytes, which are kept for re-encoding.
                    builder.addUnknownField(nextTag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(protoReader));
                } else {
                    builder.deviceUID(ProtoAdapter.STRING.decode(protoReader));
                }
            }
        }

        /**
         * Only the unknown fields are dropped; all seven known values, deviceUID included, pass
         * through unchanged.
         */
        public GetVerifState redact(GetVerifState getVerifState) {
            Builder newBuilder = getVerifState.newBuilder();
            newBuilder.clearUnknownFields();
            return newBuilder.build();
        }
    }

    /**
     * Fields are public and can be set directly or through the chained setters, each of which
     * returns this builder.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<core.mems.func.GetVerifState, core.mems.func.GetVerifState.Builder> {
        public Integer appVersion;
        public String cpuArchitecture;
        public String deviceManufacture;
        public String deviceName;
        public String deviceOS;
        public String deviceUID;
        public String osVersion;

        public Builder deviceOS(String deviceOS) {
            this.deviceOS = deviceOS;
            return this;
        }

        public Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder deviceManufacture(String deviceManufacture) {
            this.deviceManufacture = deviceManufacture;
            return this;
        }

        public Builder osVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder appVersion(Integer appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder cpuArchitecture(String cpuArchitecture) {
            this.cpuArchitecture = cpuArchitecture;
            return this;
        }

        public Builder deviceUID(String deviceUID) {
            this.deviceUID = deviceUID;
            return this;
        }

        public GetVerifState build() {
            // These names pair each value with its field name in the exception thrown when values
            // are missing.
            String manufactureLabel = "deviceManufacture";
            String nameLabel = "deviceName";
            String uidLabel = "deviceUID";
            String cpuLabel = "cpuArchitecture";
            String appVersionLabel = "appVersion";
            String osVersionLabel = "osVersion";
            String osLabel = "deviceOS";
            // Wire's missingRequiredFields builds an exception naming each label whose paired
            // value is null, so the message lists every absent field at once.
            if (this.deviceOS == null || this.deviceName == null || this.deviceManufacture == null || this.osVersion == null || this.appVersion == null || this.cpuArchitecture == null || this.deviceUID == null) {
                throw Internal.missingRequiredFields(this.deviceOS, osLabel, this.deviceName, nameLabel, this.deviceManufacture, manufactureLabel, this.osVersion, osVersionLabel, this.appVersion, appVersionLabel, this.cpuArchitecture, cpuLabel, this.deviceUID, uidLabel);
            }
            // buildUnknownFields supplies the bytes gathered through addUnknownField or
            // addUnknownFields, for example those copied in by newBuilder.
            return new GetVerifState(this.deviceOS, this.deviceName, this.deviceManufacture, this.osVersion, this.appVersion, this.cpuArchitecture, this.deviceUID, super.buildUnknownFields());
        }
    }
}
