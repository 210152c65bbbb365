/*
 * Carries a request to change a board's descriptive info as a protobuf message built on the Wire
 * runtime: a FIXED64 board id, a DoType, a required BoardInfoChanges, and for each of name, desc,
 * cover, avatar, category and tags an optional DoVerb paired with its value. Instances are
 * immutable and are made through Builder, whose build checks that BID, doType and changes are set.
 * The adapter's decode also ends in build, so bytes missing tag 1, 2 or 11 fail to decode.
 * encodedSize and encode must walk the same fields under the same null checks, and tags or enum
 * numbers the decoder cannot map are kept as unknown fields and written back after the known ones.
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

import core.bord.type.BoardInfoChanges;
import core.comn.type.DoType;
import core.comn.type.DoVerb;

import java.io.IOException;
import java.util.List;

public final class DoBoardInfo extends Message<DoBoardInfo, DoBoardInfo.Builder> {
    /**
     * Shared codec, handed to the Message superclass by the constructors so that encoding any
     * instance routes through ProtoAdapter_DoBoardInfo.
     */
    public static final ProtoAdapter<DoBoardInfo> ADAPTER = new ProtoAdapter_DoBoardInfo();
    /**
     * Proto-level defaults; nothing in this class applies them, so a field absent from decoded
     * bytes stays null in the message rather than taking these values.
     */
    public static final Long DEFAULT_BID = 0L;
    public static final DoType DEFAULT_DOTYPE = DoType.CMD;
    public static final DoVerb DEFAULT_DONAME = DoVerb.SET;

    public static final DoVerb DEFAULT_DODESC = DoVerb.SET;

    public static final DoVerb DEFAULT_DOCOVER = DoVerb.SET;

    public static final DoVerb DEFAULT_DOAVATAR = DoVerb.SET;

    public static final DoVerb DEFAULT_DOCATEGORY = DoVerb.SET;

    public static final DoVerb DEFAULT_DOTAGS = DoVerb.SET;

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_NAME = "";

    public static final String DEFAULT_DESC = "";

    public static final String DEFAULT_COVER = "";

    public static final String DEFAULT_AVATAR = "";

    public static final String DEFAULT_CATEGORY = "";
    /**
     * Required, tag 1; FIXED64 always takes eight bytes whatever the id, so with its one-byte key
     * it costs 9 bytes in encodedSize.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED,
            tag = 1
    )
    public final Long BID;
    /**
     * Required, tag 2; if a decoded number matches no DoType it goes to the unknown fields
     * instead, leaving this null so build rejects the message.
     */
    @WireField(
            adapter = "core.comn.type.DoType#ADAPTER",
            label = WireField.Label.REQUIRED,
            tag = 2
    )
    public final DoType doType;
    /**
     * Tags 3 to 10 pair a DoVerb (odd tag) with the value it applies to (even tag); each is
     * optional, null when absent, and skipped by hashCode, toString, encodedSize and encode when
     * null.
     */
    @WireField(
            adapter = "core.comn.type.DoVerb#ADAPTER",
            tag = 3
    )
    public final DoVerb doName;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 4
    )
    public final String name;
    @WireField(
            adapter = "core.comn.type.DoVerb#ADAPTER",
            tag = 5
    )
    public final DoVerb doDesc;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 6
    )
    public final String desc;
    @WireField(
            adapter = "core.comn.type.DoVerb#ADAPTER",
            tag = 7
    )
    public final DoVerb doCover;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 8
    )
    public final String cover;
    @WireField(
            adapter = "core.comn.type.DoVerb#ADAPTER",
            tag = 9
    )
    public final DoVerb doAvatar;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 10
    )
    public final String avatar;
    /**
     * Required, tag 11, placed between the avatar and category pairs; it is the only field that
     * redact passes through its own adapter.
     */
    @WireField(
            adapter = "core.bord.type.BoardInfoChanges#ADAPTER",
            label = WireField.Label.REQUIRED,
            tag = 11
    )
    public final BoardInfoChanges changes;
    @WireField(
            adapter = "core.comn.type.DoVerb#ADAPTER",
            tag = 12
    )
    public final DoVerb doCategory;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            tag = 13
    )
    public final String category;
    @WireField(
            adapter = "core.comn.type.DoVerb#ADAPTER",
            tag = 14
    )
    public final DoVerb doTags;
    /**
     * Repeated tag 15; never null once built, since the constructor stores an immutable copy, and
     * an empty list encodes to zero bytes.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REPEATED,
            tag = 15
    )
    public final List<String> tags;

    /**
     * Callers must pass non-null BID, doType and changes: unlike Builder.build this constructor
     * does not check them, while equals, hashCode and encode dereference them.
     */
    public DoBoardInfo(
            Long BID, DoType doType,
            DoVerb doName, String name,
            DoVerb doDesc, String desc,
            DoVerb doCover, String cover,
            DoVerb doAvatar, String avatar,
            BoardInfoChanges changes,
            DoVerb doCategory, String category, DoVerb doTags,
            List<String> tags
    ) {
        this(BID, doType, doName, name, doDesc, desc, doCover, cover, doAvatar, avatar, changes, doCategory, category, doTags,
             tags, ByteString.EMPTY);
    }

    public DoBoardInfo(
            Long BID, DoType doType,
            DoVerb doName, String name,
            DoVerb doDesc, String desc,
            DoVerb doCover, String cover,
            DoVerb doAvatar, String avatar,
            BoardInfoChanges changes,
            DoVerb doCategory, String category, DoVerb doTags,
            List<String> tags, ByteString unknownFields
    ) {
        // The superclass keeps the adapter and the unknown-field bytes, which take part in equals
        // and hashCode and are appended by encode.
        super(ADAPTER, unknownFields);
        this.BID = BID;
        this.doType = doType;
        this.doName = doName;
        this.name = name;
        this.doDesc = doDesc;
        this.desc = desc;
        this.doCover = doCover;
        this.cover = cover;
        this.doAvatar = doAvatar;
        this.avatar = avatar;
        this.changes = changes;
        this.doCategory = doCategory;
        this.category = category;
        this.doTags = doTags;
        // The immutable copy detaches the message from the caller's list, so later edits to a
        // Builder's list cannot alter a built message.
        this.tags = Internal.immutableCopyOf("tags", tags);
    }

    /**
     * Returns a Builder preloaded with every field, so a caller can change one field and build
     * again; tags gets a mutable copy so additions on the builder do not reach this message.
     */
    @Override
    public final Builder newBuilder() {
        DoBoardInfo.Builder builder = new DoBoardInfo.Builder();
        builder.BID = this.BID;
        builder.doType = this.doType;
        builder.doName = this.doName;
        builder.name = this.name;
        builder.doDesc = this.doDesc;
        builder.desc = this.desc;
        builder.doCover = this.doCover;
        builder.cover = this.cover;
        builder.doAvatar = this.doAvatar;
        builder.avatar = this.avatar;
        builder.changes = this.changes;
        builder.doCategory = this.doCategory;
        builder.category = this.category;
        builder.doTags = this.doTags;
        builder.tags = Internal.copyOf("tags", this.tags);
        // Carrying unknown fields over keeps newBuilder().build() from dropping fields this code
        // does not know.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    /**
     * Unknown-field bytes are compared first; required fields and tags use plain equals, relying
     * on build having made them non-null, while optional ones use Internal.equals, under which two
     * nulls are equal.
     */
    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof DoBoardInfo)) {
            return false;
        } else {
            DoBoardInfo o = (DoBoardInfo) other;
            return this.unknownFields().equals(o.unknownFields())
                    && this.BID.equals(o.BID)
                    && this.doType.equals(o.doType)
                    && Internal.equals(this.doName, o.doName)
                    && Internal.equals(this.name, o.name)
                    && Internal.equals(this.doDesc, o.doDesc)
                    && Internal.equals(this.desc, o.desc)
                    && Internal.equals(this.doCover, o.doCover)
                    && Internal.equals(this.cover, o.cover)
                    && Internal.equals(this.doAvatar, o.doAvatar)
                    && Internal.equals(this.avatar, o.avatar)
                    && this.changes.equals(o.changes)
                    && Internal.equals(this.doCategory, o.doCategory)
                    && Internal.equals(this.category, o.category)
                    && Internal.equals(this.doTags, o.doTags)
                    && this.tags.equals(o.tags);
        }
    }

    /**
     * Folds each field into the running value with multiplier 37, null optional fields adding 0;
     * with unknown-fields hash u and BID hash b the first two steps give u*37 + b. The result is
     * cached in the superclass's hashCode field, where 0 means not yet computed, so a hash that
     * comes out as 0 is recomputed on each call.
     */
    @Override
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + this.BID.hashCode();
            result = result * 37 + this.doType.hashCode();
            result = result * 37 + (this.doName != null ? this.doName.hashCode() : 0);
            result = result * 37 + (this.name != null ? this.name.hashCode() : 0);
            result = result * 37 + (this.doDesc != null ? this.doDesc.hashCode() : 0);
            result = result * 37 + (this.desc != null ? this.desc.hashCode() : 0);
            result = result * 37 + (this.doCover != null ? this.doCover.hashCode() : 0);
            result = result * 37 + (this.cover != null ? this.cover.hashCode() : 0);
            result = result * 37 + (this.doAvatar != null ? this.doAvatar.hashCode() : 0);
            result = result * 37 + (this.avatar != null ? this.avatar.hashCode() : 0);
            result = result * 37 + this.changes.hashCode();
            result = result * 37 + (this.doCategory != null ? this.doCategory.hashCode() : 0);
            result = result * 37 + (this.category != null ? this.category.hashCode() : 0);
            result = result * 37 + (this.doTags != null ? this.doTags.hashCode() : 0);
            result = result * 37 + this.tags.hashCode();
            this.hashCode = result;
        }

        return result;
    }

    /**
     * Each present field is appended with a leading ", " and the first two characters are then
     * replaced by "DoBoardInfo{"; this holds because BID is always appended first, so the buffer
     * always starts with ", ".
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(this.BID);
        builder.append(", doType=").append(this.doType);
        if (this.doName != null) {
            builder.append(", doName=").append(this.doName);
        }

        if (this.name != null) {
            builder.append(", name=").append(this.name);
        }

        if (this.doDesc != null) {
            builder.append(", doDesc=").append(this.doDesc);
        }

        if (this.desc != null) {
            builder.append(", desc=").append(this.desc);
        }

        if (this.doCover != null) {
            builder.append(", doCover=").append(this.doCover);
        }

        if (this.cover != null) {
            builder.append(", cover=").append(this.cover);
        }

        if (this.doAvatar != null) {
            builder.append(", doAvatar=").append(this.doAvatar);
        }

        if (this.avatar != null) {
            builder.append(", avatar=").append(this.avatar);
        }

        builder.append(", changes=").append(this.changes);
        if (this.doCategory != null) {
            builder.append(", doCategory=").append(this.doCategory);
        }

        if (this.category != null) {
            builder.append(", category=").append(this.category);
        }

        if (this.doTags != null) {
            builder.append(", doTags=").append(this.doTags);
        }

        // Empty tags are left out, just as null optional fields are above.
        if (!this.tags.isEmpty()) {
            builder.append(", tags=").append(this.tags);
        }

        return builder.replace(0, 2, "DoBoardInfo{").append('}').toString();
    }

    /**
     * Mutable staging area used by callers and by decode; setters return this for chaining, and
     * nothing is checked until build except null elements passed to tags.
     */
    public static final class Builder extends Message.Builder<DoBoardInfo, Builder> {
        public DoType doType;
        public DoVerb doName;

        public DoVerb doDesc;

        public DoVerb doCover;

        public DoVerb doAvatar;

        public DoVerb doCategory;

        public DoVerb doTags;
        public Long BID;
        public String name;
        public String desc;
        public String cover;
        public String avatar;
        public BoardInfoChanges changes;
        public String category;
        /**
         * Starts as a mutable empty list because decode adds to it once for each tag-15 field it
         * reads.
         */
        public List<String> tags = Internal.newMutableList();

        public final Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        public final Builder doType(DoType doType) {
            this.doType = doType;
            return this;
        }

        public final Builder doName(DoVerb doName) {
            this.doName = doName;
            return this;
        }

        public final Builder name(String name) {
            this.name = name;
            return this;
        }

        public final Builder doDesc(DoVerb doDesc) {
            this.doDesc = doDesc;
            return this;
        }

        public final Builder desc(String desc) {
            this.desc = desc;
            return this;
        }

        public final Builder doCover(DoVerb doCover) {
            this.doCover = doCover;
            return this;
        }

        public final Builder cover(String cover) {
            this.cover = cover;
            return this;
        }

        public final Builder doAvatar(DoVerb doAvatar) {
            this.doAvatar = doAvatar;
            return this;
        }

        public final Builder avatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public final Builder changes(BoardInfoChanges changes) {
            this.changes = changes;
            return this;
        }

        public final Builder doCategory(DoVerb doCategory) {
            this.doCategory = doCategory;
            return this;
        }

        public final Builder category(String category) {
            this.category = category;
            return this;
        }

        public final Builder doTags(DoVerb doTags) {
            this.doTags = doTags;
            return this;
        }

        /**
         * Throws at once if the list holds a null element; the list is kept by reference, so edits
         * made to it before build still show up, and build's constructor takes the immutable copy.
         */
        public final Builder tags(List<String> tags) {
            Internal.checkElementsNotNull(tags);
            this.tags = tags;
            return this;
        }

        /**
         * Only BID, doType and changes are checked; optional fields may stay null. If any of the
         * three is null, Internal.missingRequiredFields builds the exception naming each one that
         * is missing, for example just changes when only it is unset.
         */
        @Override
        public final DoBoardInfo build() {
            if (this.BID != null && this.doType != null && this.changes != null) {
                return new DoBoardInfo(this.BID, this.doType,
                                       this.doName, this.name,
                                       this.doDesc, this.desc,
                                       this.doCover, this.cover,
                                       this.doAvatar, this.avatar,
                                       this.changes,
                                       this.doCategory, this.category,
                                       this.doTags, this.tags,
                                       super.buildUnknownFields());
            } else {
                throw Internal.missingRequiredFields(this.BID, "BID", this.doType, "doType", this.changes, "changes");
            }
        }
    }

    /**
     * Registers the message as LENGTH_DELIMITED, so when nested in another message it is written
     * as a length prefix followed by its fields.
     */
    private static final class ProtoAdapter_DoBoardInfo extends ProtoAdapter<DoBoardInfo> {
        ProtoAdapter_DoBoardInfo() {
            super(FieldEncoding.LENGTH_DELIMITED, DoBoardInfo.class);
        }

        /**
         * Must count exactly the bytes encode writes, under the same null checks, since an
         * enclosing message takes its length prefix from it. Each present field costs key plus
         * payload: BID is 1 + 8 = 9 bytes, a name "abc" is key, one length byte and three bytes, 5
         * in all. Each tag element is counted with its own key, and unknown-field bytes are added
         * as they are.
         */
        @Override
        public final int encodedSize(DoBoardInfo value) {
            return FIXED64.encodedSizeWithTag(1, value.BID)
                    + DoType.ADAPTER.encodedSizeWithTag(2, value.doType)
                    + (value.doName != null ? DoVerb.ADAPTER.encodedSizeWithTag(3, value.doName) : 0)
                    + (value.name != null ? STRING.encodedSizeWithTag(4, value.name) : 0)
                    + (value.doDesc != null ? DoVerb.ADAPTER.encodedSizeWithTag(5, value.doDesc) : 0)
                    + (value.desc != null ? STRING.encodedSizeWithTag(6, value.desc) : 0)
                    + (value.doCover != null ? DoVerb.ADAPTER.encodedSizeWithTag(7, value.doCover) : 0)
                    + (value.cover != null ? STRING.encodedSizeWithTag(8, value.cover) : 0)
                    + (value.doAvatar != null ? DoVerb.ADAPTER.encodedSizeWithTag(9, value.doAvatar) : 0)
                    + (value.avatar != null ? STRING.encodedSizeWithTag(10, value.avatar) : 0)
                    + BoardInfoChanges.ADAPTER.encodedSizeWithTag(11, value.changes)
                    + (value.doCategory != null ? DoVerb.ADAPTER.encodedSizeWithTag(12, value.doCategory) : 0)
                    + (value.category != null ? STRING.encodedSizeWithTag(13, value.category) : 0)
                    + (value.doTags != null ? DoVerb.ADAPTER.encodedSizeWithTag(14, value.doTags) : 0)
                    + STRING.asRepeated()
                    .encodedSizeWithTag(15, value.tags)
                    + value.unknownFields()
                    .size();
        }

        /**
         * Writes fields in tag order 1 to 15, skipping null optional ones, then appends the
         * unknown-field bytes unchanged, so a decoded message re-encodes what it did not
         * understand.
         */
        @Override
        public final void encode(ProtoWriter writer, DoBoardInfo value) throws IOException {
            FIXED64.encodeWithTag(writer, 1, value.BID);
            DoType.ADAPTER.encodeWithTag(writer, 2, value.doType);
            if (value.doName != null) {
                DoVerb.ADAPTER.encodeWithTag(writer, 3, value.doName);
            }
            if (value.name != null) {
                STRING.encodeWithTag(writer, 4, value.name);
            }
            if(value.doDesc != null) {
                DoVerb.ADAPTER.encodeWithTag(writer, 5, value.doDesc);
            }
            if (value.desc != null) {
                STRING.encodeWithTag(writer, 6, value.desc);
            }
            if(value.doCover != null) {
                DoVerb.ADAPTER.encodeWithTag(writer, 7, value.doCover);
            }
            if (value.cover != null) {
                STRING.encodeWithTag(writer, 8, value.cover);
            }
            if(value.doAvatar != null) {
                DoVerb.ADAPTER.encodeWithTag(writer, 9, value.doAvatar);
            }
            if (value.avatar != null) {
                STRING.encodeWithTag(writer, 10, value.avatar);
            }
            BoardInfoChanges.ADAPTER.encodeWithTag(writer, 11, value.changes);
            if(value.doCategory != null) {
                DoVerb.ADAPTER.encodeWithTag(writer, 12, value.doCategory);
            }
            if (value.category != null) {
                STRING.encodeWithTag(writer, 13, value.category);
            }
            if(value.doTags != null) {
                DoVerb.ADAPTER.encodeWithTag(writer, 14, value.doTags);
            }
            // Each element is written as a separate tag-15 string field; an empty list writes
            // nothing.
            STRING.asRepeated().encodeWithTag(writer, 15, value.tags);
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Reads tag by tag into a fresh Builder until nextTag returns -1 at the end of this
         * message's bytes, then returns build(), which throws if tag 1, 2 or 11 never appeared.
         * Fields may come in any order; a repeated singular tag overwrites the earlier value.
         */
        @Override
        public final DoBoardInfo decode(ProtoReader reader) throws IOException {
            DoBoardInfo.Builder builder = new DoBoardInfo.Builder();
            // The token marks this message's bounds; endMessage must get it before returning so a
            // reader inside an enclosing message resumes at the right place.
            long token = reader.beginMessage();

            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                switch (tag) {
                    case 1:
                        builder.BID(FIXED64.decode(reader));
                        break;
                    case 2:
                        // An unmapped DoType number is kept as a VARINT unknown field under tag 2
                        // so it survives re-encoding; doType then stays null and build throws.
                        try {
                            builder.doType(DoType.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 3:
                        // Unmapped DoVerb numbers are kept the same way here and in the other verb
                        // cases; these fields are optional, so decoding still succeeds with the
                        // field null and the raw number re-emitted from unknown fields.
                        try {
                            builder.doName(DoVerb.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 4:
                        builder.name(STRING.decode(reader));
                        break;
                    case 5:
                        try {
                            builder.doDesc(DoVerb.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 6:
                        builder.desc(STRING.decode(reader));
                        break;
                    case 7:
                        try {
                            builder.doCover(DoVerb.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 8:
                        builder.cover(STRING.decode(reader));
                        break;
                    case 9:
                        try {
                            builder.doAvatar(DoVerb.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 10:
                        builder.avatar(STRING.decode(reader));
                        break;
                    case 11:
                        builder.changes(BoardInfoChanges.ADAPTER.decode(reader));
                        break;
                    case 12:
                        try {
                            builder.doCategory(DoVerb.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 13:
                        builder.category(STRING.decode(reader));
                        break;
                    case 14:
                        try {
                            builder.doTags(DoVerb.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    case 15:
                        // Appends rather than replaces, because each tag-15 field carries one tag.
                        builder.tags.add(STRING.decode(reader));
                        break;
                    // Any other tag is read with the raw adapter for the wire type its key
                    // announces and stored, so encode writes it back and encodedSize counts it.
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
        }

        /**
         * Copies the message, redacts changes through its own adapter, drops unknown fields and
         * keeps every other field as is; build still succeeds because newBuilder copied the
         * required fields.
         */
        @Override
        public final DoBoardInfo redact(DoBoardInfo value) {
            DoBoardInfo.Builder builder = value.newBuilder();
            builder.changes = BoardInfoChanges.ADAPTER.redact(builder.changes);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
