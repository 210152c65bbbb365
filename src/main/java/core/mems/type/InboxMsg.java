/*
 * Defines an immutable protobuf message, built with the Wire library, for one inbox entry. It
 * holds a required sequence number and message type, an optional related app id, and at most one
 * payload chosen from eleven nested message types on tags 4 to 14. Instances come from the
 * Builder, whose payload setters clear every other payload so only the last one set survives, and
 * whose build() rejects a missing seq or type. The nested adapter turns instances into protobuf
 * bytes and back, routing decoded fields through the same Builder setters. It carries any
 * unrecognised tags along as unknown fields so that re-encoding keeps them, and equals, hashCode
 * and toString cover every field plus those unknown fields.
 */
package core.mems.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

/**
 * Message supplies the unknownFields() storage and the cached hashCode field used below; the class
 * is final, so no subclass can change the equality rules defined here.
 */
public final class InboxMsg extends Message<InboxMsg, InboxMsg.Builder> {
    /**
     * Shared codec instance passed to super by every constructor, so it has to be initialised
     * before any InboxMsg exists, which its place at the top of the static initialisers ensures.
     */
    public static final ProtoAdapter<InboxMsg> ADAPTER = new ProtoAdapter_InboxMsg();
    private static final long serialVersionUID = 0L;
    /**
     * These constants hold the protobuf default values of the scalar fields; the constructors and
     * Builder do not substitute them, so an unset field stays null and any caller wanting the
     * default must apply it itself.
     */
    public static final Long DEFAULT_SEQ = 0L;
    public static final InboxMsgType DEFAULT_TYPE = InboxMsgType.ADD_CONTACT;
    public static final Integer DEFAULT_RELATEDAPPID = 0;
    /**
     * Marked required, but only build() enforces it; the public constructors accept null, while
     * equals and hashCode call seq.equals and seq.hashCode directly and so need it non-null.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", label = WireField.Label.REQUIRED, tag = 1)
    public final Long seq;
    /**
     * Also required; decode leaves it null when the wire carries a number the InboxMsgType adapter
     * does not recognise, which then makes build() fail.
     */
    @WireField(adapter = "core.mems.type.InboxMsgType#ADAPTER", label = WireField.Label.REQUIRED, tag = 2)
    public final InboxMsgType type;
    /**
     * Optional; null means absent, and the field is then left out of encoding, toString and the
     * hash.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 3)
    public final Integer relatedAppId;
    /**
     * Tags 4 to 14 form a one-of group: at most one of these payloads may be non-null, a rule the
     * full constructor checks and the Builder setters keep.
     */
    @WireField(adapter = "core.mems.type.InboxMsgNewContact#ADAPTER", tag = 4)
    public final InboxMsgNewContact newContact;
    @WireField(adapter = "core.mems.type.InboxMsgAddContact#ADAPTER", tag = 5)
    public final InboxMsgAddContact addContact;
    @WireField(adapter = "core.mems.type.InboxMsgDelContact#ADAPTER", tag = 6)
    public final InboxMsgDelContact delContact;
    @WireField(adapter = "core.mems.type.InboxMsgChangeInfo#ADAPTER", tag = 7)
    public final InboxMsgChangeInfo changeInfo;
    @WireField(adapter = "core.mems.type.InboxMsgLapsedSubscription#ADAPTER", tag = 8)
    public final InboxMsgLapsedSubscription lapsedSubscription;
    @WireField(adapter = "core.mems.type.InboxMsgInvitation#ADAPTER", tag = 9)
    public final InboxMsgInvitation invitation;
    @WireField(adapter = "core.mems.type.InboxMsgAccept#ADAPTER", tag = 10)
    public final InboxMsgAccept accept;
    @WireField(adapter = "core.mems.type.InboxMsgIgnore#ADAPTER", tag = 11)
    public final InboxMsgIgnore ignore;
    @WireField(adapter = "core.mems.type.InboxMsgAddSticker#ADAPTER", tag = 12)
    public final InboxMsgAddSticker addSticker;
    @WireField(adapter = "core.mems.type.InboxMsgDelSticker#ADAPTER", tag = 13)
    public final InboxMsgDelSticker delSticker;
    @WireField(adapter = "core.mems.type.InboxMsgTerminateContact#ADAPTER", tag = 14)
    public final InboxMsgTerminateContact terContact;

    /**
     * Convenience form with no unknown fields; it delegates to the full constructor, so the one-of
     * check still applies.
     */
    public InboxMsg(Long seq, InboxMsgType type, Integer relatedAppId, InboxMsgNewContact newContact,
            InboxMsgAddContact addContact, InboxMsgDelContact delContact, InboxMsgChangeInfo changeInfo,
            InboxMsgLapsedSubscription lapsedSubscription, InboxMsgInvitation invitation, InboxMsgAccept accept,
            InboxMsgIgnore ignore, InboxMsgAddSticker addSticker, InboxMsgDelSticker delSticker,
            InboxMsgTerminateContact terContact) {
        this(seq, type, relatedAppId, newContact, addContact, delContact, changeInfo, lapsedSubscription, invitation, accept, ignore, addSticker, delSticker, terContact, ByteString.EMPTY);
    }

    public InboxMsg(Long seq, InboxMsgType type, Integer relatedAppId, InboxMsgNewContact newContact,
            InboxMsgAddContact addContact, InboxMsgDelContact delContact, InboxMsgChangeInfo changeInfo,
            InboxMsgLapsedSubscription lapsedSubscription, InboxMsgInvitation invitation, InboxMsgAccept accept,
            InboxMsgIgnore ignore, InboxMsgAddSticker addSticker, InboxMsgDelSticker delSticker,
            InboxMsgTerminateContact terContact, ByteString unknownFields) {
        // Passes the codec and raw unknown-field bytes to Message, which exposes them through
        // unknownFields() for equality, hashing and re-encoding.
        super(ADAPTER, unknownFields);
        // Counts the non-null payloads; with addContact and invitation both set the count is 2 and
        // construction fails with IllegalArgumentException, while zero or one payload passes. seq
        // and type are not checked here.
        if (Internal.countNonNull(newContact, addContact, delContact, changeInfo, lapsedSubscription, invitation, accept, ignore, addSticker, delSticker, terContact) > 1) {
            throw new IllegalArgumentException("at most one of newContact, addContact, delContact, changeInfo, lapsedSubscription, invitation, accept, ignore, addSticker, delSticker, terContact may be non-null");
        }
        this.seq = seq;
        this.type = type;
        this.relatedAppId = relatedAppId;
        this.newContact = newContact;
        this.addContact = addContact;
        this.delContact = delContact;
        this.changeInfo = changeInfo;
        this.lapsedSubscription = lapsedSubscription;
        this.invitation = invitation;
        this.accept = accept;
        this.ignore = ignore;
        this.addSticker = addSticker;
        this.delSticker = delSticker;
        this.terContact = terContact;
    }

    @Override
    public final Builder newBuilder() {
        // Copies each field straight into the Builder without the payload setters, which is sound
        // because this instance already holds at most one payload.
        Builder builder = new Builder();
        builder.seq = this.seq;
        builder.type = this.type;
        builder.relatedAppId = this.relatedAppId;
        builder.newContact = this.newContact;
        builder.addContact = this.addContact;
        builder.delContact = this.delContact;
        builder.changeInfo = this.changeInfo;
        builder.lapsedSubscription = this.lapsedSubscription;
        builder.invitation = this.invitation;
        builder.accept = this.accept;
        builder.ignore = this.ignore;
        builder.addSticker = this.addSticker;
        builder.delSticker = this.delSticker;
        builder.terContact = this.terContact;
        // Without this step a message rebuilt from the copy would lose the tags this code does not
        // know and would compare unequal to the original.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Because InboxMsg is final, instanceof here is as strict as comparing classes.
        if (!(other instanceof InboxMsg)) {
            return false;
        }
        InboxMsg o = (InboxMsg) other;
        // Compares unknown fields first, then seq and type with plain equals, relying on both
        // being non-null, then every optional field with Internal.equals, which treats two nulls
        // as equal.
        return unknownFields().equals(o.unknownFields()) && this.seq.equals(o.seq) && this.type.equals(o.type) && Internal.equals(this.relatedAppId, o.relatedAppId) && Internal.equals(this.newContact, o.newContact) && Internal.equals(this.addContact, o.addContact) && Internal.equals(this.delContact, o.delContact) && Internal.equals(this.changeInfo, o.changeInfo) && Internal.equals(this.lapsedSubscription, o.lapsedSubscription) && Internal.equals(this.invitation, o.invitation) && Internal.equals(this.accept, o.accept) && Internal.equals(this.ignore, o.ignore) && Internal.equals(this.addSticker, o.addSticker) && Internal.equals(this.delSticker, o.delSticker) && Internal.equals(this.terContact, o.terContact);
    }

    @Override
    public final int hashCode() {
        // The hash is cached in Message's hashCode field, where 0 means not yet computed; a
        // message whose hash really comes out as 0 is recomputed on each call, giving the same
        // value each time since every field is final.
        int result = this.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // Each step multiplies by 37 and adds the next field's hash, so field order matters;
            // an absent optional field contributes 0, e.g. a running result of 5 followed by a
            // null relatedAppId becomes 185.
            result = result * 37 + this.seq.hashCode();
            result = result * 37 + this.type.hashCode();
            result = result * 37 + (this.relatedAppId != null ? this.relatedAppId.hashCode() : 0);
            result = result * 37 + (this.newContact != null ? this.newContact.hashCode() : 0);
            result = result * 37 + (this.addContact != null ? this.addContact.hashCode() : 0);
            result = result * 37 + (this.delContact != null ? this.delContact.hashCode() : 0);
            result = result * 37 + (this.changeInfo != null ? this.changeInfo.hashCode() : 0);
            result = result * 37 + (this.lapsedSubscription != null ? this.lapsedSubscription.hashCode() : 0);
            result = result * 37 + (this.invitation != null ? this.invitation.hashCode() : 0);
            result = result * 37 + (this.accept != null ? this.accept.hashCode() : 0);
            result = result * 37 + (this.ignore != null ? this.ignore.hashCode() : 0);
            result = result * 37 + (this.addSticker != null ? this.addSticker.hashCode() : 0);
            result = result * 37 + (this.delSticker != null ? this.delSticker.hashCode() : 0);
            result = result * 37 + (this.terContact != null ? this.terContact.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Every part, the first included, starts with a comma and a space; the replace below swaps
        // those first two characters for the class name.
        sb.append(", seq=");
        sb.append(this.seq);
        sb.append(", type=");
        sb.append(this.type);
        // Optional fields appear only when non-null, while seq and type are always printed.
        if (this.relatedAppId != null) {
            sb.append(", relatedAppId=");
            sb.append(this.relatedAppId);
        }
        if (this.newContact != null) {
            sb.append(", newContact=");
            sb.append(this.newContact);
        }
        if (this.addContact != null) {
            sb.append(", addContact=");
            sb.append(this.addContact);
        }
        if (this.delContact != null) {
            sb.append(", delContact=");
            sb.append(this.delContact);
        }
        if (this.changeInfo != null) {
            sb.append(", changeInfo=");
            sb.append(this.changeInfo);
        }
        if (this.lapsedSubscription != null) {
            sb.append(", lapsedSubscription=");
            sb.append(this.lapsedSubscription);
        }
        if (this.invitation != null) {
            sb.append(", invitation=");
            sb.append(this.invitation);
        }
        if (this.accept != null) {
            sb.append(", accept=");
            sb.append(this.accept);
        }
        if (this.ignore != null) {
            sb.append(", ignore=");
            sb.append(this.ignore);
        }
        if (this.addSticker != null) {
            sb.append(", addSticker=");
            sb.append(this.addSticker);
        }
        if (this.delSticker != null) {
            sb.append(", delSticker=");
            sb.append(this.delSticker);
        }
        if (this.terContact != null) {
            sb.append(", terContact=");
            sb.append(this.terContact);
        }
        // For example, seq=7 and type=ADD_CONTACT with nothing else gives ", seq=7,
        // type=ADD_CONTACT", which becomes "InboxMsg{seq=7, type=ADD_CONTACT}" after the replace
        // and closing brace. Payloads print through their own toString.
        StringBuilder replace = sb.replace(0, 2, "InboxMsg{");
        replace.append('}');
        return replace.toString();
    }

    /**
     * Mutable builder whose public fields may be read or assigned directly; assigning two payload
     * fields directly skips the clearing done by the setters, and build() then throws
     * IllegalArgumentException from the constructor.
     */
    public static final class Builder extends Message.Builder<InboxMsg, Builder> {
        public InboxMsgAccept accept;
        public InboxMsgAddContact addContact;
        public InboxMsgAddSticker addSticker;
        public InboxMsgChangeInfo changeInfo;
        public InboxMsgDelContact delContact;
        public InboxMsgDelSticker delSticker;
        public InboxMsgIgnore ignore;
        public InboxMsgInvitation invitation;
        public InboxMsgLapsedSubscription lapsedSubscription;
        public InboxMsgNewContact newContact;
        public Integer relatedAppId;
        public Long seq;
        public InboxMsgTerminateContact terContact;
        public InboxMsgType type;

        @Override
        public final InboxMsg build() {
            // Fails fast when either required field is null, and missingRequiredFields names each
            // one that is missing in its exception. relatedAppId and all payloads may be null.
            if (this.seq == null || this.type == null) {
                throw Internal.missingRequiredFields(this.seq, "seq", this.type, "type");
            }
            // buildUnknownFields gathers the tags recorded by addUnknownField, or those copied in
            // by newBuilder, into the new message.
            return new InboxMsg(this.seq, this.type, this.relatedAppId, this.newContact, this.addContact, this.delContact, this.changeInfo, this.lapsedSubscription, this.invitation, this.accept, this.ignore, this.addSticker, this.delSticker, this.terContact, super.buildUnknownFields());
        }

        /**
         * Plain setters for the scalar fields; passing null clears the field, which build() then
         * rejects for seq and type.
         */
        public final Builder seq(Long seq) {
            this.seq = seq;
            return this;
        }

        public final Builder type(InboxMsgType type) {
            this.type = type;
            return this;
        }

        public final Builder relatedAppId(Integer relatedAppId) {
            this.relatedAppId = relatedAppId;
            return this;
        }

        /**
         * Stores its payload and nulls the other ten, so the last payload set wins: addContact(a)
         * followed by newContact(b) leaves only newContact. Passing null leaves no payload at all.
         */
        public final Builder newContact(InboxMsgNewContact newContact) {
            this.newContact = newContact;
            this.addContact = null;
            this.delContact = null;
            this.changeInfo = null;
            this.lapsedSubscription = null;
            this.invitation = null;
            this.accept = null;
            this.ignore = null;
            this.addSticker = null;
            this.delSticker = null;
            this.terContact = null;
            return this;
        }

        /**
         * Every remaining payload setter follows the same pattern; a new payload field must also
         * be added to the clearing list of each of the others, or two payloads could coexist and
         * fail the constructor check.
         */
        public final Builder addContact(InboxMsgAddContact addContact) {
            this.addContact = addContact;
            this.newContact = null;
            this.delContact = null;
            this.changeInfo = null;
            this.lapsedSubscription = null;
            this.invitation = null;
            this.accept = null;
            this.ignore = null;
            this.addSticker = null;
            this.delSticker = null;
            this.terContact = null;
            return this;
        }

        public final Builder delContact(InboxMsgDelContact delContact) {
            this.delContact = delContact;
            this.newContact = null;
            this.addContact = null;
            this.changeInfo = null;
            this.lapsedSubscription = null;
            this.invitation = null;
            this.accept = null;
            this.ignore = null;
            this.addSticker = null;
            this.delSticker = null;
            this.terContact = null;
            return this;
        }

        public final Builder changeInfo(InboxMsgChangeInfo changeInfo) {
            this.changeInfo = changeInfo;
            this.newContact = null;
            this.addContact = null;
            this.delContact = null;
            this.lapsedSubscription = null;
            this.invitation = null;
            this.accept = null;
            this.ignore = null;
            this.addSticker = null;
            this.delSticker = null;
            this.terContact = null;
            return this;
        }

        public final Builder lapsedSubscription(InboxMsgLapsedSubscription lapsedSubscription) {
            this.lapsedSubscription = lapsedSubscription;
            this.newContact = null;
            this.addContact = null;
            this.delContact = null;
            this.changeInfo = null;
            this.invitation = null;
            this.accept = null;
            this.ignore = null;
            this.addSticker = null;
            this.delSticker = null;
            this.terContact = null;
            return this;
        }

        public final Builder invitation(InboxMsgInvitation invitation) {
            this.invitation = invitation;
            this.newContact = null;
            this.addContact = null;
            this.delContact = null;
            this.changeInfo = null;
            this.lapsedSubscription = null;
            this.accept = null;
            this.ignore = null;
            this.addSticker = null;
            this.delSticker = null;
            this.terContact = null;
            return this;
        }

        public final Builder accept(InboxMsgAccept accept) {
            this.accept = accept;
            this.newContact = null;
            this.addContact = null;
            this.delContact = null;
            this.changeInfo = null;
            this.lapsedSubscription = null;
            this.invitation = null;
            this.ignore = null;
            this.addSticker = null;
            this.delSticker = null;
            this.terContact = null;
            return this;
        }

        public final Builder ignore(InboxMsgIgnore ignore) {
            this.ignore = ignore;
            this.newContact = null;
            this.addContact = null;
            this.delContact = null;
            this.changeInfo = null;
            this.lapsedSubscription = null;
            this.invitation = null;
            this.accept = null;
            this.addSticker = null;
            this.delSticker = null;
            this.terContact = null;
            return this;
        }

        public final Builder addSticker(InboxMsgAddSticker addSticker) {
            this.addSticker = addSticker;
            this.newContact = null;
            this.addContact = null;
            this.delContact = null;
            this.changeInfo = null;
            this.lapsedSubscription = null;
            this.invitation = null;
            this.accept = null;
            this.ignore = null;
            this.delSticker = null;
            this.terContact = null;
            return this;
        }

        public final Builder delSticker(InboxMsgDelSticker delSticker) {
            this.delSticker = delSticker;
            this.newContact = null;
            this.addContact = null;
            this.delContact = null;
            this.changeInfo = null;
            this.lapsedSubscription = null;
            this.invitation = null;
            this.accept = null;
            this.ignore = null;
            this.addSticker = null;
            this.terContact = null;
            return this;
        }

        public final Builder terContact(InboxMsgTerminateContact terContact) {
            this.terContact = terContact;
            this.newContact = null;
            this.addContact = null;
            this.delContact = null;
            this.changeInfo = null;
            this.lapsedSubscription = null;
            this.invitation = null;
            this.accept = null;
            this.ignore = null;
            this.addSticker = null;
            this.delSticker = null;
            return this;
        }
    }

    /**
     * LENGTH_DELIMITED means that when this message is nested in another, it is written as a
     * byte-length prefix followed by its fields.
     */
    private static final class ProtoAdapter_InboxMsg extends ProtoAdapter<InboxMsg> {
        ProtoAdapter_InboxMsg() {
            super(FieldEncoding.LENGTH_DELIMITED, InboxMsg.class);
        }

        /**
         * Must agree with encode byte for byte, since length prefixes depend on it. seq and type
         * are always counted: seq=1 costs 2 bytes (one tag byte, one varint byte), while a
         * negative seq costs 11, because negative int64 values take a ten-byte varint.
         */
        @Override
        public final int encodedSize(InboxMsg value) {
            return ProtoAdapter.INT64.encodedSizeWithTag(1, value.seq) + InboxMsgType.ADAPTER.encodedSizeWithTag(2, value.type) + (value.relatedAppId != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.relatedAppId) : 0) + (value.newContact != null ? InboxMsgNewContact.ADAPTER.encodedSizeWithTag(4, value.newContact) : 0) + (value.addContact != null ? InboxMsgAddContact.ADAPTER.encodedSizeWithTag(5, value.addContact) : 0) + (value.delContact != null ? InboxMsgDelContact.ADAPTER.encodedSizeWithTag(6, value.delContact) : 0) + (value.changeInfo != null ? InboxMsgChangeInfo.ADAPTER.encodedSizeWithTag(7, value.changeInfo) : 0) + (value.lapsedSubscription != null ? InboxMsgLapsedSubscription.ADAPTER.encodedSizeWithTag(8, value.lapsedSubscription) : 0) + (value.invitation != null ? InboxMsgInvitation.ADAPTER.encodedSizeWithTag(9, value.invitation) : 0) + (value.accept != null ? InboxMsgAccept.ADAPTER.encodedSizeWithTag(10, value.accept) : 0) + (value.ignore != null ? InboxMsgIgnore.ADAPTER.encodedSizeWithTag(11, value.ignore) : 0) + (value.addSticker != null ? InboxMsgAddSticker.ADAPTER.encodedSizeWithTag(12, value.addSticker) : 0) + (value.delSticker != null ? InboxMsgDelSticker.ADAPTER.encodedSizeWithTag(13, value.delSticker) : 0) + (value.terContact != null ? InboxMsgTerminateContact.ADAPTER.encodedSizeWithTag(14, value.terContact) : 0) + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, InboxMsg value) throws IOException {
            // Writes fields in ascending tag order: seq and type every time, the others only when
            // present.
            ProtoAdapter.INT64.encodeWithTag(writer, 1, value.seq);
            InboxMsgType.ADAPTER.encodeWithTag(writer, 2, value.type);
            if (value.relatedAppId != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 3, value.relatedAppId);
            }
            if (value.newContact != null) {
                InboxMsgNewContact.ADAPTER.encodeWithTag(writer, 4, value.newContact);
            }
            if (value.addContact != null) {
                InboxMsgAddContact.ADAPTER.encodeWithTag(writer, 5, value.addContact);
            }
            if (value.delContact != null) {
                InboxMsgDelContact.ADAPTER.encodeWithTag(writer, 6, value.delContact);
            }
            if (value.changeInfo != null) {
                InboxMsgChangeInfo.ADAPTER.encodeWithTag(writer, 7, value.changeInfo);
            }
            if (value.lapsedSubscription != null) {
                InboxMsgLapsedSubscription.ADAPTER.encodeWithTag(writer, 8, value.lapsedSubscription);
            }
            if (value.invitation != null) {
                InboxMsgInvitation.ADAPTER.encodeWithTag(writer, 9, value.invitation);
            }
            if (value.accept != null) {
                InboxMsgAccept.ADAPTER.encodeWithTag(writer, 10, value.accept);
            }
            if (value.ignore != null) {
                InboxMsgIgnore.ADAPTER.encodeWithTag(writer, 11, value.ignore);
            }
            if (value.addSticker != null) {
                InboxMsgAddSticker.ADAPTER.encodeWithTag(writer, 12, value.addSticker);
            }
            if (value.delSticker != null) {
                InboxMsgDelSticker.ADAPTER.encodeWithTag(writer, 13, value.delSticker);
            }
            if (value.terContact != null) {
                InboxMsgTerminateContact.ADAPTER.encodeWithTag(writer, 14, value.terContact);
            }
            // Unknown fields are appended verbatim after the known ones, so tags this code does
            // not understand survive a decode and re-encode.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final InboxMsg decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token from beginMessage is handed back to endMessage, which checks that this
            // message's bytes were consumed and restores the reader's outer limit; the two calls
            // must stay paired.
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                // nextTag returns -1 once this message's bytes are used up, which ends the loop.
                if (nextTag != -1) {
                    switch (nextTag) {
                        case 1:
                            // If a tag repeats, the later value replaces the earlier one.
                            builder.seq(ProtoAdapter.INT64.decode(reader));
                            break;
                        case 2:
                            try {
                                // An enum number outside InboxMsgType throws
                                // EnumConstantNotFoundException; the number is kept as an unknown
                                // varint on tag 2 instead. type stays unset unless another tag 2
                                // brings a known value, so build() at the end then throws.
                                builder.type(InboxMsgType.ADAPTER.decode(reader));
                                break;
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(nextTag, FieldEncoding.VARINT, (long) e.value);
                                break;
                            }
                        case 3:
                            builder.relatedAppId(ProtoAdapter.INT32.decode(reader));
                            break;
                        case 4:
                            // Payloads go through the clearing setters, so if the bytes carry tag
                            // 4 and then tag 5, only the tag 5 payload remains and decoding never
                            // trips the constructor's one-of check.
                            builder.newContact(InboxMsgNewContact.ADAPTER.decode(reader));
                            break;
                        case 5:
                            builder.addContact(InboxMsgAddContact.ADAPTER.decode(reader));
                            break;
                        case 6:
                            builder.delContact(InboxMsgDelContact.ADAPTER.decode(reader));
                            break;
                        case 7:
                            builder.changeInfo(InboxMsgChangeInfo.ADAPTER.decode(reader));
                            break;
                        case 8:
                            builder.lapsedSubscription(InboxMsgLapsedSubscription.ADAPTER.decode(reader));
                            break;
                        case 9:
                            builder.invitation(InboxMsgInvitation.ADAPTER.decode(reader));
                            break;
                        case 10:
                            builder.accept(InboxMsgAccept.ADAPTER.decode(reader));
                            break;
                        case 11:
                            builder.ignore(InboxMsgIgnore.ADAPTER.decode(reader));
                            break;
                        case 12:
                            builder.addSticker(InboxMsgAddSticker.ADAPTER.decode(reader));
                            break;
                        case 13:
                            builder.delSticker(InboxMsgDelSticker.ADAPTER.decode(reader));
                            break;
                        case 14:
                            builder.terContact(InboxMsgTerminateContact.ADAPTER.decode(reader));
                            break;
                        default:
                            // Any other tag is read with the raw adapter for its wire encoding and
                            // stored as an unknown field, keeping its value for re-encoding and
                            // equality.
                            FieldEncoding peekFieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(nextTag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(reader));
                            break;
                    }
                } else {
                    reader.endMessage(token);
                    // build() enforces seq and type, so input lacking either one throws instead of
                    // returning a partial message.
                    return builder.build();
                }
            }
        }

        @Override
        public final InboxMsg redact(InboxMsg value) {
            // Starts from a full copy, then replaces whichever payload is present with its own
            // redacted form; seq, type and relatedAppId pass through unchanged.
            Builder newBuilder = value.newBuilder();
            // Assigning the field directly rather than through the setter is enough here, since
            // the copy already holds at most one payload.
            if (newBuilder.newContact != null) {
                newBuilder.newContact = InboxMsgNewContact.ADAPTER.redact(newBuilder.newContact);
            }
            if (newBuilder.addContact != null) {
                newBuilder.addContact = InboxMsgAddContact.ADAPTER.redact(newBuilder.addContact);
            }
            if (newBuilder.delContact != null) {
                newBuilder.delContact = InboxMsgDelContact.ADAPTER.redact(newBuilder.delContact);
            }
            if (newBuilder.changeInfo != null) {
                newBuilder.changeInfo = InboxMsgChangeInfo.ADAPTER.redact(newBuilder.changeInfo);
            }
            if (newBuilder.lapsedSubscription != null) {
                newBuilder.lapsedSubscription = InboxMsgLapsedSubscription.ADAPTER.redact(newBuilder.lapsedSubscription);
            }
            if (newBuilder.invitation != null) {
                newBuilder.invitation = InboxMsgInvitation.ADAPTER.redact(newBuilder.invitation);
            }
            if (newBuilder.accept != null) {
                newBuilder.accept = InboxMsgAccept.ADAPTER.redact(newBuilder.accept);
            }
            if (newBuilder.ignore != null) {
                newBuilder.ignore = InboxMsgIgnore.ADAPTER.redact(newBuilder.ignore);
            }
            if (newBuilder.addSticker != null) {
                newBuilder.addSticker = InboxMsgAddSticker.ADAPTER.redact(newBuilder.addSticker);
            }
            if (newBuilder.delSticker != null) {
                newBuilder.delSticker = InboxMsgDelSticker.ADAPTER.redact(newBuilder.delSticker);
            }
            if (newBuilder.terContact != null) {
                newBuilder.terContact = InboxMsgTerminateContact.ADAPTER.redact(newBuilder.terContact);
            }
            // Unknown fields are dropped, since nothing here can tell which of their bytes would
            // need redacting.
            newBuilder.clearUnknownFields();
            return newBuilder.build();
        }
    }
}
