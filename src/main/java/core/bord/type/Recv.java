/*
 * Immutable Wire protobuf message pairing a required fixed64 BID under tag 1 with a required int64
 * seq under tag 2. Builder collects the two values and build throws if either is missing. The
 * nested adapter decodes into a Builder and finishes with build, so incomplete input fails the
 * same way. Unknown tags read during decode are kept and written back after the known fields on
 * encode.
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

public final class Recv extends Message<Recv, Recv.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<Recv> ADAPTER = new ProtoAdapter_Recv();

  /**
   * Schema defaults only; build does not fall back to them and throws when a field is unset.
   */
  public static final Long DEFAULT_BID = 0L;

  public static final Long DEFAULT_SEQ = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long seq;

  public Recv(Long BID, Long seq) {
    this(BID, seq, ByteString.EMPTY);
  }

  public Recv(Long BID, Long seq, ByteString unknownFields) {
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
    if (!(other instanceof Recv)) return false;
    Recv o = (Recv) other;
    // Unknown bytes take part in equality, so two messages with the same BID and seq but different
    // kept extras are not equal.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && seq.equals(o.seq);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited field, with 0 meaning not yet computed; for unknown bytes hashing to
    // h the value is (h*37 + BID hash)*37 + seq hash.
    int result = hashCode;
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
    // Each part carries a leading comma that the replace turns into the prefix; BID 7 and seq 3
    // give Recv{BID=7, seq=3}.
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", seq=").append(seq);
    return builder.replace(0, 2, "Recv{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Recv, Builder> {
    public Long BID;

    public Long seq;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    @Override
    public Recv build() {
      if (BID == null
          || seq == null) {
        // Every null field is named, so a single exception reports both when both are absent.
        throw Internal.missingRequiredFields(BID, "BID",
            seq, "seq");
      }
      return new Recv(BID, seq, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Recv extends ProtoAdapter<Recv> {
    ProtoAdapter_Recv() {
      super(FieldEncoding.LENGTH_DELIMITED, Recv.class);
    }

    @Override
    public int encodedSize(Recv value) {
      // BID always costs 9 bytes, one tag byte plus 8 fixed bytes; seq is a varint, so seq 300
      // takes one tag byte plus two data bytes, giving 12 before unknown fields, while a negative
      // seq takes ten data bytes.
      return FIXED64.encodedSizeWithTag(1, value.BID)
          + INT64.encodedSizeWithTag(2, value.seq)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Recv value) throws IOException {
      FIXED64.encodeWithTag(writer, 1, value.BID);
      INT64.encodeWithTag(writer, 2, value.seq);
      // Unknown fields go last, after both required fields.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Recv decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag overwrites the earlier value, so the last occurrence wins.
          case 1: builder.BID(FIXED64.decode(reader)); break;
          case 2: builder.seq(INT64.decode(reader)); break;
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
    public Recv redact(Recv value) {
      Builder builder = value.newBuilder();
      // Neither field is marked redacted, so redaction only strips the unknown fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
