/*
 * Wraps one required nested Invited message under protocol buffer tag 1 and converts it to and
 * from wire bytes through ADAPTER, which hands the nested body to Invited.ADAPTER. Decoding
 * collects fields into a Builder, keeps unknown tags as raw bytes, and ends in build, which throws
 * if tag 1 never came. Encoding writes the nested message followed by the kept unknown bytes.
 * Redaction also passes through Invited's own adapter.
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

import core.bord.type.Invited;

import java.io.IOException;

public final class InboxMsgInvitation
    extends Message<InboxMsgInvitation, InboxMsgInvitation.Builder> {
  public static final ProtoAdapter<InboxMsgInvitation> ADAPTER = new ProtoAdapter_InboxMsgInvitation();

  private static final long serialVersionUID = 0L;

  @WireField(
      adapter = "core.bord.type.Invited#ADAPTER",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final Invited invited;

  public InboxMsgInvitation(Invited invited) {
    this(invited, ByteString.EMPTY);
  }

  public InboxMsgInvitation(Invited invited, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.invited = invited;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // The builder receives the same Invited reference; no copy is made.
    builder.invited = invited;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InboxMsgInvitation)) return false;
    InboxMsgInvitation o = (InboxMsgInvitation) other;
    return unknownFields().equals(o.unknownFields())
        && invited.equals(o.invited);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + invited.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // append calls Invited's toString, so the nested content appears inline after "invited=".
    builder.append(", invited=").append(invited);
    return builder.replace(0, 2, "InboxMsgInvitation{").append('}').toString();
  }

  private static final class ProtoAdapter_InboxMsgInvitation extends ProtoAdapter<InboxMsgInvitation> {
    ProtoAdapter_InboxMsgInvitation() {
      super(FieldEncoding.LENGTH_DELIMITED, InboxMsgInvitation.class);
    }

    @Override
    public int encodedSize(InboxMsgInvitation value) {
      // The nested size counts its own tag byte, the varint length prefix and Invited's body, so
      // it must agree with what Invited.ADAPTER writes in encode.
      return Invited.ADAPTER.encodedSizeWithTag(1, value.invited)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, InboxMsgInvitation value) throws IOException {
      Invited.ADAPTER.encodeWithTag(writer, 1, value.invited);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public InboxMsgInvitation decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Invited.ADAPTER.decode reads only this field's length-delimited body. A second tag 1
          // replaces the first instead of merging with it.
          case 1: builder.invited(Invited.ADAPTER.decode(reader)); break;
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
    public InboxMsgInvitation redact(InboxMsgInvitation value) {
      Builder builder = value.newBuilder();
      // Delegates to Invited's adapter, which applies that type's own redaction rules, before this
      // wrapper's unknown fields are cleared.
      builder.invited = Invited.ADAPTER.redact(builder.invited);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<InboxMsgInvitation, Builder> {
    public Invited invited;

    public Builder() {
    }

    public Builder invited(Invited invited) {
      this.invited = invited;
      return this;
    }

    @Override
    public InboxMsgInvitation build() {
      // build refuses a null invited, so a decode without tag 1 throws here instead of yielding an
      // empty wrapper.
      if (invited == null) {
        throw Internal.missingRequiredFields(invited, "invited");
      }
      return new InboxMsgInvitation(invited, super.buildUnknownFields());
    }
  }
}
