/*
 * Models a request message with no declared fields, so its whole content is the unknown fields it
 * carries. The nested adapter encodes by writing those bytes back out. It decodes by collecting
 * every tag into a Builder, which builds the immutable message. equals and hashCode compare only
 * those bytes.
 */
package core.mems.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

/**
 * Asks for the apps (sessions) signed in to the account.
 */
public final class GetApps extends Message<GetApps, GetApps.Builder> {
  /**
   * Every constructor passes this adapter to Message, which uses it to encode the instance.
   */
  public static final ProtoAdapter<GetApps> ADAPTER = new ProtoAdapter_GetApps();

  private static final long serialVersionUID = 0L;

  public GetApps() {
    this(ByteString.EMPTY);
  }

  public GetApps(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetApps)) return false;
    return unknownFields().equals(((GetApps) other).unknownFields());
  }

  @Override
  public final int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // Always yields "GetApps{}" because there are no fields to print, even when unknown fields are
    // present.
    return builder.append("GetApps{").append('}').toString();
  }

  private static final class ProtoAdapter_GetApps extends ProtoAdapter<GetApps> {
    ProtoAdapter_GetApps() {
      super(FieldEncoding.LENGTH_DELIMITED, GetApps.class);
    }

    @Override
    public final int encodedSize(GetApps value) {
      return value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, GetApps value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final GetApps decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message. No tag has a case, so every field falls to
      // the default branch and is kept as an unknown field, and encode writes it back unchanged.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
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
    public final GetApps redact(GetApps value) {
      // Only unknown fields are dropped, and with no declared fields the result equals new
      // GetApps().
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<GetApps, Builder> {
    public Builder() {
    }

    @Override
    public final GetApps build() {
      return new GetApps(super.buildUnknownFields());
    }
  }
}
