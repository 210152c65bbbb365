/*
 * A Wire protobuf message that carries one required fixed64 counter, seen, along with its builder
 * and the adapter that converts it to and from bytes. The adapter writes seen as tag 1 and then
 * any unknown fields that were kept. Decoding gathers tags into a Builder and retains unrecognised
 * ones, so they survive a decode and re-encode round trip. If tag 1 never arrived, build() throws.
 */
package core.voip.calg.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class SetSeenSeq extends Message<SetSeenSeq, SetSeenSeq.Builder> {
  /**
   * Every instance passes this adapter to the Message constructor, and it handles size, encoding,
   * decoding and redaction.
   */
  public static final ProtoAdapter<SetSeenSeq> ADAPTER = new ProtoAdapter_SetSeenSeq();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_SEEN = 0L;

  /**
   * As fixed64, seen always takes eight data bytes, so 0 and Long.MAX_VALUE cost the same.
   * REQUIRED means build() refuses a null value.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long seen;

  public SetSeenSeq(Long seen) {
    this(seen, ByteString.EMPTY);
  }

  public SetSeenSeq(Long seen, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.seen = seen;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.seen = seen;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetSeenSeq)) return false;
    SetSeenSeq o = (SetSeenSeq) other;
    return unknownFields().equals(o.unknownFields())
        && seen.equals(o.seen);
  }

  @Override
  public int hashCode() {
    // The result is cached in the inherited hashCode field, where 0 means not yet computed. A
    // message whose real hash is 0 is therefore recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + seen.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", seen=").append(seen);
    // The first entry's leading ", " is swapped for the class prefix, so a seen of 5 prints as
    // SetSeenSeq{seen=5}.
    return builder.replace(0, 2, "SetSeenSeq{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<SetSeenSeq, Builder> {
    public Long seen;

    public Builder seen(Long seen) {
      this.seen = seen;
      return this;
    }

    @Override
    public SetSeenSeq build() {
      if (seen == null) {
        // The exception names seen, so bytes that lack tag 1 fail here instead of producing a
        // message with a null field.
        throw Internal.missingRequiredFields(seen, "seen");
      }
      return new SetSeenSeq(seen, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_SetSeenSeq extends ProtoAdapter<SetSeenSeq> {
    ProtoAdapter_SetSeenSeq() {
      super(FieldEncoding.LENGTH_DELIMITED, SetSeenSeq.class);
    }

    @Override
    public int encodedSize(SetSeenSeq value) {
      // Tag 1 with the fixed64 wire type needs one key byte, plus eight data bytes, so a message
      // with no unknown fields is 9 bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.seen)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, SetSeenSeq value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.seen);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SetSeenSeq decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's region. A repeated tag 1 overwrites the
      // earlier value, so the last one wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.seen(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            // Unrecognised tags are read raw by their wire encoding and kept, and encode writes
            // them back after seen.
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
    public SetSeenSeq redact(SetSeenSeq value) {
      Builder builder = value.newBuilder();
      // No field here is marked redacted, so redaction only drops unknown fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
