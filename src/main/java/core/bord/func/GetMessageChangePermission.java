/*
 * Carries two required longs, BID and seq, as an immutable protobuf message; BID travels as a
 * fixed eight-byte value and seq as a varint. The nested Builder collects both fields and refuses
 * to build unless both are present. The private adapter encodes the fields in tag order, followed
 * by any retained unknown fields, and decodes by filling a Builder one field at a time.
 */
package core.bord.func;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class GetMessageChangePermission extends Message<GetMessageChangePermission, GetMessageChangePermission.Builder> {
  public static final Long DEFAULT_BID = 0L;

  public static final Long DEFAULT_SEQ = 0L;

  public static final ProtoAdapter<GetMessageChangePermission> ADAPTER = new ProtoAdapter_GetMessageChangePermission();

  private static final long serialVersionUID = 0L;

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

  /**
   * Convenience form for messages created locally, with no unknown fields to carry.
   */
  public GetMessageChangePermission(Long BID, Long seq) {
    this(BID, seq, ByteString.EMPTY);
  }

  public GetMessageChangePermission(Long BID, Long seq, ByteString unknownFields) {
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
    if (!(other instanceof GetMessageChangePermission)) return false;
    GetMessageChangePermission o = (GetMessageChangePermission) other;
    // Unknown fields take part in equality, so two messages with equal BID and seq still differ if
    // only one was decoded with extra fields.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && seq.equals(o.seq);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Multiplying by 37 before adding each field makes order matter, so swapping the BID and seq
      // values generally changes the hash.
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
    return builder.replace(0, 2, "GetMessageChangePermission{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<GetMessageChangePermission, Builder> {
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
    public GetMessageChangePermission build() {
      // Both fields are checked at once so the thrown error can name every missing field, for
      // example both BID and seq when neither was set.
      if (BID == null
          || seq == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            seq, "seq");
      }
      return new GetMessageChangePermission(BID, seq, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_GetMessageChangePermission extends ProtoAdapter<GetMessageChangePermission> {
    ProtoAdapter_GetMessageChangePermission() {
      super(FieldEncoding.LENGTH_DELIMITED, GetMessageChangePermission.class);
    }

    @Override
    public int encodedSize(GetMessageChangePermission value) {
      // FIXED64 always takes eight value bytes plus a one-byte key, so BID costs 9 bytes whatever
      // its value; seq=300 costs 1 key byte plus 2 varint bytes, giving 12 bytes when there are no
      // unknown fields.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.INT64.encodedSizeWithTag(2, value.seq)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GetMessageChangePermission value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.INT64.encodeWithTag(writer, 2, value.seq);
      // Unknown fields are already encoded bytes and are written after the known fields;
      // encodedSize adds their size so that both methods agree.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GetMessageChangePermission decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage bounds this length-delimited message; nextTag returns -1 at that bound, and
      // endMessage then restores the enclosing scope.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.seq(ProtoAdapter.INT64.decode(reader)); break;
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
    public GetMessageChangePermission redact(GetMessageChangePermission value) {
      // Neither field is marked redacted, so the copy keeps BID and seq and loses only the unknown
      // fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
