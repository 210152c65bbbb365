/*
 * Wire protobuf message holding an ordered, possibly empty list of Contact messages at repeated
 * tag 1, plus unknown fields. The Builder starts with an empty mutable list that decoding appends
 * to. build passes that list to the constructor, which stores it through Internal.immutableCopyOf.
 * newBuilder goes the other way with a mutable copy. No field is required, so an empty builder
 * yields a message with no contacts.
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

/**
 * Set one or more contacts.
 */
public final class SetContacts extends Message<SetContacts, SetContacts.Builder> {
  public static final ProtoAdapter<SetContacts> ADAPTER = new ProtoAdapter_SetContacts();

  private static final long serialVersionUID = 0L;

  /**
   * The contacts to set.
   */
  @WireField(
      tag = 1,
      adapter = "core.mems.type.Contact#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Contact> contacts;

  public SetContacts(List<Contact> contacts) {
    this(contacts, ByteString.EMPTY);
  }

  public SetContacts(List<Contact> contacts, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // The list is stored as an immutable copy, so later changes to the caller's or a builder's
    // list do not alter this message or its cached hash.
    this.contacts = Internal.immutableCopyOf("contacts", contacts);
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    // A fresh mutable copy, so edits through the builder leave this message's list untouched.
    builder.contacts = Internal.copyOf("contacts", contacts);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetContacts)) return false;
    SetContacts o = (SetContacts) other;
    return unknownFields().equals(o.unknownFields())
        && contacts.equals(o.contacts);
  }

  @Override
  public final int hashCode() {
    // The hash is cached with zero as the not-yet-computed marker; list order affects the value,
    // as it does for equals.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + contacts.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    if (!contacts.isEmpty()) builder.append(", contacts=").append(contacts);
    // With no contacts nothing is appended, and replace on the empty builder just inserts the
    // prefix, giving SetContacts{}.
    return builder.replace(0, 2, "SetContacts{").append('}').toString();
  }

  private static final class ProtoAdapter_SetContacts extends ProtoAdapter<SetContacts> {
    ProtoAdapter_SetContacts() {
      super(FieldEncoding.LENGTH_DELIMITED, SetContacts.class);
    }

    @Override
    public final int encodedSize(SetContacts value) {
      // Each contact is written as its own tag-1 record, and the size sums those records plus the
      // unknown bytes.
      return Contact.ADAPTER.asRepeated().encodedSizeWithTag(1, value.contacts)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SetContacts value) throws IOException {
      Contact.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.contacts);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SetContacts decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag-1 occurrence appends one decoded Contact, so wire order becomes list order
          // and repeats accumulate instead of overwriting.
          case 1: builder.contacts.add(Contact.ADAPTER.decode(reader)); break;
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
    public final SetContacts redact(SetContacts value) {
      Builder builder = value.newBuilder();
      // Redaction also passes each contact through Contact's own redaction before clearing this
      // message's unknown fields.
      Internal.redactElements(builder.contacts, Contact.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SetContacts, Builder> {
    public List<Contact> contacts;

    public Builder() {
      contacts = Internal.newMutableList();
    }

    /**
     * The contacts to set.
     */
    public final Builder contacts(List<Contact> contacts) {
      // Null elements are rejected here, but the list is kept by reference until build, so caller
      // edits made before build still affect the result.
      Internal.checkElementsNotNull(contacts);
      this.contacts = contacts;
      return this;
    }

    @Override
    public final SetContacts build() {
      // No required check applies, so an empty list builds a valid message.
      return new SetContacts(contacts, super.buildUnknownFields());
    }
  }
}
