/*
 * Wire protobuf message wrapping one required Contact message under tag 1, encoded as a
 * length-delimited nested message through Contact.ADAPTER. ADAPTER's decode gathers the nested
 * value and any unknown-tag fields into a Builder and then calls build(), so decoded instances and
 * hand-built instances go through the same required-field check. Redaction is passed on to the
 * nested Contact.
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

public final class InboxMsgAddContact extends Message<InboxMsgAddContact, InboxMsgAddContact.Builder> {
  /**
   * Single codec for this message type; every constructor hands it to Message.
   */
  public static final ProtoAdapter<InboxMsgAddContact> ADAPTER = new ProtoAdapter_InboxMsgAddContact();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "core.mems.type.Contact#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Contact contact;

  public InboxMsgAddContact(Contact contact) {
    this(contact, ByteString.EMPTY);
  }

  public InboxMsgAddContact(Contact contact, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.contact = contact;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.contact = contact;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InboxMsgAddContact)) return false;
    InboxMsgAddContact o = (InboxMsgAddContact) other;
    // Equality delegates to Contact.equals for the nested message and also requires byte-equal
    // unknown fields.
    return unknownFields().equals(o.unknownFields())
        && contact.equals(o.contact);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Unknown-field hash times 37 plus the contact's hash. The result is cached unless it works
      // out to 0.
      result = result * 37 + contact.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", contact=").append(contact);
    // Nested messages print through their own toString, giving "InboxMsgAddContact{contact=…}"
    // with Contact's text inside the braces.
    return builder.replace(0, 2, "InboxMsgAddContact{").append('}').toString();
  }

  private static final class ProtoAdapter_InboxMsgAddContact extends ProtoAdapter<InboxMsgAddContact> {
    ProtoAdapter_InboxMsgAddContact() {
      super(FieldEncoding.LENGTH_DELIMITED, InboxMsgAddContact.class);
    }

    @Override
    public int encodedSize(InboxMsgAddContact value) {
      // For a nested message the size is a 1-byte key, a varint length prefix and Contact's own
      // encoded size. For example, a 20-byte contact costs 1 + 1 + 20 = 22 bytes, plus any unknown
      // fields.
      return Contact.ADAPTER.encodedSizeWithTag(1, value.contact)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, InboxMsgAddContact value) throws IOException {
      Contact.ADAPTER.encodeWithTag(writer, 1, value.contact);
      // Unknown fields are appended as raw bytes after the known field, in the order they were
      // kept.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public InboxMsgAddContact decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Contact.ADAPTER.decode consumes exactly the nested length-delimited bytes. A second
          // tag 1 replaces the first contact rather than merging with it.
          case 1: builder.contact(Contact.ADAPTER.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws when no tag 1 was seen, so a payload without a contact cannot decode.
      return builder.build();
    }

    @Override
    public InboxMsgAddContact redact(InboxMsgAddContact value) {
      Builder builder = value.newBuilder();
      // Redaction recurses into the contact so that fields Contact itself redacts are scrubbed as
      // well, and only then are the unknown fields cleared.
      builder.contact = Contact.ADAPTER.redact(builder.contact);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<InboxMsgAddContact, Builder> {
    public Contact contact;

    public Builder() {
    }

    public Builder contact(Contact contact) {
      this.contact = contact;
      return this;
    }

    @Override
    public InboxMsgAddContact build() {
      // The null check runs only here. The public constructors take a null contact without
      // checking.
      if (contact == null) {
        throw Internal.missingRequiredFields(contact, "contact");
      }
      return new InboxMsgAddContact(contact, super.buildUnknownFields());
    }
  }
}
