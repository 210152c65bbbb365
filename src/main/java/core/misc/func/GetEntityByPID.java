/*
 * A Wire protobuf message carrying one required string, PID, at tag 1. Builder.build() refuses to
 * create an instance without it. decode also goes through build(), so input lacking tag 1 fails to
 * decode rather than yielding a null field. Unknown tags are kept and re-encoded after PID.
 */
package core.misc.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class GetEntityByPID extends Message<GetEntityByPID, GetEntityByPID.Builder> {
  public static final ProtoAdapter<GetEntityByPID> ADAPTER = new ProtoAdapter_GetEntityByPID();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_PID = "";

  /**
   * Because PID is required, encode writes it unconditionally, and equals and hashCode use it
   * without a null check.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String PID;

  /**
   * The constructors do not check for null; only build() enforces the required field.
   */
  public GetEntityByPID(String PID) {
    this(PID, ByteString.EMPTY);
  }

  public GetEntityByPID(String PID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.PID = PID;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.PID = PID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GetEntityByPID)) return false;
    GetEntityByPID o = (GetEntityByPID) other;
    return unknownFields().equals(o.unknownFields())
        && PID.equals(o.PID);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Folds PID into the cached hash with the multiply-by-37 step, after the unknown fields.
      result = result * 37 + PID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // PID is always printed, even when empty, since it is required.
    builder.append(", PID=").append(PID);
    return builder.replace(0, 2, "GetEntityByPID{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<GetEntityByPID, Builder> {
    public String PID;

    public final Builder PID(String PID) {
      this.PID = PID;
      return this;
    }

    @Override
    public final GetEntityByPID build() {
      if (PID == null) {
        // Throws the exception returned by Internal.missingRequiredFields, which names PID. decode
        // reaches this too when its input has no tag 1.
        throw Internal.missingRequiredFields(PID, "PID");
      }
      return new GetEntityByPID(PID, super.buildUnknownFields());
    }

  }

  private static final class ProtoAdapter_GetEntityByPID extends ProtoAdapter<GetEntityByPID> {
    ProtoAdapter_GetEntityByPID() {
      super(FieldEncoding.LENGTH_DELIMITED, GetEntityByPID.class);
    }

    @Override
    public final int encodedSize(GetEntityByPID value) {
      // For PID "abc" this is one tag byte, one length byte and three UTF-8 bytes, 5 in all, plus
      // the unknown-field bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.PID)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, GetEntityByPID value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.PID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final GetEntityByPID decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If tag 1 appears more than once, the last value read wins.
          case 1: builder.PID(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final GetEntityByPID redact(GetEntityByPID value) {
      Builder builder = value.newBuilder();
      // Only the unknown fields are dropped; PID is kept as is, and build() checks it again.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
