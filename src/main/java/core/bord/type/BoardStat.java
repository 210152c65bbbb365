/*
 * Defines a protocol buffer message, using the Wire library, that pairs a required 64-bit board id
 * with a required BoardMeta message. Instances are immutable, and changes go through newBuilder(),
 * whose build() rejects a missing field. The nested ProtoAdapter encodes the fields in tag order
 * and decodes through the Builder. Unrecognised tags are kept as unknown fields and written back
 * out unchanged.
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

public final class BoardStat extends Message<BoardStat, BoardStat.Builder> {
  /**
   * The single codec handed to the Message base class in the constructor, so every BoardStat is
   * encoded and decoded through ProtoAdapter_BoardStat.
   */
  public static final ProtoAdapter<BoardStat> ADAPTER = new ProtoAdapter_BoardStat();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  /**
   * Encoded as FIXED64, so the id always takes 8 bytes after its one-byte tag, whatever its value.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  @WireField(
      tag = 2,
      adapter = "core.bord.type.BoardMeta#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final BoardMeta boardMeta;

  public BoardStat(Long BID, BoardMeta boardMeta) {
    this(BID, boardMeta, ByteString.EMPTY);
  }

  public BoardStat(Long BID, BoardMeta boardMeta, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.boardMeta = boardMeta;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.boardMeta = boardMeta;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof BoardStat)) {
      return false;
    }
    BoardStat o = (BoardStat) other;
    // Dereferences BID and boardMeta directly, relying on both being non-null as build() requires.
    return (this.unknownFields().equals(o.unknownFields()))
        && (this.BID.equals(o.BID))
        && (this.boardMeta.equals(o.boardMeta))
    ;
  }

  @Override
  public final int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed, so a
    // message whose hash really is 0 recomputes it on every call. With unknown-field hash h, BID 5
    // and boardMeta hash m, the result is (h * 37 + 5) * 37 + m.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + boardMeta.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", boardMeta=").append(boardMeta);
    // Each part starts with ", ", so replacing the first two characters with the class prefix
    // drops the leading separator, giving for example BoardStat{BID=7, boardMeta=...}.
    return builder.replace(0, 2, "BoardStat{").append('}').toString();
  }

  private static final class ProtoAdapter_BoardStat extends ProtoAdapter<BoardStat> {
    ProtoAdapter_BoardStat() {
      super(FieldEncoding.LENGTH_DELIMITED, BoardStat.class);
    }

    @Override
    public final int encodedSize(BoardStat value) {
      // The size is 9 bytes for the id (tag plus 8), then the tag, length prefix and body of
      // boardMeta, then the raw unknown bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + BoardMeta.ADAPTER.encodedSizeWithTag(2, value.boardMeta)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, BoardStat value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      BoardMeta.ADAPTER.encodeWithTag(writer, 2, value.boardMeta);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final BoardStat decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message. A repeated tag overwrites the earlier
      // value, so the last one wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.boardMeta(BoardMeta.ADAPTER.decode(reader)); break;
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
    public final BoardStat redact(BoardStat value) {
      Builder builder = value.newBuilder();
      // Only boardMeta is passed through its adapter's redact. BID is kept as it is and unknown
      // fields are dropped.
      builder.boardMeta = BoardMeta.ADAPTER.redact(builder.boardMeta);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<BoardStat, Builder> {
    public Long BID;

    public BoardMeta boardMeta;

    public final Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public final Builder boardMeta(BoardMeta boardMeta) {
      this.boardMeta = boardMeta;
      return this;
    }

    @Override
    public final BoardStat build() {
      // Both fields are required, so decoding bytes that lack either one fails here instead of
      // yielding a partial message.
      if (BID == null || boardMeta == null) {
        throw Internal.missingRequiredFields(BID, "BID", boardMeta, "boardMeta");
      }
      return new BoardStat(BID, boardMeta, super.buildUnknownFields());
    }
  }
}
