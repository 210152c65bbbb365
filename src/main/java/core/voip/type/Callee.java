/*
 * Defines the callee part of a call signal, with its Builder and Wire adapter. It holds an
 * optional status and an identity given either as a string PNO or as a 64-bit IID, but not both.
 * The Builder's PNO and IID setters each clear the other, so the last one set wins, and the
 * constructor rejects any instance in which both are non-null. Every field is optional, so build()
 * checks for no missing values, and decode gathers tags into a Builder before one final build().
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

public final class Callee extends Message<Callee, Callee.Builder> {
    public static final ProtoAdapter<Callee> ADAPTER = new ProtoAdapter_Callee();
    /**
     * Declared defaults; in this class absent fields stay null rather than taking these values.
     */
    public static final CalleeStatus DEFAULT_STATUS = CalleeStatus.CALL_MISSED;
    public static final String DEFAULT_PNO = "";
    public static final Long DEFAULT_IID = 0L;
    private static final long serialVersionUID = 0L;
    /**
     * status carries tag 3 even though it is declared first, so encode writes the tags in the
     * order 3, 1, 2; decode accepts them in any order.
     */
    @WireField(
            adapter = "core.voip.type.CalleeStatus#ADAPTER",
            tag = 3
    )
    public final CalleeStatus status;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 1
    )
    public final String PNO;
    /**
     * IID is encoded as FIXED64, so its payload is always eight bytes whatever the value.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            tag = 2
    )
    public final Long IID;

    public Callee(CalleeStatus status, String PNO, Long IID) {
        this(status, PNO, IID, ByteString.EMPTY);
    }

    public Callee(CalleeStatus status, String PNO, Long IID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Enforces the one-of rule between PNO and IID: countNonNull counts the non-null
        // arguments, and a count of 2 throws, while both being null is allowed.
        if (Internal.countNonNull(PNO, IID) > 1) {
            throw new IllegalArgumentException("at most one of PNO, IID may be non-null");
        } else {
            this.status = status;
            this.PNO = PNO;
            this.IID = IID;
        }
    }

    @Override
    public final Callee.Builder newBuilder() {
        // Copies the fields straight into the Builder's public fields rather than through the
        // setters, which would null the other identity field.
        Callee.Builder builder = new Callee.Builder();
        builder.status = this.status;
        builder.PNO = this.PNO;
        builder.IID = this.IID;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Callee)) {
            return false;
        } else {
            Callee o = (Callee) other;
            // Every field is optional, so each comparison uses the null-tolerant Internal.equals;
            // unknown fields are compared too.
            return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.status, o.status) && Internal.equals(this.PNO, o.PNO) && Internal.equals(this.IID, o.IID);
        }
    }

    @Override
    public final int hashCode() {
        // Cached hash where 0 means not yet computed; each null field contributes 0.
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + (this.status != null ? this.status.hashCode() : 0);
            result = result * 37 + (this.PNO != null ? this.PNO.hashCode() : 0);
            result = result * 37 + (this.IID != null ? this.IID.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public final String toString() {
        // If every field is null the builder stays empty, and replace(0, 2, ...) on an empty
        // builder just inserts the prefix, giving "Callee{}".
        StringBuilder builder = new StringBuilder();
        if (this.status != null) {
            builder.append(", status=")
                    .append(this.status);
        }
        if (this.PNO != null) {
            builder.append(", PNO=")
                    .append(this.PNO);
        }
        if (this.IID != null) {
            builder.append(", IID=")
                    .append(this.IID);
        }
        return builder.replace(0, 2, "Callee{")
                .append('}')
                .toString();
    }

    private static final class ProtoAdapter_Callee extends ProtoAdapter<Callee> {
        ProtoAdapter_Callee() {
            super(FieldEncoding.LENGTH_DELIMITED, Callee.class);
        }

        @Override
        public final int encodedSize(Callee value) {
            // Each non-null field adds its tag and payload size, then the unknown bytes are added;
            // the total must match what encode writes.
            return (value.status != null ? CalleeStatus.ADAPTER.encodedSizeWithTag(3, value.status) : 0) + (value.PNO != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.PNO) : 0) + (value.IID != null ? ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.IID) : 0) + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, Callee value) throws IOException {
            if (value.status != null) {
                CalleeStatus.ADAPTER.encodeWithTag(writer, 3, value.status);
            }
            if (value.PNO != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.PNO);
            }
            if (value.IID != null) {
                ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.IID);
            }

            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final Callee decode(ProtoReader reader) throws IOException {
            Callee.Builder builder = new Callee.Builder();
            long token = reader.beginMessage();

            while (true) {
                int tag = reader.nextTag();
                // If both tag 1 and tag 2 appear, the setters make the later one win, so decoding
                // never trips the constructor's one-of check.
                if (tag != -1) {
                    switch (tag) {
                        case 1:
                            builder.PNO(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 2:
                            builder.IID(ProtoAdapter.FIXED64.decode(reader));
                            break;
                        case 3:
                            try {
                                builder.status(CalleeStatus.ADAPTER.decode(reader));
                            } catch (EnumConstantNotFoundException e) {
                                // A status number outside CalleeStatus is kept as a VARINT unknown
                                // field under tag 3, and status stays null.
                                builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        default:
                            FieldEncoding encoding = reader.peekFieldEncoding();
                            // Any other tag is read raw according to its wire encoding and kept as
                            // an unknown field.
                            builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                    }
                } else {
                    reader.endMessage(token);
                    return builder.build();
                }
            }
        }

        @Override
        public final Callee redact(Callee value) {
            Callee.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable builder with no checks of its own. Its public fields can also be set directly, and
     * setting both PNO and IID that way makes build() throw IllegalArgumentException.
     */
    public static final class Builder extends Message.Builder<Callee, Callee.Builder> {
        public CalleeStatus status;
        public String PNO;
        public Long IID;

        public Builder() {
        }

        public final Callee.Builder status(CalleeStatus status) {
            this.status = status;
            return this;
        }

        /**
         * Setting PNO clears IID, so IID(7L).PNO("x") leaves PNO as "x" and IID as null.
         */
        public final Callee.Builder PNO(String PNO) {
            this.PNO = PNO;
            this.IID = null;
            return this;
        }

        /**
         * Mirror of PNO(): setting IID clears PNO.
         */
        public final Callee.Builder IID(Long IID) {
            this.IID = IID;
            this.PNO = null;
            return this;
        }

        @Override
        public final Callee build() {
            return new Callee(this.status, this.PNO, this.IID, buildUnknownFields());
        }
    }
}
