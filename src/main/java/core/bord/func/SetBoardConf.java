/*
 * Holds three required fields, a 64-bit BID and the two flags lockedContent and isDiscoverable, as
 * an immutable Wire message. A Builder collects the values, and build refuses to create the
 * message unless all three are set, whether a caller or decode filled them. The nested adapter
 * writes the three tags in order, followed by any unknown fields kept from parsing, and its
 * encodedSize mirrors that sum. Because every field is required, equality, hashing and encoding
 * read them without null checks.
 */
package core.bord.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class SetBoardConf extends Message<SetBoardConf, SetBoardConf.Builder> {

  public static final ProtoAdapter<SetBoardConf> ADAPTER = new ProtoAdapter_SetBoardConf();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  public static final Boolean DEFAULT_LOCKEDCONTENT = false;

  public static final Boolean DEFAULT_ISDISCOVERABLE = false;

  /**
   * FIXED64 always takes 8 bytes whatever the value, unlike a varint.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  /**
   * Booleans encode as a one-byte varint, 0 or 1.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean lockedContent;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean isDiscoverable;

  public SetBoardConf(Long BID, Boolean lockedContent, Boolean isDiscoverable) {
    this(BID, lockedContent, isDiscoverable, ByteString.EMPTY);
  }

  public SetBoardConf(Long BID, Boolean lockedContent, Boolean isDiscoverable,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.lockedContent = lockedContent;
    this.isDiscoverable = isDiscoverable;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.lockedContent = lockedContent;
    builder.isDiscoverable = isDiscoverable;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SetBoardConf)) return false;
    SetBoardConf o = (SetBoardConf) other;
    // Unknown fields take part in equality along with the three values.
    return unknownFields().equals(o.unknownFields())
        && this.BID.equals(o.BID)
        && this.lockedContent.equals(o.lockedContent)
        && this.isDiscoverable.equals(o.isDiscoverable);
  }

  @Override
  public final int hashCode() {
    // Inherited cache field where 0 means not computed, so a hash of 0 is recomputed each time.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + lockedContent.hashCode();
      result = result * 37 + isDiscoverable.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", lockedContent=").append(lockedContent);
    builder.append(", isDiscoverable=").append(isDiscoverable);
    // Replacing the leading two-character separator gives, for example, SetBoardConf{BID=7,
    // lockedContent=true, isDiscoverable=false}.
    return builder.replace(0, 2, "SetBoardConf{").append('}').toString();
  }

  private static final class ProtoAdapter_SetBoardConf extends ProtoAdapter<SetBoardConf> {
    ProtoAdapter_SetBoardConf() {
      super(FieldEncoding.LENGTH_DELIMITED, SetBoardConf.class);
    }

    @Override
    public final int encodedSize(SetBoardConf value) {
      // Every field is always present. BID takes 1 tag byte plus 8, and each flag takes 1 plus 1,
      // so a message with no unknown fields is always 13 bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.lockedContent)
          + ProtoAdapter.BOOL.encodedSizeWithTag(3, value.isDiscoverable)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SetBoardConf value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.lockedContent);
      ProtoAdapter.BOOL.encodeWithTag(writer, 3, value.isDiscoverable);
      // Preserved unknown fields follow the known ones, so decoding and then re-encoding keeps
      // them.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SetBoardConf decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads tags until -1 marks the end; a repeated tag overwrites the earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.lockedContent(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.isDiscoverable(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            // Unrecognized tags are decoded by their wire type and stored on the builder rather
            // than dropped.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Missing any of tags 1, 2 or 3 makes build throw.
      return builder.build();
    }

    @Override
    public final SetBoardConf redact(SetBoardConf value) {
      // No field is marked redacted, so redaction keeps all values and only drops unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<SetBoardConf, Builder> {
    public Long BID;

    public Boolean lockedContent;

    public Boolean isDiscoverable;

    public Builder() {
    }

    public final Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public final Builder lockedContent(Boolean lockedContent) {
      this.lockedContent = lockedContent;
      return this;
    }

    public final Builder isDiscoverable(Boolean isDiscoverable) {
      this.isDiscoverable = isDiscoverable;
      return this;
    }

    @Override
    public final SetBoardConf build() {
      // All three checks run before building, and the exception lists each missing name.
      if (BID == null
          || lockedContent == null
          || isDiscoverable == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            lockedContent, "lockedContent",
            isDiscoverable, "isDiscoverable");
      }
      return new SetBoardConf(BID, lockedContent, isDiscoverable, super.buildUnknownFields());
    }
  }
}
