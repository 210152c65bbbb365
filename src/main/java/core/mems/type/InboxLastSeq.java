/*
 * Defines a Wire protobuf message with a single required int64 seq field (tag 1), along with its
 * adapter and builder. Decoding reads tags into a Builder, and build() refuses to produce a
 * message while seq is unset, so a decoded message always has a seq value. Tags this class does
 * not know are kept as unknown fields and written again after seq when encoding.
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

public final class InboxLastSeq extends Message<InboxLastSeq, InboxLastSeq.Builder> {
  public static final ProtoAdapter<InboxLastSeq> ADAPTER = new ProtoAdapter_InboxLastSeq();

  private static final long serialVersionUID = 0L;

  /**
   * DEFAULT_SEQ is 0L; no other member in this file reads it.
   */
  public static final Long DEFAULT_SEQ = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long seq;

  public InboxLastSeq(Long seq) {
    this(seq, ByteString.EMPTY);
  }

  public InboxLastSeq(Long seq, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.seq = seq;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.seq = seq;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InboxLastSeq)) return false;
    InboxLastSeq o = (InboxLastSeq) other;
    // seq is dereferenced directly here and in hashCode, because a message built through
    // Builder.build always has it set.
    return unknownFields().equals(o.unknownFields())
        && seq.equals(o.seq);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // The hash is cached in the inherited hashCode field; a computed result of 0 is
      // indistinguishable from "not cached" and is recomputed on each call.
      result = result * 37 + seq.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // seq is always printed, because it is required; seq 5 gives "InboxLastSeq{seq=5}".
    builder.append(", seq=").append(seq);
    return builder.replace(0, 2, "InboxLastSeq{").append('}').toString();
  }

  private static final class ProtoAdapter_InboxLastSeq extends ProtoAdapter<InboxLastSeq> {
    ProtoAdapter_InboxLastSeq() {
      super(FieldEncoding.LENGTH_DELIMITED, InboxLastSeq.class);
    }

    @Override
    public int encodedSize(InboxLastSeq value) {
      // The size always includes seq with its tag, because a required field is never left out, and
      // encode writes it unconditionally.
      return ProtoAdapter.INT64.encodedSizeWithTag(1, value.seq)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, InboxLastSeq value) throws IOException {
      ProtoAdapter.INT64.encodeWithTag(writer, 1, value.seq);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public InboxLastSeq decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If tag 1 appears more than once, the last value read overwrites the earlier ones.
          case 1: builder.seq(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            // Unknown tags are decoded with the raw adapter for their wire type and kept, so
            // re-encoding preserves them.
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // If the input has no tag 1, build throws here instead of returning a message with no seq.
      return builder.build();
    }

    @Override
    public InboxLastSeq redact(InboxLastSeq value) {
      // Redaction keeps seq and only removes unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<InboxLastSeq, Builder> {
    public Long seq;

    public Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    @Override
    public InboxLastSeq build() {
      if (seq == null) {
        // This guard enforces the REQUIRED label; both decode and direct builder use reach it.
        throw Internal.missingRequiredFields(seq, "seq");
      }
      return new InboxLastSeq(seq, super.buildUnknownFields());
    }
  }
}
