/*
 * Holds a callee identified either by a 64-bit IID or by a PNO string, never both, as an immutable
 * Wire protobuf message. The constructors reject two non-null fields, and the Builder setters
 * clear the opposite field. The nested adapter writes field 1 as fixed64 and field 2 as a string,
 * then appends the unknown fields as raw bytes. Decoding feeds each tag through those setters, so
 * a stream carrying both tags yields whichever came last instead of an exception.
 */
package core.voip.calg.type;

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
    public static final Long DEFAULT_IID = 0L;
    public static final String DEFAULT_PNO = "";
    private static final long serialVersionUID = 0;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", tag = 1)
    public final Long IID;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 2)
    public final String PNO;

    public Callee(Long iid, String pno) {
        this(iid, pno, ByteString.EMPTY);
    }

    public Callee(Long iid, String pno, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // countNonNull counts the non-null arguments, so both null is accepted and gives an empty
        // callee whose encoding is only its unknown fields.
        if (Internal.countNonNull(iid, pno) > 1) {
            throw new IllegalArgumentException("at most one of IID, PNO may be non-null");
        }
        this.IID = iid;
        this.PNO = pno;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.IID = this.IID;
        builder.PNO = this.PNO;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Callee)) {
            return false;
        }
        Callee callee = (Callee) obj;
        // Internal.equals treats two nulls as equal, so two empty callees with the same unknown
        // fields compare equal.
        if (unknownFields().equals(callee.unknownFields()) && Internal.equals(this.IID, callee.IID) && Internal.equals(this.PNO, callee.PNO)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Message caches the hash in hashCode and zero means not yet computed, so a hash that
        // really is zero is recomputed on every call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Unknown fields and IID go through the multiply-by-37 chain, with a null IID adding 0;
        // the trailing times 37 leaves room for PNO's term.
        int hashCode = ((unknownFields().hashCode() * 37) + (this.IID != null ? this.IID.hashCode() : 0)) * 37;
        // result is still 0 here, so a null PNO contributes 0.
        if (this.PNO != null) {
            result = this.PNO.hashCode();
        }
        result = hashCode + result;
        this.hashCode = result;
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.IID != null) {
            stringBuilder.append(", IID=");
            stringBuilder.append(this.IID);
        }
        if (this.PNO != null) {
            stringBuilder.append(", PNO=");
            stringBuilder.append(this.PNO);
        }
        // Each field is appended with a leading ", " and the first two characters are then swapped
        // for the prefix. For example, IID=5 gives ", IID=5" and then "Callee{IID=5}". With both
        // fields null the builder is empty, replace clamps its end, and the result is "Callee{}".
        return stringBuilder.replace(0, 2, "Callee{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<Callee, Builder> {
        public Long IID;
        public String PNO;

        // IID and PNO are mutually exclusive: setting one clears the other
        public final Builder IID(Long iid) {
            this.IID = iid;
            this.PNO = null;
            return this;
        }

        public final Builder PNO(String pno) {
            this.PNO = pno;
            this.IID = null;
            return this;
        }

        @Override
        public final Callee build() {
            // Goes through the checking constructor; the setters already keep at most one field
            // set unless the public fields were assigned directly.
            return new Callee(this.IID, this.PNO, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_Callee extends ProtoAdapter<Callee> {
        ProtoAdapter_Callee() {
            super(FieldEncoding.LENGTH_DELIMITED, Callee.class);
        }

        @Override
        public final int encodedSize(Callee callee) {
            int encodedSizeWithTag;
            // Fixed64 always takes 8 bytes plus a 1-byte key for tag 1, so an IID costs 9. A PNO
            // of "abc" costs a key byte, a length byte and 3 bytes, which is 5.
            if (callee.IID != null) {
                encodedSizeWithTag = ProtoAdapter.FIXED64.encodedSizeWithTag(1, callee.IID);
            } else {
                encodedSizeWithTag = 0;
            }
            int i = encodedSizeWithTag;
            if (callee.PNO != null) {
                i += ProtoAdapter.STRING.encodedSizeWithTag(2, callee.PNO);
            }
            return i + callee.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter protoWriter, Callee callee) throws IOException {
            if (callee.IID != null) {
                ProtoAdapter.FIXED64.encodeWithTag(protoWriter, 1, callee.IID);
            }
            if (callee.PNO != null) {
                ProtoAdapter.STRING.encodeWithTag(protoWriter, 2, callee.PNO);
            }
            // Tags this class does not handle were stored during decode and are written back after
            // the known fields, so a round trip keeps them.
            protoWriter.writeBytes(callee.unknownFields());
        }

        @Override
        public final Callee decode(ProtoReader protoReader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage must be handed back to endMessage to close this
            // message's bounds after the loop.
            long token = protoReader.beginMessage();
            while (true) {
                int nextTag = protoReader.nextTag();
                // -1 signals that this message's bytes are used up.
                if (nextTag == -1) {
                    break;
                }
                switch (nextTag) {
                    case 1:
                        // Goes through the setter, so a later tag 2 clears this IID and the last
                        // one read wins.
                        builder.IID(ProtoAdapter.FIXED64.decode(protoReader));
                        break;
                    case 2:
                        builder.PNO(ProtoAdapter.STRING.decode(protoReader));
                        break;
                    default:
                        // Any other tag is kept with its wire encoding so that encode can write it
                        // back unchanged.
                        FieldEncoding peekFieldEncoding = protoReader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(protoReader));
                        break;
                }
            }
            protoReader.endMessage(token);
            return builder.build();
        }

        @Override
        public final Callee redact(Callee callee) {
            // Redaction here only drops unknown fields; IID and PNO are carried over as they are.
            Builder newBuilder = callee.newBuilder();
            newBuilder.clearUnknownFields();
            return newBuilder.build();
        }
    }
}
