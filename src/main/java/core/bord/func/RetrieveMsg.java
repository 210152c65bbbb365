/*
 * Holds two required 64-bit values, BID and seq, as an immutable Wire protobuf message and
 * converts it to and from the protobuf wire format. Instances come from the constructors or from
 * Builder.build(), which refuses to finish while either value is null. The nested adapter writes
 * both fields followed by any preserved unknown-field bytes, and its decode runs the bytes back
 * through a Builder. newBuilder copies an instance back into a Builder, which redact uses to drop
 * unknown fields.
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

import java.io.IOException;

public final class RetrieveMsg extends Message<RetrieveMsg, RetrieveMsg.Builder> {
  /**
   * Single codec instance handed to every message through super(ADAPTER, ...), so encoding any
   * instance goes through the nested adapter below.
   */
  public static final ProtoAdapter<RetrieveMsg> ADAPTER = new ProtoAdapter_RetrieveMsg();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  public static final Long DEFAULT_SEQ = 0L;

  /**
   * 提取メッセージを含む掲示板ID
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  /**
   * ソートキー
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long seq;

  public RetrieveMsg(Long BID, Long seq) {
    // Starts with no unknown fields, so encoding writes only tags 1 and 2.
    this(BID, seq, ByteString.EMPTY);
  }

  public RetrieveMsg(Long BID, Long seq, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.seq = seq;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.seq = seq;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RetrieveMsg)) return false;
    RetrieveMsg o = (RetrieveMsg) other;
    // Unknown fields take part in equality, so two messages with the same BID and seq but
    // different preserved extra bytes are not equal. BID and seq are dereferenced directly,
    // relying on the non-null values that build() guarantees.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && seq.equals(o.seq);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero marks the cached hash as not yet computed; a hash that genuinely comes out as zero is
    // recomputed on each call.
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + seq.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", seq=").append(seq);
    // Each field appends a leading ", " and the first two characters are then replaced by the
    // class name, so BID=5, seq=7 gives RetrieveMsg{BID=5, seq=7}.
    return builder.replace(0, 2, "RetrieveMsg{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<RetrieveMsg, Builder> {
    public Long BID;

    public Long seq;

    public Builder() {
    }

    /**
     * 提取メッセージを含む掲示板ID
     */
    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    /**
     * ソートキー
     */
    public Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    @Override
    public RetrieveMsg build() {
      // Both fields are required. The thrown exception names every field still null, so a decoded
      // stream lacking tag 2 fails here.
      if (BID == null || seq == null) {
        throw Internal.missingRequiredFields(BID, "BID", seq, "seq");
      }
      return new RetrieveMsg(BID, seq, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_RetrieveMsg extends ProtoAdapter<RetrieveMsg> {
    ProtoAdapter_RetrieveMsg() {
      super(FieldEncoding.LENGTH_DELIMITED, RetrieveMsg.class);
    }

    @Override
    public int encodedSize(RetrieveMsg value) {
      // Must match encode byte for byte. FIXED64 always costs 8 bytes plus a one-byte key, while
      // INT64 is a varint: seq = 300 takes a one-byte key and two bytes, giving 9 + 3 = 12 plus
      // the unknown-field bytes. A negative seq takes eleven bytes with its key.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.INT64.encodedSizeWithTag(2, value.seq)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RetrieveMsg value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.INT64.encodeWithTag(writer, 2, value.seq);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RetrieveMsg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message. A tag seen twice overwrites the earlier
      // value through the setter.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.seq(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // Unrecognized tags are read with their raw encoding and kept, so re-encoding the
            // message writes them back out.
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
    public RetrieveMsg redact(RetrieveMsg value) {
      Builder builder = value.newBuilder();
      // Only the unknown fields are dropped; BID and seq carry no redaction marker and are kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
