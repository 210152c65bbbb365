/*
 * Holds a board's descriptive data as an immutable protocol-buffer message: a required name, four
 * optional strings and a repeated list of tags. The Builder collects values and build() checks
 * only that name is set. The adapter's decode fills a Builder and ends with build(), while encode
 * writes the name, any non-null optional strings and one entry per tag. The tags list is copied
 * whenever it crosses between Builder and message, so later edits on one side do not reach the
 * other. Tags that decode does not recognize survive a round trip as unknown fields.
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
import java.util.List;

public final class BoardInfo extends Message<BoardInfo, BoardInfo.Builder> {
  public static final ProtoAdapter<BoardInfo> ADAPTER = new ProtoAdapter_BoardInfo();

  private static final long serialVersionUID = 0L;

  /**
   * These are defaults in proto terms only. Decode and build() never substitute them, so an absent
   * optional string stays null rather than empty.
   */
  public static final String DEFAULT_NAME = "";

  public static final String DEFAULT_DESCRIPTION = "";

  public static final String DEFAULT_AVATAR = "";

  public static final String DEFAULT_COVER = "";

  public static final String DEFAULT_CATEGORY = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String name;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String description;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String avatar;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String cover;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String category;

  /**
   * Each element is written as its own tag-6 entry, so an empty list writes nothing.
   */
  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED
  )
  public final List<String> tags;

  public BoardInfo(String name, String description, String avatar, String cover, String category, List<String> tags) {
    this(name, description, avatar, cover, category, tags, ByteString.EMPTY);
  }

  public BoardInfo(String name, String description, String avatar, String cover, String category, List<String> tags, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.name = name;
    this.description = description;
    this.avatar = avatar;
    this.cover = cover;
    this.category = category;
    // Stores an unmodifiable copy, so changes to the caller's list after construction do not alter
    // the message.
    this.tags = Internal.immutableCopyOf("tags", tags);
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.name = this.name;
    builder.description = this.description;
    builder.avatar = this.avatar;
    builder.cover = this.cover;
    builder.category = this.category;
    // Mutable copy, so edits made through the builder leave this message's unmodifiable list
    // untouched.
    builder.tags = Internal.copyOf("tags", this.tags);
    builder.addUnknownFields(this.unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof BoardInfo)) return false;
    BoardInfo o = (BoardInfo) other;
    // The optional strings may be null and go through a null-aware comparison. The tag lists
    // compare element by element in order, so the same tags in a different order are not equal.
    return unknownFields().equals(o.unknownFields())
        && name.equals(o.name)
        && Internal.equals(description, o.description)
        && Internal.equals(avatar, o.avatar)
        && Internal.equals(cover, o.cover)
        && Internal.equals(category, o.category)
        && tags.equals(o.tags);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + name.hashCode();
      // A null optional string adds 0 at its step of the fold, matching the null-aware equality
      // above.
      result = result * 37 + (description != null ? description.hashCode() : 0);
      result = result * 37 + (avatar != null ? avatar.hashCode() : 0);
      result = result * 37 + (cover != null ? cover.hashCode() : 0);
      result = result * 37 + (category != null ? category.hashCode() : 0);
      result = result * 37 + tags.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", name=").append(name);
    // Null optional fields and an empty tag list are left out, so a message holding only name "x"
    // prints as BoardInfo{name=x}.
    if (description != null) builder.append(", description=").append(description);
    if (avatar != null) builder.append(", avatar=").append(avatar);
    if (cover != null) builder.append(", cover=").append(cover);
    if (category != null) builder.append(", category=").append(category);
    if (!tags.isEmpty()) builder.append(", tags=").append(tags);
    return builder.replace(0, 2, "BoardInfo{").append('}').toString();
  }

  private static final class ProtoAdapter_BoardInfo extends ProtoAdapter<BoardInfo> {
    ProtoAdapter_BoardInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, BoardInfo.class);
    }

    @Override
    public final int encodedSize(BoardInfo value) {
      // Null optional strings cost nothing here, matching encode, which skips them; an empty
      // string is not null and is still written with its tag.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.name)
          + (value.description != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.description) : 0)
          + (value.avatar != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.avatar) : 0)
          + (value.cover != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.cover) : 0)
          + (value.category != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.category) : 0)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(6, value.tags)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, BoardInfo value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name);
      if (value.description != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.description);
      if (value.avatar != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.avatar);
      if (value.cover != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.cover);
      if (value.category != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.category);
      // Writes each element as a separate tag-6 field; strings are never packed, so there is no
      // single length-prefixed block.
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.tags);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final BoardInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          case 1: builder.name(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.description(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.avatar(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.cover(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.category(ProtoAdapter.STRING.decode(reader)); break;
          // Each occurrence appends, so repeated tag-6 fields accumulate in wire order, unlike the
          // string fields above, where the last value wins.
          case 6: builder.tags.add(ProtoAdapter.STRING.decode(reader)); break;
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
    public final BoardInfo redact(BoardInfo value) {
      // No field is marked redacted, so this keeps every value and drops only the unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Starts with an empty mutable tags list, so decode can append to it directly without any null
   * check.
   */
  public static final class Builder extends Message.Builder<BoardInfo, Builder> {
    public String name;

    public String description;

    public String avatar;

    public String cover;

    public String category;

    public List<String> tags;

    public Builder() {
      tags = Internal.newMutableList();
    }

    public final Builder name(String name) {
      this.name = name;
      return this;
    }

    public final Builder description(String description) {
      this.description = description;
      return this;
    }

    public final Builder avatar(String avatar) {
      this.avatar = avatar;
      return this;
    }

    public final Builder cover(String cover) {
      this.cover = cover;
      return this;
    }

    public final Builder category(String category) {
      this.category = category;
      return this;
    }

    /**
     * Rejects null elements up front but stores the given list itself. The copy is only made when
     * build() constructs the message, so edits to that list before build() still take effect.
     */
    public final Builder tags(List<String> tags) {
      Internal.checkElementsNotNull(tags);
      this.tags = tags;
      return this;
    }

    @Override
    public final BoardInfo build() {
      // Only name is required; the four optional strings may stay null and tags may be empty.
      if (name == null) {
        throw Internal.missingRequiredFields(name, "name");
      }
      return new BoardInfo(name, description, avatar, cover, category, tags, super.buildUnknownFields());
    }
  }
}
