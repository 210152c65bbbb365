/*
 * Wraps a single required SubscriberStatus value under tag 1 as an immutable Wire message, with
 * its own Builder and byte adapter. SubscriberStatus.ADAPTER sizes, writes, reads and redacts the
 * status value, so this class only adds the tag and keeps unknown fields. Building fails when
 * status is absent, whether the message is built by hand or from decode.
 */
package core.bord.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.bord.type.SubscriberStatus;

import java.io.IOException;

public final class SendSubscriberStatus extends Message<SendSubscriberStatus, SendSubscriberStatus.Builder> {

  public static final ProtoAdapter<SendSubscriberStatus> ADAPTER = new ProtoAdapter_SendSubscriberStatus();

  private static final long serialVersionUID = 0L;

  /**
   * Always non-null after build, which lets equals and hashCode call it directly.
   */
  @WireField(
      tag = 1,
      adapter = "core.bord.type.SubscriberStatus#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final SubscriberStatus status;

  public SendSubscriberStatus(SubscriberStatus status) {
    this(status, ByteString.EMPTY);
  }

  public SendSubscriberStatus(SubscriberStatus status, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.status = status;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.status = status;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SendSubscriberStatus)) return false;
    SendSubscriberStatus o = (SendSubscriberStatus) other;
    // Unknown fields are compared too, so equal status values with different extra tags do not
    // match.
    return unknownFields().equals(o.unknownFields())
        && this.status.equals(o.status);
  }

  @Override
  public final int hashCode() {
    // Cached in the inherited hashCode field, where 0 means not yet computed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + status.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", status=").append(status);
    return builder.replace(0, 2, "SendSubscriberStatus{").append('}').toString();
  }

  private static final class ProtoAdapter_SendSubscriberStatus extends ProtoAdapter<SendSubscriberStatus> {
    ProtoAdapter_SendSubscriberStatus() {
      super(FieldEncoding.LENGTH_DELIMITED, SendSubscriberStatus.class);
    }

    @Override
    public final int encodedSize(SendSubscriberStatus value) {
      // Sizing and writing go through the same SubscriberStatus adapter, so the size matches what
      // encode emits.
      return SubscriberStatus.ADAPTER.encodedSizeWithTag(1, value.status)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SendSubscriberStatus value) throws IOException {
      SubscriberStatus.ADAPTER.encodeWithTag(writer, 1, value.status);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SendSubscriberStatus decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.status(SubscriberStatus.ADAPTER.decode(reader)); break;
          default: {
            // Unknown tags are read by their wire type and kept for re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // A stream without tag 1 leaves status null, so build throws here.
      return builder.build();
    }

    @Override
    public final SendSubscriberStatus redact(SendSubscriberStatus value) {
      Builder builder = value.newBuilder();
      // Redaction is also passed down to the status value's own adapter before unknown fields are
      // cleared.
      builder.status = SubscriberStatus.ADAPTER.redact(builder.status);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SendSubscriberStatus, Builder> {
    public SubscriberStatus status;

    public Builder() {
    }

    public final Builder status(SubscriberStatus status) {
      this.status = status;
      return this;
    }

    @Override
    public final SendSubscriberStatus build() {
      if (status == null) {
        // The thrown exception names the missing field.
        throw Internal.missingRequiredFields(status, "status");
      }
      return new SendSubscriberStatus(status, super.buildUnknownFields());
    }
  }
}
