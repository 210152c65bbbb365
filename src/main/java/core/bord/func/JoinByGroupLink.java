/*
 * Holds one required string, GID, as an immutable protobuf message sent as a length-delimited
 * field under tag 1. The Builder enforces that GID is set, and ADAPTER converts between the object
 * and wire bytes by filling a Builder on decode. Unknown fields read during decoding are carried
 * along and written back after GID.
 */
package core.bord.func;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class JoinByGroupLink extends Message<JoinByGroupLink, JoinByGroupLink.Builder> {
  public static final String DEFAULT_GID = "";

  public static final ProtoAdapter<JoinByGroupLink> ADAPTER = new ProtoAdapter_JoinByGroupLink();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String GID;

  /**
   * GID is stored as given; callers must pass a non-null value because equals and hashCode call
   * methods on it.
   */
  public JoinByGroupLink(String GID) {
    this(GID, ByteString.EMPTY);
  }

  public JoinByGroupLink(String GID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.GID = GID;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.GID = GID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof JoinByGroupLink)) return false;
    JoinByGroupLink o = (JoinByGroupLink) other;
    return unknownFields().equals(o.unknownFields())
        && GID.equals(o.GID);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Uses String.hashCode, so equal GID text gives the same contribution for any instance.
      result = result * 37 + GID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", GID=").append(GID);
    return builder.replace(0, 2, "JoinByGroupLink{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<JoinByGroupLink, Builder> {
    public String GID;

    public Builder() {
    }

    public Builder GID(String GID) {
      this.GID = GID;
      return this;
    }

    @Override
    public JoinByGroupLink build() {
      // Only null is rejected; any string, including an empty one, passes.
      if (GID == null) {
        throw Internal.missingRequiredFields(GID, "GID");
      }
      return new JoinByGroupLink(GID, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_JoinByGroupLink extends ProtoAdapter<JoinByGroupLink> {
    ProtoAdapter_JoinByGroupLink() {
      super(FieldEncoding.LENGTH_DELIMITED, JoinByGroupLink.class);
    }

    @Override
    public int encodedSize(JoinByGroupLink value) {
      // STRING encodes as a key, a byte-length varint, then the UTF-8 bytes: GID "ab" takes 1 + 1
      // + 2 = 4 bytes, and a non-ASCII character counts for each of its UTF-8 bytes.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.GID)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, JoinByGroupLink value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.GID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public JoinByGroupLink decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Decodes the UTF-8 payload of tag 1; a later duplicate tag replaces the earlier GID.
          case 1: builder.GID(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Pairs with beginMessage to leave this message's length-delimited scope before build()
      // runs.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public JoinByGroupLink redact(JoinByGroupLink value) {
      // Returns a new instance with the same GID and no unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
