/*
 * Defines the caller part of a call signal, with its Builder and Wire adapter. It holds a required
 * 64-bit IID and an optional status. build() throws when IID is null, and decode ends in that same
 * build(), so bytes without tag 1 cannot produce a Caller. encode and encodedSize handle IID
 * first, then status if it is set, then any unknown fields kept from decoding.
 */
package core.voip.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Caller extends Message<Caller, Caller.Builder> {
    public static final ProtoAdapter<Caller> ADAPTER = new ProtoAdapter_Caller();
    /**
     * Declared defaults; an absent status stays null here instead of becoming CALL_CANCELED.
     */
    public static final Long DEFAULT_IID = 0L;
    public static final CallerStatus DEFAULT_STATUS = CallerStatus.CALL_CANCELED;
    private static final long serialVersionUID = 0L;
    /**
     * Required and encoded as FIXED64, so IID always takes eight bytes of payload on the wire.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final Long IID;
    @WireField(
            adapter = "core.voip.type.CallerStatus#ADAPTER",
            tag = 2
    )
    public final CallerStatus status;

    public Caller(Long IID, CallerStatus status) {
        this(IID, status, ByteString.EMPTY);
    }

    /**
     * Stores the values without a null check; the IID requirement is enforced only in
     * Builder.build().
     */
    public Caller(Long IID, CallerStatus status, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.IID = IID;
        this.status = status;
    }

    @Override
    public final Caller.Builder newBuilder() {
        Caller.Builder builder = new Caller.Builder();
        builder.IID = this.IID;
        builder.status = this.status;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Caller)) {
            return false;
        } else {
            Caller o = (Caller) other;
            // IID is compared with equals directly, which needs it to be non-null; status uses the
            // null-tolerant Internal.equals, and unknown fields are compared too.
            return this.unknownFields().equals(o.unknownFields()) && this.IID.equals(o.IID) && Internal.equals(this.status, o.status);
        }
    }

    @Override
    public final int hashCode() {
        // Cached hash where 0 means not yet computed; a null status contributes 0.
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + this.IID.hashCode();
            result = result * 37 + (this.status != null ? this.status.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // IID is always printed and status only when set, so a caller with IID 5 and no status
        // prints as "Caller{IID=5}" once the leading ", " is replaced.
        builder.append(", IID=")
                .append(this.IID);
        if (this.status != null) {
            builder.append(", status=")
                    .append(this.status);
        }
        return builder.replace(0, 2, "Caller{")
                .append('}')
                .toString();
    }

    public static final class Builder extends Message.Builder<Caller, Caller.Builder> {
        public Long IID;
        public CallerStatus status;

        public Builder() {
        }

        public final Caller.Builder IID(Long IID) {
            this.IID = IID;
            return this;
        }

        public final Caller.Builder status(CallerStatus status) {
            this.status = status;
            return this;
        }

        @Override
        public final Caller build() {
            // A null IID throws with IID named as missing; status may be left null.
            if (this.IID == null) {
                throw Internal.missingRequiredFields(this.IID, "IID");
            } else {
                return new Caller(this.IID, this.status, buildUnknownFields());
            }
        }
    }

    private static final class ProtoAdapter_Caller extends ProtoAdapter<Caller> {
        ProtoAdapter_Caller() {
            super(FieldEncoding.LENGTH_DELIMITED, Caller.class);
        }

        @Override
        public final int encodedSize(Caller value) {
            // The tag 1 FIXED64 field is always counted, status only when it is non-null, and the
            // unknown bytes are added; the total must equal what encode writes.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.IID) + (value.status != null ? CallerStatus.ADAPTER.encodedSizeWithTag(2, value.status) : 0) + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, Caller value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.IID);
            if (value.status != null) {
                CallerStatus.ADAPTER.encodeWithTag(writer, 2, value.status);
            }

            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final Caller decode(ProtoReader reader) throws IOException {
            Caller.Builder builder = new Caller.Builder();
            long token = reader.beginMessage();

            while (true) {
                int tag = reader.nextTag();
                if (tag != -1) {
                    switch (tag) {
                        case 1:
                            // A repeated tag 1 overwrites the earlier IID.
                            builder.IID(ProtoAdapter.FIXED64.decode(reader));
                            break;
                        case 2:
                            try {
                                builder.status(CallerStatus.ADAPTER.decode(reader));
                            } catch (EnumConstantNotFoundException e) {
                                // A status number outside CallerStatus is kept as a VARINT unknown
                                // field under tag 2, and status stays null.
                                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        default:
                            FieldEncoding encoding = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                    }
                } else {
                    reader.endMessage(token);
                    return builder.build();
                }
            }
        }

        @Override
        public final Caller redact(Caller value) {
            Caller.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
