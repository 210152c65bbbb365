/*
 * Holds one user-info request as an immutable protobuf message built on the Wire library. It has
 * two required fields, an identity ID and a DoType. For each of nickname, avatars and public ID
 * there is an optional DoVerb paired with the value it applies to. Instances come from Builder or
 * the constructors, ADAPTER converts them to bytes and back, and newBuilder gives an editable
 * copy. Decoding fills a Builder tag by tag and then calls build(), so input that lacks tag 1 or
 * tag 2 is rejected at that point. Tags the adapter does not recognise are kept in unknownFields
 * and written again after the known fields.
 */
package core.mems.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.comn.type.DoType;
import core.comn.type.DoVerb;

import java.io.IOException;
import java.util.List;

public final class DoUserInfo extends Message<DoUserInfo, DoUserInfo.Builder> {
    public static final String DEFAULT_NICKNAME = "";
    public static final String DEFAULT_PUBLICID = "";
    private static final long serialVersionUID = 0L;
    /**
     * One shared codec for the type, passed to Message by every constructor so that instance-level
     * encoding goes through ProtoAdapter_DoUserInfo below.
     */
    public static final ProtoAdapter<DoUserInfo> ADAPTER = new ProtoAdapter_DoUserInfo();
    public static final Long DEFAULT_IID = 0L;
    public static final DoType DEFAULT_DOTYPE = DoType.CMD;
    public static final DoVerb DEFAULT_DONICKNAME = DoVerb.SET;
    public static final DoVerb DEFAULT_DOAVATARS = DoVerb.SET;
    public static final DoVerb DEFAULT_DOPUBLICID = DoVerb.SET;
    /**
     * Tags 1 and 2 are REQUIRED: build() refuses a null IID or doType, and the adapter writes both
     * unconditionally; FIXED64 stores the ID as eight raw bytes rather than a varint.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 1)
    public final Long IID;
    @WireField(adapter = "core.comn.type.DoType#ADAPTER", label = WireField.Label.REQUIRED, tag = 2)
    public final DoType doType;
    /**
     * Each optional DoVerb/value pair is independent, so a null verb or value is simply left off
     * the wire and out of toString.
     */
    @WireField(adapter = "core.comn.type.DoVerb#ADAPTER", tag = 3)
    public final DoVerb doNickname;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 4)
    public final String nickname;
    @WireField(adapter = "core.comn.type.DoVerb#ADAPTER", tag = 5)
    public final DoVerb doAvatars;
    /**
     * REPEATED, so every avatar becomes its own tag-6 entry on the wire; it holds an empty list
     * rather than null when no avatars were given.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REPEATED, tag = 6)
    public final List<String> avatars;
    @WireField(adapter = "core.comn.type.DoVerb#ADAPTER", tag = 7)
    public final DoVerb doPublicID;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 8)
    public final String publicID;

    /**
     * 用户信息操作参数
     *
     * @param iID         身份ID
     * @param doType      业务处理类型
     * @param doNickname  对用户昵称操作 {@link core.comn.type.DoVerb}
     * @param nickname    用户昵称
     * @param doAvatars   对用户头像操作 {@link core.comn.type.DoVerb}
     * @param avatars     用户头像
     * @param doPublicID  对用户个体ID操作 {@link core.comn.type.DoVerb}
     * @param publicID    用户个体ID
     */
    public DoUserInfo(Long iID, DoType doType, DoVerb doNickname, String nickname, DoVerb doAvatars, List<String> avatars, DoVerb doPublicID, String publicID) {
        // Messages created through this constructor carry no unknown fields.
        this(iID, doType, doNickname, nickname, doAvatars, avatars, doPublicID, publicID, ByteString.EMPTY);
    }

    public DoUserInfo(Long iID, DoType doType, DoVerb doNickname, String nickname, DoVerb doAvatars, List<String> avatars, DoVerb doPublicID, String publicID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.IID = iID;
        this.doType = doType;
        this.doNickname = doNickname;
        this.nickname = nickname;
        this.doAvatars = doAvatars;
        // Stores an unmodifiable copy, so later changes to the caller's list do not reach this
        // message.
        this.avatars = Internal.immutableCopyOf("avatars", avatars);
        this.doPublicID = doPublicID;
        this.publicID = publicID;
    }

    @Override
    public final DoUserInfo.Builder newBuilder() {
        DoUserInfo.Builder builder = new DoUserInfo.Builder();
        builder.IID = this.IID;
        builder.doType = this.doType;
        builder.doNickname = this.doNickname;
        builder.nickname = this.nickname;
        builder.doAvatars = this.doAvatars;
        // Gives the builder a mutable copy, so adding avatars to the builder leaves this message's
        // list untouched.
        builder.avatars = Internal.copyOf("avatars", this.avatars);
        builder.doPublicID = this.doPublicID;
        builder.publicID = this.publicID;
        // Carrying the unknown bytes over means a message rebuilt from this builder re-encodes the
        // tags this class did not recognise.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof DoUserInfo)) {
            return false;
        } else {
            DoUserInfo other = (DoUserInfo) obj;
            // Unknown fields take part in equality, so two messages with identical declared fields
            // but different retained unknown tags are unequal; IID, doType and avatars are
            // compared directly, relying on them being non-null, while optional fields go through
            // the null-tolerant Internal.equals.
            return this.unknownFields().equals(other.unknownFields()) && this.IID.equals(other.IID) && this.doType.equals(other.doType) && Internal.equals(this.doNickname, other.doNickname) && Internal.equals(this.nickname, other.nickname) && Internal.equals(this.doAvatars, other.doAvatars) && this.avatars.equals(other.avatars) && Internal.equals(this.doPublicID, other.doPublicID) && Internal.equals(this.publicID, other.publicID);
        }
    }

    @Override
    public final int hashCode() {
        // The hash is cached in the Message field hashCode; zero means not yet computed, so a hash
        // that happens to be zero is recomputed on every call.
        int result = this.hashCode;
        if (result == 0) {
            // Folds each field in with a multiplier of 37, using 0 for null optional fields so
            // absent and present values hash differently.
            result = (((((((this.unknownFields().hashCode() * 37 + this.IID.hashCode()) * 37 + this.doType.hashCode()) * 37 + (this.doNickname != null ? this.doNickname.hashCode() : 0)) * 37 + (this.nickname != null ? this.nickname.hashCode() : 0)) * 37 + (this.doAvatars != null ? this.doAvatars.hashCode() : 0)) * 37 + this.avatars.hashCode()) * 37 + (this.doPublicID != null ? this.doPublicID.hashCode() : 0)) * 37 + (this.publicID != null ? this.publicID.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Every part starts with ", " and IID is always first, so the final replace of the first
        // two characters turns ", IID=5, doType=CMD" into "DoUserInfo{IID=5, doType=CMD}".
        stringBuilder.append(", IID=");
        stringBuilder.append(this.IID);
        stringBuilder.append(", doType=");
        stringBuilder.append(this.doType);
        if (this.doNickname != null) {
            stringBuilder.append(", doNickname=");
            stringBuilder.append(this.doNickname);
        }
        if (this.nickname != null) {
            stringBuilder.append(", nickname=");
            stringBuilder.append(this.nickname);
        }
        if (this.doAvatars != null) {
            stringBuilder.append(", doAvatars=");
            stringBuilder.append(this.doAvatars);
        }
        // An empty avatar list is left out of the text, just as null optional fields are.
        if (!this.avatars.isEmpty()) {
            stringBuilder.append(", avatars=");
            stringBuilder.append(this.avatars);
        }
        if (this.doPublicID != null) {
            stringBuilder.append(", doPublicID=");
            stringBuilder.append(this.doPublicID);
        }
        if (this.publicID != null) {
            stringBuilder.append(", publicID=");
            stringBuilder.append(this.publicID);
        }
        return stringBuilder.replace(0, 2, "DoUserInfo{").append('}').toString();
    }

    private static final class ProtoAdapter_DoUserInfo extends ProtoAdapter<DoUserInfo> {
        ProtoAdapter_DoUserInfo() {
            super(FieldEncoding.LENGTH_DELIMITED, DoUserInfo.class);
        }

        @Override
        public final int encodedSize(DoUserInfo info) {
            // Must match exactly what encode writes; for example tag 1 always costs 9 bytes (one
            // key byte plus eight fixed bytes), null optional fields add 0, and an empty avatar
            // list adds nothing.
            int size = ProtoAdapter.FIXED64.encodedSizeWithTag(1, info.IID) + DoType.ADAPTER.encodedSizeWithTag(2, info.doType) + (info.doNickname != null ? DoVerb.ADAPTER.encodedSizeWithTag(3, info.doNickname) : 0) + (info.nickname != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, info.nickname) : 0) + (info.doAvatars != null ? DoVerb.ADAPTER.encodedSizeWithTag(5, info.doAvatars) : 0) + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(6, info.avatars) + (info.doPublicID != null ? DoVerb.ADAPTER.encodedSizeWithTag(7, info.doPublicID) : 0) + (info.publicID != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, info.publicID) : 0);
            // Retained unknown bytes are appended verbatim by encode, so their raw length is added
            // here.
            return size + info.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, DoUserInfo info) throws IOException {
            // Known fields are written in tag order and skipped when null, mirroring encodedSize
            // term by term.
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, info.IID);
            DoType.ADAPTER.encodeWithTag(writer, 2, info.doType);
            if (info.doNickname != null) {
                DoVerb.ADAPTER.encodeWithTag(writer, 3, info.doNickname);
            }
            if (info.nickname != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 4, info.nickname);
            }
            if (info.doAvatars != null) {
                DoVerb.ADAPTER.encodeWithTag(writer, 5, info.doAvatars);
            }
            ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, info.avatars);
            if (info.doPublicID != null) {
                DoVerb.ADAPTER.encodeWithTag(writer, 7, info.doPublicID);
            }
            if (info.publicID != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 8, info.publicID);
            }
            // Unknown fields always go after every known tag, whatever position they held in the
            // input.
            writer.writeBytes(info.unknownFields());
        }

        @Override
        public final DoUserInfo decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token pairs with endMessage below, which checks that the reader finished exactly
            // at this message's end.
            long token = reader.beginMessage();
            while (true) {
                // nextTag returns -1 once the message's bytes are used up, which ends the loop.
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                try {
                    switch (tag) {
                        case 1: {
                            // A scalar tag that appears twice simply overwrites the builder's
                            // earlier value, so the last occurrence wins.
                            builder.IID(ProtoAdapter.FIXED64.decode(reader));
                            break;
                        }
                        case 2: {
                            builder.doType(DoType.ADAPTER.decode(reader));
                            break;
                        }
                        case 3: {
                            builder.doNickname(DoVerb.ADAPTER.decode(reader));
                            break;
                        }
                        case 4: {
                            builder.nickname(ProtoAdapter.STRING.decode(reader));
                            break;
                        }
                        case 5: {
                            builder.doAvatars(DoVerb.ADAPTER.decode(reader));
                            break;
                        }
                        case 6: {
                            // Each tag-6 entry appends one string, so avatars keep the order in
                            // which they appeared in the input.
                            builder.avatars.add(ProtoAdapter.STRING.decode(reader));
                            break;
                        }
                        case 7: {
                            builder.doPublicID(DoVerb.ADAPTER.decode(reader));
                            break;
                        }
                        case 8: {
                            builder.publicID(ProtoAdapter.STRING.decode(reader));
                            break;
                        }
                        default: {
                            // An unrecognised tag is read as a raw value of whatever wire type it
                            // carries and stored, so nothing is lost on re-encode.
                            FieldEncoding encoding = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                        }
                    }
                } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                    // Unknown enum values are kept as unknown varint fields
                    builder.addUnknownField(tag, FieldEncoding.VARINT, ((long) e.value));
                }
            }
            // Closing the message before build() means a malformed length is reported as a read
            // error rather than as a missing field.
            reader.endMessage(token);
            // Throws if tag 1 or tag 2 never appeared in the input.
            return builder.build();
        }

        @Override
        public final DoUserInfo redact(DoUserInfo info) {
            // All declared fields are kept; only the retained unknown fields are dropped.
            Builder builder = info.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<DoUserInfo, Builder> {
        public DoType doType;
        public DoVerb doNickname;
        public String nickname;
        public DoVerb doAvatars;
        public DoVerb doPublicID;
        public String publicID;
        /**
         * Starts as an empty mutable list so decode can add avatars one by one without creating it
         * first.
         */
        public List<String> avatars = Internal.newMutableList();
        public Long IID;

        /**
         * 身份ID
         */
        public final Builder IID(Long iID) {
            this.IID = iID;
            return this;
        }

        /**
         * 业务处理类型
         */
        public final Builder doType(DoType doType) {
            this.doType = doType;
            return this;
        }

        /**
         * 对用户昵称操作
         */
        public final Builder doNickname(DoVerb doNickname) {
            this.doNickname = doNickname;
            return this;
        }

        /**
         * 用户昵称
         */
        public final Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        /**
         * 对用户头像操作
         */
        public final Builder doAvatars(DoVerb doAvatars) {
            this.doAvatars = doAvatars;
            return this;
        }

        /**
         * 用户头像
         */
        public final Builder avatars(List<String> avatars) {
            // Rejects a list containing null entries; the list itself is stored as given and is
            // only copied when build() passes it to the constructor.
            Internal.checkElementsNotNull(avatars);
            this.avatars = avatars;
            return this;
        }

        /**
         * 对用户个体ID操作
         */
        public final Builder doPublicID(DoVerb doPublicID) {
            this.doPublicID = doPublicID;
            return this;
        }

        /**
         * 用户个体ID
         */
        public final Builder publicID(String publicID) {
            this.publicID = publicID;
            return this;
        }

        @Override
        public final DoUserInfo build() {
            // missingRequiredFields builds an exception naming whichever of IID and doType are
            // null.
            if (this.IID == null || this.doType == null) {
                throw Internal.missingRequiredFields(this.IID, "IID", this.doType, "doType");
            }
            // buildUnknownFields collects any bytes added through addUnknownField or
            // addUnknownFields into the new message.
            return new DoUserInfo(this.IID, this.doType, this.doNickname, this.nickname, this.doAvatars, this.avatars, this.doPublicID, this.publicID, super.buildUnknownFields());
        }
    }
}
