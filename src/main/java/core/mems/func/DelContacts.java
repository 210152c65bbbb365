/*
 * Defines a Wire protobuf message carrying a repeated list of Contact values under field 1, along
 * with unrecognized fields kept as raw bytes. The message holds an immutable list, while Builder
 * holds a mutable one that decode appends to and redact edits in place. ADAPTER writes every
 * contact as its own field-1 entry followed by the unknown bytes, and it reads each field-1 entry
 * back as one more element. No field is required: an empty list is valid and encodes to no bytes
 * for field 1.
 */
package core.mems.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.mems.type.Contact;

import java.io.IOException;
import java.util.List;

public final class DelContacts extends Message<DelContacts, DelContacts.Builder> {
  public static final ProtoAdapter<DelContacts> ADAPTER = new ProtoAdapter_DelContacts();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "core.mems.type.Contact#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Contact> contacts;

  public DelContacts(List<Contact> contacts) {
    this(contacts, ByteString.EMPTY);
  }

  public DelContacts(List<Contact> contacts, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Stores an immutable copy, so later changes to the caller's list or to the Builder's list do
    // not reach the message.
    this.contacts = Internal.immutableCopyOf("contacts", contacts);
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    // The mutable copy lets redact replace elements of builder.contacts in place without touching
    // this message's list.
    builder.contacts = Internal.copyOf("contacts", contacts);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DelContacts)) return false;
    DelContacts o = (DelContacts) other;
    return unknownFields().equals(o.unknownFields())
        && contacts.equals(o.contacts);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // The hash is the unknownFields hash times 37 plus the list hash. It is cached in
      // Message.hashCode, where 0 means not yet computed.
      result = result * 37 + contacts.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    if (!contacts.isEmpty()) {
      builder.append(", contacts=").append(contacts);
    }
    // With no contacts the builder is empty. StringBuilder.replace clamps the end index to the
    // length, so the result is "DelContacts{}".
    return builder.replace(0, 2, "DelContacts{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<DelContacts, Builder> {
    public List<Contact> contacts;

    public Builder() {
      contacts = Internal.newMutableList();
    }

    public final Builder contacts(List<Contact> contacts) {
      Internal.checkElementsNotNull(contacts);
      // Each element is checked for null, but the caller's list itself is stored as given until
      // build copies it.
      this.contacts = contacts;
      return this;
    }

    @Override
    public final DelContacts build() {
      return new DelContacts(contacts, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_DelContacts extends ProtoAdapter<DelContacts> {
    ProtoAdapter_DelContacts() {
      super(FieldEncoding.LENGTH_DELIMITED, DelContacts.class);
    }

    @Override
    public final int encodedSize(DelContacts value) {
      // The repeated size adds one key, length prefix and body per element. An empty list
      // contributes 0, which leaves only the unknown bytes.
      return Contact.ADAPTER.asRepeated().encodedSizeWithTag(1, value.contacts)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, DelContacts value) throws IOException {
      Contact.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.contacts);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final DelContacts decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // Each field-1 entry appends one contact, so three entries decode to a three-element
            // list in wire order.
            builder.contacts.add(Contact.ADAPTER.decode(reader));
            break;
          }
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
    public final DelContacts redact(DelContacts value) {
      Builder builder = value.newBuilder();
      // Each contact is replaced by its redacted form inside the builder's copied list.
      Internal.redactElements(builder.contacts, Contact.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
