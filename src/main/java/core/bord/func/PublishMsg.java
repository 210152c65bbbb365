/*
 * Pairs a required 64-bit BID with a required nested Msg and a required resend flag in one
 * immutable protobuf message. Values go through Builder, whose build rejects any missing field.
 * The nested adapter writes tags 1 to 3 in order, delegating the Msg field to Msg's own adapter,
 * and then appends any unrecognized tags kept from decoding. Redaction also passes the nested Msg
 * through Msg's adapter, so what it strips there depends on that adapter.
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

import core.bord.type.Msg;

import java.io.IOException;

public final class PublishMsg extends Message<PublishMsg, PublishMsg.Builder> {
  public static final ProtoAdapter<PublishMsg> ADAPTER = new ProtoAdapter_PublishMsg();

  private static final long serialVersionUID = 0L;

  /**
   * These defaults are not applied by build; an unset resend or BID makes build throw.
   */
  public static final Boolean DEFAULT_RESEND = false;

  public static final Long DEFAULT_BID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  /**
   * Encoded as a nested, length-delimited message through Msg.ADAPTER.
   */
  @WireField(
      tag = 2,
      adapter = "core.bord.type.Msg#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Msg msg;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean resend;

  public PublishMsg(Long BID, Msg msg, Boolean resend) {
    this(BID, msg, resend, ByteString.EMPTY);
  }

  /**
   * Unknown fields are stored so encode can write back tags this message does not know; the
   * three-argument constructor passes ByteString.EMPTY.
   */
  public PublishMsg(Long BID, Msg msg, Boolean resend, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.msg = msg;
    this.resend = resend;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.msg = msg;
    builder.resend = resend;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PublishMsg)) return false;
    PublishMsg o = (PublishMsg) other;
    // Equality also requires identical unknown fields and delegates the nested comparison to
    // Msg.equals.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && msg.equals(o.msg)
        && resend.equals(o.resend);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    // Zero means no hash is cached yet; each field folds in with a factor of 37, the nested one
    // through Msg.hashCode.
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + msg.hashCode();
      result = result * 37 + resend.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", msg=").append(msg);
    builder.append(", resend=").append(resend);
    // The first ", " is replaced by the prefix, so output begins PublishMsg{BID=..., and the msg
    // part is whatever Msg.toString returns.
    return builder.replace(0, 2, "PublishMsg{").append('}').toString();
  }

  private static final class ProtoAdapter_PublishMsg extends ProtoAdapter<PublishMsg> {
    ProtoAdapter_PublishMsg() {
      super(FieldEncoding.LENGTH_DELIMITED, PublishMsg.class);
    }

    @Override
    public final int encodedSize(PublishMsg value) {
      // BID takes 9 bytes and resend takes 2 (a key byte and a one-byte varint); the msg term adds
      // its key, a length prefix and the nested size from Msg's adapter.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + core.bord.type.Msg.ADAPTER.encodedSizeWithTag(2, value.msg)
          + ProtoAdapter.BOOL.encodedSizeWithTag(3, value.resend)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, PublishMsg value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      core.bord.type.Msg.ADAPTER.encodeWithTag(writer, 2, value.msg);
      ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.resend);
      // Unknown fields always follow the three known tags, whatever order they arrived in.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final PublishMsg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token must reach endMessage once nextTag returns -1 at the end of this message's
      // bytes.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          // Msg.ADAPTER reads the nested length-delimited bytes, so a malformed inner message
          // fails here and this decode fails with it.
          case 2: builder.msg(core.bord.type.Msg.ADAPTER.decode(reader)); break;
          case 3: builder.resend(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            // Tags other than 1 to 3 are read by wire type and kept for re-encoding.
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
    public final PublishMsg redact(PublishMsg value) {
      Builder builder = value.newBuilder();
      // Redaction reaches into the nested message as well as dropping this message's own unknown
      // fields; BID and resend are kept.
      builder.msg = core.bord.type.Msg.ADAPTER.redact(builder.msg);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<PublishMsg, Builder> {
    public Long BID;

    public Msg msg;

    public Boolean resend;

    public final Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public final Builder msg(Msg msg) {
      this.msg = msg;
      return this;
    }

    public final Builder resend(Boolean resend) {
      this.resend = resend;
      return this;
    }

    @Override
    public final PublishMsg build() {
      // All three fields are required; build throws naming each null one, so a decode lacking any
      // of tags 1 to 3 fails rather than returning a partial message.
      if (BID == null
          || msg == null
          || resend == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            msg, "msg",
            resend, "resend");
      }
      return new PublishMsg(BID, msg, resend, super.buildUnknownFields());
    }
  }
}
