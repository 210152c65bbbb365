/*
 * Holds a list of CostRate entries plus an optional iterationToken string as an immutable Wire
 * protobuf message. A Builder assembles instances, and a private adapter encodes them to and
 * decodes them from the wire format. Decoding fills a Builder field by field and finishes in
 * build(), which copies the list into the message; newBuilder() copies a message back into a
 * mutable Builder. Each CostRate element is serialized through CostRate.ADAPTER as a nested tag-1
 * field, and unrecognized tags are kept as unknown fields so they survive a decode and re-encode.
 */
package core.voip.cost.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

public final class CallCostRates extends Message<CallCostRates, CallCostRates.Builder> {
    public static final ProtoAdapter<CallCostRates> ADAPTER = new ProtoAdapter_CallCostRates();
    private static final long serialVersionUID = 0;
    public static final String DEFAULT_ITERATIONTOKEN = "";
    /**
     * Repeated field: each list element becomes its own tag-1 entry on the wire, and an empty list
     * writes nothing.
     */
    @WireField(adapter = "core.voip.cost.type.CostRate#ADAPTER", label = WireField.Label.REPEATED, tag = 1)
    public final List<CostRate> costRates;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 2)
    public final String iterationToken;

    public CallCostRates(List<CostRate> costRates, String iterationToken) {
        this(costRates, iterationToken, ByteString.EMPTY);
    }

    public CallCostRates(List<CostRate> costRates, String iterationToken,
                         ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Stored as an unmodifiable copy, so later changes to the list passed in, such as a
        // Builder's list, do not reach this message.
        this.costRates = Internal.immutableCopyOf("costRates", costRates);
        this.iterationToken = iterationToken;
    }

    @Override
    public final CallCostRates.Builder newBuilder() {
        CallCostRates.Builder builder = new CallCostRates.Builder();
        // Gives the Builder a mutable copy so edits made through it leave this message unchanged.
        builder.costRates = Internal.copyOf("costRates", costRates);
        builder.iterationToken = iterationToken;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof CallCostRates)) return false;
        CallCostRates o = (CallCostRates) other;
        // Unknown fields count toward equality, so messages differing only in unrecognized tags
        // are not equal; iterationToken may be null, hence the null-tolerant comparison.
        return unknownFields().equals(o.unknownFields())
                && costRates.equals(o.costRates)
                && Internal.equals(iterationToken, o.iterationToken);
    }

    @Override
    public final int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed; a
        // message whose hash really is 0 is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + costRates.hashCode();
            result = result * 37
                    + (iterationToken != null ? iterationToken.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        if (!costRates.isEmpty()) builder.append(", costRates=").append(costRates);
        if (iterationToken != null)
            builder.append(", iterationToken=").append(iterationToken);
        // Each part starts with ", " and replace(0, 2, ...) swaps the first separator for the
        // prefix, e.g. empty costRates and token "abc" give "CallCostRates{iterationToken=abc}";
        // with nothing set the result is "CallCostRates{}".
        return builder.replace(0, 2, "CallCostRates{").append('}').toString();
    }

    public static final class Builder extends
            Message.Builder<CallCostRates, CallCostRates.Builder> {
        public List<CostRate> costRates;
        public String iterationToken;

        public Builder() {
            // Starts with a mutable list so decode can append elements one at a time without the
            // setter.
            costRates = Internal.newMutableList();
        }

        public final CallCostRates.Builder costRates(List<CostRate> costRates) {
            // Rejects null elements up front; the list is stored by reference here and is only
            // copied when build() runs.
            Internal.checkElementsNotNull(costRates);
            this.costRates = costRates;
            return this;
        }

        public final CallCostRates.Builder iterationToken(String iterationToken) {
            this.iterationToken = iterationToken;
            return this;
        }

        @Override
        public final CallCostRates build() {
            return new CallCostRates(costRates, iterationToken, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_CallCostRates extends ProtoAdapter<CallCostRates> {
        ProtoAdapter_CallCostRates() {
            super(FieldEncoding.LENGTH_DELIMITED, CallCostRates.class);
        }

        @Override
        public final int encodedSize(CallCostRates value) {
            // Must equal the byte count encode writes, because enclosing messages use it as their
            // length prefix; a null token adds 0, just as encode skips it.
            return CostRate.ADAPTER.asRepeated().encodedSizeWithTag(1, value.costRates)
                    + (value.iterationToken != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.iterationToken) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer,
                                 CallCostRates value) throws IOException {
            CostRate.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.costRates);
            if (value.iterationToken != null)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.iterationToken);
            // Unknown fields are appended verbatim after the known ones, keeping them across a
            // decode/encode round trip.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final CallCostRates decode(ProtoReader reader) throws IOException {
            CallCostRates.Builder builder = new CallCostRates.Builder();
            // beginMessage and endMessage must bracket the tag loop; nextTag returns -1 once this
            // message's bytes are used up.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        // Each tag-1 entry adds one element in wire order, while a repeated tag 2
                        // overwrites, leaving the last value.
                        builder.costRates.add(CostRate.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.iterationToken(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Unrecognized tags are read with the raw codec for their wire type so
                        // encode can write them back.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding,
                                fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public final CallCostRates redact(CallCostRates value) {
            CallCostRates.Builder builder = value.newBuilder();
            // Redacts each nested CostRate and drops unknown fields; iterationToken is kept as is.
            Internal.redactElements(builder.costRates, CostRate.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
