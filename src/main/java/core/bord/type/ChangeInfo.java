/*
 * Defines a Wire protocol buffer message that carries at most one of two alternatives, a
 * DeleteInfo under tag 1 or an EditInfo under tag 2, and may carry neither. The constructor
 * enforces the at-most-one rule. The Builder keeps that rule by clearing the other field whenever
 * one is set, so decoding and redaction, which both finish in build(), cannot break it. Unknown
 * tags read during decoding are kept and written back after the known fields.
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

public final class ChangeInfo extends Message<ChangeInfo, ChangeInfo.Builder> {
  public static final ProtoAdapter<ChangeInfo> ADAPTER = new ProtoAdapter_ChangeInfo();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "core.bord.type.DeleteInfo#ADAPTER"
  )
  public final DeleteInfo deleteInfo;

  @WireField(
      tag = 2,
      adapter = "core.bord.type.EditInfo#ADAPTER"
  )
  public final EditInfo editeInfo;

  public ChangeInfo(DeleteInfo deleteInfo, EditInfo editeInfo) {
    this(deleteInfo, editeInfo, ByteString.EMPTY);
  }

  public ChangeInfo(DeleteInfo deleteInfo, EditInfo editeInfo, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Direct construction with both fields set throws IllegalArgumentException. The Builder
    // setters never leave both non-null, so this only fires when the constructor is called by
    // hand.
    if (Internal.countNonNull(deleteInfo, editeInfo) > 1) {
      throw new IllegalArgumentException("at most one of deleteInfo, editeInfo may be non-null");
    }
    this.deleteInfo = deleteInfo;
    this.editeInfo = editeInfo;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.deleteInfo = deleteInfo;
    builder.editeInfo = editeInfo;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof ChangeInfo)) {
      return false;
    }
    ChangeInfo o = (ChangeInfo) other;
    // Internal.equals is used because either field, or both, may be null.
    return (this.unknownFields().equals(o.unknownFields()))
        && Internal.equals(this.deleteInfo, o.deleteInfo)
        && Internal.equals(this.editeInfo, o.editeInfo)
    ;
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // An absent field contributes 0. The result is cached, with 0 meaning not yet computed.
      result = result * 37 + (deleteInfo != null ? deleteInfo.hashCode() : 0);
      result = result * 37 + (editeInfo != null ? editeInfo.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    if (deleteInfo != null) builder.append(", deleteInfo=").append(deleteInfo);
    if (editeInfo != null) builder.append(", editeInfo=").append(editeInfo);
    // When both fields are null the builder is empty and replace clamps its end to length 0, so
    // the result is ChangeInfo{}.
    return builder.replace(0, 2, "ChangeInfo{").append('}').toString();
  }

  private static final class ProtoAdapter_ChangeInfo extends ProtoAdapter<ChangeInfo> {
    ProtoAdapter_ChangeInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, ChangeInfo.class);
    }

    @Override
    public final int encodedSize(ChangeInfo value) {
      // A message with neither field and no unknown fields encodes to 0 bytes.
      return (value.deleteInfo != null ? DeleteInfo.ADAPTER.encodedSizeWithTag(1, value.deleteInfo) : 0)
          + (value.editeInfo != null ? EditInfo.ADAPTER.encodedSizeWithTag(2, value.editeInfo) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, ChangeInfo value) throws IOException {
      if (value.deleteInfo != null) DeleteInfo.ADAPTER.encodeWithTag(writer, 1, value.deleteInfo);
      if (value.editeInfo != null) EditInfo.ADAPTER.encodeWithTag(writer, 2, value.editeInfo);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final ChangeInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If both tags appear in the input, the setter for the later one clears the earlier, so
          // the last alternative read wins.
          case 1: builder.deleteInfo(DeleteInfo.ADAPTER.decode(reader)); break;
          case 2: builder.editeInfo(EditInfo.ADAPTER.decode(reader)); break;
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
    public final ChangeInfo redact(ChangeInfo value) {
      Builder builder = value.newBuilder();
      // Whichever alternative is present is redacted by its own adapter, and unknown fields are
      // discarded.
      if (builder.deleteInfo != null) builder.deleteInfo = DeleteInfo.ADAPTER.redact(builder.deleteInfo);
      if (builder.editeInfo != null) builder.editeInfo = EditInfo.ADAPTER.redact(builder.editeInfo);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<ChangeInfo, Builder> {
    public DeleteInfo deleteInfo;

    public EditInfo editeInfo;

    /**
     * Setting one alternative always nulls the other, even when the new value is null, so
     * deleteInfo(null) leaves both fields empty.
     */
    public final Builder deleteInfo(DeleteInfo deleteInfo) {
      this.deleteInfo = deleteInfo;
      this.editeInfo = null;
      return this;
    }

    public final Builder editeInfo(EditInfo editeInfo) {
      this.editeInfo = editeInfo;
      this.deleteInfo = null;
      return this;
    }

    @Override
    public final ChangeInfo build() {
      return new ChangeInfo(deleteInfo, editeInfo, super.buildUnknownFields());
    }
  }
}
