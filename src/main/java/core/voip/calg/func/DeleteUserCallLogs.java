/*
 * Carries a list of 64-bit values under repeated tag 1 as an immutable Wire message. The Builder
 * collects values in a mutable list. The constructors copy that list into an unmodifiable one, and
 * newBuilder copies it back into a mutable list, so later edits to a builder do not reach a built
 * message. Decoding appends one element per tag-1 record in arrival order and keeps duplicates.
 * Other tags are kept as unknown fields. No field is required, so an empty list is valid.
 */
package core.voip.calg.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

public final class DeleteUserCallLogs extends Message<DeleteUserCallLogs, DeleteUserCallLogs.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<DeleteUserCallLogs> ADAPTER = new ProtoAdapter_DeleteUserCallLogs();

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REPEATED
  )
  public final List<Long> seq;

  public DeleteUserCallLogs(List<Long> seq) {
    this(seq, ByteString.EMPTY);
  }

  public DeleteUserCallLogs(List<Long> seq, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.seq = Internal.immutableCopyOf("seq", seq);
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    // Gives the builder its own mutable copy, because the message's list is unmodifiable and
    // decode-style appends to it would fail.
    builder.seq = Internal.copyOf("seq", seq);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DeleteUserCallLogs)) return false;
    DeleteUserCallLogs o = (DeleteUserCallLogs) other;
    return unknownFields().equals(o.unknownFields())
        && seq.equals(o.seq);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + seq.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // An empty list appends nothing, and replace clamps its end to the empty builder, giving
    // "DeleteUserCallLogs{}". The list [7, 9] gives "DeleteUserCallLogs{seq=[7, 9]}".
    if (!seq.isEmpty()) builder.append(", seq=").append(seq);
    return builder.replace(0, 2, "DeleteUserCallLogs{").append('}').toString();
  }

  private static final class ProtoAdapter_DeleteUserCallLogs extends ProtoAdapter<DeleteUserCallLogs> {
    ProtoAdapter_DeleteUserCallLogs() {
      super(FieldEncoding.LENGTH_DELIMITED, DeleteUserCallLogs.class);
    }

    @Override
    public final int encodedSize(DeleteUserCallLogs value) {
      // The repeated adapter writes each element with its own tag at nine bytes apiece, so three
      // values take 27 bytes and an empty list takes none.
      return ProtoAdapter.FIXED64.asRepeated().encodedSizeWithTag(1, value.seq)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, DeleteUserCallLogs value) throws IOException {
      ProtoAdapter.FIXED64.asRepeated().encodeWithTag(writer, 1, value.seq);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final DeleteUserCallLogs decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Appending relies on the Builder constructor having already created the list.
          case 1: builder.seq.add(ProtoAdapter.FIXED64.decode(reader)); break;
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
    public final DeleteUserCallLogs redact(DeleteUserCallLogs value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<DeleteUserCallLogs, Builder> {
    public List<Long> seq;

    public Builder() {
      // Starting with an empty mutable list lets decode append without a null check and lets
      // build() succeed with no values.
      seq = Internal.newMutableList();
    }

    public final Builder seq(List<Long> seq) {
      // Rejects a list holding null elements. The list is then kept by reference, so changes the
      // caller makes before build() are seen, and build() copies it.
      Internal.checkElementsNotNull(seq);
      this.seq = seq;
      return this;
    }

    @Override
    public final DeleteUserCallLogs build() {
      // No required-field check is needed because an empty list is an acceptable value.
      return new DeleteUserCallLogs(seq, super.buildUnknownFields());
    }
  }
}
