/*
 * Immutable Wire protobuf message carrying a batch of Msg values plus two optional flags, isEOT
 * and isBOT. The nested Builder collects the list and build() freezes it into the message. The
 * private adapter encodes each list element as its own tag-1 record and rebuilds the list element
 * by element when decoding. Any tag other than 1 to 3 is kept as an unknown field and written back
 * after the known ones.
 */
package core.conv.type;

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

public final class Msgs extends Message<Msgs, Msgs.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<Msgs> ADAPTER = new ProtoAdapter_Msgs();

  public static final Boolean DEFAULT_ISEOT = false;

  public static final Boolean DEFAULT_ISBOT = false;

  /**
   * 消息
   */
  @WireField(
      tag = 1,
      adapter = "core.conv.type.Msg#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Msg> msgs;

  /**
   * 是否最终消息
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean isEOT;

  /**
   * 是否最初消息
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean isBOT;

  public Msgs(List<Msg> msgs, Boolean isEOT, Boolean isBOT) {
    this(msgs, isEOT, isBOT, ByteString.EMPTY);
  }

  public Msgs(List<Msg> msgs, Boolean isEOT, Boolean isBOT, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // The message keeps an unmodifiable list from Internal.immutableCopyOf rather than the
    // caller's list. equals, hashCode and toString below use it without null checks.
    this.msgs = Internal.immutableCopyOf("msgs", msgs);
    this.isEOT = isEOT;
    this.isBOT = isBOT;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    // Internal.copyOf gives the builder its own mutable list, so redacting or adding through the
    // builder does not touch this message's list.
    builder.msgs = Internal.copyOf("msgs", msgs);
    builder.isEOT = isEOT;
    builder.isBOT = isBOT;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Msgs)) return false;
    Msgs o = (Msgs) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && msgs.equals(o.msgs)
        && Internal.equals(isEOT, o.isEOT)
        && Internal.equals(isBOT, o.isBOT);
  }

  @Override
  public final int hashCode() {
    // Cached in the inherited hashCode field, with 0 meaning not yet computed. An empty list
    // contributes its list hash of 1 at the second step.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + msgs.hashCode();
      result = result * 37 + (isEOT != null ? isEOT.hashCode() : 0);
      result = result * 37 + (isBOT != null ? isBOT.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // An empty list is omitted just like a null flag. With nothing set, the builder is empty, and
    // replace(0, 2, ...) clamps to its length, giving "Msgs{}".
    if (!msgs.isEmpty()) builder.append(", msgs=").append(msgs);
    if (isEOT != null) builder.append(", isEOT=").append(isEOT);
    if (isBOT != null) builder.append(", isBOT=").append(isBOT);
    return builder.replace(0, 2, "Msgs{").append('}').toString();
  }

  private static final class ProtoAdapter_Msgs extends ProtoAdapter<Msgs> {
    ProtoAdapter_Msgs() {
      super(FieldEncoding.LENGTH_DELIMITED, Msgs.class);
    }

    @Override
    public final int encodedSize(Msgs value) {
      // The repeated adapter sums one tagged, length-prefixed record per element, so an empty list
      // contributes 0 bytes; this must match what encode writes.
      return Msg.ADAPTER.asRepeated().encodedSizeWithTag(1, value.msgs)
          + (value.isEOT != null ? ProtoAdapter.BOOL.encodedSizeWithTag(2, value.isEOT) : 0)
          + (value.isBOT != null ? ProtoAdapter.BOOL.encodedSizeWithTag(3, value.isBOT) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Msgs value) throws IOException {
      // Each element is written as a separate tag-1 record in list order, and an empty list writes
      // nothing.
      Msg.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.msgs);
      if (value.isEOT != null) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.isEOT);
      if (value.isBOT != null) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.isBOT);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Msgs decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag-1 record appends one element to the list the Builder constructor created,
          // keeping wire order; if tag 1 never appears, the list stays empty.
          case 1: builder.msgs.add(Msg.ADAPTER.decode(reader)); break;
          case 2: builder.isEOT(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.isBOT(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // No field is required, so build() here cannot fail on missing fields.
      return builder.build();
    }

    @Override
    public final Msgs redact(Msgs value) {
      Builder builder = value.newBuilder();
      // Redacts each element of the builder's copied list in place, leaving the original message's
      // list untouched.
      Internal.redactElements(builder.msgs, Msg.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Msgs, Builder> {
    public List<Msg> msgs;

    public Boolean isEOT;

    public Boolean isBOT;

    /**
     * Starts with an empty mutable list, so decode can add to msgs without a setter call.
     */
    public Builder() {
      this.msgs = Internal.newMutableList();
    }

    /**
     * 消息
     */
    public final Builder msgs(List<Msg> msgs) {
      // Rejects null elements, then keeps the caller's list itself. Later edits to that list
      // before build() are seen, and the copy is taken only when build() runs.
      Internal.checkElementsNotNull(msgs);
      this.msgs = msgs;
      return this;
    }

    /**
     * 是否最终消息
     */
    public final Builder isEOT(Boolean isEOT) {
      this.isEOT = isEOT;
      return this;
    }

    /**
     * 是否最初消息
     */
    public final Builder isBOT(Boolean isBOT) {
      this.isBOT = isBOT;
      return this;
    }

    @Override
    public final Msgs build() {
      // The Msgs constructor freezes the list, so the builder may be reused or changed after
      // build() without affecting the message.
      return new Msgs(msgs, isEOT, isBOT, super.buildUnknownFields());
    }
  }
}
