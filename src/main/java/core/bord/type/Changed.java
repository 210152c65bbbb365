/*
 * Defines a Wire protocol buffer message holding an ordered list of ChangedInfo entries under
 * repeated tag 1. Decoding appends each tag-1 entry, in wire order, to the Builder's list, which
 * the no-argument Builder constructor must create. build() then hands that list to the
 * constructor. newBuilder() gives the Builder a list from Internal.copyOf, so redact() can change
 * the elements in place on the builder's list.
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
import java.util.List;

public final class Changed extends Message<Changed, Changed.Builder> {
  public static final ProtoAdapter<Changed> ADAPTER = new ProtoAdapter_Changed();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "core.bord.type.ChangedInfo#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<ChangedInfo> changedInfo;

  public Changed(List<ChangedInfo> changedInfo) {
    this(changedInfo, ByteString.EMPTY);
  }

  public Changed(List<ChangedInfo> changedInfo, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.changedInfo = Internal.immutableCopyOf("changedInfo", changedInfo);
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.changedInfo = Internal.copyOf("changedInfo", changedInfo);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof Changed)) {
      return false;
    }
    Changed o = (Changed) other;
    return (this.unknownFields().equals(o.unknownFields()))
        && this.changedInfo.equals(o.changedInfo)
    ;
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + changedInfo.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // An empty list is left out, so a Changed with no entries prints as Changed{}.
    if (!changedInfo.isEmpty()) builder.append(", changedInfo=").append(changedInfo);
    return builder.replace(0, 2, "Changed{").append('}').toString();
  }

  private static final class ProtoAdapter_Changed extends ProtoAdapter<Changed> {
    ProtoAdapter_Changed() {
      super(FieldEncoding.LENGTH_DELIMITED, Changed.class);
    }

    @Override
    public final int encodedSize(Changed value) {
      // Each element is written as its own tag-1 record with a length prefix, so the size is the
      // sum over all elements. An empty list adds 0 bytes.
      return ChangedInfo.ADAPTER.asRepeated().encodedSizeWithTag(1, value.changedInfo)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Changed value) throws IOException {
      ChangedInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.changedInfo);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Changed decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Every tag-1 occurrence adds one element, so duplicates are kept and the order follows
          // the input.
          case 1: builder.changedInfo.add(ChangedInfo.ADAPTER.decode(reader)); break;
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
    public final Changed redact(Changed value) {
      Builder builder = value.newBuilder();
      // Redacts each element through ChangedInfo's adapter by replacing entries in the builder's
      // list, which must therefore be mutable.
      Internal.redactElements(builder.changedInfo, ChangedInfo.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Changed, Builder> {
    public List<ChangedInfo> changedInfo;

    public Builder() {
      // Starts with an empty mutable list so decode can add to it without a setter call.
      this.changedInfo = Internal.newMutableList();
    }

    public final Builder changedInfo(List<ChangedInfo> changedInfo) {
      // Rejects a list that contains null elements. It then stores the caller's list itself, not a
      // copy, so later edits the caller makes to that list show up in what build() receives.
      Internal.checkElementsNotNull(changedInfo);
      this.changedInfo = changedInfo;
      return this;
    }

    @Override
    public final Changed build() {
      return new Changed(changedInfo, super.buildUnknownFields());
    }
  }
}
