/*
 * Wraps a single required step value, encoded as protobuf field 1, and round-trips it through the
 * nested adapter. Decoding fills a Builder whose build() refuses to create a message without a
 * step. Unrecognized tags, and step numbers the enum does not know, are kept as unknown fields and
 * re-emitted on encode.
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

/**
 * Result of EnterAuthFlow.
 */
public final class AuthResult extends Message<AuthResult, AuthResult.Builder> {
  public static final ProtoAdapter<AuthResult> ADAPTER = new ProtoAdapter_AuthResult();

  private static final long serialVersionUID = 0L;

  public static final AuthNextStep DEFAULT_NEXTSTEP = AuthNextStep.DONE;

  /**
   * Required: build() throws when it is null, and equals and hashCode call it without a null
   * check.
   */
  @WireField(
      tag = 1,
      adapter = "core.mems.type.AuthNextStep#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final AuthNextStep nextStep;

  public AuthResult(AuthNextStep nextStep) {
    this(nextStep, ByteString.EMPTY);
  }

  public AuthResult(AuthNextStep nextStep, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.nextStep = nextStep;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.nextStep = nextStep;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AuthResult)) return false;
    AuthResult o = (AuthResult) other;
    return unknownFields().equals(o.unknownFields())
        && nextStep.equals(o.nextStep);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + nextStep.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // Always appended because the field is required, giving for example
    // "AuthResult{nextStep=DONE}".
    builder.append(", nextStep=").append(nextStep);
    return builder.replace(0, 2, "AuthResult{").append('}').toString();
  }

  private static final class ProtoAdapter_AuthResult extends ProtoAdapter<AuthResult> {
    ProtoAdapter_AuthResult() {
      super(FieldEncoding.LENGTH_DELIMITED, AuthResult.class);
    }

    @Override
    public final int encodedSize(AuthResult value) {
      // No null check: the field is always written, and DONE costs one tag byte plus one varint
      // byte.
      return AuthNextStep.ADAPTER.encodedSizeWithTag(1, value.nextStep)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, AuthResult value) throws IOException {
      AuthNextStep.ADAPTER.encodeWithTag(writer, 1, value.nextStep);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final AuthResult decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.nextStep(AuthNextStep.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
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
    public final AuthResult redact(AuthResult value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are removed; the step is kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<AuthResult, Builder> {
    public AuthNextStep nextStep;

    public Builder() {
    }

    public final Builder nextStep(AuthNextStep nextStep) {
      this.nextStep = nextStep;
      return this;
    }

    @Override
    public final AuthResult build() {
      if (nextStep == null) {
        // Reports the missing field by name instead of building an incomplete message.
        throw Internal.missingRequiredFields(nextStep, "nextStep");
      }
      return new AuthResult(nextStep, super.buildUnknownFields());
    }
  }
}
