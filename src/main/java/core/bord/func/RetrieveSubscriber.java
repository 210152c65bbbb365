/*
 * Immutable protobuf message that carries two required fixed64 values, BID at tag 1 and IID at tag
 * 2. A Builder assembles it, and a nested ProtoAdapter writes and reads it. Decoding fills a
 * Builder one tag at a time and finishes with build(), which rejects input that lacks either
 * value. Unrecognised tags are kept as unknownFields and written back after the known fields.
 * equals, hashCode and toString read both fields directly, so they rely on the non-null values
 * that build() enforces.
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

public final class RetrieveSubscriber extends Message<RetrieveSubscriber, RetrieveSubscriber.Builder> {
    /**
     * The single adapter shared by every instance; passing it to super lets Message encode itself
     * through it.
     */
    public static final ProtoAdapter<RetrieveSubscriber> ADAPTER = new ProtoAdapter_RetrieveSubscriber();

    private static final long serialVersionUID = 0L;

    /**
     * Schema defaults only: the constructors never substitute them, so a null passed in stays
     * null.
     */
    public static final Long DEFAULT_BID = 0L;

    public static final Long DEFAULT_IID = 0L;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            tag = 1,
            label = WireField.Label.REQUIRED
    )
    public final Long BID;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            tag = 2,
            label = WireField.Label.REQUIRED
    )
    public final Long IID;

    public RetrieveSubscriber(Long BID, Long IID) {
        this(BID, IID, ByteString.EMPTY);
    }

    /**
     * Unlike build(), this constructor does not check for null, so callers must pass non-null BID
     * and IID. equals, hashCode and encode all dereference both.
     */
    public RetrieveSubscriber(Long BID, Long IID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.BID = BID;
        this.IID = IID;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.BID = BID;
        builder.IID = IID;
        // Copies the unknown fields along, so a message rebuilt from this builder still re-encodes
        // them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof RetrieveSubscriber)) return false;
        RetrieveSubscriber o = (RetrieveSubscriber) other;
        return unknownFields().equals(o.unknownFields())
                && BID.equals(o.BID)
                && IID.equals(o.IID);
    }

    @Override
    public int hashCode() {
        // hashCode is a cache field inherited from Message, and 0 there means not yet computed. A
        // hash that really comes out as 0 is therefore recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + BID.hashCode();
            result = result * 37 + IID.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(BID);
        builder.append(", IID=").append(IID);
        // Each field appends a leading ", ", and replace turns the first two characters into the
        // class prefix. For example, BID=5 and IID=7 give RetrieveSubscriber{BID=5, IID=7}.
        return builder.replace(0, 2, "RetrieveSubscriber{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<RetrieveSubscriber, Builder> {
        public Long BID;

        public Long IID;

        public Builder() {
        }

        public Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        public Builder IID(Long IID) {
            this.IID = IID;
            return this;
        }

        @Override
        public RetrieveSubscriber build() {
            // A field never seen while decoding is also null here, so incomplete input fails at
            // this point rather than producing a partial message.
            if (BID == null
                    || IID == null) {
                throw Internal.missingRequiredFields(BID, "BID", IID, "IID");
            }
            return new RetrieveSubscriber(BID, IID, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_RetrieveSubscriber extends ProtoAdapter<RetrieveSubscriber> {
        ProtoAdapter_RetrieveSubscriber() {
            super(FieldEncoding.LENGTH_DELIMITED, RetrieveSubscriber.class);
        }

        @Override
        public int encodedSize(RetrieveSubscriber value) {
            // FIXED64 always takes 8 bytes plus a 1-byte key for a tag this small. With no unknown
            // fields the size is therefore 9 + 9 = 18 bytes, whatever the values.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
                    + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.IID)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, RetrieveSubscriber value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.IID);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public RetrieveSubscriber decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    // A repeated tag just overwrites the earlier value, so the last occurrence
                    // wins.
                    case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
                    case 2: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
                    default: {
                        // The raw adapter for the peeked wire type reads an unknown field's value,
                        // which is then stored so encode can write it back.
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
        public RetrieveSubscriber redact(RetrieveSubscriber value) {
            // No field is marked for redaction, so only the unknown fields are dropped and BID and
            // IID are kept.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
