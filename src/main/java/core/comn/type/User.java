/*
 * Wraps a single required 64-bit identifier as an immutable Wire protobuf message. The nested
 * adapter encodes it as a fixed 64-bit field, and the Builder refuses to build without it. Unknown
 * fields met while decoding are kept and re-emitted after the identifier, and redaction strips
 * only those. newBuilder() copies the identifier and the unknown fields back into a Builder for
 * changes.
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

public final class User extends Message<User, User.Builder> {
  public static final ProtoAdapter<User> ADAPTER = new ProtoAdapter_User();

  private static final long serialVersionUID = 0L;

  /**
   * Schema default only. build() throws instead of falling back to it when IID is unset.
   */
  public static final Long DEFAULT_IID = 0L;

  /**
   * FIXED64 always takes eight bytes whatever the magnitude, so small and large identifiers encode
   * to the same size.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long IID;

  public User(Long IID) {
    this(IID, ByteString.EMPTY);
  }

  public User(Long IID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.IID = IID;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.IID = IID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof User)) return false;
    User o = (User) other;
    return unknownFields().equals(o.unknownFields())
        && IID.equals(o.IID);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // IID is non-null once build() has passed, so it is hashed without a null check.
      // Long.hashCode folds the high and low 32 bits together.
      result = result * 37 + IID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", IID=").append(IID);
    return builder.replace(0, 2, "User{").append('}').toString();
  }

  private static final class ProtoAdapter_User extends ProtoAdapter<User> {
    ProtoAdapter_User() {
      super(FieldEncoding.LENGTH_DELIMITED, User.class);
    }

    @Override
    public final int encodedSize(User value) {
      // One tag byte plus eight value bytes gives a constant 9 for the identifier, plus the size
      // of any unknown fields.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.IID)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, User value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.IID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final User decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // A repeated tag 1 overwrites the earlier value. If tag 1 never appears, build() below
            // throws and the whole decode fails.
            builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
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
    public final User redact(User value) {
      // The identifier passes through unchanged; redaction removes only unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<User, Builder> {
    public Long IID;

    public final Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    @Override
    public final User build() {
      if (IID == null) {
        throw Internal.missingRequiredFields(IID, "IID");
      }
      return new User(IID, super.buildUnknownFields());
    }
  }
}
