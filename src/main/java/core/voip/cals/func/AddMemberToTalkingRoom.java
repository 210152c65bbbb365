/*
 * Immutable Wire protobuf message pairing a list of 64-bit IID values with one required RID
 * string, along with the codec that reads and writes it. The message keeps an immutable copy of
 * the list, while Builder holds a mutable one. newBuilder copies the list again, so edits through
 * a builder never reach the message it came from. Decoding collects every tag-1 value into the
 * builder's list and then builds, failing only when RID is missing.
 */
package core.voip.cals.func;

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

public final class AddMemberToTalkingRoom extends Message<AddMemberToTalkingRoom, AddMemberToTalkingRoom.Builder> {
    public static final ProtoAdapter<AddMemberToTalkingRoom> ADAPTER = new ProtoAdapter_AddMemberToTalkingRoom();
    public static final String DEFAULT_RID = "";
    private static final long serialVersionUID = 0;
    /**
     * Repeated but not packed: each element is written as its own tag-1 field of eight bytes, and
     * element order is kept.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REPEATED, tag = 1)
    public final List<Long> IID;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 2)
    public final String RID;

    public AddMemberToTalkingRoom(List<Long> IID, String RID) {
        this(IID, RID, ByteString.EMPTY);
    }

    /**
     * IID is copied into an immutable list, so later changes to the caller's list do not show
     * here.
     */
    public AddMemberToTalkingRoom(List<Long> IID, String RID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.IID = Internal.immutableCopyOf("IID", IID);
        this.RID = RID;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.IID = Internal.copyOf("IID", this.IID);
        builder.RID = this.RID;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AddMemberToTalkingRoom)) {
            return false;
        }
        AddMemberToTalkingRoom addMemberToTalkingRoom = (AddMemberToTalkingRoom) obj;
        return unknownFields().equals(addMemberToTalkingRoom.unknownFields()) && this.IID.equals(addMemberToTalkingRoom.IID) && this.RID.equals(addMemberToTalkingRoom.RID);
    }

    public final int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // The list hash depends on element order, so the same IDs in another order give a
        // different hash and are not equal.
        int hashCode = (((unknownFields().hashCode() * 37) + this.IID.hashCode()) * 37) + this.RID.hashCode();
        this.hashCode = hashCode;
        return hashCode;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // An empty IID list is left out of the text entirely, giving for example
        // AddMemberToTalkingRoom{RID=r1}.
        if (!this.IID.isEmpty()) {
            sb.append(", IID=");
            sb.append(this.IID);
        }
        sb.append(", RID=");
        sb.append(this.RID);
        return sb.replace(0, 2, "AddMemberToTalkingRoom{").append('}').toString();
    }

    private static final class ProtoAdapter_AddMemberToTalkingRoom extends ProtoAdapter<AddMemberToTalkingRoom> {
        ProtoAdapter_AddMemberToTalkingRoom() {
            super(FieldEncoding.LENGTH_DELIMITED, AddMemberToTalkingRoom.class);
        }

        public final int encodedSize(AddMemberToTalkingRoom addMemberToTalkingRoom) {
            // Each IID costs nine bytes (one-byte key plus eight), and RID costs a key byte, a
            // varint length and its UTF-8 bytes; three IDs with RID "r1" give 27 + 4 = 31 bytes
            // before unknown fields.
            return ProtoAdapter.FIXED64.asRepeated().encodedSizeWithTag(1, addMemberToTalkingRoom.IID) + ProtoAdapter.STRING.encodedSizeWithTag(2, addMemberToTalkingRoom.RID) + addMemberToTalkingRoom.unknownFields().size();
        }

        public final void encode(ProtoWriter protoWriter, AddMemberToTalkingRoom addMemberToTalkingRoom) throws IOException {
            ProtoAdapter.FIXED64.asRepeated().encodeWithTag(protoWriter, 1, addMemberToTalkingRoom.IID);
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 2, addMemberToTalkingRoom.RID);
            protoWriter.writeBytes(addMemberToTalkingRoom.unknownFields());
        }

        public final AddMemberToTalkingRoom decode(ProtoReader protoReader) throws IOException {
            Builder builder = new Builder();
            long token = protoReader.beginMessage();
            while (true) {
                int nextTag = protoReader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                switch (nextTag) {
                    case 1:
                        // Appends instead of replacing, so duplicates are kept and the list ends
                        // up in input order.
                        builder.IID.add(ProtoAdapter.FIXED64.decode(protoReader));
                        break;
                    case 2:
                        builder.RID(ProtoAdapter.STRING.decode(protoReader));
                        break;
                    default:
                        FieldEncoding encoding = protoReader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, encoding, encoding.rawProtoAdapter().decode(protoReader));
                        break;
                }
            }
            protoReader.endMessage(token);
            return builder.build();
        }

        public final AddMemberToTalkingRoom redact(AddMemberToTalkingRoom addMemberToTalkingRoom) {
            Builder newBuilder = addMemberToTalkingRoom.newBuilder();
            newBuilder.clearUnknownFields();
            return newBuilder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<AddMemberToTalkingRoom, Builder> {
        /**
         * Starts as an empty mutable list so decode can append to it directly.
         */
        public List<Long> IID = Internal.newMutableList();
        public String RID;

        /**
         * Rejects null elements but keeps the given list itself; the copy is made only when build
         * passes it to the constructor.
         */
        public final Builder IID(List<Long> IID) {
            Internal.checkElementsNotNull(IID);
            this.IID = IID;
            return this;
        }

        public final Builder RID(String RID) {
            this.RID = RID;
            return this;
        }

        /**
         * IID may be empty; only RID is required.
         */
        public final AddMemberToTalkingRoom build() {
            if (this.RID != null) {
                return new AddMemberToTalkingRoom(this.IID, this.RID, super.buildUnknownFields());
            }
            throw Internal.missingRequiredFields(this.RID, "RID");
        }
    }
}
