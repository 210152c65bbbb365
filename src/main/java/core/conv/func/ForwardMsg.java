/*
 * Carries a required CID, a required nested MessageRef named source, an optional appScopeID and a
 * required resend flag as an immutable Wire protobuf message. Builder collects the values, and
 * build() rejects a null CID, source or resend but lets appScopeID stay null. The shared ADAPTER
 * writes tags 1 to 4 in order, skipping tag 3 when appScopeID is null, and delegates source to
 * MessageRef's own adapter. On decode it keeps unrecognised tags as unknown bytes. equals,
 * hashCode and toString treat the optional field as null-safe and the required ones as always
 * present.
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

import core.comn.type.MessageRef;

import java.io.IOException;

public final class ForwardMsg extends Message<ForwardMsg, ForwardMsg.Builder> {
    private static final long serialVersionUID = 0L;
    public static final ProtoAdapter<ForwardMsg> ADAPTER = new ForwardMsg.ProtoAdapter_ForwardMsg();
    public static final Long DEFAULT_CID = 0L;
    public static final Long DEFAULT_APPSCOPEID = 0L;
    public static final Boolean DEFAULT_RESEND = false;
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long CID;
    /**
     * Encoded and decoded by MessageRef.ADAPTER, so its byte layout and redaction are whatever
     * that adapter defines.
     */
    @WireField(
            tag = 2,
            adapter = "core.comn.type.MessageRef#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final MessageRef source;
    /**
     * The only optional field: null means absent on the wire, and nothing substitutes
     * DEFAULT_APPSCOPEID for it here.
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long appScopeID;
    /**
     * BOOL is a one-byte varint, so with its tag this field always takes two bytes.
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#BOOL",
            label = WireField.Label.REQUIRED
    )
    public final Boolean resend;

    public ForwardMsg(Long CID, MessageRef source, Long appScopeID, Boolean resend) {
        this(CID, source, appScopeID, resend, ByteString.EMPTY);
    }

    public ForwardMsg(Long CID, MessageRef source, Long appScopeID, Boolean resend, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.CID = CID;
        this.source = source;
        this.appScopeID = appScopeID;
        this.resend = resend;
    }

    @Override
    public ForwardMsg.Builder newBuilder() {
        ForwardMsg.Builder builder = new ForwardMsg.Builder();
        builder.CID = this.CID;
        builder.source = this.source;
        builder.appScopeID = this.appScopeID;
        builder.resend = this.resend;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof ForwardMsg)) {
            return false;
        } else {
            ForwardMsg o = (ForwardMsg)other;
            // Internal.equals is used only for appScopeID, because it alone may be null. The
            // required fields are compared directly, since build() guarantees they are non-null.
            return this.unknownFields().equals(o.unknownFields()) && this.CID.equals(o.CID) && this.source.equals(o.source) && Internal.equals(this.appScopeID, o.appScopeID) && this.resend.equals(o.resend);
        }
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + this.CID.hashCode();
            result = result * 37 + this.source.hashCode();
            // A null appScopeID contributes 0, so the hash stays defined for messages without it.
            result = result * 37 + (this.appScopeID != null?this.appScopeID.hashCode():0);
            result = result * 37 + this.resend.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", CID=").append(this.CID);
        builder.append(", source=").append(this.source);
        // An absent appScopeID is left out of the text instead of printing null. CID is always
        // first, so the leading ", " that replace strips always exists.
        if(this.appScopeID != null) {
            builder.append(", appScopeID=").append(this.appScopeID);
        }

        builder.append(", resend=").append(this.resend);
        return builder.replace(0, 2, "ForwardMsg{").append('}').toString();
    }

    private static final class ProtoAdapter_ForwardMsg extends ProtoAdapter<ForwardMsg> {
        ProtoAdapter_ForwardMsg() {
            super(FieldEncoding.LENGTH_DELIMITED, ForwardMsg.class);
        }

        @Override
        public int encodedSize(ForwardMsg value) {
            // Must equal what encode writes. With appScopeID null and no unknown bytes, this is 9
            // for CID, plus source's tagged size, plus 0, plus 2 for resend.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID) + MessageRef.ADAPTER.encodedSizeWithTag(2, value.source) + (value.appScopeID != null?ProtoAdapter.INT64.encodedSizeWithTag(3, value.appScopeID):0) + ProtoAdapter.BOOL.encodedSizeWithTag(4, value.resend) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ForwardMsg value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
            MessageRef.ADAPTER.encodeWithTag(writer, 2, value.source);
            // Nothing is written for a null appScopeID, so decode leaves the builder's field null
            // and the round trip keeps it absent.
            if(value.appScopeID != null) {
                ProtoAdapter.INT64.encodeWithTag(writer, 3, value.appScopeID);
            }

            ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.resend);

            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ForwardMsg decode(ProtoReader reader) throws IOException {
            ForwardMsg.Builder builder = new ForwardMsg.Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag;
                while((tag = reader.nextTag()) != -1) {
                    switch(tag) {
                        case 1:
                            builder.CID(ProtoAdapter.FIXED64.decode(reader));
                            break;
                        case 2:
                            // A second tag 2 replaces the earlier source outright; the code does
                            // not merge the two.
                            builder.source(MessageRef.ADAPTER.decode(reader));
                            break;
                        case 3:
                            builder.appScopeID(ProtoAdapter.INT64.decode(reader));
                            break;
                        case 4:
                            builder.resend(ProtoAdapter.BOOL.decode(reader));
                            break;
                        default:
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            // Unknown tags are kept in wire form, so re-encoding this message
                            // writes them back after resend.
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                    }
                }

                // build() throws here if tag 1, 2 or 4 never arrived. A missing tag 3 is fine.
                reader.endMessage(token);
                return builder.build();
            }
        }

        @Override
        public ForwardMsg redact(ForwardMsg value) {
            ForwardMsg.Builder builder = value.newBuilder();
            // Also passes the nested source through MessageRef's own redact, so anything that
            // adapter strips is removed too. CID, appScopeID and resend are kept.
            builder.source = MessageRef.ADAPTER.redact(builder.source);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ForwardMsg, ForwardMsg.Builder> {
        public Long CID;
        public MessageRef source;
        public Long appScopeID;
        public Boolean resend;

        public Builder() {
        }

        public ForwardMsg.Builder CID(Long CID) {
            this.CID = CID;
            return this;
        }

        public ForwardMsg.Builder source(MessageRef source) {
            this.source = source;
            return this;
        }

        public ForwardMsg.Builder appScopeID(Long appScopeID) {
            this.appScopeID = appScopeID;
            return this;
        }

        public ForwardMsg.Builder resend(Boolean resend) {
            this.resend = resend;
            return this;
        }

        @Override
        public ForwardMsg build() {
            // appScopeID is deliberately absent from this check and from the error's name list.
            if(this.CID != null && this.source != null && this.resend != null) {
                return new ForwardMsg(this.CID, this.source, this.appScopeID, this.resend, super.buildUnknownFields());
            } else {
                throw Internal.missingRequiredFields(new Object[]{this.CID, "CID", this.source, "source", this.resend, "resend"});
            }
        }
    }
}
