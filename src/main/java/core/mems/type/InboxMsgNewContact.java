/*
 * Wraps one required Contact message from the same package under protocol buffer tag 1, and
 * converts it to and from wire bytes through ADAPTER, which delegates the nested body to
 * Contact.ADAPTER. Decoding builds through a Builder, preserves unknown tags as raw bytes, and
 * fails in build when tag 1 is missing. Encoding writes the contact and then the preserved bytes.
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

public final class InboxMsgNewContact
    extends Message<InboxMsgNewContact, InboxMsgNewContact.Builder> {
  public static final ProtoAdapter<InboxMsgNewContact> ADAPTER = new ProtoAdapter_InboxMsgNewContact();

  private static final long serialVersionUID = 0L;

  @WireField(
      adapter = "core.mems.type.Contact#ADAPTER",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final Contact contact;

  public InboxMsgNewContact(Contact contact) {
    this(contact, ByteString.EMPTY);
  }

  public InboxMsgNewContact(Contact contact, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.contact = contact;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // The builder gets the same Contact reference; no copy is made.
    builder.contact = contact;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InboxMsgNewContact)) return false;
    InboxMsgNewContact o = (InboxMsgNewContact) other;
    // Two wrappers are equal only when their unknown bytes match and Contact.equals holds for the
    // nested values.
    return unknownFields().equals(o.unknownFields())
        && contact.equals(o.contact);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + contact.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", contact=").append(contact);
    return builder.replace(0, 2, "InboxMsgNewContact{").append('}').toString();
  }

  private static final class ProtoAdapter_InboxMsgNewContact extends ProtoAdapter<InboxMsgNewContact> {
    ProtoAdapter_InboxMsgNewContact() {
      super(FieldEncoding.LENGTH_DELIMITED, InboxMsgNewContact.class);
    }

    @Override
    public int encodedSize(InboxMsgNewContact value) {
      // Counts tag 1, the varint length of the contact body and the body itself. A 200-byte body
      // needs a 2-byte length varint, so the size is 1 + 2 + 200 = 203 before the unknown bytes.
      return Contact.ADAPTER.encodedSizeWithTag(1, value.contact)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, InboxMsgNewContact value) throws IOException {
      Contact.ADAPTER.encodeWithTag(writer, 1, value.contact);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public InboxMsgNewContact decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A repeated tag 1 is not merged: each decoded Contact replaces the builder's previous
          // one.
          case 1: builder.contact(Contact.ADAPTER.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Unrecognised fields are decoded by wire encoding only and stored with their tag, so
            // that encode can replay them.
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public InboxMsgNewContact redact(InboxMsgNewContact value) {
      Builder builder = value.newBuilder();
      // Contact's own adapter decides what to strip from the nested message; afterwards the
      // wrapper's unknown bytes are cleared.
      builder.contact = Contact.ADAPTER.redact(builder.contact);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<InboxMsgNewContact, Builder> {
    public Contact contact;

    public Builder() {
    }

    public Builder contact(Contact contact) {
      this.contact = contact;
      return this;
    }

    @Override
    public InboxMsgNewContact build() {
      // The required rule is enforced here: a null contact, whether set directly or never decoded,
      // throws rather than building.
      if (contact == null) {
        throw Internal.missingRequiredFields(contact, "contact");
      }
      return new InboxMsgNewContact(contact, super.buildUnknownFields());
    }
  }
}
