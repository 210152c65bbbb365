/*
 * Describes a file as a protobuf message with four required fields: a mime type, a name, OID and a
 * float size. It converts the message to and from the wire form. Builder collects the fields, and
 * build() won't produce an instance while any of them is null. The nested adapter sizes and writes
 * the fields in tag order 1 to 4, followed by any unknown fields kept from decoding. Equality and
 * the cached hash cover all four fields plus the unknown bytes.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class FileMsg extends Message<FileMsg, FileMsg.Builder> {
  public static final ProtoAdapter<FileMsg> ADAPTER = new ProtoAdapter_FileMsg();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_MIMETYPE = "";

  public static final String DEFAULT_NAME = "";

  public static final String DEFAULT_OID = "";

  /**
   * build() never applies this default; it throws if size or any other field is unset.
   */
  public static final Float DEFAULT_SIZE = 0f;

  /**
   * * Mime type.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String mimeType;

  /**
   * * File name.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String name;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String OID;

  /**
   * The field is boxed, so an unset builder value is null and build() catches it; FLOAT encodes
   * the value as a fixed 4 bytes.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
      label = WireField.Label.REQUIRED
  )
  public final Float size;

  public FileMsg(String mimeType, String name, String OID, Float size) {
    this(mimeType, name, OID, size, ByteString.EMPTY);
  }

  public FileMsg(String mimeType, String name, String OID, Float size,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.mimeType = mimeType;
    this.name = name;
    this.OID = OID;
    this.size = size;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.mimeType = mimeType;
    builder.name = name;
    builder.OID = OID;
    builder.size = size;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FileMsg)) return false;
    FileMsg o = (FileMsg) other;
    // size uses Float.equals, which compares bit patterns, so NaN equals NaN while 0.0f and -0.0f
    // differ.
    return unknownFields().equals(o.unknownFields())
        && mimeType.equals(o.mimeType)
        && name.equals(o.name)
        && OID.equals(o.OID)
        && size.equals(o.size);
  }

  @Override
  public final int hashCode() {
    // Uses the same caching as Failure: 0 means not yet computed, and any nonzero result is stored
    // in the inherited hashCode field.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + mimeType.hashCode();
      result = result * 37 + name.hashCode();
      result = result * 37 + OID.hashCode();
      result = result * 37 + size.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append(", mimeType=").append(mimeType);
    builder.append(", name=").append(name);
    builder.append(", OID=").append(OID);
    builder.append(", size=").append(size);
    // Replacing the first two characters turns ", mimeType=..." into "FileMsg{mimeType=...", so no
    // leading separator remains.
    return builder.replace(0, 2, "FileMsg{").append('}').toString();
  }

  private static final class ProtoAdapter_FileMsg extends ProtoAdapter<FileMsg> {
    ProtoAdapter_FileMsg() {
      super(FieldEncoding.LENGTH_DELIMITED, FileMsg.class);
    }

    @Override
    public final int encodedSize(FileMsg value) {
      int size = 0;
      // Each string costs one key byte, a length varint and its UTF-8 bytes; for example, a
      // mimeType of "text/plain" gives 1 + 1 + 10 = 12 bytes.
      size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.mimeType);
      size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.name);
      size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.OID);
      // A float costs one key byte plus a fixed 4 bytes, so size always adds 5.
      size += ProtoAdapter.FLOAT.encodedSizeWithTag(4, value.size);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public final void encode(ProtoWriter writer, FileMsg value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.mimeType);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.OID);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 4, value.size);
      // Unknown fields are appended after the declared ones, so a decoded message re-encodes with
      // them intact, though they now follow tags 1 to 4.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final FileMsg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag repeats, the later value replaces the earlier one in the builder.
          case 1: builder.mimeType(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.name(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.OID(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.size(ProtoAdapter.FLOAT.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // build() throws if the input lacked any of tags 1 to 4, so a partial message can't be
      // decoded.
      return builder.build();
    }

    @Override
    public final FileMsg redact(FileMsg value) {
      Builder builder = value.newBuilder();
      // Redaction drops only the unknown fields; all four declared fields are kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<FileMsg, Builder> {
    public String mimeType;

    public String name;

    public String OID;

    public Float size;

    public Builder() {
    }

    /**
     * * Mime type.
     */
    public final Builder mimeType(String mimeType) {
      this.mimeType = mimeType;
      return this;
    }

    /**
     * * File name.
     */
    public final Builder name(String name) {
      this.name = name;
      return this;
    }

    public final Builder OID(String OID) {
      this.OID = OID;
      return this;
    }

    public final Builder size(Float size) {
      this.size = size;
      return this;
    }

    @Override
    public final FileMsg build() {
      // All four fields are required, and the thrown error names the missing ones from these value
      // and name pairs.
      if (mimeType == null
          || name == null
          || OID == null
          || size == null) {
        throw Internal.missingRequiredFields(mimeType, "mimeType",
            name, "name",
            OID, "OID",
            size, "size");
      }
      return new FileMsg(mimeType, name, OID, size, super.buildUnknownFields());
    }
  }
}
