/*
 * Describes a video attachment as an immutable Wire protobuf message: float width, height, size
 * and duration, a string OID and an optional caption. The nested adapter writes the fields in tag
 * order 1 to 6, leaving out the caption when it is null, and then appends unknown fields kept from
 * decoding. Decoding fills a Builder tag by tag and calls build(), which throws when any of the
 * five required fields is missing. A decoded message is therefore either complete or not created.
 * newBuilder() copies every field, including the unknown ones, back into a Builder.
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

public final class VideoMsg extends Message<VideoMsg, VideoMsg.Builder> {
  public static final ProtoAdapter<VideoMsg> ADAPTER = new ProtoAdapter_VideoMsg();

  private static final long serialVersionUID = 0L;

  /**
   * The DEFAULT_ constants give the schema defaults. build() does not apply them, so an unset
   * required field fails instead of becoming 0 or empty.
   */
  public static final Float DEFAULT_WIDTH = 0.0f;

  public static final Float DEFAULT_HEIGHT = 0.0f;

  public static final String DEFAULT_OID = "";

  public static final String DEFAULT_CAPTION = "";

  public static final Float DEFAULT_SIZE = 0.0f;

  public static final Float DEFAULT_DURATION = 0.0f;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
      label = WireField.Label.REQUIRED
  )
  public final Float width;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
      label = WireField.Label.REQUIRED
  )
  public final Float height;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String OID;

  /**
   * Caption is the only optional field. It alone may be null, and every method checks for null
   * before touching it.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String caption;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
      label = WireField.Label.REQUIRED
  )
  public final Float size;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
      label = WireField.Label.REQUIRED
  )
  public final Float duration;

  public VideoMsg(Float width, Float height, String OID, String caption, Float size,
      Float duration) {
    this(width, height, OID, caption, size, duration, ByteString.EMPTY);
  }

  public VideoMsg(Float width, Float height, String OID, String caption, Float size,
      Float duration, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.width = width;
    this.height = height;
    this.OID = OID;
    this.caption = caption;
    this.size = size;
    this.duration = duration;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.width = width;
    builder.height = height;
    builder.OID = OID;
    builder.caption = caption;
    builder.size = size;
    builder.duration = duration;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof VideoMsg)) return false;
    VideoMsg o = (VideoMsg) other;
    // The floats are compared with Float.equals, which compares bit patterns. Two NaN widths
    // therefore count as equal, while 0.0f and -0.0f do not.
    return unknownFields().equals(o.unknownFields())
        && width.equals(o.width)
        && height.equals(o.height)
        && OID.equals(o.OID)
        && Internal.equals(caption, o.caption)
        && size.equals(o.size)
        && duration.equals(o.duration);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + width.hashCode();
      result = result * 37 + height.hashCode();
      result = result * 37 + OID.hashCode();
      // A null caption contributes 0 at its position in the chain. The required fields are hashed
      // without checks because build() guarantees they are present.
      result = result * 37 + (caption != null ? caption.hashCode() : 0);
      result = result * 37 + size.hashCode();
      result = result * 37 + duration.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", width=").append(width);
    builder.append(", height=").append(height);
    builder.append(", OID=").append(OID);
    // The caption is printed only when present, so a message without one shows no caption entry at
    // all.
    if (caption != null) builder.append(", caption=").append(caption);
    builder.append(", size=").append(size);
    builder.append(", duration=").append(duration);
    return builder.replace(0, 2, "VideoMsg{").append('}').toString();
  }

  private static final class ProtoAdapter_VideoMsg extends ProtoAdapter<VideoMsg> {
    ProtoAdapter_VideoMsg() {
      super(FieldEncoding.LENGTH_DELIMITED, VideoMsg.class);
    }

    @Override
    public final int encodedSize(VideoMsg value) {
      // Each float costs one tag byte plus four bytes, so the four floats come to 20. An OID of
      // abc adds 1+1+3=5, giving 25 in total with no caption and no unknown fields.
      return ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.width)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.height)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.OID)
          + (value.caption != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.caption) : 0)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(5, value.size)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(6, value.duration)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, VideoMsg value) throws IOException {
      ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.width);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.height);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.OID);
      // The null check keeps tag 4 off the wire entirely when there is no caption, which matches
      // the sizing in encodedSize.
      if (value.caption != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.caption);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 5, value.size);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 6, value.duration);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final VideoMsg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Fields may arrive in any order, and a repeated tag keeps its last value. build() then
      // checks that every required field was seen.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            builder.width(ProtoAdapter.FLOAT.decode(reader)); break;
          }
          case 2: {
            builder.height(ProtoAdapter.FLOAT.decode(reader)); break;
          }
          case 3: {
            builder.OID(ProtoAdapter.STRING.decode(reader)); break;
          }
          case 4: {
            builder.caption(ProtoAdapter.STRING.decode(reader)); break;
          }
          case 5: {
            builder.size(ProtoAdapter.FLOAT.decode(reader)); break;
          }
          case 6: {
            builder.duration(ProtoAdapter.FLOAT.decode(reader)); break;
          }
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
    public final VideoMsg redact(VideoMsg value) {
      // Redaction removes only unknown fields. The OID, the caption and the dimensions pass
      // through unchanged.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<VideoMsg, Builder> {
    public Float width;

    public Float height;

    public String OID;

    public String caption;

    public Float size;

    public Float duration;

    public final Builder width(Float width) {
      this.width = width;
      return this;
    }

    public final Builder height(Float height) {
      this.height = height;
      return this;
    }

    public final Builder OID(String OID) {
      this.OID = OID;
      return this;
    }

    public final Builder caption(String caption) {
      this.caption = caption;
      return this;
    }

    public final Builder size(Float size) {
      this.size = size;
      return this;
    }

    public final Builder duration(Float duration) {
      this.duration = duration;
      return this;
    }

    @Override
    public final VideoMsg build() {
      // missingRequiredFields is given value-name pairs and reports the null ones together in one
      // exception. A builder with only width and height set fails for OID, size and duration at
      // once.
      if (width == null || height == null || OID == null || size == null || duration == null) {
        throw Internal.missingRequiredFields(width, "width", height, "height", OID, "OID", size, "size", duration, "duration");
      }
      return new VideoMsg(width, height, OID, caption, size, duration, super.buildUnknownFields());
    }
  }
}
