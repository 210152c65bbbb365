/*
 * Holds one required 32-bit integer, dose, as an immutable protobuf message, with a Builder to
 * assemble it and an adapter that converts it to and from wire bytes. Decoding feeds each field it
 * reads into a Builder, and build() rejects the result if dose never arrived. Encoding writes tag
 * 1 and then replays any unrecognised fields kept from decoding, so a decode-then-encode round
 * trip preserves them.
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

public final class GetGroupLinkByShake extends Message<GetGroupLinkByShake, GetGroupLinkByShake.Builder> {
  public static final Integer DEFAULT_DOSE = 0;

  /**
   * Single shared codec, passed to the superclass constructor so the base message type serialises
   * through it.
   */
  public static final ProtoAdapter<GetGroupLinkByShake> ADAPTER = new ProtoAdapter_GetGroupLinkByShake();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer dose;

  /**
   * Starts with no unknown fields; dose is not checked here, but equals and hashCode call methods
   * on it, so it must be non-null.
   */
  public GetGroupLinkByShake(Integer dose) {
    this(dose, ByteString.EMPTY);
  }

  public GetGroupLinkByShake(Integer dose, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.dose = dose;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.dose = dose;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetGroupLinkByShake)) return false;
    GetGroupLinkByShake o = (GetGroupLinkByShake) other;
    return unknownFields().equals(o.unknownFields())
        && dose.equals(o.dose);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field; a computed value of exactly zero looks
    // like "not yet computed" and is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + dose.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each field is prefixed with ", " and replace swaps those first two characters for the class
    // name, so dose=5 yields GetGroupLinkByShake{dose=5}.
    builder.append(", dose=").append(dose);
    return builder.replace(0, 2, "GetGroupLinkByShake{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<GetGroupLinkByShake, Builder> {
    public Integer dose;

    public Builder() {
    }

    public Builder dose(Integer dose) {
      this.dose = dose;
      return this;
    }

    @Override
    public GetGroupLinkByShake build() {
      // A missing dose fails here, so neither build nor decode returns an instance without it.
      if (dose == null) {
          throw Internal.missingRequiredFields(dose, "dose");
      }
      return new GetGroupLinkByShake(dose, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_GetGroupLinkByShake extends ProtoAdapter<GetGroupLinkByShake> {
    ProtoAdapter_GetGroupLinkByShake() {
      super(FieldEncoding.LENGTH_DELIMITED, GetGroupLinkByShake.class);
    }

    @Override
    public int encodedSize(GetGroupLinkByShake value) {
      // Tag 1 is a varint, so dose=5 costs one key byte plus one value byte, 2 in total, while a
      // negative dose is sign-extended to ten value bytes.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.dose)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GetGroupLinkByShake value) throws IOException {
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.dose);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GetGroupLinkByShake decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier value, so the last occurrence wins.
          case 1: builder.dose(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // Unrecognised tags are read according to their wire type and kept rather than
            // dropped, so encode can write them back.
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
    public GetGroupLinkByShake redact(GetGroupLinkByShake value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
