/*
 * Immutable protobuf message describing one subscription record, with a nested Builder to assemble
 * it and a nested ProtoAdapter, exposed as ADAPTER, to read and write it. Decoding reads tagged
 * fields into a Builder and finishes with build, which throws if any required field never arrived.
 * Encoding writes tags 1 to 8 in ascending order, skips the optional kicker and deletedAt when
 * they are null, and then appends the preserved unknown-field bytes. newBuilder copies every field
 * and the unknown fields, so a changed copy can be made without touching this instance. equals,
 * hashCode and toString dereference the six required fields directly and so rely on them being
 * non-null, which build guarantees.
 */
package core.bord.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class LapsedSubscription extends Message<LapsedSubscription, LapsedSubscription.Builder> {
    /**
     * Single codec instance, handed to the Message superclass and named by other messages'
     * WireField annotations as "core.bord.type.LapsedSubscription#ADAPTER", for example for the
     * items list in LapsedSubscriptions.
     */
    public static final ProtoAdapter<LapsedSubscription> ADAPTER = new ProtoAdapter_LapsedSubscription();
    /**
     * None of the DEFAULT constants is applied by Builder.build or by decode: an absent optional
     * kicker or deletedAt stays null instead of becoming 0.
     */
    public static final SubscriberRole DEFAULT_ROLE = SubscriberRole.LEADER;
    public static final SubscriberState DEFAULT_STATE = SubscriberState.JOINED;
    public static final Long DEFAULT_KICKER = 0L;
    public static final Long DEFAULT_LAPSEDAT = 0L;
    public static final Long DEFAULT_DELETEDAT = 0L;
    private static final long serialVersionUID = 0L;
    @WireField(
            tag = 1,
            adapter = "core.bord.type.Board#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final Board board;
    @WireField(
            tag = 2,
            adapter = "core.bord.type.SubscriberRole#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final SubscriberRole role;
    @WireField(
            tag = 3,
            adapter = "core.bord.type.SubscriberState#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final SubscriberState state;
    @WireField(
            tag = 4,
            adapter = "core.bord.type.SubscriberSetting#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final SubscriberSetting setting;
    @WireField(
            tag = 5,
            adapter = "core.bord.type.SubscriberSeq#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final SubscriberSeq seq;
    /**
     * Optional field, null when absent. FIXED64 always takes eight bytes on the wire, whatever the
     * value, unlike the varint INT64 encoding used for lapsedAt and deletedAt.
     */
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64"
    )
    public final Long kicker;
    /**
     * Required varint field: small non-negative values take few bytes, while any negative value
     * takes ten.
     */
    @WireField(
            tag = 7,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.REQUIRED
    )
    public final Long lapsedAt;
    @WireField(
            tag = 8,
            adapter = "com.squareup.wire.ProtoAdapter#INT64"
    )
    public final Long deletedAt;

    public LapsedSubscription(Board board, SubscriberRole role, SubscriberState state, SubscriberSetting setting, SubscriberSeq seq, Long kicker, Long lapsedAt, Long deletedAt) {
        // Starts with no unknown fields, so encoding an instance made here writes only tags 1 to
        // 8.
        this(board, role, state, setting, seq, kicker, lapsedAt, deletedAt, ByteString.EMPTY);
    }

    public LapsedSubscription(Board board, SubscriberRole role, SubscriberState state, SubscriberSetting setting, SubscriberSeq seq, Long kicker, Long lapsedAt, Long deletedAt, ByteString unknownFields) {
        // No null checks happen here; required fields are enforced only by Builder.build.
        super(ADAPTER, unknownFields);
        this.board = board;
        this.role = role;
        this.state = state;
        this.setting = setting;
        this.seq = seq;
        this.kicker = kicker;
        this.lapsedAt = lapsedAt;
        this.deletedAt = deletedAt;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.board = this.board;
        builder.role = this.role;
        builder.state = this.state;
        builder.setting = this.setting;
        builder.seq = this.seq;
        builder.kicker = this.kicker;
        builder.lapsedAt = this.lapsedAt;
        builder.deletedAt = this.deletedAt;
        // Carries over fields with unrecognised tags, so an edit made through the builder still
        // re-encodes them.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public final boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof LapsedSubscription)) {
            return false;
        } else {
            LapsedSubscription subscription = (LapsedSubscription)other;
            // Required fields are compared with equals directly. The nullable kicker and deletedAt
            // go through Internal.equals, so two nulls count as equal.
            return this.unknownFields().equals(subscription.unknownFields()) && this.board.equals(subscription.board) && this.role.equals(subscription.role) && this.state.equals(subscription.state) && this.setting.equals(subscription.setting) && this.seq.equals(subscription.seq) && Internal.equals(this.kicker, subscription.kicker) && this.lapsedAt.equals(subscription.lapsedAt) && Internal.equals(this.deletedAt, subscription.deletedAt);
        }
    }

    public final int hashCode() {
        // The inherited hashCode field caches the result, and 0 means it has not been computed
        // yet; a hash that really works out to 0 is recomputed on every call.
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            // Each step multiplies the running value by 37 and adds the next field's hash. A null
            // kicker adds 0, so a record without a kicker hashes like one whose kicker contributes
            // nothing at that step.
            result = ((((((result * 37 + this.board.hashCode()) * 37 + this.role.hashCode()) * 37 + this.state.hashCode()) * 37 + this.setting.hashCode()) * 37 + this.seq.hashCode()) * 37 + (this.kicker != null?this.kicker.hashCode():0)) * 37 + this.lapsedAt.hashCode();
            result = result * 37 + (this.deletedAt != null?this.deletedAt.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // Every part starts with ", ". The first two characters are later replaced by the class
        // name, so ", board=B, role=R" becomes "LapsedSubscription{board=B, role=R...}".
        builder.append(", board=");
        builder.append(this.board);
        builder.append(", role=");
        builder.append(this.role);
        builder.append(", state=");
        builder.append(this.state);
        builder.append(", setting=");
        builder.append(this.setting);
        builder.append(", seq=");
        builder.append(this.seq);
        // Optional fields are left out of the text when null, rather than shown as "null".
        if(this.kicker != null) {
            builder.append(", kicker=");
            builder.append(this.kicker);
        }

        builder.append(", lapsedAt=");
        builder.append(this.lapsedAt);
        if(this.deletedAt != null) {
            builder.append(", deletedAt=");
            builder.append(this.deletedAt);
        }

        return builder.replace(0, 2, "LapsedSubscription{").append('}').toString();
    }

    /**
     * Uses length-delimited encoding because this message is embedded as a nested field in other
     * messages, such as LapsedSubscriptions.
     */
    private static final class ProtoAdapter_LapsedSubscription extends ProtoAdapter<LapsedSubscription> {
        ProtoAdapter_LapsedSubscription() {
            super(FieldEncoding.LENGTH_DELIMITED, LapsedSubscription.class);
        }

        public final int encodedSize(LapsedSubscription subscription) {
            // Has to equal exactly the number of bytes encode writes, so it skips the same null
            // optional fields and adds the raw size of the unknown fields.
            return Board.ADAPTER.encodedSizeWithTag(1, subscription.board) + SubscriberRole.ADAPTER.encodedSizeWithTag(2, subscription.role) + SubscriberState.ADAPTER.encodedSizeWithTag(3, subscription.state) + SubscriberSetting.ADAPTER.encodedSizeWithTag(4, subscription.setting) + SubscriberSeq.ADAPTER.encodedSizeWithTag(5, subscription.seq) + (subscription.kicker != null?ProtoAdapter.FIXED64.encodedSizeWithTag(6, subscription.kicker):0) + ProtoAdapter.INT64.encodedSizeWithTag(7, subscription.lapsedAt) + (subscription.deletedAt != null?ProtoAdapter.INT64.encodedSizeWithTag(8, subscription.deletedAt):0) + subscription.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, LapsedSubscription subscription) throws IOException {
            // Required fields are written unconditionally; a null here would fail inside the field
            // adapter, which build prevents.
            Board.ADAPTER.encodeWithTag(writer, 1, subscription.board);
            SubscriberRole.ADAPTER.encodeWithTag(writer, 2, subscription.role);
            SubscriberState.ADAPTER.encodeWithTag(writer, 3, subscription.state);
            SubscriberSetting.ADAPTER.encodeWithTag(writer, 4, subscription.setting);
            SubscriberSeq.ADAPTER.encodeWithTag(writer, 5, subscription.seq);
            if(subscription.kicker != null) {
                ProtoAdapter.FIXED64.encodeWithTag(writer, 6, subscription.kicker);
            }

            ProtoAdapter.INT64.encodeWithTag(writer, 7, subscription.lapsedAt);
            if(subscription.deletedAt != null) {
                ProtoAdapter.INT64.encodeWithTag(writer, 8, subscription.deletedAt);
            }

            writer.writeBytes(subscription.unknownFields());
        }

        public final LapsedSubscription decode(ProtoReader reader) throws IOException {
            LapsedSubscription.Builder builder = new LapsedSubscription.Builder();
            // The token from beginMessage must be passed back to endMessage. nextTag returns -1
            // once this message's bytes are used up.
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                if(tag == -1) {
                    reader.endMessage(token);
                    // Throws if any required tag never appeared. When a tag repeats, the later
                    // value overwrites the earlier one through the setter.
                    return builder.build();
                }

                switch(tag) {
                    case 1:
                        builder.board(Board.ADAPTER.decode(reader));
                        break;
                    case 2:
                        // A role number unknown to SubscriberRole is kept as a raw varint unknown
                        // field under tag 2 and role stays null; unless a later tag 2 decodes,
                        // build then fails with role missing.
                        try {
                            builder.role(SubscriberRole.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long)e.value);
                        }
                        break;
                    case 3:
                        // Same handling as role: an unknown state number becomes an unknown field,
                        // and state must still arrive for build to succeed.
                        try {
                            builder.state(SubscriberState.ADAPTER.decode(reader));
                        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long)e.value);
                        }
                        break;
                    case 4:
                        builder.setting(SubscriberSetting.ADAPTER.decode(reader));
                        break;
                    case 5:
                        builder.seq(SubscriberSeq.ADAPTER.decode(reader));
                        break;
                    case 6:
                        builder.kicker(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    case 7:
                        builder.lapsedAt(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 8:
                        builder.deletedAt(ProtoAdapter.INT64.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are read raw according to their wire encoding and
                        // stored, so they survive a decode and re-encode round trip.
                        FieldEncoding encoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                }
            }
        }

        /**
         * Only the nested messages board, setting and seq pass through their own redact. The enums
         * role and state and the numbers kicker, lapsedAt and deletedAt are kept as they are, and
         * all unknown fields are dropped.
         */
        public final LapsedSubscription redact(LapsedSubscription subscription) {
            LapsedSubscription.Builder builder = subscription.newBuilder();
            builder.board = Board.ADAPTER.redact(builder.board);
            builder.setting = SubscriberSetting.ADAPTER.redact(builder.setting);
            builder.seq = SubscriberSeq.ADAPTER.redact(builder.seq);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable holder with public fields and chaining setters; nothing is checked until build.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<LapsedSubscription, Builder> {
        public Board board;
        public SubscriberRole role;
        public SubscriberState state;
        public SubscriberSetting setting;
        public SubscriberSeq seq;
        public Long kicker;
        public Long lapsedAt;
        public Long deletedAt;

        public final LapsedSubscription build() {
            // kicker and deletedAt may be null; the other six fields must all be set.
            if(this.board != null && this.role != null && this.state != null && this.setting != null && this.seq != null && this.lapsedAt != null) {
                return new LapsedSubscription(this.board, this.role, this.state, this.setting, this.seq, this.kicker, this.lapsedAt, this.deletedAt, this.buildUnknownFields());
            } else {
                // Receives value and name pairs and produces an exception naming the required
                // fields that are still null, which is then thrown here.
                throw Internal.missingRequiredFields(this.board, "board", this.role, "role", this.state, "state", this.setting, "setting", this.seq, "seq", this.lapsedAt, "lapsedAt");
            }
        }

        public final Builder board(Board board) {
            this.board = board;
            return this;
        }

        public final Builder role(SubscriberRole role) {
            this.role = role;
            return this;
        }

        public final Builder state(SubscriberState state) {
            this.state = state;
            return this;
        }

        public final Builder setting(SubscriberSetting setting) {
            this.setting = setting;
            return this;
        }

        public final Builder seq(SubscriberSeq seq) {
            this.seq = seq;
            return this;
        }

        public final Builder kicker(Long kicker) {
            this.kicker = kicker;
            return this;
        }

        public final Builder lapsedAt(Long lapsedAt) {
            this.lapsedAt = lapsedAt;
            return this;
        }

        public final Builder deletedAt(Long deletedAt) {
            this.deletedAt = deletedAt;
            return this;
        }
    }
}
