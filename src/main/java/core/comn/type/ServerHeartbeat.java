/*
 * Defines a protobuf message with no declared fields, so its whole content is whatever unknown
 * fields were read or added through the Builder. ADAPTER.decode stores every tag it meets as
 * unknown, and encode writes those bytes back, so a heartbeat passes through with its payload
 * intact. equals and hashCode depend only on those bytes.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

public final class ServerHeartbeat extends Message<ServerHeartbeat, ServerHeartbeat.Builder> {

    public ServerHeartbeat() {
        this(ByteString.EMPTY);
    }

    public ServerHeartbeat(final ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public final Builder newBuilder() {
        final Builder oBuilder = new Builder();
        oBuilder.addUnknownFields(this.unknownFields());

        return oBuilder;
    }

    @Override
    public final boolean equals(final Object obj) {
        // Two heartbeats are equal only when their retained unknown bytes match, so two empty ones
        // are always equal.
        return obj instanceof ServerHeartbeat && unknownFields().equals(((ServerHeartbeat) obj).unknownFields());
    }

    @Override
    public final int hashCode() {
        // Not cached here; hashing the unknown bytes is the whole computation.
        return unknownFields().hashCode();
    }

    @Override
    public final String toString() {
        final StringBuilder oSB = new StringBuilder();
        // The buffer is empty, so replace only inserts the prefix, and the result is always
        // "ServerHeartbeat{}" whatever unknown fields are held.
        oSB.replace(0, 2, "ServerHeartbeat{");
        oSB.append('}');

        return oSB.toString();
    }

    private static final class ProtoAdapter_ServerHeartbeat extends ProtoAdapter<ServerHeartbeat> {

        ProtoAdapter_ServerHeartbeat() {
            super(FieldEncoding.LENGTH_DELIMITED, ServerHeartbeat.class);
        }

        @Override
        public final int encodedSize(final ServerHeartbeat serverHeartbeat) {
            return serverHeartbeat.unknownFields().size();
        }

        @Override
        public final void encode(final ProtoWriter protoWriter, final ServerHeartbeat serverHeartbeat) throws IOException {
            protoWriter.writeBytes(serverHeartbeat.unknownFields());
        }

        @Override
        public final ServerHeartbeat decode(final ProtoReader protoReader) throws IOException {
            final Builder builder = new Builder();
            final long token = protoReader.beginMessage();

            // No tag is known, so every field up to the end marker -1 is kept raw with its wire
            // encoding.
            for (int tag; (tag = protoReader.nextTag()) != -1; ) {
                final FieldEncoding fieldEncoding = protoReader.peekFieldEncoding();
                builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(protoReader));
            }
            protoReader.endMessage(token);

            return builder.build();
        }

        @Override
        public final ServerHeartbeat redact(final ServerHeartbeat serverHeartbeat) {
            final Builder builder = serverHeartbeat.newBuilder();
            // Redacting drops every unknown field, so the result always equals new
            // ServerHeartbeat().
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ServerHeartbeat, Builder> {

        @Override
        public final ServerHeartbeat build() {
            return new ServerHeartbeat(super.buildUnknownFields());
        }
    }

    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<ServerHeartbeat> ADAPTER = new ProtoAdapter_ServerHeartbeat();
}
