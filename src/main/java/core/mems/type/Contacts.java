/*
 * Defines a Wire protobuf message holding a repeated list of Contact entries (tag 1) and an
 * optional hasMore flag (tag 2), along with its adapter and builder. ProtoAdapter_Contacts decodes
 * wire bytes into a Builder, and build() turns that into the immutable message. encode and
 * encodedSize walk the same fields in the same order, so the size they report matches the bytes
 * written. Unrecognized tags are kept as unknown fields and written back out after the known
 * fields.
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

public final class Contacts extends Message<Contacts, Contacts.Builder> {
  public static final ProtoAdapter<Contacts> ADAPTER = new ProtoAdapter_Contacts();

  private static final long serialVersionUID = 0L;

  public static final Boolean DEFAULT_HASMORE = false;

  @WireField(
      tag = 1,
      adapter = "core.mems.type.Contact#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Contact> contacts;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean hasMore;

  public Contacts(List<Contact> contacts, Boolean hasMore) {
    this(contacts, hasMore, ByteString.EMPTY);
  }

  public Contacts(List<Contact> contacts, Boolean hasMore, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // The list is stored through Internal.immutableCopyOf, so the message's contacts field cannot
    // be changed through the caller's list reference.
    this.contacts = Internal.immutableCopyOf("contacts", contacts);
    this.hasMore = hasMore;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.contacts = Internal.copyOf("contacts", contacts);
    builder.hasMore = hasMore;
    // Unknown fields are carried into the builder so that rebuilding a message does not drop tags
    // this class does not model.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Contacts)) return false;
    Contacts o = (Contacts) other;
    return unknownFields().equals(o.unknownFields())
        && contacts.equals(o.contacts)
        && Internal.equals(hasMore, o.hasMore);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 means not yet computed; a message
    // whose hash really is 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + contacts.hashCode();
      result = result * 37 + (hasMore != null ? hasMore.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (!contacts.isEmpty()) builder.append(", contacts=").append(contacts);
    if (hasMore != null) builder.append(", hasMore=").append(hasMore);
    // Each present field is prefixed with ", " and the first two characters are replaced, so
    // contacts present and hasMore=true gives "Contacts{contacts=[...], hasMore=true}", and with
    // no fields set it gives "Contacts{}".
    return builder.replace(0, 2, "Contacts{").append('}').toString();
  }

  private static final class ProtoAdapter_Contacts extends ProtoAdapter<Contacts> {
    ProtoAdapter_Contacts() {
      super(FieldEncoding.LENGTH_DELIMITED, Contacts.class);
    }

    @Override
    public int encodedSize(Contacts value) {
      // An empty contacts list adds nothing, and a null hasMore is left out, which matches the
      // skip in encode.
      return Contact.ADAPTER.asRepeated().encodedSizeWithTag(1, value.contacts)
          + (value.hasMore != null ? ProtoAdapter.BOOL.encodedSizeWithTag(2, value.hasMore) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Contacts value) throws IOException {
      Contact.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.contacts);
      if (value.hasMore != null) ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.hasMore);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Contacts decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Every tag-1 record appends one decoded Contact, so repeated entries keep their wire
          // order; for tag 2 the last value read wins.
          case 1: builder.contacts.add(Contact.ADAPTER.decode(reader)); break;
          case 2: builder.hasMore(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // An unknown tag is read with the raw adapter for its wire type, so its value survives
            // a decode and re-encode round trip.
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Contacts redact(Contacts value) {
      Builder builder = value.newBuilder();
      // Each contact is redacted with Contact's own adapter and unknown fields are dropped, while
      // hasMore is kept as it is.
      Internal.redactElements(builder.contacts, Contact.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Contacts, Builder> {
    public List<Contact> contacts;

    public Boolean hasMore;

    public Builder() {
      contacts = Internal.newMutableList();
    }

    public Builder contacts(List<Contact> contacts) {
      // The null-element check runs before the list is stored; the list is then stored without
      // copying until build passes it to the constructor.
      Internal.checkElementsNotNull(contacts);
      this.contacts = contacts;
      return this;
    }

    public Builder hasMore(Boolean hasMore) {
      this.hasMore = hasMore;
      return this;
    }

    @Override
    public Contacts build() {
      return new Contacts(contacts, hasMore, super.buildUnknownFields());
    }
  }
}
