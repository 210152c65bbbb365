/*
 * Holds three required 64-bit values, CID, seqFrom and seqTo, as an immutable Wire protobuf
 * message. Callers build it through Builder, whose build() throws unless all three are set. decode
 * fills the same Builder from tags 1 to 3 and keeps any other tag as raw unknown bytes.
 * encodedSize and encode in the shared ADAPTER must agree byte for byte, and equals and hashCode
 * cover the three values plus those unknown bytes.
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

public final class DelMsg extends Message<DelMsg, DelMsg.Builder> {
    private static final long serialVersionUID = 0L;
    public static final ProtoAdapter<DelMsg> ADAPTER = new ProtoAdapter_DelMsg();
    public static final Long DEFAULT_CID = 0L;
    public static final Long DEFAULT_SEQFROM = 0L;
    public static final Long DEFAULT_SEQTO = 0L;
    /**
     * FIXED64 always costs one tag byte plus eight data bytes, whatever the value, unlike the
     * varint INT64 fields below.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long CID;
    /**
     * INT64 is a varint: 5 takes one byte and 300 takes two, but any negative value sign-extends
     * to ten bytes.
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long seqFrom;
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long seqTo;

    public DelMsg(Long CID, Long seqFrom, Long seqTo) {
        this(CID, seqFrom, seqTo, ByteString.EMPTY);
    }

    public DelMsg(Long CID, Long seqFrom, Long seqTo, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.CID = CID;
        this.seqFrom = seqFrom;
        this.seqTo = seqTo;
    }

    @Override
    public DelMsg.Builder newBuilder() {
        DelMsg.Builder builder = new DelMsg.Builder();
        builder.CID = this.CID;
        builder.seqFrom = this.seqFrom;
        builder.seqTo = this.seqTo;
        // Copying the unknown bytes lets a caller edit and rebuild without losing extra tags, so
        // newBuilder().build() equals the original.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof DelMsg)) {
            return false;
        } else {
            DelMsg o = (DelMsg)other;
            // Calls equals on the fields directly, relying on them being non-null as build()
            // requires. Unknown bytes count, so equal values with different extra tags are not
            // equal.
            return this.unknownFields().equals(o.unknownFields()) && this.CID.equals(o.CID) && this.seqFrom.equals(o.seqFrom) && this.seqTo.equals(o.seqTo);
        }
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + this.CID.hashCode();
            result = result * 37 + this.seqFrom.hashCode();
            result = result * 37 + this.seqTo.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", CID=").append(this.CID);
        builder.append(", seqFrom=").append(this.seqFrom);
        builder.append(", seqTo=").append(this.seqTo);
        // Every part begins with ", ", and replace(0, 2, ...) swaps the first pair for the class
        // name: ", CID=7, seqFrom=1, seqTo=3" becomes "DelMsg{CID=7, seqFrom=1, seqTo=3}".
        return builder.replace(0, 2, "DelMsg{").append('}').toString();
    }

    private static final class ProtoAdapter_DelMsg extends ProtoAdapter<DelMsg> {
        ProtoAdapter_DelMsg() {
            super(FieldEncoding.LENGTH_DELIMITED, DelMsg.class);
        }

        @Override
        public int encodedSize(DelMsg value) {
            // Must match encode exactly. For CID 7, seqFrom 1, seqTo 3 and no unknown bytes, this
            // gives 9 + 2 + 2 = 13 bytes.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID) + ProtoAdapter.INT64.encodedSizeWithTag(2, value.seqFrom) + ProtoAdapter.INT64.encodedSizeWithTag(3, value.seqTo) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, DelMsg value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
            ProtoAdapter.INT64.encodeWithTag(writer, 2, value.seqFrom);
            ProtoAdapter.INT64.encodeWithTag(writer, 3, value.seqTo);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public DelMsg decode(ProtoReader reader) throws IOException {
            DelMsg.Builder builder = new DelMsg.Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag;
                // nextTag returns -1 once this message's bytes are used up. A repeated tag
                // overwrites the earlier value in the builder.
                while((tag = reader.nextTag()) != -1) {
                    switch(tag) {
                        case 1:
                            builder.CID(ProtoAdapter.FIXED64.decode(reader));
                            break;
                        case 2:
                            builder.seqFrom(ProtoAdapter.INT64.decode(reader));
                            break;
                        case 3:
                            builder.seqTo(ProtoAdapter.INT64.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            // Tags other than 1 to 3 are read with the adapter for their wire type
                            // and kept, so they survive re-encoding.
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }

                // endMessage must pair with the token from beginMessage. build() then throws if
                // any required tag never appeared.
                reader.endMessage(token);
                return builder.build();
            }
        }

        @Override
        public DelMsg redact(DelMsg value) {
            DelMsg.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<DelMsg, DelMsg.Builder> {
        public Long CID;
        public Long seqFrom;
        public Long seqTo;

        public Builder() {
        }

        public DelMsg.Builder CID(Long CID) {
            this.CID = CID;
            return this;
        }

        public DelMsg.Builder seqFrom(Long seqFrom) {
            this.seqFrom = seqFrom;
            return this;
        }

        public DelMsg.Builder seqTo(Long seqTo) {
            this.seqTo = seqTo;
            return this;
        }

        @Override
        public DelMsg build() {
            // If any field is null, missingRequiredFields receives value and name pairs, so its
            // error can name the absent ones.
            if(this.CID != null && this.seqFrom != null && this.seqTo != null) {
                return new DelMsg(this.CID, this.seqFrom, this.seqTo, super.buildUnknownFields());
            } else {
                throw Internal.missingRequiredFields(new Object[]{this.CID, "CID", this.seqFrom, "seqFrom", this.seqTo, "seqTo"});
            }
        }
    }
}
