/*
 * Holds a request that pairs a conversation id with a PeerSetting, and converts it to and from the
 * protobuf wire format through the Wire library. Instances are immutable. Changes go through
 * Builder, which newBuilder seeds from an existing message and whose build() rejects a missing
 * field. The nested adapter sizes, writes, reads and redacts messages. Its decode fills a Builder
 * tag by tag and only then calls build(), so a payload lacking tag 1 or tag 2 fails there.
 */
package core.conv.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.conv.type.PeerSetting;

import java.io.IOException;

public final class SetPeerSetting extends Message<SetPeerSetting, SetPeerSetting.Builder> {
  public static final ProtoAdapter<SetPeerSetting> ADAPTER = new ProtoAdapter_SetPeerSetting();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_CID = 0L;

  /**
   * Encoded as FIXED64, which always takes 8 bytes after a one-byte key, so this field costs 9
   * bytes whatever the id's value.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long CID;

  @WireField(
      tag = 2,
      adapter = "core.conv.type.PeerSetting#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final PeerSetting peerSetting;

  public SetPeerSetting(Long CID, PeerSetting peerSetting) {
    this(CID, peerSetting, ByteString.EMPTY);
  }

  /**
   * Assigns without null checks; only Builder.build() enforces that both fields are present, and
   * equals and hashCode dereference both.
   */
  public SetPeerSetting(Long CID, PeerSetting peerSetting, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.CID = CID;
    this.peerSetting = peerSetting;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.CID = CID;
    builder.peerSetting = peerSetting;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetPeerSetting)) return false;
    SetPeerSetting o = (SetPeerSetting) other;
    return unknownFields().equals(o.unknownFields())
        && CID.equals(o.CID)
        && peerSetting.equals(o.peerSetting);
  }

  @Override
  public final int hashCode() {
    // The hash is cached in the inherited field, with 0 meaning not yet computed, so a hash that
    // really is 0 is recomputed on every call. Each step is result * 37 + the next field's hash.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + CID.hashCode();
      result = result * 37 + peerSetting.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", CID=").append(CID);
    builder.append(", peerSetting=").append(peerSetting);
    // Every entry starts with ", ", and replacing the first two characters with the class name
    // gives text such as SetPeerSetting{CID=5, peerSetting=...}.
    return builder.replace(0, 2, "SetPeerSetting{").append('}').toString();
  }

  private static final class ProtoAdapter_SetPeerSetting extends ProtoAdapter<SetPeerSetting> {
    ProtoAdapter_SetPeerSetting() {
      super(FieldEncoding.LENGTH_DELIMITED, SetPeerSetting.class);
    }

    @Override
    public final int encodedSize(SetPeerSetting value) {
      // Must count exactly what encode writes, because the size becomes the length prefix when
      // this message is nested. It adds 9 bytes for CID, the tagged PeerSetting and the raw
      // unknown bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
          + PeerSetting.ADAPTER.encodedSizeWithTag(2, value.peerSetting)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SetPeerSetting value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
      PeerSetting.ADAPTER.encodeWithTag(writer, 2, value.peerSetting);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SetPeerSetting decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Fields may arrive in any order. A repeated tag overwrites the earlier value, and nextTag
      // returns -1 at the end of this message.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.CID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.peerSetting(PeerSetting.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognised tags are decoded by their wire type and kept, so re-encoding the
            // message writes them back.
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
    public final SetPeerSetting redact(SetPeerSetting value) {
      Builder builder = value.newBuilder();
      // Only the nested setting is redacted and CID is kept; unknown fields are dropped because
      // their content cannot be inspected.
      builder.peerSetting = PeerSetting.ADAPTER.redact(builder.peerSetting);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SetPeerSetting, Builder> {
    public Long CID;

    public PeerSetting peerSetting;

    public final Builder CID(Long CID) {
      this.CID = CID;
      return this;
    }

    public final Builder peerSetting(PeerSetting peerSetting) {
      this.peerSetting = peerSetting;
      return this;
    }

    @Override
    public final SetPeerSetting build() {
      if (CID == null || peerSetting == null) {
        throw Internal.missingRequiredFields(CID, "CID", peerSetting,
            "peerSetting");
      }
      return new SetPeerSetting(CID, peerSetting, super.buildUnknownFields());
    }
  }
}
