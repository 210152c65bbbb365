/*
 * Represents a protobuf message with no declared fields, built on the Wire library. The nested
 * adapter reads every field on the wire into unknown fields and writes those bytes back unchanged.
 * The builder and newBuilder carry only those unknown fields. Equality, hashing and encoding
 * therefore all depend on that one byte string.
 */
package core.voip.cost.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

public final class GetCallCostRates extends Message<GetCallCostRates, GetCallCostRates.Builder> {
    public static final ProtoAdapter<GetCallCostRates> ADAPTER = new ProtoAdapter_GetCallCostRates();

    private static final long serialVersionUID = 0L;

    public GetCallCostRates() {
        this(ByteString.EMPTY);
    }

    public GetCallCostRates(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof GetCallCostRates
                && unknownFields().equals(((GetCallCostRates) other).unknownFields());
    }

    @Override
    public final int hashCode() {
        return unknownFields().hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // The builder is empty, and replace clamps its end index to the length, so the result is
        // always GetCallCostRates{}.
        builder.replace(0, 2, "GetCallCostRates{").append('}');
        return builder.toString();
    }

    public static final class Builder extends Message.Builder<GetCallCostRates, Builder> {
        @Override
        public final GetCallCostRates build() {
            return new GetCallCostRates(super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_GetCallCostRates extends ProtoAdapter<GetCallCostRates> {
        ProtoAdapter_GetCallCostRates() {
            super(FieldEncoding.LENGTH_DELIMITED, GetCallCostRates.class);
        }

        @Override
        public final int encodedSize(GetCallCostRates value) {
            // This must equal exactly what encode writes. An enclosing message that nests this one
            // length-delimited uses this size as its length prefix.
            return value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, GetCallCostRates value) throws IOException {
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final GetCallCostRates decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            int tag;
            // nextTag returns -1 at the end of this message's bytes. Every tag, whatever its
            // number, is kept as an unknown field together with its wire encoding, so re-encoding
            // reproduces it.
            while ((tag = reader.nextTag()) != -1) {
                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public final GetCallCostRates redact(GetCallCostRates value) {
            Builder builder = value.newBuilder();
            // Unknown fields are the only content, so dropping them yields a message equal to a
            // fresh empty one.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
