/*
 * Immutable protobuf message naming a BID, a nested MessageRef called source, an optional
 * appScopeID and a required resend flag. Builder.build() demands BID, source and resend and leaves
 * appScopeID nullable, so equals, hashCode, toString and the adapter test only appScopeID for
 * null. ADAPTER encodes and decodes source through MessageRef.ADAPTER as a nested message and
 * keeps unknown fields across a decode and re-encode. redact also redacts the nested source,
 * leaving to MessageRef what is hidden inside it.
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

import core.comn.type.MessageRef;

import java.io.IOException;

public final class ForwardMsg extends Message<ForwardMsg, ForwardMsg.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<ForwardMsg> ADAPTER = new ProtoAdapter_ForwardMsg();

  public static final Long DEFAULT_BID = 0L;

  /**
   * No code here applies this default; a null appScopeID is simply left out of the encoding.
   */
  public static final Long DEFAULT_APPSCOPEID = 0L;

  /**
   * 重送
   */
  public static final Boolean DEFAULT_RESEND = false;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final Long BID;

  @WireField(
      adapter = "core.comn.type.MessageRef#ADAPTER",
      label = WireField.Label.REQUIRED,
      tag = 2
  )
  public final MessageRef source;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      tag = 3
  )
  public final Long appScopeID;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED,
      tag = 4
  )
  public final Boolean resend;

  public ForwardMsg(Long BID, MessageRef source, Long appScopeID, Boolean resend) {
    this(BID, source, appScopeID, resend, ByteString.EMPTY);
  }

  /**
   * Stores the values with no null check. BID, source and resend must be non-null for equals,
   * hashCode and encoding to work, while appScopeID may be null.
   */
  public ForwardMsg(Long BID, MessageRef source, Long appScopeID, Boolean resend,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.source = source;
    this.appScopeID = appScopeID;
    this.resend = resend;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.source = source;
    builder.appScopeID = appScopeID;
    builder.resend = resend;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ForwardMsg)) return false;
    ForwardMsg o = (ForwardMsg) other;
    // Internal.equals handles the one nullable field, so two messages that both lack appScopeID
    // compare equal on it.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && source.equals(o.source)
        && Internal.equals(appScopeID, o.appScopeID)
        && resend.equals(o.resend);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + source.hashCode();
      // A missing appScopeID contributes 0 to the hash, consistent with the null-aware equals.
      result = result * 37 + (appScopeID != null ? appScopeID.hashCode() : 0);
      result = result * 37 + resend.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", source=").append(source);
    // appScopeID is printed only when present, so a message without it reads ForwardMsg{BID=...,
    // source=..., resend=...}.
    if (appScopeID != null) builder.append(", appScopeID=").append(appScopeID);
    builder.append(", resend=").append(resend);
    return builder.replace(0, 2, "ForwardMsg{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ForwardMsg, Builder> {
    public Long BID;

    public MessageRef source;

    public Long appScopeID;

    public Boolean resend;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public Builder source(MessageRef source) {
      this.source = source;
      return this;
    }

    public Builder appScopeID(Long appScopeID) {
      this.appScopeID = appScopeID;
      return this;
    }

    /**
     * 重送
     */
    public Builder resend(Boolean resend) {
      this.resend = resend;
      return this;
    }

    @Override
    public ForwardMsg build() {
      // appScopeID is left out of this check because it is optional.
      if (BID == null
          || source == null
          || resend == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            source, "source",
            resend, "resend");
      }
      return new ForwardMsg(BID, source, appScopeID, resend, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ForwardMsg extends ProtoAdapter<ForwardMsg> {
    ProtoAdapter_ForwardMsg() {
      super(FieldEncoding.LENGTH_DELIMITED, ForwardMsg.class);
    }

    @Override
    public int encodedSize(ForwardMsg value) {
      // The nested source costs its own encoded size plus a tag byte and a varint length prefix.
      // resend always costs 2 bytes, tag and value, even when false, because it is written
      // unconditionally.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + MessageRef.ADAPTER.encodedSizeWithTag(2, value.source)
          + (value.appScopeID != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.appScopeID) : 0)
          + ProtoAdapter.BOOL.encodedSizeWithTag(4, value.resend)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ForwardMsg value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      // source is written as a length-delimited nested message after BID, keeping tag order.
      MessageRef.ADAPTER.encodeWithTag(writer, 2, value.source);
      if (value.appScopeID != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.appScopeID);
      ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.resend);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ForwardMsg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          // The nested decode consumes exactly the bytes of the embedded source, and the loop then
          // continues with the outer message's next tag.
          case 2: builder.source(MessageRef.ADAPTER.decode(reader)); break;
          case 3: builder.appScopeID(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.resend(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            // Tags outside 1 to 4 are decoded raw by wire type and kept as unknown fields for
            // re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws if BID, source or resend was absent from the input.
      return builder.build();
    }

    @Override
    public ForwardMsg redact(ForwardMsg value) {
      Builder builder = value.newBuilder();
      // Nested data is redacted by MessageRef's own adapter before the outer unknown fields are
      // dropped; BID, appScopeID and resend are kept.
      builder.source = MessageRef.ADAPTER.redact(builder.source);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
