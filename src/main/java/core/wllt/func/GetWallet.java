/*
 * A request message with no declared fields, encoded and decoded by the Wire library. The decoder
 * keeps whatever fields arrive as unknown-field bytes and the encoder writes them back, so a
 * default-constructed GetWallet encodes to no bytes at all. Builder, equals, hashCode and
 * redaction all work on those bytes and on nothing else.
 */
package core.wllt.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

/**
 * Asks for the account's wallet.
 */
public final class GetWallet extends Message<GetWallet, GetWallet.Builder> {
  public static final ProtoAdapter<GetWallet> ADAPTER = new ProtoAdapter_GetWallet();

  private static final long serialVersionUID = 0L;

  public GetWallet() {
    this(ByteString.EMPTY);
  }

  public GetWallet(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    // Carrying the unknown fields into the builder keeps them when the request is rebuilt.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetWallet)) return false;
    return unknownFields().equals(((GetWallet) other).unknownFields());
  }

  @Override
  public final int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // No field contents are printed, so the result is always GetWallet{}.
    return builder.append("GetWallet{").append('}').toString();
  }

  private static final class ProtoAdapter_GetWallet extends ProtoAdapter<GetWallet> {
    ProtoAdapter_GetWallet() {
      super(FieldEncoding.LENGTH_DELIMITED, GetWallet.class);
    }

    @Override
    public final int encodedSize(GetWallet value) {
      return value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, GetWallet value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final GetWallet decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          default: {
            // The wire encoding is read before the value so that the matching raw adapter consumes
            // exactly that field's bytes; addUnknownField then re-encodes the value under the same
            // tag.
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
    public final GetWallet redact(GetWallet value) {
      Builder builder = value.newBuilder();
      // Dropping the unknown fields leaves an empty request, equal to new GetWallet().
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<GetWallet, Builder> {
    public Builder() {
    }

    @Override
    public final GetWallet build() {
      return new GetWallet(super.buildUnknownFields());
    }
  }
}
