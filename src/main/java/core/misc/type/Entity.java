/*
 * Holds a protobuf message that carries at most one of two targets, a UserInfo under tag 1 or a
 * Board under tag 2, and is encoded and decoded through the Wire adapter in ADAPTER. The
 * constructor rejects the case where both are set. The Builder keeps that rule by clearing one
 * field whenever the other is set. Decoding goes tag by tag into a Builder, so the last target
 * seen wins. Unrecognised tags are kept as unknown fields and written back out after the known
 * ones.
 */
package core.misc.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.bord.type.Board;
import core.mems.type.UserInfo;

import java.io.IOException;

/**
 * @description:  대상 엔티티
 */
public final class Entity extends Message<Entity, Entity.Builder> {
    /**
     * Shared codec for this type; the constructor passes it to the superclass, so every instance
     * encodes with this adapter.
     */
    public static final ProtoAdapter<Entity> ADAPTER = new ProtoAdapter_Entity();

    private static final long serialVersionUID = 0L;

    @WireField(
            tag = 1,
            adapter = "core.mems.type.UserInfo#ADAPTER"
    )
    public final UserInfo userInfo;

    @WireField(
            tag = 2,
            adapter = "core.bord.type.Board#ADAPTER"
    )
    public final Board board;

    public Entity(UserInfo userInfo, Board board) {
        this(userInfo, board, ByteString.EMPTY);
    }

    public Entity(UserInfo userInfo, Board board, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // countNonNull counts the non-null arguments, so passing both a user and a board (count 2)
        // throws, while both null (count 0) is allowed and yields an empty entity.
        if (Internal.countNonNull(userInfo, board) > 1) {
            throw new IllegalArgumentException("at most one of userInfo, board may be non-null");
        }
        this.userInfo = userInfo;
        this.board = board;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.userInfo = userInfo;
        builder.board = board;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Entity)) return false;
        Entity o = (Entity) other;
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(userInfo, o.userInfo)
                && Internal.equals(board, o.board);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed; a
        // result that really is 0 is simply recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (userInfo != null ? userInfo.hashCode() : 0);
            result = result * 37 + (board != null ? board.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (userInfo != null) builder.append(", userInfo=").append(userInfo);
        if (board != null) builder.append(", board=").append(board);
        // Each present field adds a leading ", ", and replacing the first two characters with the
        // type name drops the extra separator. This gives for example Entity{board=...}, or
        // Entity{} when both fields are null.
        return builder.replace(0, 2, "Entity{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Entity, Builder> {
        public UserInfo userInfo;

        public Board board;

        public Builder userInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
            // Setting one target clears the other, so build never trips the constructor's
            // at-most-one check.
            this.board = null;
            return this;
        }

        public Builder board(Board board) {
            this.board = board;
            this.userInfo = null;
            return this;
        }

        @Override
        public Entity build() {
            return new Entity(userInfo, board, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_Entity extends ProtoAdapter<Entity> {
        ProtoAdapter_Entity() {
            super(FieldEncoding.LENGTH_DELIMITED, Entity.class);
        }

        @Override
        public int encodedSize(Entity value) {
            // Absent fields cost zero bytes, and unknown fields are counted at their raw stored
            // size.
            return (value.userInfo != null ? UserInfo.ADAPTER.encodedSizeWithTag(1, value.userInfo) : 0)
                    + (value.board != null ? Board.ADAPTER.encodedSizeWithTag(2, value.board) : 0)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Entity value) throws IOException {
            if (value.userInfo != null) UserInfo.ADAPTER.encodeWithTag(writer, 1, value.userInfo);
            if (value.board != null) Board.ADAPTER.encodeWithTag(writer, 2, value.board);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Entity decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    // Using the setters means a message that contains both tags ends up with only
                    // the one that appears last, instead of failing in the constructor.
                    case 1: builder.userInfo(UserInfo.ADAPTER.decode(reader)); break;
                    case 2: builder.board(Board.ADAPTER.decode(reader)); break;
                    default: {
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
        public Entity redact(Entity value) {
            Builder builder = value.newBuilder();
            if (builder.userInfo != null) builder.userInfo = UserInfo.ADAPTER.redact(builder.userInfo);
            if (builder.board != null) builder.board = Board.ADAPTER.redact(builder.board);
            // Redaction recurses into whichever target is present and also drops unknown fields,
            // so no unrecognised data survives into the redacted copy.
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
