/*
 * Immutable Wire protobuf message with required float width (tag 1) and height (tag 2), a required
 * string OID (tag 3) and an optional string caption (tag 4). The Builder collects values, and
 * build() refuses to produce a message while any of the three required fields is null.
 * ADAPTER.decode feeds each tag into a Builder and finishes with build(), so an absent required
 * tag surfaces as an exception, while encode writes tags 1 to 4 in order followed by the retained
 * unknown bytes.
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

public final class PhotoMsg extends Message<PhotoMsg, PhotoMsg.Builder> {
  public static final ProtoAdapter<PhotoMsg> ADAPTER = new ProtoAdapter_PhotoMsg();

  private static final long serialVersionUID = 0L;

  /**
   * Schema defaults only; decode leaves an absent field null instead of filling in these values.
   */
  public static final Float DEFAULT_WIDTH = 0f;

  public static final Float DEFAULT_HEIGHT = 0f;

  public static final String DEFAULT_OID = "";

  public static final String DEFAULT_CAPTION = "";

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final Float width;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
      label = WireField.Label.REQUIRED,
      tag = 2
  )
  public final Float height;

  /**
   * 图片的Object Identifier
   */
  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED,
      tag = 3
  )
  public final String OID;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      tag = 4
  )
  public final String caption;

  public PhotoMsg(Float width, Float height, String OID, String caption) {
    this(width, height, OID, caption, ByteString.EMPTY);
  }

  /**
   * Assigns the values as given; the required-field rule is applied only in Builder.build().
   */
  public PhotoMsg(Float width, Float height, String OID, String caption,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.width = width;
    this.height = height;
    this.OID = OID;
    this.caption = caption;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.width = width;
    builder.height = height;
    builder.OID = OID;
    builder.caption = caption;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PhotoMsg)) return false;
    PhotoMsg o = (PhotoMsg) other;
    // width and height use Float.equals, so NaN matches NaN but 0.0f and -0.0f do not; caption
    // goes through Internal.equals so two null captions count as equal.
    return unknownFields().equals(o.unknownFields())
        && width.equals(o.width)
        && height.equals(o.height)
        && OID.equals(o.OID)
        && Internal.equals(caption, o.caption);
  }

  @Override
  public final int hashCode() {
    // Cached in the inherited hashCode field, where 0 marks the cache as empty.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + width.hashCode();
      result = result * 37 + height.hashCode();
      result = result * 37 + OID.hashCode();
      result = result * 37 + (caption != null ? caption.hashCode() : 0);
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
    if (caption != null) builder.append(", caption=").append(caption);
    // Parts carry a leading ", " that replace(0, 2, ...) swaps for the prefix, e.g. width 640,
    // height 480, OID a1 and no caption give PhotoMsg{width=640.0, height=480.0, OID=a1}.
    return builder.replace(0, 2, "PhotoMsg{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<PhotoMsg, Builder> {
    public Float width;

    public Float height;

    public String OID;

    public String caption;

    public Builder() {
    }

    public final Builder width(Float width) {
      this.width = width;
      return this;
    }

    public final Builder height(Float height) {
      this.height = height;
      return this;
    }

    /**
     * 图片的Object Identifier
     */
    public final Builder OID(String OID) {
      this.OID = OID;
      return this;
    }

    public final Builder caption(String caption) {
      this.caption = caption;
      return this;
    }

    @Override
    public final PhotoMsg build() {
      // All three required fields are checked at once, and missingRequiredFields receives each
      // value paired with its name so the exception can list every one that is null.
      if (width == null
          || height == null
          || OID == null) {
        throw Internal.missingRequiredFields(width, "width",
            height, "height",
            OID, "OID");
      }
      return new PhotoMsg(width, height, OID, caption, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_PhotoMsg extends ProtoAdapter<PhotoMsg> {
    ProtoAdapter_PhotoMsg() {
      super(FieldEncoding.LENGTH_DELIMITED, PhotoMsg.class);
    }

    @Override
    public final int encodedSize(PhotoMsg value) {
      // Must agree byte for byte with encode: each FLOAT field costs a one-byte tag plus four
      // fixed bytes, so width and height always add 10, OID always counts, and caption counts only
      // when non-null.
      return FLOAT.encodedSizeWithTag(1, value.width)
          + FLOAT.encodedSizeWithTag(2, value.height)
          + STRING.encodedSizeWithTag(3, value.OID)
          + (value.caption != null ? STRING.encodedSizeWithTag(4, value.caption) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, PhotoMsg value) throws IOException {
      FLOAT.encodeWithTag(writer, 1, value.width);
      FLOAT.encodeWithTag(writer, 2, value.height);
      STRING.encodeWithTag(writer, 3, value.OID);
      if (value.caption != null) STRING.encodeWithTag(writer, 4, value.caption);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final PhotoMsg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of the bounds opened by beginMessage; a tag seen twice
      // simply overwrites the earlier builder value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.width(FLOAT.decode(reader)); break;
          case 2: builder.height(FLOAT.decode(reader)); break;
          case 3: builder.OID(STRING.decode(reader)); break;
          case 4: builder.caption(STRING.decode(reader)); break;
          // Tags outside 1 to 4 are read with the raw adapter of their wire encoding and stored as
          // unknown fields, which encode later writes back unchanged.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // The token from beginMessage closes this message's bounds; build() then throws if width,
      // height or OID never arrived.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final PhotoMsg redact(PhotoMsg value) {
      // Strips only unknown fields; all four declared fields are kept, and build() runs its
      // required checks again.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
