/*
 * Holds the connection and room settings of one group talk as an immutable protobuf message and
 * converts it to and from the wire format. Instances come either from the Builder, whose build()
 * rejects any of the eight required fields left null, or from ProtoAdapter_GroupTalking.decode,
 * which fills a Builder tag by tag and ends in that same build(). encode and encodedSize walk the
 * fields in tag order 1 to 10. They always write the required fields, write description and
 * botSpecificHeaders only when non-null, and then append any unknown fields kept from decoding.
 * The nested headers are coded through StringPair's own ADAPTER.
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

public final class GroupTalking extends Message<GroupTalking, GroupTalking.Builder> {
    /**
     * Single shared adapter that every instance hands to the Message superclass; it does all
     * encoding, decoding and redaction for this type.
     */
    public static final ProtoAdapter<GroupTalking> ADAPTER = new ProtoAdapter_GroupTalking();

    private static final long serialVersionUID = 0L;

    /**
     * Protobuf default values for the scalar fields; neither the Builder nor the constructors fill
     * them in, so an unset field stays null.
     */
    public static final Integer DEFAULT_REGISTRARPORT = 0;

    public static final Integer DEFAULT_PROXYPORT = 0;

    public static final Integer DEFAULT_ROOMCAPACITY = 0;

    public static final Long DEFAULT_EXPIRATIONTIME = 0L;

    public static final Integer DEFAULT_ROOMNUMBER = 0;

    public static final String DEFAULT_DESCRIPTION = "";

    public static final String DEFAULT_REGISTRARADDRESS = "";

    public static final String DEFAULT_PROXYADDRESS = "";

    public static final String DEFAULT_RID = "";

    /**
     * Registrar address
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String registrarAddress;

    /**
     * Registrar's host port
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer registrarPort;

    /**
     * Proxy address
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String proxyAddress;

    /**
     * Proxy's host port
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer proxyPort;

    /**
     * Required string sent under tag 5; build() throws when it is null.
     */
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String RID;

    /**
     * Required int32 under tag 6; as with every INT32 field here, a negative value takes a 10-byte
     * varint on the wire.
     */
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer roomCapacity;

    /**
     * Required and encoded as FIXED64, so it always takes 8 bytes after its one-byte key, 9 in
     * total, whatever its value.
     */
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long expirationTime;

    /**
     * Required int32 under tag 8.
     */
    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.REQUIRED
    )
    public final Integer roomNumber;

    /**
     * Optional; when null it is left out of the encoding, the hash and toString.
     */
    @WireField(
            tag = 9,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String description;

    /**
     * Optional nested message, embedded as a length-delimited field under tag 10.
     */
    @WireField(
            tag = 10,
            adapter = "core.comn.type.StringPair#ADAPTER"
    )
    public final StringPair botSpecificHeaders;

    /**
     * Constructor for messages without unknown fields; like the full constructor it does no null
     * checks, which only build() performs.
     */
    public GroupTalking(String registrarAddress, Integer registrarPort, String proxyAddress,
            Integer proxyPort, String RID, Integer roomCapacity, Long expirationTime,
            Integer roomNumber, String description, StringPair botSpecificHeaders) {
        this(registrarAddress, registrarPort, proxyAddress, proxyPort, RID, roomCapacity, expirationTime, roomNumber, description, botSpecificHeaders, ByteString.EMPTY);
    }

    public GroupTalking(String registrarAddress, Integer registrarPort, String proxyAddress,
            Integer proxyPort, String RID, Integer roomCapacity, Long expirationTime,
            Integer roomNumber, String description, StringPair botSpecificHeaders, ByteString unknownFields) {
        // The superclass keeps the adapter and the raw bytes of unknown tags, which encode writes
        // back out unchanged.
        super(ADAPTER, unknownFields);
        this.registrarAddress = registrarAddress;
        this.registrarPort = registrarPort;
        this.proxyAddress = proxyAddress;
        this.proxyPort = proxyPort;
        this.RID = RID;
        this.roomCapacity = roomCapacity;
        this.expirationTime = expirationTime;
        this.roomNumber = roomNumber;
        this.description = description;
        this.botSpecificHeaders = botSpecificHeaders;
    }

    @Override
    public Builder newBuilder() {
        // Copies every field into a fresh Builder, so changing the Builder leaves this instance
        // untouched and build() yields a new message.
        Builder builder = new Builder();
        builder.registrarAddress = registrarAddress;
        builder.registrarPort = registrarPort;
        builder.proxyAddress = proxyAddress;
        builder.proxyPort = proxyPort;
        builder.RID = RID;
        builder.roomCapacity = roomCapacity;
        builder.expirationTime = expirationTime;
        builder.roomNumber = roomNumber;
        builder.description = description;
        builder.botSpecificHeaders = botSpecificHeaders;
        // Unknown fields travel with the copy, so a message rebuilt from this Builder re-encodes
        // them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof GroupTalking)) return false;
        GroupTalking o = (GroupTalking) other;
        // Required fields are dereferenced directly and so must be non-null, which build()
        // guarantees; the optional ones go through Internal.equals, which treats two nulls as
        // equal. Unknown fields are compared too, so two messages with the same known values but
        // different unknown bytes are not equal.
        return unknownFields().equals(o.unknownFields())
                && registrarAddress.equals(o.registrarAddress)
                && registrarPort.equals(o.registrarPort)
                && proxyAddress.equals(o.proxyAddress)
                && proxyPort.equals(o.proxyPort)
                && RID.equals(o.RID)
                && roomCapacity.equals(o.roomCapacity)
                && expirationTime.equals(o.expirationTime)
                && roomNumber.equals(o.roomNumber)
                && Internal.equals(description, o.description)
                && Internal.equals(botSpecificHeaders, o.botSpecificHeaders);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so
        // a message whose hash really is 0 recomputes it on every call. Each step multiplies by 37
        // and adds the next field's hash, adding 0 for a null optional field.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + registrarAddress.hashCode();
            result = result * 37 + registrarPort.hashCode();
            result = result * 37 + proxyAddress.hashCode();
            result = result * 37 + proxyPort.hashCode();
            result = result * 37 + RID.hashCode();
            result = result * 37 + roomCapacity.hashCode();
            result = result * 37 + expirationTime.hashCode();
            result = result * 37 + roomNumber.hashCode();
            result = result * 37 + (description != null ? description.hashCode() : 0);
            result = result * 37 + (botSpecificHeaders != null ? botSpecificHeaders.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", registrarAddress=").append(registrarAddress);
        builder.append(", registrarPort=").append(registrarPort);
        builder.append(", proxyAddress=").append(proxyAddress);
        builder.append(", proxyPort=").append(proxyPort);
        builder.append(", RID=").append(RID);
        builder.append(", roomCapacity=").append(roomCapacity);
        builder.append(", expirationTime=").append(expirationTime);
        builder.append(", roomNumber=").append(roomNumber);
        if (description != null) builder.append(", description=").append(description);
        if (botSpecificHeaders != null) builder.append(", botSpecificHeaders=").append(botSpecificHeaders);
        // Every entry starts with a comma and space, and registrarAddress is always appended
        // first, so replacing the first two characters yields GroupTalking{registrarAddress=...,
        // ...}.
        return builder.replace(0, 2, "GroupTalking{").append('}').toString();
    }

    /**
     * Mutable holder whose public fields and chained setters accept any value, including null;
     * checks happen only in build().
     */
    public static final class Builder extends Message.Builder<GroupTalking, Builder> {
        public String registrarAddress;

        public Integer registrarPort;

        public String proxyAddress;

        public Integer proxyPort;

        public String RID;

        public Integer roomCapacity;

        public Long expirationTime;

        public Integer roomNumber;

        public String description;

        public StringPair botSpecificHeaders;

        public Builder() {
        }

        public Builder registrarAddress(String registrarAddress) {
            this.registrarAddress = registrarAddress;
            return this;
        }

        public Builder registrarPort(Integer registrarPort) {
            this.registrarPort = registrarPort;
            return this;
        }

        public Builder proxyAddress(String proxyAddress) {
            this.proxyAddress = proxyAddress;
            return this;
        }

        public Builder proxyPort(Integer proxyPort) {
            this.proxyPort = proxyPort;
            return this;
        }

        public Builder RID(String RID) {
            this.RID = RID;
            return this;
        }

        public Builder roomCapacity(Integer roomCapacity) {
            this.roomCapacity = roomCapacity;
            return this;
        }

        public Builder expirationTime(Long expirationTime) {
            this.expirationTime = expirationTime;
            return this;
        }

        public Builder roomNumber(Integer roomNumber) {
            this.roomNumber = roomNumber;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder botSpecificHeaders(StringPair botSpecificHeaders) {
            this.botSpecificHeaders = botSpecificHeaders;
            return this;
        }

        @Override
        public GroupTalking build() {
            // All eight required fields must be set; description and botSpecificHeaders may stay
            // null.
            if (registrarAddress == null
                    || registrarPort == null
                    || proxyAddress == null
                    || proxyPort == null
                    || RID == null
                    || roomCapacity == null
                    || expirationTime == null
                    || roomNumber == null) {
                // Receives each required value paired with its name so the thrown exception can
                // name the ones that are null.
                throw Internal.missingRequiredFields(registrarAddress, "registrarAddress",
                        registrarPort, "registrarPort",
                        proxyAddress, "proxyAddress",
                        proxyPort, "proxyPort",
                        RID, "RID",
                        roomCapacity, "roomCapacity",
                        expirationTime, "expirationTime",
                        roomNumber, "roomNumber");
            }
            // buildUnknownFields carries over unknown tags gathered by decode or copied in by
            // newBuilder.
            return new GroupTalking(registrarAddress, registrarPort, proxyAddress, proxyPort, RID, roomCapacity, expirationTime, roomNumber, description, botSpecificHeaders, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_GroupTalking extends ProtoAdapter<GroupTalking> {
        ProtoAdapter_GroupTalking() {
            // LENGTH_DELIMITED because an embedded GroupTalking is written as a length prefix
            // followed by its bytes.
            super(FieldEncoding.LENGTH_DELIMITED, GroupTalking.class);
        }

        @Override
        public int encodedSize(GroupTalking value) {
            // Must add up to exactly the bytes encode writes, field for field, since writers use
            // it for length prefixes. For example registrarPort 5060 costs 3 bytes: one key byte
            // and a two-byte varint, as 5060 lies between 128 and 16383.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.registrarAddress)
                    + ProtoAdapter.INT32.encodedSizeWithTag(2, value.registrarPort)
                    + ProtoAdapter.STRING.encodedSizeWithTag(3, value.proxyAddress)
                    + ProtoAdapter.INT32.encodedSizeWithTag(4, value.proxyPort)
                    + ProtoAdapter.STRING.encodedSizeWithTag(5, value.RID)
                    + ProtoAdapter.INT32.encodedSizeWithTag(6, value.roomCapacity)
                    + ProtoAdapter.FIXED64.encodedSizeWithTag(7, value.expirationTime)
                    + ProtoAdapter.INT32.encodedSizeWithTag(8, value.roomNumber)
                    + (value.description != null ? ProtoAdapter.STRING.encodedSizeWithTag(9, value.description) : 0)
                    + (value.botSpecificHeaders != null ? StringPair.ADAPTER.encodedSizeWithTag(10, value.botSpecificHeaders) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, GroupTalking value) throws IOException {
            // Required fields are written unconditionally, in the same tag order that encodedSize
            // counts.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.registrarAddress);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.registrarPort);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.proxyAddress);
            ProtoAdapter.INT32.encodeWithTag(writer, 4, value.proxyPort);
            ProtoAdapter.STRING.encodeWithTag(writer, 5, value.RID);
            ProtoAdapter.INT32.encodeWithTag(writer, 6, value.roomCapacity);
            ProtoAdapter.FIXED64.encodeWithTag(writer, 7, value.expirationTime);
            ProtoAdapter.INT32.encodeWithTag(writer, 8, value.roomNumber);
            if (value.description != null) ProtoAdapter.STRING.encodeWithTag(writer, 9, value.description);
            if (value.botSpecificHeaders != null) StringPair.ADAPTER.encodeWithTag(writer, 10, value.botSpecificHeaders);
            // Unknown fields go last, as raw bytes that already carry their own keys.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public GroupTalking decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage and endMessage bound the read, so the loop stops at this message's end,
            // where nextTag returns -1.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                // A tag seen twice overwrites the earlier value; this includes the nested headers,
                // which are replaced rather than merged.
                switch (tag) {
                    case 1: builder.registrarAddress(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.registrarPort(ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.proxyAddress(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: builder.proxyPort(ProtoAdapter.INT32.decode(reader)); break;
                    case 5: builder.RID(ProtoAdapter.STRING.decode(reader)); break;
                    case 6: builder.roomCapacity(ProtoAdapter.INT32.decode(reader)); break;
                    case 7: builder.expirationTime(ProtoAdapter.FIXED64.decode(reader)); break;
                    case 8: builder.roomNumber(ProtoAdapter.INT32.decode(reader)); break;
                    case 9: builder.description(ProtoAdapter.STRING.decode(reader)); break;
                    case 10: builder.botSpecificHeaders(StringPair.ADAPTER.decode(reader)); break;
                    default: {
                        // Tags other than 1 to 10 are read with the raw adapter for their wire
                        // type and kept, so a later encode writes them back.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Throws through build() when the input lacks any required field.
            return builder.build();
        }

        @Override
        public GroupTalking redact(GroupTalking value) {
            // Only the nested headers are redacted and the unknown fields dropped; this message's
            // own fields are copied as they are.
            Builder builder = value.newBuilder();
            if (builder.botSpecificHeaders != null) builder.botSpecificHeaders = StringPair.ADAPTER.redact(builder.botSpecificHeaders);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
