/*
 * An immutable protobuf message holding three required 64-bit values, last, received and seen,
 * serialised through the Wire runtime. Values reach the message either through the Builder or
 * through ADAPTER.decode, which fills a Builder tag by tag and calls build(); build() refuses to
 * create the message if any value is missing. Encoding writes tags 1 to 3 in order and then the
 * retained unknown fields, so unrecognised input survives a round trip.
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

public final class BoardSeq extends Message<BoardSeq, BoardSeq.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<BoardSeq> ADAPTER = new ProtoAdapter_BoardSeq();

  /**
   * Default values for the proto fields; build() does not fall back to them, so a missing value
   * makes build() throw instead of defaulting to 0.
   */
  public static final Long DEFAULT_LAST = 0L;

  public static final Long DEFAULT_RECEIVED = 0L;

  public static final Long DEFAULT_SEEN = 0L;

  /**
   * Required value; equals and hashCode dereference it without a null check, relying on build()
   * having rejected null.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long last;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long received;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long seen;

  public BoardSeq(Long last, Long received, Long seen) {
    this(last, received, seen, ByteString.EMPTY);
  }

  public BoardSeq(Long last, Long received, Long seen, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.last = last;
    this.received = received;
    this.seen = seen;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.last = last;
    builder.received = received;
    builder.seen = seen;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof BoardSeq)) return false;
    BoardSeq o = (BoardSeq) other;
    // Unknown fields count toward equality, so matching values with different retained extra tags
    // compare unequal.
    return unknownFields().equals(o.unknownFields())
        && last.equals(o.last)
        && received.equals(o.received)
        && seen.equals(o.seen);
  }

  @Override
  public final int hashCode() {
    // Cached in the inherited hashCode field, where 0 means not yet computed; each step is result
    // * 37 plus the next field's hash.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + last.hashCode();
      result = result * 37 + received.hashCode();
      result = result * 37 + seen.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", last=").append(last);
    builder.append(", received=").append(received);
    builder.append(", seen=").append(seen);
    // The first ", " is replaced by the prefix, giving e.g. BoardSeq{last=42, received=40,
    // seen=38}.
    return builder.replace(0, 2, "BoardSeq{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<BoardSeq, Builder> {
    public Long last;

    public Long received;

    public Long seen;

    public Builder() {
    }

    public Builder last(Long last) {
      this.last = last;
      return this;
    }

    public Builder received(Long received) {
      this.received = received;
      return this;
    }

    public Builder seen(Long seen) {
      this.seen = seen;
      return this;
    }

    @Override
    public BoardSeq build() {
      // Any null value aborts the build with an exception naming each missing field.
      if (last == null
          || received == null
          || seen == null) {
        throw Internal.missingRequiredFields(last, "last",
            received, "received",
            seen, "seen");
      }
      return new BoardSeq(last, received, seen, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_BoardSeq extends ProtoAdapter<BoardSeq> {
    ProtoAdapter_BoardSeq() {
      super(FieldEncoding.LENGTH_DELIMITED, BoardSeq.class);
    }

    @Override
    public int encodedSize(BoardSeq value) {
      // INT64 writes a one-byte key plus a varint: seen=1000 costs 3 bytes, 0 costs 2, and any
      // negative value takes 10 varint bytes, 11 in total. This must equal what encode writes, as
      // it becomes the length prefix when the message is nested.
      return ProtoAdapter.INT64.encodedSizeWithTag(1, value.last)
          + ProtoAdapter.INT64.encodedSizeWithTag(2, value.received)
          + ProtoAdapter.INT64.encodedSizeWithTag(3, value.seen)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, BoardSeq value) throws IOException {
      ProtoAdapter.INT64.encodeWithTag(writer, 1, value.last);
      ProtoAdapter.INT64.encodeWithTag(writer, 2, value.received);
      ProtoAdapter.INT64.encodeWithTag(writer, 3, value.seen);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public BoardSeq decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads until nextTag returns -1; field order on the wire does not matter, and a repeated
      // tag keeps the last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.last(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.received(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.seen(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // An unrecognised tag is decoded by its wire encoding and kept on the Builder so it is
            // written back on encode.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // endMessage closes the bounds opened by beginMessage; build() then throws if a value never
      // arrived.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public BoardSeq redact(BoardSeq value) {
      // No field is marked for redaction, so all three values are kept and only unknown fields are
      // dropped.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
