/*
 * Defines a Wire protocol buffer message holding at most one of a DeletedInfo under tag 1 and an
 * EditedInfo under tag 2, or neither; Changed uses it as the element type of its list. Builder
 * setters clear the opposite field, so values from decode() and redact(), both produced through
 * build(), always pass the constructor's check. Unrecognised tags survive as unknown fields.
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

public final class ChangedInfo extends Message<ChangedInfo, ChangedInfo.Builder> {
  public static final ProtoAdapter<ChangedInfo> ADAPTER = new ProtoAdapter_ChangedInfo();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "core.bord.type.DeletedInfo#ADAPTER"
  )
  public final DeletedInfo deletedInfo;

  @WireField(
      tag = 2,
      adapter = "core.bord.type.EditedInfo#ADAPTER"
  )
  public final EditedInfo editedInfo;

  public ChangedInfo(DeletedInfo deletedInfo, EditedInfo editedInfo) {
    this(deletedInfo, editedInfo, ByteString.EMPTY);
  }

  public ChangedInfo(DeletedInfo deletedInfo, EditedInfo editedInfo, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // With two non-null alternatives countNonNull returns 2, which throws
    // IllegalArgumentException; zero or one passes.
    if (Internal.countNonNull(deletedInfo, editedInfo) > 1) {
      throw new IllegalArgumentException("at most one of deletedInfo, editedInfo may be non-null");
    }
    this.deletedInfo = deletedInfo;
    this.editedInfo = editedInfo;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    // Assigns the fields directly instead of through the setters, which would null the other
    // field; the pair already keeps the at-most-one rule.
    builder.deletedInfo = deletedInfo;
    builder.editedInfo = editedInfo;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof ChangedInfo)) {
      return false;
    }
    ChangedInfo o = (ChangedInfo) other;
    return (this.unknownFields().equals(o.unknownFields()))
        && Internal.equals(this.deletedInfo, o.deletedInfo)
        && Internal.equals(this.editedInfo, o.editedInfo)
    ;
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // A null alternative adds 0, so with unknown-field hash h and only editedInfo of hash e
      // present, the result is (h * 37 + 0) * 37 + e.
      result = result * 37 + (deletedInfo != null ? deletedInfo.hashCode() : 0);
      result = result * 37 + (editedInfo != null ? editedInfo.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    if (deletedInfo != null) builder.append(", deletedInfo=").append(deletedInfo);
    if (editedInfo != null) builder.append(", editedInfo=").append(editedInfo);
    return builder.replace(0, 2, "ChangedInfo{").append('}').toString();
  }

  private static final class ProtoAdapter_ChangedInfo extends ProtoAdapter<ChangedInfo> {
    ProtoAdapter_ChangedInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, ChangedInfo.class);
    }

    @Override
    public final int encodedSize(ChangedInfo value) {
      // Only the present alternative is sized. With deletedInfo absent and no unknown fields, the
      // total is just editedInfo's tag, length prefix and body.
      return (value.deletedInfo != null ? DeletedInfo.ADAPTER.encodedSizeWithTag(1, value.deletedInfo) : 0)
          + (value.editedInfo != null ? EditedInfo.ADAPTER.encodedSizeWithTag(2, value.editedInfo) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, ChangedInfo value) throws IOException {
      // At most one of these two writes runs, and the unknown bytes always follow the known field.
      if (value.deletedInfo != null) DeletedInfo.ADAPTER.encodeWithTag(writer, 1, value.deletedInfo);
      if (value.editedInfo != null) EditedInfo.ADAPTER.encodeWithTag(writer, 2, value.editedInfo);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final ChangedInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.deletedInfo(DeletedInfo.ADAPTER.decode(reader)); break;
          // Because editedInfo(...) clears deletedInfo, input carrying tag 1 and then tag 2
          // decodes to a message holding only the EditedInfo.
          case 2: builder.editedInfo(EditedInfo.ADAPTER.decode(reader)); break;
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
    public final ChangedInfo redact(ChangedInfo value) {
      Builder builder = value.newBuilder();
      if (builder.deletedInfo != null) builder.deletedInfo = DeletedInfo.ADAPTER.redact(builder.deletedInfo);
      if (builder.editedInfo != null) builder.editedInfo = EditedInfo.ADAPTER.redact(builder.editedInfo);
      // Unknown fields are removed from the redacted copy only; the original message keeps its
      // own.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<ChangedInfo, Builder> {
    public DeletedInfo deletedInfo;

    public EditedInfo editedInfo;

    public final Builder deletedInfo(DeletedInfo deletedInfo) {
      this.deletedInfo = deletedInfo;
      this.editedInfo = null;
      return this;
    }

    public final Builder editedInfo(EditedInfo editedInfo) {
      this.editedInfo = editedInfo;
      // Nulling deletedInfo here is what keeps build() from ever seeing both fields set.
      this.deletedInfo = null;
      return this;
    }

    @Override
    public final ChangedInfo build() {
      return new ChangedInfo(deletedInfo, editedInfo, super.buildUnknownFields());
    }
  }
}
