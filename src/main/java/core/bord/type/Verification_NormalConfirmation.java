/*
 * Defines a protobuf message with no declared fields, so its only content is the unknown fields
 * that arrive on the wire. The nested adapter decodes by copying every tag it meets into a Builder
 * as an unknown field, and build() wraps those bytes in a new instance. Encoding writes the same
 * bytes back unchanged, so decoding and then encoding reproduces the fields that were read.
 * Equality and hashing depend only on those preserved bytes, so two empty instances are equal.
 */
package core.bord.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

public final class Verification_NormalConfirmation extends Message<Verification_NormalConfirmation, Verification_NormalConfirmation.Builder> {
  public static final ProtoAdapter<Verification_NormalConfirmation> ADAPTER = new ProtoAdapter_Verification_NormalConfirmation();

  private static final long serialVersionUID = 0L;
  
  public Verification_NormalConfirmation() {
    this(ByteString.EMPTY);
  }
  
  public Verification_NormalConfirmation(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }
  
  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    // Copies the preserved bytes into the builder so that building an unmodified copy yields an
    // equal message.
    builder.addUnknownFields(unknownFields());
    return builder;
  }
  
  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Verification_NormalConfirmation)) return false;
    return unknownFields().equals(((Verification_NormalConfirmation) other).unknownFields());
  }
  
  @Override
  public final int hashCode() {
    return unknownFields().hashCode();
  }
  
  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // The buffer is empty, so replacing its first two characters just inserts the prefix, giving
    // "Verification_NormalConfirmation{}".
    return builder.replace(0, 2, "Verification_NormalConfirmation{").append('}').toString();
  }
  
  private static final class ProtoAdapter_Verification_NormalConfirmation extends ProtoAdapter<Verification_NormalConfirmation> {
    ProtoAdapter_Verification_NormalConfirmation() {
      super(FieldEncoding.LENGTH_DELIMITED, Verification_NormalConfirmation.class);
    }
    
    @Override
    public final int encodedSize(Verification_NormalConfirmation value) {
      // No declared field adds any size, so an empty instance encodes to zero bytes.
      return value.unknownFields().size();
    }
    
    @Override
    public final void encode(ProtoWriter writer, Verification_NormalConfirmation value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }
    
    @Override
    public final Verification_NormalConfirmation decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      int tag;
      // nextTag returns -1 once the message's bytes are used up; each tag read before that keeps
      // its wire encoding so it can be written back.
      while ((tag = reader.nextTag()) != -1) {
        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
      }
      reader.endMessage(token);
      return builder.build();
    }
    
    @Override
    public final Verification_NormalConfirmation redact(Verification_NormalConfirmation value) {
      Builder builder = value.newBuilder();
      // Dropping the preserved bytes leaves an instance equal to one made with the no-argument
      // constructor.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
  
  public static final class Builder extends Message.Builder<Verification_NormalConfirmation, Builder> {
    @Override
    public final Verification_NormalConfirmation build() {
      return new Verification_NormalConfirmation(super.buildUnknownFields());
    }
  }
}
