/*
 * An immutable protobuf message of six Boolean flags, encoded and decoded through the Wire
 * runtime. Instances come from the constructors or from the Builder, whose build() rejects the
 * message if any of the four required flags (tags 1 to 4) is missing; category and tags (5 and 6)
 * may stay null. The nested adapter, exposed as ADAPTER, writes the fields in tag order and reads
 * them back into a Builder. It keeps unrecognised tags as unknown fields, so they survive a
 * decode-and-encode round trip.
 */
package core.bord.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class BoardInfoChanges extends Message<BoardInfoChanges, BoardInfoChanges.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<BoardInfoChanges> ADAPTER = new ProtoAdapter_BoardInfoChanges();

  /**
   * Default values for the proto fields; build() does not substitute them, so an absent optional
   * flag stays null rather than false.
   */
  public static final Boolean DEFAULT_NAME = false;

  public static final Boolean DEFAULT_DESCRIPTION = false;

  public static final Boolean DEFAULT_AVATAR = false;

  public static final Boolean DEFAULT_COVER = false;

  public static final Boolean DEFAULT_CATEGORY = false;

  public static final Boolean DEFAULT_TAGS = false;

  /**
   * Required flag; equals and hashCode call its methods directly, so it is expected to be
   * non-null, which build() guarantees.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean name;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean description;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean avatar;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean cover;

  /**
   * Optional flag: null means it was absent on the wire, and encoding, equality, hashing and
   * toString all skip it when null.
   */
  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean category;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean tags;

  public BoardInfoChanges(Boolean name, Boolean description, Boolean avatar, Boolean cover,
      Boolean category, Boolean tags) {
    this(name, description, avatar, cover, category, tags, ByteString.EMPTY);
  }

  /**
   * Neither constructor checks required fields for null; the shorter one passes ByteString.EMPTY
   * as the unknown fields.
   */
  public BoardInfoChanges(Boolean name, Boolean description, Boolean avatar, Boolean cover,
      Boolean category, Boolean tags, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.name = name;
    this.description = description;
    this.avatar = avatar;
    this.cover = cover;
    this.category = category;
    this.tags = tags;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.name = name;
    builder.description = description;
    builder.avatar = avatar;
    builder.cover = cover;
    builder.category = category;
    builder.tags = tags;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof BoardInfoChanges)) return false;
    BoardInfoChanges o = (BoardInfoChanges) other;
    // Unknown fields take part in equality, so equal flags with different retained unknown bytes
    // compare unequal; Internal.equals handles the nullable optional fields.
    return unknownFields().equals(o.unknownFields())
        && name.equals(o.name)
        && description.equals(o.description)
        && avatar.equals(o.avatar)
        && cover.equals(o.cover)
        && Internal.equals(category, o.category)
        && Internal.equals(tags, o.tags);
  }

  @Override
  public final int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed, so a
    // hash that really is 0 is recomputed on each call; a null optional adds 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + name.hashCode();
      result = result * 37 + description.hashCode();
      result = result * 37 + avatar.hashCode();
      result = result * 37 + cover.hashCode();
      result = result * 37 + (category != null ? category.hashCode() : 0);
      result = result * 37 + (tags != null ? tags.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", name=").append(name);
    builder.append(", description=").append(description);
    builder.append(", avatar=").append(avatar);
    builder.append(", cover=").append(cover);
    if (category != null) builder.append(", category=").append(category);
    if (tags != null) builder.append(", tags=").append(tags);
    // Every append starts with ", ", so the first two characters are swapped for the prefix,
    // giving e.g. BoardInfoChanges{name=true, description=false, avatar=false, cover=true} when
    // both optionals are null.
    return builder.replace(0, 2, "BoardInfoChanges{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<BoardInfoChanges, Builder> {
    public Boolean name;

    public Boolean description;

    public Boolean avatar;

    public Boolean cover;

    public Boolean category;

    public Boolean tags;

    public Builder() {
    }

    public Builder name(Boolean name) {
      this.name = name;
      return this;
    }

    public Builder description(Boolean description) {
      this.description = description;
      return this;
    }

    public Builder avatar(Boolean avatar) {
      this.avatar = avatar;
      return this;
    }

    public Builder cover(Boolean cover) {
      this.cover = cover;
      return this;
    }

    public Builder category(Boolean category) {
      this.category = category;
      return this;
    }

    public Builder tags(Boolean tags) {
      this.tags = tags;
      return this;
    }

    @Override
    public BoardInfoChanges build() {
      // Only tags 1 to 4 are checked; the exception from Internal.missingRequiredFields names
      // every missing field, and no message is created.
      if (name == null
          || description == null
          || avatar == null
          || cover == null) {
        throw Internal.missingRequiredFields(name, "name",
            description, "description",
            avatar, "avatar",
            cover, "cover");
      }
      return new BoardInfoChanges(name, description, avatar, cover, category, tags, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_BoardInfoChanges extends ProtoAdapter<BoardInfoChanges> {
    ProtoAdapter_BoardInfoChanges() {
      super(FieldEncoding.LENGTH_DELIMITED, BoardInfoChanges.class);
    }

    @Override
    public int encodedSize(BoardInfoChanges value) {
      // Each flag costs one key byte plus one value byte: four required flags give 8 bytes, each
      // present optional adds 2, then the unknown bytes are added. This must match what encode
      // writes, because the size becomes the length prefix when the message is nested.
      return ProtoAdapter.BOOL.encodedSizeWithTag(1, value.name)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.description)
          + ProtoAdapter.BOOL.encodedSizeWithTag(3, value.avatar)
          + ProtoAdapter.BOOL.encodedSizeWithTag(4, value.cover)
          + (value.category != null ? ProtoAdapter.BOOL.encodedSizeWithTag(5, value.category) : 0)
          + (value.tags != null ? ProtoAdapter.BOOL.encodedSizeWithTag(6, value.tags) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, BoardInfoChanges value) throws IOException {
      ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.name);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.description);
      ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.avatar);
      ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.cover);
      if (value.category != null) {
        ProtoAdapter.BOOL.encodeWithTag(writer, 5, value.category);
      }
      if (value.tags != null) {
        ProtoAdapter.BOOL.encodeWithTag(writer, 6, value.tags);
      }
      // Unknown fields are written raw after the known ones, reproducing their original tags and
      // bytes.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public BoardInfoChanges decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message; fields may arrive in any order, and a
      // repeated tag overwrites the earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.name(ProtoAdapter.BOOL.decode(reader)); break;
          case 2: builder.description(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.avatar(ProtoAdapter.BOOL.decode(reader)); break;
          case 4: builder.cover(ProtoAdapter.BOOL.decode(reader)); break;
          case 5: builder.category(ProtoAdapter.BOOL.decode(reader)); break;
          case 6: builder.tags(ProtoAdapter.BOOL.decode(reader)); break;
          // An unrecognised tag is read with the raw adapter for its wire encoding and stored in
          // the Builder, so build() attaches it rather than dropping it.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // The token from beginMessage closes this message's bounds; build() then throws if a
      // required flag never appeared.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public BoardInfoChanges redact(BoardInfoChanges value) {
      // No field is marked for redaction, so all six flags are kept and only the unknown fields
      // are cleared.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
