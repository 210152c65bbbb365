/*
 * Carries an ordered batch of Msg values and two optional flags as a protobuf message encoded with
 * the Wire library. Decoding appends each tag-1 entry to the Builder's list in stream order and
 * sets the flags, and build passes that list to the constructor. redact scrubs every contained Msg
 * and drops unknown bytes.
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

public final class Msgs extends Message<Msgs, Msgs.Builder> {
  public static final ProtoAdapter<Msgs> ADAPTER = new ProtoAdapter_Msgs();

  private static final long serialVersionUID = 0L;

  /**
   * Absent flags decode as null even though the schema default is false. Null and false are kept
   * apart: an explicit false is encoded, while a null is not.
   */
  public static final Boolean DEFAULT_ISEOT = false;

  public static final Boolean DEFAULT_ISBOT = false;

  /**
   * Each element is written as its own tag-1 entry, and an empty list writes nothing.
   */
  @WireField(
      tag = 1,
      adapter = "core.bord.type.Msg#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Msg> items;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean isEOT;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean isBOT;

  public Msgs(List<Msg> items, Boolean isEOT, Boolean isBOT) {
    this(items, isEOT, isBOT, ByteString.EMPTY);
  }

  public Msgs(List<Msg> items, Boolean isEOT, Boolean isBOT, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // The Builder starts with an empty list, so decoded instances always have a list, possibly an
    // empty one.
    this.items = Internal.immutableCopyOf("items", items);
    this.isEOT = isEOT;
    this.isBOT = isBOT;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.items = Internal.copyOf("items", items);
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
    // List equality depends on order, so the same Msg values in a different order compare unequal.
    return unknownFields().equals(o.unknownFields())
        && items.equals(o.items)
        && Internal.equals(isEOT, o.isEOT)
        && Internal.equals(isBOT, o.isBOT);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + items.hashCode();
      result = result * 37 + (isEOT != null ? isEOT.hashCode() : 0);
      result = result * 37 + (isBOT != null ? isBOT.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // With no items and both flags null the builder is empty, and replace clamps its end to the
    // length, giving "Msgs{}".
    if (!items.isEmpty()) builder.append(", items=").append(items);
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
      // Each flag that is set adds 2 bytes, a one-byte key and a one-byte value. Each item adds
      // its key, a length prefix and its own encoded size.
      return Msg.ADAPTER.asRepeated().encodedSizeWithTag(1, value.items)
          + (value.isEOT != null ? ProtoAdapter.BOOL.encodedSizeWithTag(2, value.isEOT) : 0)
          + (value.isBOT != null ? ProtoAdapter.BOOL.encodedSizeWithTag(3, value.isBOT) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Msgs value) throws IOException {
      Msg.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.items);
      if (value.isEOT != null) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.isEOT);
      if (value.isBOT != null) ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.isBOT);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Msgs decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      final long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Every tag-1 occurrence appends, so entries accumulate, whereas for the flag tags the
          // last value wins.
          case 1: builder.items.add(Msg.ADAPTER.decode(reader)); break;
          case 2: builder.isEOT(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.isBOT(ProtoAdapter.BOOL.decode(reader)); break;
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
    public final Msgs redact(Msgs value) {
      Builder builder = value.newBuilder();
      // Each Msg in the builder's list is redacted in place before the message is rebuilt.
      Internal.redactElements(builder.items, Msg.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Msgs, Builder> {
    public List<Msg> items;

    public Boolean isEOT;

    public Boolean isBOT;

    public Builder() {
      // Starting with an empty list lets decode append without checking for null.
      items = Internal.newMutableList();
    }

    /**
     * Null elements are rejected, and then the caller's list itself is kept, so any changes made
     * to it before build appear in the result.
     */
    public Builder items(List<Msg> items) {
      Internal.checkElementsNotNull(items);
      this.items = items;
      return this;
    }

    public Builder isEOT(Boolean isEOT) {
      this.isEOT = isEOT;
      return this;
    }

    public Builder isBOT(Boolean isBOT) {
      this.isBOT = isBOT;
      return this;
    }

    @Override
    public final Msgs build() {
      return new Msgs(items, isEOT, isBOT, super.buildUnknownFields());
    }
  }
}
