/*
 * Defines the Board protobuf message for the Wire library. It holds a required fixed64 BID, a
 * required varint lastUpdate, five required nested messages (seq, info, meta, conf and
 * membersPermissions) and three optional fields: PID, verification and lastChange. Optional fields
 * are null when absent: encodedSize, encode and toString skip them, and equals and hashCode handle
 * them in a null-tolerant way, while required fields are used directly. The Builder gathers fields
 * from callers or from decode, and build() rejects any missing required field, so decoded boards
 * are checked exactly like hand-built ones.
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

public final class Board extends Message<Board, Board.Builder> {
    /**
     * Every Board hands this adapter to its superclass, so encoding any Board goes through
     * ProtoAdapter_Board.
     */
    public static final ProtoAdapter<Board> ADAPTER = new ProtoAdapter_Board();
    /**
     * build() does not apply these defaults, so a required field left null still makes it throw.
     */
    public static final Long DEFAULT_BID = 0L;
    public static final String DEFAULT_PID = "";
    public static final Long DEFAULT_LASTUPDATE = 0L;
    public static final Long DEFAULT_LASTCHANGE = 0L;
    private static final long serialVersionUID = 0L;
    /**
     * BID uses fixed64 and always takes 8 bytes. lastUpdate and lastChange use int64 varints,
     * whose size grows with the value and reaches 10 bytes for negative numbers.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 1)
    public final Long BID;
    /**
     * Optional; null means the field is absent on the wire.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 2)
    public final String PID;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", label = WireField.Label.REQUIRED, tag = 3)
    public final Long lastUpdate;
    @WireField(adapter = "core.bord.type.BoardSeq#ADAPTER", label = WireField.Label.REQUIRED, tag = 4)
    public final BoardSeq seq;
    @WireField(adapter = "core.bord.type.BoardInfo#ADAPTER", label = WireField.Label.REQUIRED, tag = 5)
    public final BoardInfo info;
    @WireField(adapter = "core.bord.type.BoardMeta#ADAPTER", label = WireField.Label.REQUIRED, tag = 6)
    public final BoardMeta meta;
    @WireField(adapter = "core.bord.type.BoardConf#ADAPTER", label = WireField.Label.REQUIRED, tag = 7)
    public final BoardConf conf;
    @WireField(adapter = "core.bord.type.MembersPermissions#ADAPTER", label = WireField.Label.REQUIRED, tag = 8)
    public final MembersPermissions membersPermissions;
    /**
     * Optional nested message; null means it is absent, and it is redacted only when present.
     */
    @WireField(adapter = "core.bord.type.Verification#ADAPTER", tag = 9)
    public final Verification verification;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 10)
    public final Long lastChange;

    public Board(Long BID, String PID, Long lastUpdate, BoardSeq seq, BoardInfo info, BoardMeta meta, BoardConf conf, MembersPermissions membersPermissions, Verification verification, Long lastChange) {
        this(BID, PID, lastUpdate, seq, info, meta, conf, membersPermissions, verification, lastChange, ByteString.EMPTY);
    }

    /**
     * Stores the values unchecked; the required fields must be non-null for equals, hashCode,
     * encode and redact, which build() ensures.
     */
    public Board(Long BID, String PID, Long lastUpdate, BoardSeq seq, BoardInfo info, BoardMeta meta, BoardConf conf, MembersPermissions membersPermissions, Verification verification, Long lastChange, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.BID = BID;
        this.PID = PID;
        this.lastUpdate = lastUpdate;
        this.seq = seq;
        this.info = info;
        this.meta = meta;
        this.conf = conf;
        this.membersPermissions = membersPermissions;
        this.verification = verification;
        this.lastChange = lastChange;
    }

    @Override
    public final Builder newBuilder() {
        // Copies every field, including references to nested messages, plus the unknown bytes, so
        // a modified Board can be rebuilt.
        Builder builder = new Builder();
        builder.BID = BID;
        builder.PID = PID;
        builder.lastUpdate = lastUpdate;
        builder.seq = seq;
        builder.info = info;
        builder.meta = meta;
        builder.conf = conf;
        builder.membersPermissions = membersPermissions;
        builder.verification = verification;
        builder.lastChange = lastChange;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Board)) return false;
        Board o = (Board) other;
        // Required fields are compared with equals directly, while PID, verification and
        // lastChange go through Internal.equals so two nulls count as equal; unknown fields also
        // count.
        return unknownFields().equals(o.unknownFields())
                && BID.equals(o.BID)
                && Internal.equals(PID, o.PID)
                && lastUpdate.equals(o.lastUpdate)
                && seq.equals(o.seq)
                && info.equals(o.info)
                && meta.equals(o.meta)
                && conf.equals(o.conf)
                && membersPermissions.equals(o.membersPermissions)
                && Internal.equals(verification, o.verification)
                && Internal.equals(lastChange, o.lastChange);
    }

    @Override
    public final int hashCode() {
        // cached in the inherited hashCode field; 0 means not yet computed
        int result = hashCode;
        // Each step multiplies the running hash by 37 and adds the next field's hash, with a null
        // optional field adding 0; a final result of 0 is recomputed on later calls.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + BID.hashCode();
            result = result * 37 + (PID != null ? PID.hashCode() : 0);
            result = result * 37 + lastUpdate.hashCode();
            result = result * 37 + seq.hashCode();
            result = result * 37 + info.hashCode();
            result = result * 37 + meta.hashCode();
            result = result * 37 + conf.hashCode();
            result = result * 37 + membersPermissions.hashCode();
            result = result * 37 + (verification != null ? verification.hashCode() : 0);
            result = result * 37 + (lastChange != null ? lastChange.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(BID);
        // Absent optional fields are left out of the text rather than printed as null.
        if (PID != null) builder.append(", PID=").append(PID);
        builder.append(", lastUpdate=").append(lastUpdate);
        builder.append(", seq=").append(seq);
        builder.append(", info=").append(info);
        builder.append(", meta=").append(meta);
        builder.append(", conf=").append(conf);
        builder.append(", membersPermissions=").append(membersPermissions);
        if (verification != null) builder.append(", verification=").append(verification);
        if (lastChange != null) builder.append(", lastChange=").append(lastChange);
        // BID is always appended first, so the first two characters are always ", " and are
        // replaced by "Board{".
        return builder.replace(0, 2, "Board{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Board, Builder> {
        /**
         * The Builder fields are public and may be set directly, as newBuilder and redact do.
         */
        public Long BID;

        public String PID;

        public Long lastUpdate;

        public BoardSeq seq;

        public BoardInfo info;

        public BoardMeta meta;

        public BoardConf conf;

        public MembersPermissions membersPermissions;

        public Verification verification;

        public Long lastChange;

        public Builder() {
        }

        public final Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        public final Builder PID(String PID) {
            this.PID = PID;
            return this;
        }

        public final Builder lastUpdate(Long lastUpdate) {
            this.lastUpdate = lastUpdate;
            return this;
        }

        public final Builder seq(BoardSeq seq) {
            this.seq = seq;
            return this;
        }

        public final Builder info(BoardInfo info) {
            this.info = info;
            return this;
        }

        public final Builder meta(BoardMeta meta) {
            this.meta = meta;
            return this;
        }

        public final Builder conf(BoardConf conf) {
            this.conf = conf;
            return this;
        }

        public final Builder membersPermissions(MembersPermissions membersPermissions) {
            this.membersPermissions = membersPermissions;
            return this;
        }

        public final Builder verification(Verification verification) {
            this.verification = verification;
            return this;
        }

        public final Builder lastChange(Long lastChange) {
            this.lastChange = lastChange;
            return this;
        }

        @Override
        public final Board build() {
            // Seven required fields are checked here, while PID, verification and lastChange may
            // stay null.
            if (BID == null
                    || lastUpdate == null
                    || seq == null
                    || info == null
                    || meta == null
                    || conf == null
                    || membersPermissions == null) {
                // The exception lists each required field that is still null.
                throw Internal.missingRequiredFields(BID, "BID",
                        lastUpdate, "lastUpdate",
                        seq, "seq",
                        info, "info",
                        meta, "meta",
                        conf, "conf",
                        membersPermissions, "membersPermissions");
            }
            return new Board(BID, PID, lastUpdate, seq, info, meta, conf, membersPermissions, verification, lastChange, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_Board extends ProtoAdapter<Board> {
        ProtoAdapter_Board() {
            super(FieldEncoding.LENGTH_DELIMITED, Board.class);
        }

        @Override
        public final int encodedSize(Board value) {
            // Nested messages are sized by their own adapters, including tag and length prefix,
            // and null optional fields add 0, so the sum matches what encode writes. For example,
            // lastUpdate 300 is a 2-byte varint, so field 3 costs 3 bytes, while BID always costs
            // 9.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
                    + (value.PID != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.PID) : 0)
                    + ProtoAdapter.INT64.encodedSizeWithTag(3, value.lastUpdate)
                    + BoardSeq.ADAPTER.encodedSizeWithTag(4, value.seq)
                    + BoardInfo.ADAPTER.encodedSizeWithTag(5, value.info)
                    + BoardMeta.ADAPTER.encodedSizeWithTag(6, value.meta)
                    + BoardConf.ADAPTER.encodedSizeWithTag(7, value.conf)
                    + MembersPermissions.ADAPTER.encodedSizeWithTag(8, value.membersPermissions)
                    + (value.verification != null ? Verification.ADAPTER.encodedSizeWithTag(9, value.verification) : 0)
                    + (value.lastChange != null ? ProtoAdapter.INT64.encodedSizeWithTag(10, value.lastChange) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, Board value) throws IOException {
            // Fields are written in tag order, and unknown fields are appended last.
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            if (value.PID != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.PID);
            ProtoAdapter.INT64.encodeWithTag(writer, 3, value.lastUpdate);
            BoardSeq.ADAPTER.encodeWithTag(writer, 4, value.seq);
            BoardInfo.ADAPTER.encodeWithTag(writer, 5, value.info);
            BoardMeta.ADAPTER.encodeWithTag(writer, 6, value.meta);
            BoardConf.ADAPTER.encodeWithTag(writer, 7, value.conf);
            MembersPermissions.ADAPTER.encodeWithTag(writer, 8, value.membersPermissions);
            // Null optional fields are skipped, which keeps encode consistent with encodedSize.
            if (value.verification != null) Verification.ADAPTER.encodeWithTag(writer, 9, value.verification);
            if (value.lastChange != null) ProtoAdapter.INT64.encodeWithTag(writer, 10, value.lastChange);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final Board decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // beginMessage bounds this read, and each nested adapter called below opens and closes
            // its own bounds inside it.
            long token = reader.beginMessage();
            // A repeated tag overwrites the earlier value; a nested message is replaced by the new
            // one, not merged with the old one.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.BID(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    case 2:
                        builder.PID(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.lastUpdate(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 4:
                        builder.seq(BoardSeq.ADAPTER.decode(reader));
                        break;
                    case 5:
                        builder.info(BoardInfo.ADAPTER.decode(reader));
                        break;
                    case 6:
                        builder.meta(BoardMeta.ADAPTER.decode(reader));
                        break;
                    case 7:
                        builder.conf(BoardConf.ADAPTER.decode(reader));
                        break;
                    case 8:
                        builder.membersPermissions(MembersPermissions.ADAPTER.decode(reader));
                        break;
                    case 9:
                        builder.verification(Verification.ADAPTER.decode(reader));
                        break;
                    case 10:
                        builder.lastChange(ProtoAdapter.INT64.decode(reader));
                        break;
                    default:
                        // Tags outside 1 to 10 are decoded by their wire type and kept, so a later
                        // encode writes them back.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value);
                }
            }
            reader.endMessage(token);
            // Throws if any required field never appeared, and only after the whole message has
            // been consumed.
            return builder.build();
        }

        @Override
        public final Board redact(Board value) {
            Builder builder = value.newBuilder();
            // Each required nested message is replaced by the redacted copy its own adapter
            // returns.
            builder.seq = BoardSeq.ADAPTER.redact(builder.seq);
            builder.info = BoardInfo.ADAPTER.redact(builder.info);
            builder.meta = BoardMeta.ADAPTER.redact(builder.meta);
            builder.conf = BoardConf.ADAPTER.redact(builder.conf);
            builder.membersPermissions = MembersPermissions.ADAPTER.redact(builder.membersPermissions);
            // verification is optional, so it is redacted only when present.
            if (builder.verification != null) builder.verification = Verification.ADAPTER.redact(builder.verification);
            // Unknown fields are dropped, so the redacted Board carries only its declared fields.
            builder.clearUnknownFields();
            // Rebuilding runs the required-field check again on the redacted values.
            return builder.build();
        }
    }
}
