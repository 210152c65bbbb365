/*
 * Immutable protobuf message carrying one required string field, TDT, at tag 1. The Builder
 * gathers the value and build() rejects a null; ADAPTER writes the string and then any unknown
 * fields kept from decoding, and decode reads tags back into a Builder. Redaction keeps TDT and
 * drops only unknown fields.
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

public final class SessState extends Message<SessState, SessState.Builder> {
  public static final ProtoAdapter<SessState> ADAPTER = new ProtoAdapter_SessState();

  private static final long serialVersionUID = 0L;

  /**
   * Default for TDT; build() does not use it, so an unset TDT still throws.
   */
  public static final String DEFAULT_TDT = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String TDT;

  public SessState(String TDT) {
    this(TDT, ByteString.EMPTY);
  }

  public SessState(String TDT, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.TDT = TDT;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final SessState.Builder newBuilder() {
    SessState.Builder builder = new SessState.Builder();
    builder.TDT = TDT;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SessState)) return false;
    SessState o = (SessState) other;
    // Uses String.equals, so comparison is case-sensitive; unknown fields must match too.
    return unknownFields().equals(o.unknownFields())
        && TDT.equals(o.TDT);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // For unknown-field hash h and a TDT whose hash is t, the cached result is h * 37 + t.
      result = result * 37 + TDT.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // A TDT of abc prints as SessState{TDT=abc}; the string is neither quoted nor escaped.
    builder.append(", TDT=").append(TDT);
    return builder.replace(0, 2, "SessState{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<SessState, SessState.Builder> {
    public String TDT;

    public Builder() {
    }

    public final Builder TDT(String TDT) {
      this.TDT = TDT;
      return this;
    }

    @Override
    public final SessState build() {
      // Only null fails this check; any string, whatever its length, is accepted.
      if (TDT == null) {
        throw Internal.missingRequiredFields(TDT, "TDT");
      }
      return new SessState(TDT, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_SessState extends ProtoAdapter<SessState> {
    ProtoAdapter_SessState() {
      super(FieldEncoding.LENGTH_DELIMITED, SessState.class);
    }

    @Override
    public final int encodedSize(SessState value) {
      // Size is one key byte, a varint length and the UTF-8 bytes; for abc that is 1 + 1 + 3 = 5
      // bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.TDT)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SessState value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.TDT);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SessState decode(ProtoReader reader) throws IOException {
      SessState.Builder builder = new SessState.Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A second tag 1 replaces the first value.
          case 1: builder.TDT(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Pairs with beginMessage above; build() then throws if tag 1 never appeared.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final SessState redact(SessState value) {
      SessState.Builder builder = value.newBuilder();
      // Clearing unknown fields is the whole of redaction here; TDT is copied as is.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
