/*
 * Defines a protobuf message that declares no fields and so carries only the unknown fields
 * decoded from the wire. The nested adapter fills a Builder with every tag it reads, build() turns
 * the collected bytes into an instance, and encode writes those bytes back verbatim. Instances
 * created with the no-argument constructor have no bytes at all, encode to nothing, and compare
 * equal to each other.
 */
package core.comn.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

public final class GetSignalCount extends Message<GetSignalCount, GetSignalCount.Builder> {
  public static final ProtoAdapter<GetSignalCount> ADAPTER = new ProtoAdapter_GetSignalCount();

  private static final long serialVersionUID = 0L;
  
  public GetSignalCount() {
    this(ByteString.EMPTY);
  }
  
  public GetSignalCount(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }
  
  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    // Gives the builder the current unknown bytes, so building without changes reproduces this
    // message.
    builder.addUnknownFields(unknownFields());
    return builder;
  }
  
  @Override
  public final boolean equals(Object other) {
    if (!(other instanceof GetSignalCount)) return false;
    return unknownFields().equals(((GetSignalCount) other).unknownFields());
  }
  
  @Override
  public final int hashCode() {
    return unknownFields().hashCode();
  }
  
  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // With nothing appended first, the replace only inserts the prefix, so the result is always
    // "GetSignalCount{}".
    return builder.replace(0, 2, "GetSignalCount{").append('}').toString();
  }
  
  private static final class ProtoAdapter_GetSignalCount extends ProtoAdapter<GetSignalCount> {
    ProtoAdapter_GetSignalCount() {
      super(FieldEncoding.LENGTH_DELIMITED, GetSignalCount.class);
    }
    
    @Override
    public final int encodedSize(GetSignalCount value) {
      return value.unknownFields().size();
    }
    
    @Override
    public final void encode(ProtoWriter writer, GetSignalCount value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }
    
    @Override
    public final GetSignalCount decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      int tag;
      // Every tag falls into the unknown-field path because this type has no declared tags.
      while ((tag = reader.nextTag()) != -1) {
        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
      }
      reader.endMessage(token);
      return builder.build();
    }
    
    @Override
    public final GetSignalCount redact(GetSignalCount value) {
      Builder builder = value.newBuilder();
      // Clearing the unknown fields means a redacted instance encodes to zero bytes.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
  
  public static final class Builder extends Message.Builder<GetSignalCount, Builder> {
    @Override
    public final GetSignalCount build() {
      return new GetSignalCount(super.buildUnknownFields());
    }
  }
}
