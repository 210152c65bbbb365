/*
 * Wraps a single required 64-bit identifier as a protobuf message using the Wire library. The
 * adapter writes it as FIXED64 under tag 1 followed by any unknown bytes, and decoding keeps
 * unrecognised tags. Builder.build refuses a missing identifier, so every decoded instance has
 * one.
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

public final class MyInvited extends Message<MyInvited, MyInvited.Builder> {
  public static final ProtoAdapter<MyInvited> ADAPTER = new ProtoAdapter_MyInvited();

  private static final long serialVersionUID = 0L;

  /**
   * Decoding never substitutes this default, because a missing IID makes build throw.
   */
  public static final Long DEFAULT_IID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long IID;

  /**
   * IID must not be null, because equals, hashCode and the encoder use it without a check.
   */
  public MyInvited(Long IID) {
    this(IID, ByteString.EMPTY);
  }

  public MyInvited(Long IID, ByteString unknownFields) {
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
    if (!(other instanceof MyInvited)) return false;
    MyInvited o = (MyInvited) other;
    return unknownFields().equals(o.unknownFields())
        && IID.equals(o.IID);
  }

  @Override
  public final int hashCode() {
    // A computed hash of 0 looks the same as one not yet computed, so it is recalculated on every
    // call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + IID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // For IID=42 this gives "MyInvited{IID=42}" once the leading ", " is replaced.
    builder.append(", IID=").append(IID);
    return builder.replace(0, 2, "MyInvited{").append('}').toString();
  }

  private static final class ProtoAdapter_MyInvited extends ProtoAdapter<MyInvited> {
    ProtoAdapter_MyInvited() {
      super(FieldEncoding.LENGTH_DELIMITED, MyInvited.class);
    }

    @Override
    public final int encodedSize(MyInvited value) {
      // The field always costs 9 bytes, a one-byte key plus 8 fixed bytes whatever the value, and
      // the unknown bytes are added on top.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.IID)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, MyInvited value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.IID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final MyInvited decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      final long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If tag 1 appears more than once, the last value wins.
          case 1: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Unrecognised tags are read in their own wire encoding and kept as unknown fields, so
            // re-encoding preserves them.
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final MyInvited redact(MyInvited value) {
      // With no nested messages, redaction only drops the unknown bytes and leaves IID unchanged.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<MyInvited, Builder> {
    public Long IID;

    public Builder() {
    }

    public Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    @Override
    public final MyInvited build() {
      // This throws when tag 1 never appeared in the decoded input or IID was never set.
      if (IID == null) {
        throw Internal.missingRequiredFields(IID, "IID");
      }
      return new MyInvited(IID, super.buildUnknownFields());
    }
  }
}
