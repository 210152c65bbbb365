/*
 * Wraps one required Msg under tag 1 as a Wire protobuf message. Builder checks that msg is set,
 * and the nested adapter encodes, decodes and redacts it, keeping any other tags read during
 * decode as unknown fields that are written back after the Msg.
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

import core.bord.type.Msg;

import java.io.IOException;

public final class EditMsg extends Message<EditMsg, EditMsg.Builder> {
    public static final ProtoAdapter<EditMsg> ADAPTER = new ProtoAdapter_EditMsg();

    private static final long serialVersionUID = 0L;
    @WireField(
            adapter = "core.bord.type.Msg#ADAPTER",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final Msg msg;

    /**
     * msg must be non-null: no check is made here, while equals, hashCode and encode dereference
     * it.
     */
    public EditMsg(Msg msg) {
        this(msg, ByteString.EMPTY);
    }

    public EditMsg(Msg msg, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msg = msg;
    }

    @Override
    public final Builder newBuilder() {
        EditMsg.Builder builder = new EditMsg.Builder();
        builder.msg = this.msg;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof EditMsg)) {
            return false;
        } else {
            EditMsg o = (EditMsg)other;
            return this.unknownFields().equals(o.unknownFields()) && this.msg.equals(o.msg);
        }
    }

    /**
     * Cached in the superclass field, where 0 means not yet computed: the unknown-fields hash
     * times 37 plus the msg hash.
     */
    @Override
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode() * 37 + this.msg.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    /**
     * The leading ", " is swapped for "EditMsg{", giving EditMsg{msg=...}.
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", msg=").append(this.msg);
        return builder.replace(0, 2, "EditMsg{").append('}').toString();
    }

    private static final class ProtoAdapter_EditMsg extends ProtoAdapter<EditMsg> {
        ProtoAdapter_EditMsg() {
            super(FieldEncoding.LENGTH_DELIMITED, EditMsg.class);
        }

        /**
         * Key for tag 1 plus the Msg's length prefix and body, plus the unknown-field bytes; must
         * match what encode writes.
         */
        @Override
        public final int encodedSize(EditMsg value) {
            return Msg.ADAPTER.encodedSizeWithTag(1, value.msg) + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, EditMsg value) throws IOException {
            Msg.ADAPTER.encodeWithTag(writer, 1, value.msg);
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Loops until nextTag returns -1; a second tag-1 field replaces the first, and build
         * throws if none arrived.
         */
        @Override
        public final EditMsg decode(ProtoReader reader) throws IOException {
            EditMsg.Builder builder = new EditMsg.Builder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                switch(tag) {
                    case 1:
                        builder.msg(Msg.ADAPTER.decode(reader));
                        break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        /**
         * Redacts the inner Msg through its own adapter and drops unknown fields; msg stays set,
         * so build succeeds.
         */
        @Override
        public final EditMsg redact(EditMsg value) {
            EditMsg.Builder builder = value.newBuilder();
            builder.msg = Msg.ADAPTER.redact(builder.msg);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<EditMsg, EditMsg.Builder> {
        public Msg msg;

        public final EditMsg.Builder msg(Msg msg) {
            this.msg = msg;
            return this;
        }

        /**
         * msg is the only required field; when it is null, missingRequiredFields reports it by
         * name.
         */
        @Override
        public final EditMsg build() {
            if (this.msg != null) {
                return new EditMsg(this.msg, super.buildUnknownFields());
            } else {
                throw Internal.missingRequiredFields(this.msg, "msg");
            }
        }
    }
}
