/*
 * Immutable protobuf message for a sender. It has a required name at tag 3 plus at most one of a
 * User at tag 1 or a Channel at tag 2, each nested through that type's own adapter. The Builder's
 * user and channel setters each clear the other, and the constructor throws if both are set, so
 * the two act as a one-of choice. The adapter encodes name first, then whichever nested message is
 * present, then the preserved unknown fields. Decoding goes through the Builder, whose build()
 * requires only name.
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

/**
 * 发信者
 */
public final class Author extends Message<Author, Author.Builder> {
  public static final ProtoAdapter<Author> ADAPTER = new ProtoAdapter_Author();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_NAME = "";

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String name;

  /**
   * 用户
   */
  @WireField(
      tag = 1,
      adapter = "core.comn.type.User#ADAPTER"
  )
  public final User user;

  /**
   * 频道
   */
  @WireField(
      tag = 2,
      adapter = "core.comn.type.Channel#ADAPTER"
  )
  public final Channel channel;

  public Author(String name, User user, Channel channel) {
    this(name, user, channel, ByteString.EMPTY);
  }

  public Author(String name, User user, Channel channel, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Enforces the one-of rule for callers that bypass the Builder. Passing both a User and a
    // Channel throws IllegalArgumentException; passing neither is allowed.
    if (Internal.countNonNull(user, channel) > 1) {
      throw new IllegalArgumentException("at most one of user, channel may be non-null");
    }
    this.name = name;
    this.user = user;
    this.channel = channel;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.name = name;
    builder.user = user;
    builder.channel = channel;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Author)) return false;
    Author o = (Author) other;
    // Internal.equals is used for user and channel because either may be null; name is required
    // and is compared directly.
    return unknownFields().equals(o.unknownFields())
        && name.equals(o.name)
        && Internal.equals(user, o.user)
        && Internal.equals(channel, o.channel);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + name.hashCode();
      // An absent nested message contributes 0, so for an author with neither user nor channel the
      // hash depends only on the unknown fields and name.
      result = result * 37 + (user != null ? user.hashCode() : 0);
      result = result * 37 + (channel != null ? channel.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", name=").append(name);
    // Absent one-of members are left out of the text, giving for example Author{name=n,
    // channel=Channel{BID=5}}.
    if (user != null) builder.append(", user=").append(user);
    if (channel != null) builder.append(", channel=").append(channel);
    return builder.replace(0, 2, "Author{").append('}').toString();
  }

  private static final class ProtoAdapter_Author extends ProtoAdapter<Author> {
    ProtoAdapter_Author() {
      super(FieldEncoding.LENGTH_DELIMITED, Author.class);
    }

    @Override
    public int encodedSize(Author value) {
      // Only the member that is present adds bytes; the absent one contributes 0 and nothing is
      // written for it.
      return ProtoAdapter.STRING.encodedSizeWithTag(3, value.name)
          + (value.user != null ? User.ADAPTER.encodedSizeWithTag(1, value.user) : 0)
          + (value.channel != null ? Channel.ADAPTER.encodedSizeWithTag(2, value.channel) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Author value) throws IOException {
      // Fields go on the wire in the order 3, 1, 2. Decoding goes by tag, not position, so this
      // order does not affect reading.
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.name);
      if (value.user != null) User.ADAPTER.encodeWithTag(writer, 1, value.user);
      if (value.channel != null) Channel.ADAPTER.encodeWithTag(writer, 2, value.channel);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Author decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Setting user or channel through the Builder clears the other, so if both tags appear
          // the later one wins. Tag 1 followed by tag 2 yields an author with only the channel.
          case 1: builder.user(User.ADAPTER.decode(reader)); break;
          case 2: builder.channel(Channel.ADAPTER.decode(reader)); break;
          case 3: builder.name(ProtoAdapter.STRING.decode(reader)); break;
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
    public Author redact(Author value) {
      Builder builder = value.newBuilder();
      // Nested messages are redacted through their own adapters, so their unknown fields are
      // stripped as well as this message's.
      if (builder.user != null) builder.user = User.ADAPTER.redact(builder.user);
      if (builder.channel != null) builder.channel = Channel.ADAPTER.redact(builder.channel);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Author, Builder> {
    public String name;

    public User user;

    public Channel channel;

    public Builder() {
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    /**
     * Clearing channel here means a Builder never holds both members at once; channel() does the
     * same in reverse.
     */
    public Builder user(User user) {
      this.user = user;
      this.channel = null;
      return this;
    }

    public Builder channel(Channel channel) {
      this.channel = channel;
      this.user = null;
      return this;
    }

    @Override
    public Author build() {
      // Only name is required, so an author with neither user nor channel builds without error.
      if (name == null) {
        throw Internal.missingRequiredFields(name, "name");
      }
      return new Author(name, user, channel, super.buildUnknownFields());
    }
  }
}
