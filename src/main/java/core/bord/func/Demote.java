/*
 * Defines an immutable Wire protocol buffer message with two required fixed64 fields, BID under
 * tag 1 and IID under tag 2. Instances come from the constructors, from Builder, or from the
 * nested adapter's decode, which fills a Builder and calls build() so that both fields are
 * checked. The adapter writes BID, IID and then the preserved unknown fields. Those unknown fields
 * are also part of equality and hashing.
 */
package core.bord.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Demote extends Message<Demote, Demote.Builder> {
    private static final long serialVersionUID = 0L;

    /**
     * This one adapter is passed to the superclass by every constructor and handles sizing,
     * writing, reading and redaction for Demote.
     */
    public static final ProtoAdapter<Demote> ADAPTER = new ProtoAdapter_Demote();

    public static final Long DEFAULT_BID = 0L;

    /**
     * Default for IID; a missing IID is reported as an error instead of being replaced with it.
     */
    public static final Long DEFAULT_IID = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long BID;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long IID;

    public Demote(Long BID, Long IID) {
        this(BID, IID, ByteString.EMPTY);
    }

    public Demote(Long BID, Long IID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.BID = BID;
        this.IID = IID;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.BID = BID;
        builder.IID = IID;
        // Carrying the unknown fields over lets a message rebuilt from this builder compare equal
        // to the original.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Demote)) return false;
        Demote o = (Demote)other;
        // Unknown fields count toward equality, so two Demote values with the same BID and IID but
        // different extra tags are not equal.
        return unknownFields().equals(o.unknownFields())
                && BID.equals(o.BID)
                && IID.equals(o.IID);
    }

    public int hashCode() {
        int result = hashCode;
        // The cached value in Message's hashCode field is reused unless it is 0, so a computed
        // hash of 0 is recomputed on each call.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + BID.hashCode();
            result = result * 37 + IID.hashCode();
            hashCode = result;
        }
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(BID);
        builder.append(", IID=").append(IID);
        // Output looks like "Demote{BID=1, IID=2}", because the leading ", " is replaced by the
        // class name.
        return builder.replace(0, 2, "Demote{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Demote, Builder> {
        public Long BID;

        public Long IID;

        public Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        public Builder IID(Long IID) {
            this.IID = IID;
            return this;
        }

        @Override
        public Demote build() {
            // Both required fields are tested, and the exception lists each one that is null.
            if (BID == null
                    || IID == null) {
                throw Internal.missingRequiredFields(BID, "BID",
                        IID, "IID");
            }
            return new Demote(BID, IID, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_Demote extends ProtoAdapter<Demote> {
        ProtoAdapter_Demote() {
            super(FieldEncoding.LENGTH_DELIMITED, Demote.class);
        }

        @Override
        public int encodedSize(Demote value) {
            // Both fields are fixed64, so each takes 8 bytes plus a 1-byte key, a constant 18
            // bytes, and only the unknown fields change the total.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
                    + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.IID)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Demote value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            // The order of the writes is tag order, and the raw unknown bytes are appended last.
            ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.IID);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Demote decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
                    // Each tag that is read replaces any earlier value for the same field, so
                    // duplicates resolve to the last one.
                    case 2: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
                    default: {
                        // Tags beyond 2 are decoded according to their wire type and kept, so a
                        // decode followed by an encode keeps them.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // Input that lacks either tag makes build() throw here rather than return a partial
            // Demote.
            return builder.build();
        }

        @Override
        public Demote redact(Demote value) {
            // The copy keeps BID and IID and drops only the unknown fields.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
