/*
 * Immutable Wire protobuf message with the same layout as Recv: a required fixed64 BID under tag 1
 * and a required int64 seq under tag 2. Values are assembled in Builder, whose build throws when
 * either field is null. The adapter reads tags into a Builder, keeps any unrecognised ones as raw
 * unknown fields and calls build at the end. Encoding writes BID, then seq, then the kept unknown
 * bytes.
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

public final class Seen extends Message<Seen, Seen.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<Seen> ADAPTER = new ProtoAdapter_Seen();

  /**
   * Defaults exposed for the schema; build never uses them, so an unset BID or seq raises an error
   * instead.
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

  public Seen(Long BID, Long seq) {
    this(BID, seq, ByteString.EMPTY);
  }

  public Seen(Long BID, Long seq, ByteString unknownFields) {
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
    if (!(other instanceof Seen)) return false;
    Seen o = (Seen) other;
    // Unknown bytes are compared too, so equal BID and seq alone do not make two instances equal.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && seq.equals(o.seq);
  }

  @Override
  public int hashCode() {
    // Computed once and stored in the inherited field; a result of 0 cannot be told apart from not
    // yet computed, so it is recomputed each time.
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
    // A leading comma on each part is replaced by the class prefix; BID 2 and seq 9 print as
    // Seen{BID=2, seq=9}.
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", seq=").append(seq);
    return builder.replace(0, 2, "Seen{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Seen, Builder> {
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
    public Seen build() {
      if (BID == null
          || seq == null) {
        // Lists each field that is null, so one exception covers both when both are missing.
        throw Internal.missingRequiredFields(BID, "BID",
            seq, "seq");
      }
      return new Seen(BID, seq, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Seen extends ProtoAdapter<Seen> {
    ProtoAdapter_Seen() {
      super(FieldEncoding.LENGTH_DELIMITED, Seen.class);
    }

    @Override
    public int encodedSize(Seen value) {
      // The fixed64 BID with its tag is always 9 bytes; seq 1 adds two bytes, tag plus a single
      // varint byte, for 11 before unknown fields.
      return FIXED64.encodedSizeWithTag(1, value.BID)
          + INT64.encodedSizeWithTag(2, value.seq)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Seen value) throws IOException {
      FIXED64.encodeWithTag(writer, 1, value.BID);
      INT64.encodeWithTag(writer, 2, value.seq);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Seen decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads until nextTag signals the end of this message; a field that appears twice keeps its
      // later value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(FIXED64.decode(reader)); break;
          case 2: builder.seq(INT64.decode(reader)); break;
          default: {
            // The wire type of an unrecognised tag is peeked first so the matching raw adapter can
            // consume its bytes.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Fails if either tag was absent from the input.
      return builder.build();
    }

    @Override
    public Seen redact(Seen value) {
      Builder builder = value.newBuilder();
      // No field is marked redacted, so only the unknown fields are removed.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
