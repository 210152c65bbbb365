/*
 * Holds a list of App entries and an optional int64 timestamp, and converts them to and from
 * protobuf bytes through the nested adapter. Decoding reads tags into a Builder: entries are
 * collected in a mutable list and the timestamp is set directly. The Builder's build() then passes
 * both, with any unrecognized tags, to the constructor. Tags other than 1 and 2 are kept as
 * unknown fields and written back after the known fields, so they survive a decode and re-encode.
 * newBuilder() turns a message back into a Builder for making an edited copy.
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
import java.util.List;

/**
 * The apps (sessions) of the account, and the server time.
 */
public final class Apps extends Message<Apps, Apps.Builder> {
  /**
   * Shared adapter passed to the superclass by every constructor; it does the encoding, decoding,
   * sizing and redaction.
   */
  public static final ProtoAdapter<Apps> ADAPTER = new ProtoAdapter_Apps();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_CURRENTTIMESTAMP = 0L;

  @WireField(
      tag = 1,
      adapter = "core.mems.type.App#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<App> apps;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.OPTIONAL
  )
  public final Long currentTimestamp;

  public Apps(List<App> apps, Long currentTimestamp) {
    this(apps, currentTimestamp, ByteString.EMPTY);
  }

  public Apps(List<App> apps, Long currentTimestamp, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Stored through Internal.immutableCopyOf. equals and hashCode call methods on apps directly,
    // so the list is expected never to be null.
    this.apps = Internal.immutableCopyOf("apps", apps);
    this.currentTimestamp = currentTimestamp;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    // The builder gets its own mutable copy, so adding to builder.apps leaves this message's list
    // unchanged.
    builder.apps = Internal.copyOf("apps", apps);
    builder.currentTimestamp = currentTimestamp;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Apps)) return false;
    Apps o = (Apps) other;
    return unknownFields().equals(o.unknownFields())
        && apps.equals(o.apps)
        && Internal.equals(currentTimestamp, o.currentTimestamp);
  }

  @Override
  public final int hashCode() {
    // The hashCode field inherited from Message caches the result. A value of 0 means not yet
    // computed, so a true hash of 0 is simply recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + apps.hashCode();
      result = result * 37 + (currentTimestamp != null ? currentTimestamp.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // Each present field is appended with a leading ", ", and the replace below swaps the first
    // two characters for the header. With no apps and timestamp 5 this gives
    // "Apps{currentTimestamp=5}"; with nothing set it gives "Apps{}".
    if (!apps.isEmpty()) builder.append(", apps=").append(apps);
    if (currentTimestamp != null) builder.append(", currentTimestamp=").append(currentTimestamp);
    return builder.replace(0, 2, "Apps{").append('}').toString();
  }

  private static final class ProtoAdapter_Apps extends ProtoAdapter<Apps> {
    ProtoAdapter_Apps() {
      super(FieldEncoding.LENGTH_DELIMITED, Apps.class);
    }

    @Override
    public final int encodedSize(Apps value) {
      // An empty list adds nothing, and the timestamp counts only when set. For example, 300 costs
      // one tag byte plus a two-byte varint, 3 bytes in all.
      return App.ADAPTER.asRepeated().encodedSizeWithTag(1, value.apps)
          + (value.currentTimestamp != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.currentTimestamp) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Apps value) throws IOException {
      App.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.apps);
      if (value.currentTimestamp != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.currentTimestamp);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Apps decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each occurrence of tag 1 appends one App, so entries keep their wire order. A repeated
          // tag 2 keeps its last value.
          case 1: builder.apps.add(App.ADAPTER.decode(reader)); break;
          case 2: builder.currentTimestamp(ProtoAdapter.INT64.decode(reader)); break;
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
    public final Apps redact(Apps value) {
      Builder builder = value.newBuilder();
      // Each App is passed through App.ADAPTER's redaction and unknown fields are dropped;
      // currentTimestamp is kept as it is.
      Internal.redactElements(builder.apps, App.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Apps, Builder> {
    public List<App> apps;

    public Long currentTimestamp;

    public Builder() {
      // Starts with an empty mutable list so decode can add entries one at a time.
      apps = Internal.newMutableList();
    }

    public final Builder apps(List<App> apps) {
      // Rejects null elements, then keeps the caller's list itself rather than a copy, so changes
      // made to that list before build() are seen.
      Internal.checkElementsNotNull(apps);
      this.apps = apps;
      return this;
    }

    public final Builder currentTimestamp(Long currentTimestamp) {
      this.currentTimestamp = currentTimestamp;
      return this;
    }

    @Override
    public final Apps build() {
      return new Apps(apps, currentTimestamp, super.buildUnknownFields());
    }
  }
}
