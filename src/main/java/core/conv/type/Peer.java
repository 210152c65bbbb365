/*
 * Holds one immutable protobuf message with three required fields: a FIXED64 IID and the nested
 * PeerSeq and PeerSetting messages, plus any unrecognised wire fields kept as unknownFields.
 * Builder collects the values, and its build() rejects a missing field; newBuilder() copies an
 * instance back into a Builder. ADAPTER converts to and from wire bytes and hands the nested
 * messages to PeerSeq.ADAPTER and PeerSetting.ADAPTER. Its decode ends in build(), so input
 * lacking any of the three fields fails to decode.
 */
package core.conv.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Peer extends Message<Peer, Peer.Builder> {
    public static final ProtoAdapter<Peer> ADAPTER = new ProtoAdapter_Peer();

    private static final long serialVersionUID = 0L;

    public static final Long DEFAULT_IID = 0L;

    /**
     * FIXED64 always takes 8 bytes after a 1-byte tag, 9 bytes in all, whatever the value.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long IID;

    @WireField(
            tag = 2,
            adapter = "core.conv.type.PeerSeq#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final PeerSeq seq;

    @WireField(
            tag = 3,
            adapter = "core.conv.type.PeerSetting#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final PeerSetting setting;

    /**
     * Neither constructor checks for null; only Builder.build() enforces the required fields, and
     * equals and hashCode call methods on those fields directly.
     */
    public Peer(Long IID, PeerSeq seq, PeerSetting setting) {
        this(IID, seq, setting, ByteString.EMPTY);
    }

    public Peer(Long IID, PeerSeq seq, PeerSetting setting, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.IID = IID;
        this.seq = seq;
        this.setting = setting;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.IID = IID;
        builder.seq = seq;
        builder.setting = setting;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        // The empty branch sends a self-comparison straight to the final return true.
        if (other == this) ;
        else if (!(other instanceof Peer)) {
            return false;
        } else {
            Peer that = (Peer) other;
            // Unknown fields count too, so two Peers with equal IID, seq and setting but different
            // preserved unknown bytes compare unequal.
            return unknownFields().equals(that.unknownFields())
                    && IID.equals(that.IID)
                    && seq.equals(that.seq)
                    && setting.equals(that.setting);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode is the cache field inherited from Message, and 0 means not yet computed, so a
        // hash that works out to exactly 0 is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + IID.hashCode();
            result = result * 37 + seq.hashCode();
            result = result * 37 + setting.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", IID=").append(IID);
        builder.append(", seq=").append(seq);
        builder.append(", setting=").append(setting);
        // Each part starts with ", ", so the first two characters are swapped for the header: ",
        // IID=5, seq=..." becomes "Peer{IID=5, seq=...}".
        return builder.replace(0, 2, "Peer{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Peer, Builder> {
        public Long IID;
        public PeerSeq seq;
        public PeerSetting setting;

        public final Builder IID(Long IID) {
            this.IID = IID;
            return this;
        }

        public final Builder seq(PeerSeq seq) {
            this.seq = seq;
            return this;
        }

        public final Builder setting(PeerSetting setting) {
            this.setting = setting;
            return this;
        }

        @Override
        public final Peer build() {
            // A missing field stops the build with the exception from
            // Internal.missingRequiredFields, which names the null fields.
            if (IID == null
                    || seq == null
                    || setting == null) {
                throw Internal.missingRequiredFields(IID, "IID", seq, "seq", setting, "setting");
            }
            return new Peer(IID, seq, setting, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_Peer extends ProtoAdapter<Peer> {
        ProtoAdapter_Peer() {
            super(FieldEncoding.LENGTH_DELIMITED, Peer.class);
        }

        @Override
        public final int encodedSize(Peer value) {
            // Nested sizes include the tag and the length prefix: a PeerSeq of 1, 2, 3 has a
            // 6-byte body plus 2 bytes, 8 bytes in all.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.IID)
                    + PeerSeq.ADAPTER.encodedSizeWithTag(2, value.seq)
                    + PeerSetting.ADAPTER.encodedSizeWithTag(3, value.setting)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, Peer value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.IID);
            PeerSeq.ADAPTER.encodeWithTag(writer, 2, value.seq);
            PeerSetting.ADAPTER.encodeWithTag(writer, 3, value.setting);
            // Unknown fields are written after the known ones, so a decode followed by a re-encode
            // keeps them but not their original position.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final Peer decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message; a tag seen twice overwrites the
            // earlier value, and this includes nested messages.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.IID(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    case 2:
                        builder.seq(PeerSeq.ADAPTER.decode(reader));
                        break;
                    case 3:
                        builder.setting(PeerSetting.ADAPTER.decode(reader));
                        break;
                    default: {
                        // Unrecognised tags are read with the raw adapter for their wire type and
                        // kept, so that encode writes them back.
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
        public final Peer redact(Peer value) {
            // IID is kept as it is; the nested messages go through their own redact, and unknown
            // fields are dropped.
            Builder builder = value.newBuilder();
            builder.seq = PeerSeq.ADAPTER.redact(builder.seq);
            builder.setting = PeerSetting.ADAPTER.redact(builder.setting);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
