/*
 * Defines an immutable protobuf message carrying a required CID (fixed64, tag 1) and a required
 * seq (varint int64, tag 2), with its Builder and Wire adapter. Both hand-built and decoded
 * messages are completed by Builder.build(), which throws if either value is null. The adapter
 * writes the two fields in tag order and then appends any unknown fields kept from decoding.
 * Because seq is a varint, its encoded size depends on its value, while CID's does not.
 */
package core.conv.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class DelConv extends Message<DelConv, DelConv.Builder> {
    private static final long serialVersionUID = 0L;

    /**
     * Codec used for every instance; the constructors pass it to Message.
     */
    public static final ProtoAdapter<DelConv> ADAPTER = new ProtoAdapter_DelConv();

    public static final Long DEFAULT_CID = 0L;

    public static final Long DEFAULT_SEQ = 0L;

    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long CID;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long seq;

    /**
     * No null checks here; a missing CID or seq is only rejected by Builder.build().
     */
    public DelConv(Long CID, Long seq) {
        this(CID, seq, ByteString.EMPTY);
    }

    public DelConv(Long CID, Long seq, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.CID = CID;
        this.seq = seq;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.CID = CID;
        builder.seq = seq;
        // Unknown bytes are copied along with CID and seq, so a message rebuilt from this builder
        // keeps them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DelConv)) return false;
        DelConv o = (DelConv) other;
        // Compares unknown fields, CID and seq; two messages that differ only in unrecognized
        // bytes are not equal.
        return unknownFields().equals(o.unknownFields())
                && CID.equals(o.CID)
                && seq.equals(o.seq);
    }

    @Override
    public int hashCode() {
        // The inherited cache treats 0 as "not computed"; otherwise the value is ((unknownHash *
        // 37) + CID hash) * 37 + seq hash.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + CID.hashCode();
            result = result * 37 + seq.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", CID=").append(CID);
        builder.append(", seq=").append(seq);
        // With CID=7 and seq=3 the buffer ", CID=7, seq=3" becomes "DelConv{CID=7, seq=3}".
        return builder.replace(0, 2, "DelConv{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<DelConv, Builder> {
        public Long CID;

        public Long seq;

        public Builder() {
        }

        public Builder CID(Long CID) {
            this.CID = CID;
            return this;
        }

        public Builder seq(Long seq) {
            this.seq = seq;
            return this;
        }

        @Override
        public DelConv build() {
            // Both values are required; the exception lists whichever of CID and seq are null.
            if (CID == null
                    || seq == null) {
                throw Internal.missingRequiredFields(CID, "CID",
                        seq, "seq");
            }
            return new DelConv(CID, seq, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_DelConv extends ProtoAdapter<DelConv> {
        ProtoAdapter_DelConv() {
            super(FieldEncoding.LENGTH_DELIMITED, DelConv.class);
        }

        @Override
        public int encodedSize(DelConv value) {
            // CID always costs 9 bytes. For seq, seq=300 needs a 2-byte varint plus a key byte, 3
            // in all, giving 12. A negative seq is sign-extended to a 10-byte varint, so seq=-1
            // gives 9 + 11 = 20.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
                    + ProtoAdapter.INT64.encodedSizeWithTag(2, value.seq)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, DelConv value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
            // seq follows CID and precedes the unknown bytes, matching the sum in encodedSize.
            ProtoAdapter.INT64.encodeWithTag(writer, 2, value.seq);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public DelConv decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token must be handed back to endMessage so the reader closes exactly this
            // message's bytes.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1;) {
                switch (tag) {
                    case 1: builder.CID(ProtoAdapter.FIXED64.decode(reader)); break;
                    // Duplicate tags overwrite, so the last CID and the last seq read are the ones
                    // kept.
                    case 2: builder.seq(ProtoAdapter.INT64.decode(reader)); break;
                    default: {
                        // Unrecognized tags are decoded in their own wire format and saved, so
                        // encode writes them back unchanged.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
            reader.endMessage(token);
            // If either tag was absent from the input, build() throws instead of returning a
            // partial message.
            return builder.build();
        }

        @Override
        public DelConv redact(DelConv value) {
            Builder builder = value.newBuilder();
            // Drops only unknown fields; CID and seq are preserved.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
