/*
 * A Wire protobuf message for a batch of call records: a repeated list of CallLog messages under
 * tag 1 and an optional hasMore flag under tag 2. Decoding appends one record to the builder's
 * mutable list for each tag-1 entry. build() has no required fields and turns that list into the
 * message's immutable list. Redaction redacts every record through CallLog's adapter and drops
 * unknown fields.
 */
package core.voip.calg.type;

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

public final class CallLogs extends Message<CallLogs, CallLogs.Builder> {
  public static final ProtoAdapter<CallLogs> ADAPTER = new ProtoAdapter_CallLogs();

  private static final long serialVersionUID = 0L;

  public static final Boolean DEFAULT_HASMORE = false;

  /**
   * When no tag-1 entries were decoded, this list is empty rather than null, because the builder
   * starts with a new mutable list.
   */
  @WireField(
      tag = 1,
      adapter = "core.voip.calg.type.CallLog#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<CallLog> callLogs;

  /**
   * This field is optional, and null means absent. An explicit false is still encoded, because
   * only null is skipped.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean hasMore;

  public CallLogs(List<CallLog> callLogs, Boolean hasMore) {
    this(callLogs, hasMore, ByteString.EMPTY);
  }

  public CallLogs(List<CallLog> callLogs, Boolean hasMore, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // The message holds its own immutable list, so later edits to the builder's list do not reach
    // it.
    this.callLogs = Internal.immutableCopyOf("callLogs", callLogs);
    this.hasMore = hasMore;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // The builder gets a mutable copy, so redact can replace elements in place without altering
    // this message's list.
    builder.callLogs = Internal.copyOf("callLogs", callLogs);
    builder.hasMore = hasMore;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CallLogs)) return false;
    CallLogs o = (CallLogs) other;
    return unknownFields().equals(o.unknownFields())
        && callLogs.equals(o.callLogs)
        && Internal.equals(hasMore, o.hasMore);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + callLogs.hashCode();
      result = result * 37 + (hasMore != null ? hasMore.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // If the list is empty and hasMore is null, nothing is appended. replace on the empty builder
    // then yields just "CallLogs{}".
    if (!callLogs.isEmpty()) builder.append(", callLogs=").append(callLogs);
    if (hasMore != null) builder.append(", hasMore=").append(hasMore);
    return builder.replace(0, 2, "CallLogs{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<CallLogs, Builder> {
    public List<CallLog> callLogs = Internal.newMutableList();

    public Boolean hasMore;

    public Builder callLogs(List<CallLog> callLogs) {
      // A list with a null element is rejected. The list itself is stored by reference, so the
      // caller's edits before build() still apply.
      Internal.checkElementsNotNull(callLogs);
      this.callLogs = callLogs;
      return this;
    }

    public Builder hasMore(Boolean hasMore) {
      this.hasMore = hasMore;
      return this;
    }

    @Override
    public CallLogs build() {
      // With no required fields, build() never throws for missing values.
      return new CallLogs(callLogs, hasMore, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CallLogs extends ProtoAdapter<CallLogs> {
    ProtoAdapter_CallLogs() {
      super(FieldEncoding.LENGTH_DELIMITED, CallLogs.class);
    }

    @Override
    public int encodedSize(CallLogs value) {
      // asRepeated counts one tag-1 entry per record, each with its own length prefix, and an
      // empty list adds 0. A set hasMore adds 2 bytes: one key and one value.
      return CallLog.ADAPTER.asRepeated().encodedSizeWithTag(1, value.callLogs)
          + (value.hasMore != null ? ProtoAdapter.BOOL.encodedSizeWithTag(2, value.hasMore) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CallLogs value) throws IOException {
      CallLog.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.callLogs);
      if (value.hasMore != null) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.hasMore);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CallLogs decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag-1 entry appends one record, so records keep the order they had on the wire.
          case 1: builder.callLogs.add(CallLog.ADAPTER.decode(reader)); break;
          case 2: builder.hasMore(ProtoAdapter.BOOL.decode(reader)); break;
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
    public CallLogs redact(CallLogs value) {
      Builder builder = value.newBuilder();
      // Each element of the builder's copied list is replaced in place with its redacted form,
      // which CallLog's redact produces.
      Internal.redactElements(builder.callLogs, CallLog.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
