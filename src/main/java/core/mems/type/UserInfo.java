/*
 * Protocol-buffer message describing a user. It holds a required IID at tag 1, optional PID,
 * nickname and PNO strings at tags 2, 3 and 5, a repeated avatars string list at tag 4 and an
 * optional nested Verification message at tag 6. Builder collects the fields, decode adds one
 * avatar per tag-4 entry, and build() fails only when IID is absent. ADAPTER writes fields in tag
 * order, skips null optionals and appends the preserved unknown bytes. Redaction keeps the plain
 * fields, redacts verification through its own adapter and drops unknown fields.
 */
package core.mems.type;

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

public final class UserInfo extends Message<UserInfo, UserInfo.Builder> {
  public static final ProtoAdapter<UserInfo> ADAPTER = new ProtoAdapter_UserInfo();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_IID = 0L;

  public static final String DEFAULT_PID = "";

  public static final String DEFAULT_NICKNAME = "";

  public static final String DEFAULT_PNO = "";

  /**
   * FIXED64 always takes 8 bytes after its key, whatever the number, unlike a varint encoding.
   */
  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final Long IID;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      tag = 2
  )
  public final String PID;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      tag = 3
  )
  public final String nickname;

  /**
   * equals, hashCode and toString use avatars without a null check, unlike the optional strings,
   * so an absent value is an empty list.
   */
  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED,
      tag = 4
  )
  public final List<String> avatars;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      tag = 5
  )
  public final String PNO;

  @WireField(
      adapter = "core.mems.type.Verification#ADAPTER",
      tag = 6
  )
  public final Verification verification;

  public UserInfo(Long IID, String PID, String nickname, List<String> avatars, String PNO, Verification verification) {
    this(IID, PID, nickname, avatars, PNO, verification, ByteString.EMPTY);
  }

  public UserInfo(Long IID, String PID, String nickname, List<String> avatars, String PNO, Verification verification, ByteString unknown) {
    super(ADAPTER, unknown);
    this.IID = IID;
    this.PID = PID;
    this.nickname = nickname;
    this.avatars = Internal.immutableCopyOf("avatars", avatars);
    this.PNO = PNO;
    this.verification = verification;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.IID = IID;
    builder.PID = PID;
    builder.nickname = nickname;
    builder.avatars = Internal.copyOf("avatars", avatars);
    builder.PNO = PNO;
    builder.verification = verification;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserInfo)) return false;
    UserInfo o = (UserInfo) other;
    // IID and avatars are compared directly; the optional fields, which can be null, go through
    // Internal.equals.
    return unknownFields().equals(o.unknownFields())
        && IID.equals(o.IID)
        && Internal.equals(PID, o.PID)
        && Internal.equals(nickname, o.nickname)
        && avatars.equals(o.avatars)
        && Internal.equals(PNO, o.PNO)
        && Internal.equals(verification, o.verification);
  }

  @Override
  public int hashCode() {
    // Works like the other messages: the hash is computed once and cached in the inherited
    // hashCode field, each field is folded in with a multiplier of 37, and null fields count as 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + IID.hashCode();
      result = result * 37 + (PID != null ? PID.hashCode() : 0);
      result = result * 37 + (nickname != null ? nickname.hashCode() : 0);
      result = result * 37 + avatars.hashCode();
      result = result * 37 + (PNO != null ? PNO.hashCode() : 0);
      result = result * 37 + (verification != null ? verification.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", IID=").append(IID);
    if (PID != null) builder.append(", PID=").append(PID);
    if (nickname != null) builder.append(", nickname=").append(nickname);
    if (!avatars.isEmpty()) builder.append(", avatars=").append(avatars);
    if (PNO != null) builder.append(", PNO=").append(PNO);
    if (verification != null) builder.append(", verification=").append(verification);
    // IID is always appended, which guarantees the leading ", " that replace(0, 2, ...) swaps for
    // "UserInfo{".
    return builder.replace(0, 2, "UserInfo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<UserInfo, Builder> {
    public Long IID;

    public String PID;

    public String nickname;

    public List<String> avatars;

    public String PNO;

    public Verification verification;

    public Builder() {
      // Starts with a mutable list so decode can append avatars one by one.
      avatars = Internal.newMutableList();
    }

    public Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    public Builder PID(String PID) {
      this.PID = PID;
      return this;
    }

    public Builder nickname(String nickname) {
      this.nickname = nickname;
      return this;
    }

    public Builder avatars(List<String> avatars) {
      // Null elements are refused, and the given list is then kept by reference rather than
      // copied.
      Internal.checkElementsNotNull(avatars);
      this.avatars = avatars;
      return this;
    }

    public Builder PNO(String PNO) {
      this.PNO = PNO;
      return this;
    }

    public Builder verification(Verification verification) {
      this.verification = verification;
      return this;
    }

    @Override
    public UserInfo build() {
      // Only IID is required; every other field may stay null or empty.
      if (IID == null) {
        throw Internal.missingRequiredFields(IID, "IID");
      }
      return new UserInfo(IID, PID, nickname, avatars, PNO, verification, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_UserInfo extends ProtoAdapter<UserInfo> {
    ProtoAdapter_UserInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, UserInfo.class);
    }

    @Override
    public int encodedSize(UserInfo value) {
      // Example: IID alone, with other fields null and no avatars, gives 1 key byte + 8 = 9 bytes.
      // Adding avatars ["a", "bc"] adds (1+1+1) + (1+1+2) = 7, for a total of 16.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.IID)
          + (value.PID != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.PID) : 0)
          + (value.nickname != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.nickname) : 0)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(4, value.avatars)
          + (value.PNO != null ? ProtoAdapter.STRING.encodedSizeWithTag(5, value.PNO) : 0)
          + (value.verification != null ? Verification.ADAPTER.encodedSizeWithTag(6, value.verification) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, UserInfo value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.IID);
      if (value.PID != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.PID);
      if (value.nickname != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.nickname);
      // Writes one tag-4 entry per avatar and nothing for an empty list.
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.avatars);
      if (value.PNO != null) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.PNO);
      if (value.verification != null) Verification.ADAPTER.encodeWithTag(writer, 6, value.verification);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public UserInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.PID(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.nickname(ProtoAdapter.STRING.decode(reader)); break;
          // Appends, so repeated tag-4 entries keep wire order; a scalar tag seen twice keeps its
          // last value.
          case 4: builder.avatars.add(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.PNO(ProtoAdapter.STRING.decode(reader)); break;
          // The nested Verification message is decoded by its own adapter from the
          // length-delimited bytes.
          case 6: builder.verification(Verification.ADAPTER.decode(reader)); break;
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
    public UserInfo redact(UserInfo value) {
      Builder builder = value.newBuilder();
      // verification is redacted by Verification.ADAPTER, while IID, PID, nickname, avatars and
      // PNO pass through unchanged.
      if (builder.verification != null) builder.verification = Verification.ADAPTER.redact(builder.verification);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
