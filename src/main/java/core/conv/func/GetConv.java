/*
 * Wraps a single required CID as an immutable Wire protobuf message. Builder.build() throws if CID
 * is unset. The shared ADAPTER writes it as tag 1 in FIXED64 form and keeps any other tag it
 * decodes as unknown bytes. equals and hashCode compare CID and those bytes.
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

public final class GetConv extends Message<GetConv, GetConv.Builder> {
    private static final long serialVersionUID = 0L;
    public static final ProtoAdapter<GetConv> ADAPTER = new ProtoAdapter_GetConv();
    public static final Long DEFAULT_CID = 0L;
    /**
     * FIXED64 makes the encoded size constant: one tag byte plus eight data bytes.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long CID;

    public GetConv(Long CID) {
        this(CID, ByteString.EMPTY);
    }

    public GetConv(Long CID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.CID = CID;
    }

    @Override
    public GetConv.Builder newBuilder() {
        GetConv.Builder builder = new GetConv.Builder();
        builder.CID = this.CID;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof GetConv)) {
            return false;
        } else {
            GetConv o = (GetConv)other;
            // CID.equals is called directly, since build() never lets CID be null.
            return this.unknownFields().equals(o.unknownFields()) && this.CID.equals(o.CID);
        }
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            // Relies on the base class's hashCode field as a cache, where 0 means not yet
            // computed.
            result = result * 37 + this.CID.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", CID=").append(this.CID);
        // The leading ", " is replaced by the class name, so CID 42 prints as "GetConv{CID=42}".
        return builder.replace(0, 2, "GetConv{").append('}').toString();
    }

    private static final class ProtoAdapter_GetConv extends ProtoAdapter<GetConv> {
        ProtoAdapter_GetConv() {
            super(FieldEncoding.LENGTH_DELIMITED, GetConv.class);
        }

        @Override
        public int encodedSize(GetConv value) {
            // Always 9 bytes for CID, plus the length of any unknown bytes carried along.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, GetConv value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public GetConv decode(ProtoReader reader) throws IOException {
            GetConv.Builder builder = new GetConv.Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag;
                while((tag = reader.nextTag()) != -1) {
                    // An if/else rather than a switch, since only tag 1 is known; every other tag
                    // is read by its wire type and kept.
                    if(tag != 1) {
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    } else {
                        builder.CID(ProtoAdapter.FIXED64.decode(reader));
                    }
                }

                // If tag 1 never appeared, build() throws here instead of returning a message with
                // a null CID.
                reader.endMessage(token);
                return builder.build();
            }
        }

        @Override
        public GetConv redact(GetConv value) {
            GetConv.Builder builder = value.newBuilder();
            // Only the unknown bytes are dropped; CID is kept.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetConv, GetConv.Builder> {
        public Long CID;

        public Builder() {
        }

        public GetConv.Builder CID(Long CID) {
            this.CID = CID;
            return this;
        }

        @Override
        public GetConv build() {
            // missingRequiredFields gets the null value paired with its name so the error can say
            // which field is absent.
            if(this.CID == null) {
                throw Internal.missingRequiredFields(new Object[]{this.CID, "CID"});
            } else {
                return new GetConv(this.CID, super.buildUnknownFields());
            }
        }
    }
}
