/*
 * Holds a geographic point, made of an optional address text plus a required latitude and
 * longitude, as an immutable protobuf message with its Builder and adapter. The Builder's build()
 * rejects a missing latitude or longitude, and the adapter's decode fills a Builder tag by tag
 * before calling build(). encode writes address under tag 1 only when it is non-null, then both
 * coordinates as 8-byte doubles, and then any unknown fields kept from decoding.
 */
package core.comn.type;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class MapMsg extends Message<MapMsg, MapMsg.Builder> {
    public static final ProtoAdapter<MapMsg> ADAPTER = new ProtoAdapter_MapMsg();

    private static final long serialVersionUID = 0L;

    /**
     * Defaults that the Builder does not apply; an unset coordinate stays null and makes build()
     * throw.
     */
    public static final Double DEFAULT_LATITUDE = 0.0;

    public static final Double DEFAULT_LONGITUDE = 0.0;

    public static final String DEFAULT_ADDRESS = "";

    /**
     * Address of location
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String address;

    /**
     * latitude value
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
            label = WireField.Label.REQUIRED
    )
    public final Double latitude;

    /**
     * longitude value
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
            label = WireField.Label.REQUIRED
    )
    public final Double longitude;

    public MapMsg(String address, Double latitude, Double longitude) {
        this(address, latitude, longitude, ByteString.EMPTY);
    }

    public MapMsg(String address, Double latitude, Double longitude, ByteString unknownFields) {
        // Unknown bytes passed here are written back by encode after the known fields and take
        // part in equals and hashCode.
        super(ADAPTER, unknownFields);
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.address = address;
        builder.latitude = latitude;
        builder.longitude = longitude;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof MapMsg)) return false;
        MapMsg o = (MapMsg) other;
        // Double.equals compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ;
        // hashCode follows the same rule, keeping the two consistent.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(address, o.address)
                && latitude.equals(o.latitude)
                && longitude.equals(o.longitude);
    }

    @Override
    public int hashCode() {
        // Cached in the inherited field, with 0 meaning not yet computed; a null address adds 0
        // before the multiply by 37 for each coordinate.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (address != null ? address.hashCode() : 0);
            result = result * 37 + latitude.hashCode();
            result = result * 37 + longitude.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (address != null) builder.append(", address=").append(address);
        builder.append(", latitude=").append(latitude);
        builder.append(", longitude=").append(longitude);
        // Latitude is always appended, so the two characters removed by replace are always a
        // separator, whether or not address is present.
        return builder.replace(0, 2, "MapMsg{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<MapMsg, Builder> {
        public String address;

        public Double latitude;

        public Double longitude;

        public Builder() {
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder latitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        @Override
        public MapMsg build() {
            // Address is optional and may stay null; only the coordinates are checked.
            if (latitude == null
                    || longitude == null) {
                throw Internal.missingRequiredFields(latitude, "latitude",
                        longitude, "longitude");
            }
            return new MapMsg(address, latitude, longitude, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_MapMsg extends ProtoAdapter<MapMsg> {
        ProtoAdapter_MapMsg() {
            super(FieldEncoding.LENGTH_DELIMITED, MapMsg.class);
        }

        @Override
        public int encodedSize(MapMsg value) {
            // Each double costs 9 bytes, one key byte plus 8 fixed bytes, so a message with no
            // address and no unknown fields encodes to 18 bytes.
            return (value.address != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.address) : 0)
                    + ProtoAdapter.DOUBLE.encodedSizeWithTag(2, value.latitude)
                    + ProtoAdapter.DOUBLE.encodedSizeWithTag(3, value.longitude)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, MapMsg value) throws IOException {
            if (value.address != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.address);
            ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, value.latitude);
            ProtoAdapter.DOUBLE.encodeWithTag(writer, 3, value.longitude);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public MapMsg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // A repeated tag overwrites the earlier value; any tag other than 1 to 3 is kept as an
            // unknown field for re-encoding.
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.address(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.latitude(ProtoAdapter.DOUBLE.decode(reader)); break;
                    case 3: builder.longitude(ProtoAdapter.DOUBLE.decode(reader)); break;
                    default: {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public MapMsg redact(MapMsg value) {
            // No known field is redacted, so only the unknown fields are dropped and address and
            // coordinates are copied unchanged.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
