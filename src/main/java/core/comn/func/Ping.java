/*
 * Defines a protobuf message with no declared fields, whose whole content is the unknown fields
 * kept from decoding. The adapter reads each tag into a Builder as an unknown field until the
 * message ends, and encoding writes the kept bytes back as they were. Equality and hash codes are
 * computed from those bytes only, so every empty Ping equals every other.
 */
package core.comn.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

public final class Ping extends Message<Ping, Ping.Builder> {
  public static final ProtoAdapter<Ping> ADAPTER = new ProtoAdapter_Ping();

  private static final long serialVersionUID = 0L;
  
  public Ping() {
    this(ByteString.EMPTY);
  }
  
  public Ping(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }
  
  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    // The builder starts with this message's unknown bytes, so build() returns an equal Ping.
    builder.addUnknownFields(unknownFields());
    return builder;
  }
  
  @Override
  public final boolean equals(Object other) {
    if (!(other instanceof Ping)) return false;
    return unknownFields().equals(((Ping) other).unknownFields());
  }
  
  @Override
  public final int hashCode() {
    return unknownFields().hashCode();
  }
  
  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    return builder.replace(0, 2, "Ping{").append('}').toString();
  }
  
  private static final class ProtoAdapter_Ping extends ProtoAdapter<Ping> {
    ProtoAdapter_Ping() {
      super(FieldEncoding.LENGTH_DELIMITED, Ping.class);
    }
    
    @Override
    public final int encodedSize(Ping value) {
      // The encoded size equals the stored byte count, for example 0 for an instance made with new
      // Ping().
      return value.unknownFields().size();
    }
    
    @Override
    public final void encode(ProtoWriter writer, Ping value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }
    
    @Override
    public final Ping decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      int tag;
      // Loops until nextTag signals the end with -1, preserving each field with its peeked wire
      // encoding.
      while ((tag = reader.nextTag()) != -1) {
        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
      }
      reader.endMessage(token);
      return builder.build();
    }
    
    @Override
    public final Ping redact(Ping value) {
      Builder builder = value.newBuilder();
      // Redaction leaves a Ping with no bytes.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
  
  public static final class Builder extends Message.Builder<Ping, Builder> {
    @Override
    public final Ping build() {
      return new Ping(super.buildUnknownFields());
    }
  }
}
