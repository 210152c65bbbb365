/*
 * Holds one required 64-bit value, seq, in an immutable protocol buffer message and converts it to
 * and from bytes through the Wire library. ADAPTER.decode feeds each parsed field into a Builder
 * and then calls build(), so decoded and hand-built instances pass the same required-field check.
 * Tags other than 1 are kept as unknown fields, written back after seq on encode, and dropped only
 * by redact.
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

public final class ClearAllCallLogs extends Message<ClearAllCallLogs, ClearAllCallLogs.Builder> {
  private static final long serialVersionUID = 0L;

  /**
   * The constructors pass this adapter to the base class, which uses it for encoding and size
   * calls.
   */
  public static final ProtoAdapter<ClearAllCallLogs> ADAPTER = new ProtoAdapter_ClearAllCallLogs();

  public static final Long DEFAULT_SEQ = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long seq;

  public ClearAllCallLogs(Long seq) {
    this(seq, ByteString.EMPTY);
  }

  public ClearAllCallLogs(Long seq, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.seq = seq;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.seq = seq;
    // Carries unknown fields into the builder so that a message rebuilt from it still round-trips
    // the bytes it was decoded from.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ClearAllCallLogs)) return false;
    ClearAllCallLogs o = (ClearAllCallLogs) other;
    return unknownFields().equals(o.unknownFields())
        && seq.equals(o.seq);
  }

  @Override
  public final int hashCode() {
    // The inherited hashCode field starts at 0, which marks the hash as not yet computed; the
    // result is cached there after the first call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + seq.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", seq=").append(seq);
    // With seq 5 the builder holds ", seq=5", and replacing its first two characters gives
    // "ClearAllCallLogs{seq=5}".
    return builder.replace(0, 2, "ClearAllCallLogs{").append('}').toString();
  }

  private static final class ProtoAdapter_ClearAllCallLogs extends ProtoAdapter<ClearAllCallLogs> {
    ProtoAdapter_ClearAllCallLogs() {
      super(FieldEncoding.LENGTH_DELIMITED, ClearAllCallLogs.class);
    }

    @Override
    public final int encodedSize(ClearAllCallLogs value) {
      // Tag 1 as FIXED64 costs one key byte plus eight value bytes whatever the value, so seq 5
      // with no unknown fields encodes to 9 bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.seq)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, ClearAllCallLogs value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.seq);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final ClearAllCallLogs decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of the bounds opened by beginMessage, and the same token
      // must go back to endMessage. A repeated tag 1 overwrites the builder, so the last value
      // wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.seq(ProtoAdapter.FIXED64.decode(reader)); break;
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
    public final ClearAllCallLogs redact(ClearAllCallLogs value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are removed; seq is kept as it is.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<ClearAllCallLogs, Builder> {
    public Long seq;

    public final Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    @Override
    public final ClearAllCallLogs build() {
      // A decoded message without tag 1 reaches this check and fails, naming seq, so every built
      // instance has a non-null seq for equals and hashCode.
      if (seq == null) {
        throw Internal.missingRequiredFields(seq, "seq");
      }
      return new ClearAllCallLogs(seq, super.buildUnknownFields());
    }
  }
}
