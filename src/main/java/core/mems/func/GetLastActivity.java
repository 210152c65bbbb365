/*
 * Wraps one required fixed64 identifier in field 1 of a request message. The Builder's build
 * throws when the identifier is missing, and decode ends in build, so decoded instances always
 * carry it. The adapter writes the identifier as eight fixed bytes followed by the unknown bytes.
 * It reads tag 1 back and keeps any other tag as an unknown field.
 */
package core.mems.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

/**
 * Asks for the last activity of a user.
 */
public final class GetLastActivity extends Message<GetLastActivity, GetLastActivity.Builder> {
  public static final ProtoAdapter<GetLastActivity> ADAPTER = new ProtoAdapter_GetLastActivity();

  private static final long serialVersionUID = 0L;

  /**
   * Decode and build never substitute this value; a missing IID makes build throw instead.
   */
  public static final Long DEFAULT_IID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long IID;

  public GetLastActivity(Long IID) {
    this(IID, ByteString.EMPTY);
  }

  public GetLastActivity(Long IID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.IID = IID;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.IID = IID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetLastActivity)) return false;
    GetLastActivity o = (GetLastActivity) other;
    // Dereferences IID directly, relying on build having rejected null.
    return unknownFields().equals(o.unknownFields())
        && IID.equals(o.IID);
  }

  @Override
  public final int hashCode() {
    // Cached in the inherited hashCode field after first use. A computed value of 0 cannot be told
    // apart from unset, so it is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + IID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", IID=").append(IID);
    return builder.replace(0, 2, "GetLastActivity{").append('}').toString();
  }

  private static final class ProtoAdapter_GetLastActivity extends ProtoAdapter<GetLastActivity> {
    ProtoAdapter_GetLastActivity() {
      super(FieldEncoding.LENGTH_DELIMITED, GetLastActivity.class);
    }

    @Override
    public final int encodedSize(GetLastActivity value) {
      // Field 1 always takes 9 bytes whatever the IID value: one key byte plus eight fixed bytes.
      // The unknown bytes are added on top.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.IID)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, GetLastActivity value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.IID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final GetLastActivity decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // FIXED64 reads exactly eight little-endian bytes. A repeated tag 1 overwrites the
          // earlier IID.
          case 1: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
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
    public final GetLastActivity redact(GetLastActivity value) {
      // Keeps IID and drops only the unknown fields, so the copy still passes the required check
      // in build.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<GetLastActivity, Builder> {
    public Long IID;

    public Builder() {
    }

    public final Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    @Override
    public final GetLastActivity build() {
      if (IID == null) {
        // Throws the exception Internal.missingRequiredFields builds instead of creating a message
        // with a null IID.
        throw Internal.missingRequiredFields(IID, "IID");
      }
      return new GetLastActivity(IID, super.buildUnknownFields());
    }
  }
}
