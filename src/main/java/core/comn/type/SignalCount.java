/*
 * Defines an immutable protobuf message with one required 32-bit integer in field 1, plus retained
 * unknown fields. ADAPTER.decode gathers fields into a Builder and calls build(), which throws
 * when no count was read, so a decoded message always carries a count. encode writes the count
 * first and then the unknown bytes. equals, hashCode and toString read count directly.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class SignalCount extends Message<SignalCount, SignalCount.Builder> {

    /**
     * Required: build() refuses a null count, and DEFAULT_COUNT is not applied when the field is
     * absent.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED)
    public final Integer count;

    public SignalCount(final Integer count) {
        this(count, ByteString.EMPTY);
    }

    public SignalCount(final Integer count, final ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.count = count;
    }

    @Override
    public final Builder newBuilder() {
        final Builder oBuilder = new Builder();
        oBuilder.count = this.count;
        oBuilder.addUnknownFields(this.unknownFields());

        return oBuilder;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SignalCount)) {
            return false;
        }
        final SignalCount oSignalCount = (SignalCount) obj;

        // Compares count with Integer.equals, so two separately boxed 5s are equal; the unknown
        // bytes must also match.
        return unknownFields().equals(oSignalCount.unknownFields())
                && this.count.equals(oSignalCount.count);
    }

    @Override
    public final int hashCode() {
        int hash = this.hashCode;
        if (hash == 0) {
            // Cached in the inherited hashCode field, where 0 means not yet computed, so a message
            // whose hash works out to 0 is rehashed on each call.
            hash = unknownFields().hashCode() * 37 + this.count.hashCode();
            this.hashCode = hash;
        }
        return hash;
    }

    @Override
    public final String toString() {
        final StringBuilder oSB = new StringBuilder();
        oSB.append(", count=");
        oSB.append(this.count);

        // The buffer always starts with ", count=", so replacing its first two characters gives,
        // for example, "SignalCount{count=3}".
        oSB.replace(0, 2, "SignalCount{");
        oSB.append('}');

        return oSB.toString();
    }

    private static final class ProtoAdapter_SignalCount extends ProtoAdapter<SignalCount> {

        ProtoAdapter_SignalCount() {
            super(FieldEncoding.LENGTH_DELIMITED, SignalCount.class);
        }

        @Override
        public final int encodedSize(final SignalCount signalCount) {
            // INT32 is written as a varint. Count 300 takes one tag byte and two data bytes, 3 in
            // all, while a negative count is sign-extended to ten data bytes, 11 in all.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, signalCount.count)
                    + signalCount.unknownFields().size();
        }

        @Override
        public final void encode(final ProtoWriter protoWriter, final SignalCount signalCount) throws IOException {
            ProtoAdapter.INT32.encodeWithTag(protoWriter, 1, signalCount.count);
            protoWriter.writeBytes(signalCount.unknownFields());
        }

        @Override
        public final SignalCount decode(final ProtoReader protoReader) throws IOException {
            final Builder builder = new Builder();
            final long token = protoReader.beginMessage();

            for (int tag; (tag = protoReader.nextTag()) != -1; ) {
                if (tag == 1) {
                    // A repeated tag 1 overwrites the earlier count, so the last value wins.
                    builder.count(ProtoAdapter.INT32.decode(protoReader));
                } else {
                    final FieldEncoding fieldEncoding = protoReader.peekFieldEncoding();
                    builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(protoReader));
                }
            }
            protoReader.endMessage(token);

            return builder.build();
        }

        @Override
        public final SignalCount redact(final SignalCount signalCount) {
            final Builder builder = signalCount.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<SignalCount, Builder> {

        public Integer count;

        public final Builder count(final Integer count) {
            this.count = count;
            return this;
        }

        @Override
        public final SignalCount build() {
            if (this.count == null) {
                // Internal.missingRequiredFields builds an exception naming "count". A stream with
                // no tag 1 fails here during decode.
                throw Internal.missingRequiredFields(this.count, "count");
            } else {
                return new SignalCount(this.count, super.buildUnknownFields());
            }
        }
    }

    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<SignalCount> ADAPTER = new ProtoAdapter_SignalCount();

    public static final Integer DEFAULT_COUNT = 0;
}
