/*
 * Defines an immutable protobuf message with two required fields, a fixed64 BID and a boolean
 * resend, and four optional fields: two int32, a string and an int64. It also holds the message's
 * wire adapter and builder. Messages come either from the constructors or from Builder.build(),
 * which rejects a missing BID or resend. Decoding feeds each tag into a fresh Builder and finishes
 * with build(), so the same required-field check guards parsed input. Unrecognised tags are kept
 * as unknown-field bytes, written back after the known fields, and counted in equality and
 * hashing.
 */
package core.bord.func;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class PublishTalkingRoom extends Message<PublishTalkingRoom, PublishTalkingRoom.Builder> {
    /**
     * Shared by every instance; each constructor hands it to the Message base class, which uses it
     * to encode the message.
     */
    public static final ProtoAdapter<PublishTalkingRoom> ADAPTER = new ProtoAdapter_PublishTalkingRoom();
    private static final long serialVersionUID = 0L;
    /**
     * Proto defaults for the fields; build() does not apply them, so an optional field left unset
     * stays null rather than taking these values.
     */
    public static final Long DEFAULT_BID = 0L;
    public static final Integer DEFAULT_ROOMCAPACITY = 0;
    public static final Integer DEFAULT_EXPIRATIONTIME = 0;
    public static final String DEFAULT_DESCRIPTION = "";
    public static final Long DEFAULT_APPSCOPEID = 0L;
    public static final Boolean DEFAULT_RESEND = false;
    /**
     * Required tag 1, written as a one-byte tag plus a fixed 8-byte value, so it always costs 9
     * bytes on the wire.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long BID;
    /**
     * Optional: null means absent, and the field is then left out of encoding and toString output.
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer roomCapacity;
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT32"
    )
    public final Integer expirationTime;
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String description;
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long appScopeID;
    /**
     * Required tag 6; equals and hashCode call methods on it directly, so it must not be null.
     */
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            label = WireField.Label.REQUIRED
    )
    public final Boolean resend;

    /**
     * Neither constructor checks for null, so a message made here with a null BID or resend throws
     * NullPointerException from equals or hashCode; Builder.build() is the path that enforces
     * both.
     */
    public PublishTalkingRoom(Long BID, Integer roomCapacity, Integer expirationTime, String description, Long appScopeID, Boolean resend) {
        this(BID, roomCapacity, expirationTime, description, appScopeID, resend, ByteString.EMPTY);
    }

    /**
     * Takes the unknown-field bytes kept from decoding or from a builder; pass ByteString.EMPTY
     * when there are none, as the shorter constructor does.
     */
    public PublishTalkingRoom(Long BID, Integer roomCapacity, Integer expirationTime, String description, Long appScopeID, Boolean resend, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.BID = BID;
        this.roomCapacity = roomCapacity;
        this.expirationTime = expirationTime;
        this.description = description;
        this.appScopeID = appScopeID;
        this.resend = resend;
    }

    /**
     * Copies every field and the unknown-field bytes into a new Builder, so calling build() on it
     * gives a message equal to this one; redact relies on this copy.
     */
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.BID = BID;
        builder.roomCapacity = roomCapacity;
        builder.expirationTime = expirationTime;
        builder.description = description;
        builder.appScopeID = appScopeID;
        builder.resend = resend;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PublishTalkingRoom)) {
            return false;
        }
        PublishTalkingRoom o = (PublishTalkingRoom) other;
        // Unknown fields count, so two messages with equal known fields but different unrecognised
        // tags are not equal; the optional fields are compared null-safely through
        // Internal.equals.
        return unknownFields().equals(o.unknownFields()) && BID.equals(o.BID) && Internal.equals(roomCapacity, o.roomCapacity) && Internal.equals(expirationTime, o.expirationTime) && Internal.equals(description, o.description) && Internal.equals(appScopeID, o.appScopeID) && resend.equals(o.resend);
    }

    public final int hashCode() {
        // The hash is cached in the base class field, with 0 read as not yet computed; a hash that
        // really is 0 is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step multiplies by 37 and adds the next field's hash, and an absent optional
            // adds 0, so a null roomCapacity and a roomCapacity of 0 hash alike while equals still
            // tells them apart.
            result = result * 37 + BID.hashCode();
            result = result * 37 + (roomCapacity != null ? roomCapacity.hashCode() : 0);
            result = result * 37 + (expirationTime != null ? expirationTime.hashCode() : 0);
            result = result * 37 + (description != null ? description.hashCode() : 0);
            result = result * 37 + (appScopeID != null ? appScopeID.hashCode() : 0);
            result = result * 37 + resend.hashCode();
            hashCode = result;
        }
        return result;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Every entry starts with a comma and space, and the first two characters are swapped for
        // the class name at the end; BID=5 with resend=false gives PublishTalkingRoom{BID=5,
        // resend=false}.
        builder.append(", BID=").append(BID);
        if (roomCapacity != null) {
            builder.append(", roomCapacity=").append(roomCapacity);
        }
        if (expirationTime != null) {
            builder.append(", expirationTime=").append(expirationTime);
        }
        if (description != null) {
            builder.append(", description=").append(description);
        }
        if (appScopeID != null) {
            builder.append(", appScopeID=").append(appScopeID);
        }
        builder.append(", resend=").append(resend);
        return builder.replace(0, 2, "PublishTalkingRoom{").append('}').toString();
    }

    private static final class ProtoAdapter_PublishTalkingRoom extends ProtoAdapter<PublishTalkingRoom> {
        ProtoAdapter_PublishTalkingRoom() {
            super(FieldEncoding.LENGTH_DELIMITED, PublishTalkingRoom.class);
        }

        /**
         * Must return exactly the byte count encode writes. The minimum is 11 bytes: 9 for BID and
         * 2 for resend (tag plus one varint byte). A negative roomCapacity adds 11 more, because
         * INT32 sign-extends it to a 10-byte varint.
         */
        public final int encodedSize(PublishTalkingRoom value) {
            int size = ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID);
            if (value.roomCapacity != null) {
                size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.roomCapacity);
            }
            if (value.expirationTime != null) {
                size += ProtoAdapter.INT32.encodedSizeWithTag(3, value.expirationTime);
            }
            if (value.description != null) {
                size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.description);
            }
            if (value.appScopeID != null) {
                size += ProtoAdapter.INT64.encodedSizeWithTag(5, value.appScopeID);
            }
            return size + ProtoAdapter.BOOL.encodedSizeWithTag(6, value.resend) + value.unknownFields().size();
        }

        /**
         * Writes the known fields in tag order, skipping null optionals, then appends the
         * unknown-field bytes unchanged, so tags this class does not know survive a decode and
         * encode round trip.
         */
        public final void encode(ProtoWriter writer, PublishTalkingRoom value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            if (value.roomCapacity != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.roomCapacity);
            }
            if (value.expirationTime != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 3, value.expirationTime);
            }
            if (value.description != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.description);
            }
            if (value.appScopeID != null) {
                ProtoAdapter.INT64.encodeWithTag(writer, 5, value.appScopeID);
            }
            ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.resend);
            writer.writeBytes(value.unknownFields());
        }

        public final PublishTalkingRoom decode(ProtoReader reader) throws IOException {
            PublishTalkingRoom.Builder builder = new PublishTalkingRoom.Builder();
            // The token from beginMessage marks this message's bounds; it must be passed to
            // endMessage once nextTag reports -1 at the end of those bounds.
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag != -1) {
                    switch (tag) {
                        case 1:
                            // If a tag appears more than once, the later value overwrites the
                            // earlier one in the builder, so the last occurrence wins.
                            builder.BID(ProtoAdapter.FIXED64.decode(reader));
                            break;
                        case 2:
                            builder.roomCapacity(ProtoAdapter.INT32.decode(reader));
                            break;
                        case 3:
                            builder.expirationTime(ProtoAdapter.INT32.decode(reader));
                            break;
                        case 4:
                            builder.description(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 5:
                            builder.appScopeID(ProtoAdapter.INT64.decode(reader));
                            break;
                        case 6:
                            builder.resend(ProtoAdapter.BOOL.decode(reader));
                            break;
                        default:
                            // Unrecognised tags are read with the raw adapter for their wire type
                            // and kept as unknown fields rather than dropped.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                            break;
                    }
                } else {
                    reader.endMessage(token);
                    // build() throws if tag 1 or tag 6 never appeared, so input lacking a required
                    // field fails here instead of yielding a partial message.
                    return builder.build();
                }
            }
        }

        /**
         * Only the unknown fields are dropped; no known field is marked as redacted, so all six
         * values are kept, and build() checks the required ones again.
         */
        public final PublishTalkingRoom redact(PublishTalkingRoom value) {
            PublishTalkingRoom.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable; its public fields may be set directly or through the chaining setters, and nothing
     * is validated until build().
     */
    public static final class Builder extends Message.Builder<PublishTalkingRoom, Builder> {
        public Long BID;
        public Integer roomCapacity;
        public Integer expirationTime;
        public String description;
        public Long appScopeID;
        public Boolean resend;

        public final Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        public final Builder roomCapacity(Integer roomCapacity) {
            this.roomCapacity = roomCapacity;
            return this;
        }

        public final Builder expirationTime(Integer expirationTime) {
            this.expirationTime = expirationTime;
            return this;
        }

        public final Builder description(String description) {
            this.description = description;
            return this;
        }

        public final Builder appScopeID(Long appScopeID) {
            this.appScopeID = appScopeID;
            return this;
        }

        public final Builder resend(Boolean resend) {
            this.resend = resend;
            return this;
        }

        public final PublishTalkingRoom build() {
            // Internal.missingRequiredFields names whichever of BID and resend is null in the
            // exception it returns; the optional fields may stay null.
            if (BID == null || resend == null) {
                throw Internal.missingRequiredFields(BID, "BID", resend, "resend");
            }
            return new PublishTalkingRoom(BID, roomCapacity, expirationTime, description, appScopeID, resend, super.buildUnknownFields());
        }
    }
}
