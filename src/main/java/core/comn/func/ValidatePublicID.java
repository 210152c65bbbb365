/*
 * Defines a protobuf message with one required string field, PID, under tag 1, along with any
 * unknown fields read from the wire. The adapter decodes tag 1 into the Builder's PID and keeps
 * every other tag as an unknown field. build() refuses to produce an instance while PID is null,
 * so decoded messages always carry it. Encoding writes PID first and then the kept unknown bytes,
 * and equality compares both.
 */
package core.comn.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class ValidatePublicID extends Message<ValidatePublicID, ValidatePublicID.Builder> {
  public static final ProtoAdapter<ValidatePublicID> ADAPTER = new ProtoAdapter_ValidatePublicID();

  private static final long serialVersionUID = 0L;
  
  /**
   * Declared default of the PID field; nothing in this class assigns it to PID.
   */
  public static final String DEFAULT_PID = "";
  
  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final String PID;
  
  public ValidatePublicID(String PID) {
    this(PID, ByteString.EMPTY);
  }
  
  public ValidatePublicID(String PID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.PID = PID;
  }
  
  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.PID = PID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }
  
  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ValidatePublicID)) return false;
    ValidatePublicID o = (ValidatePublicID) other;
    // PID is dereferenced directly because every instance produced by build() has a non-null PID.
    return unknownFields().equals(o.unknownFields())
        && PID.equals(o.PID);
  }
  
  @Override
  public final int hashCode() {
    // The hash is cached in the inherited hashCode field; 0 means it has not been computed yet, so
    // a hash that happens to equal 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Combines the unknown-field hash and the PID hash with the factor 37, the same scheme the
      // other message types use.
      result = result * 37 + PID.hashCode();
      hashCode = result;
    }
    return result;
  }
  
  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // The leading ", " is overwritten by the replace below, so PID "abc" gives
    // "ValidatePublicID{PID=abc}".
    builder.append(", PID=").append(PID);
    return builder.replace(0, 2, "ValidatePublicID{").append('}').toString();
  }
  
  private static final class ProtoAdapter_ValidatePublicID extends ProtoAdapter<ValidatePublicID> {
    ProtoAdapter_ValidatePublicID() {
      super(FieldEncoding.LENGTH_DELIMITED, ValidatePublicID.class);
    }
    
    @Override
    public final int encodedSize(ValidatePublicID value) {
      // Tag 1 costs one key byte, one length byte and the UTF-8 bytes, so PID "abc" gives 1 + 1 +
      // 3 = 5 bytes plus the unknown bytes.
      return STRING.encodedSizeWithTag(1, value.PID)
          + value.unknownFields().size();
    }
    
    @Override
    public final void encode(ProtoWriter writer, ValidatePublicID value) throws IOException {
      STRING.encodeWithTag(writer, 1, value.PID);
      writer.writeBytes(value.unknownFields());
    }
    
    @Override
    public final ValidatePublicID decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      int tag;
      while ((tag = reader.nextTag()) != -1) {
        switch (tag) {
          // A repeated tag 1 overwrites the earlier value, so the last PID read wins.
          case 1: builder.PID(STRING.decode(reader)); break;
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
    public final ValidatePublicID redact(ValidatePublicID value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
  
  public static final class Builder extends Message.Builder<ValidatePublicID, Builder> {
    public String PID;
    
    public final Builder PID(String PID) {
      this.PID = PID;
      return this;
    }
    
    @Override
    public final ValidatePublicID build() {
      // Throws the exception built by Internal.missingRequiredFields, naming "PID", when no value
      // was ever set, for example when decoded input lacks tag 1.
      if (PID == null) {
        throw Internal.missingRequiredFields(PID, "PID");
      }
      return new ValidatePublicID(PID, super.buildUnknownFields());
    }
  }
}
