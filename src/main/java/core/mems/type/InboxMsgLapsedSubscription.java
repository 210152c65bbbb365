/*
 * Wraps one required nested LapsedSubscription message under protocol buffer tag 1 and moves it
 * between objects and wire bytes via ADAPTER, which hands the nested body to
 * LapsedSubscription.ADAPTER. Decoding fills a Builder field by field, holds unrecognised tags as
 * raw bytes, and calls build, which throws when tag 1 is absent. Encoding emits the nested message
 * and then those unknown bytes, so they are kept across a round trip. Instances do not change:
 * newBuilder, an edit and build produce a modified copy.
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

import core.bord.type.LapsedSubscription;

import java.io.IOException;

public final class InboxMsgLapsedSubscription
    extends Message<InboxMsgLapsedSubscription, InboxMsgLapsedSubscription.Builder> {
  public static final ProtoAdapter<InboxMsgLapsedSubscription> ADAPTER =
      new ProtoAdapter_InboxMsgLapsedSubscription();

  private static final long serialVersionUID = 0L;

  @WireField(
      adapter = "core.bord.type.LapsedSubscription#ADAPTER",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final LapsedSubscription lapsedSubscription;

  public InboxMsgLapsedSubscription(LapsedSubscription lapsedSubscription) {
    this(lapsedSubscription, ByteString.EMPTY);
  }

  public InboxMsgLapsedSubscription(LapsedSubscription lapsedSubscription,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.lapsedSubscription = lapsedSubscription;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.lapsedSubscription = lapsedSubscription;
    // Carries the unknown fields over, so rebuilding without edits re-encodes the same unknown
    // bytes.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InboxMsgLapsedSubscription)) return false;
    InboxMsgLapsedSubscription o = (InboxMsgLapsedSubscription) other;
    return unknownFields().equals(o.unknownFields())
        && lapsedSubscription.equals(o.lapsedSubscription);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + lapsedSubscription.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", lapsedSubscription=").append(lapsedSubscription);
    // If the nested value prints as X, the output reads
    // InboxMsgLapsedSubscription{lapsedSubscription=X}, because the first two characters ", " have
    // been replaced.
    return builder.replace(0, 2, "InboxMsgLapsedSubscription{").append('}').toString();
  }

  private static final class ProtoAdapter_InboxMsgLapsedSubscription extends ProtoAdapter<InboxMsgLapsedSubscription> {
    ProtoAdapter_InboxMsgLapsedSubscription() {
      super(FieldEncoding.LENGTH_DELIMITED, InboxMsgLapsedSubscription.class);
    }

    @Override
    public int encodedSize(InboxMsgLapsedSubscription value) {
      // The size is the tag byte plus the length varint plus the nested body plus the unknown
      // bytes. A 10-byte nested body gives 1 + 1 + 10 = 12 before the unknown bytes. An enclosing
      // writer relies on this total matching encode exactly.
      return LapsedSubscription.ADAPTER.encodedSizeWithTag(1, value.lapsedSubscription)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, InboxMsgLapsedSubscription value) throws IOException {
      LapsedSubscription.ADAPTER.encodeWithTag(writer, 1, value.lapsedSubscription);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public InboxMsgLapsedSubscription decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // The nested decoder consumes just this field's length-delimited bytes. If tag 1 occurs
          // twice, the later value replaces the earlier one.
          case 1: builder.lapsedSubscription(LapsedSubscription.ADAPTER.decode(reader)); break;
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
    public InboxMsgLapsedSubscription redact(InboxMsgLapsedSubscription value) {
      Builder builder = value.newBuilder();
      // The nested message is redacted by its own adapter first; then this wrapper's unknown
      // fields are dropped.
      builder.lapsedSubscription = LapsedSubscription.ADAPTER.redact(builder.lapsedSubscription);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder
      extends Message.Builder<InboxMsgLapsedSubscription, Builder> {
    public LapsedSubscription lapsedSubscription;

    public Builder() {
    }

    public Builder lapsedSubscription(LapsedSubscription lapsedSubscription) {
      this.lapsedSubscription = lapsedSubscription;
      return this;
    }

    @Override
    public InboxMsgLapsedSubscription build() {
      // Required-field check: a builder whose lapsedSubscription stayed null, for example after a
      // decode lacking tag 1, cannot build.
      if (lapsedSubscription == null) {
        throw Internal.missingRequiredFields(lapsedSubscription, "lapsedSubscription");
      }
      return new InboxMsgLapsedSubscription(lapsedSubscription, super.buildUnknownFields());
    }
  }
}
