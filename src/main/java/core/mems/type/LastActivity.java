/*
 * Immutable protobuf message with four required fields: IID, currentTimestamp and lastTimestamp as
 * fixed 64-bit integers at tags 1 to 3, and isForeground as a boolean at tag 4. Values go in
 * through the Builder, whose build() refuses to finish until all four are set, and ADAPTER encodes
 * them in tag order followed by any unknown fields kept from decoding. Decoding fills the same
 * Builder tag by tag, so a message missing any of the four fails at build() rather than taking a
 * default.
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

public final class LastActivity extends Message<LastActivity, LastActivity.Builder> {
  public static final ProtoAdapter<LastActivity> ADAPTER = new ProtoAdapter_LastActivity();

  private static final long serialVersionUID = 0L;

  /**
   * The DEFAULT_ constants give zero and false, but build() never substitutes them for unset
   * fields.
   */
  public static final Long DEFAULT_IID = 0L;

  public static final Long DEFAULT_CURRENTTIMESTAMP = 0L;

  public static final Long DEFAULT_LASTTIMESTAMP = 0L;

  public static final Boolean DEFAULT_ISFOREGROUND = false;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long IID;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long currentTimestamp;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long lastTimestamp;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean isForeground;

  /**
   * Convenience form that starts with no unknown fields.
   */
  public LastActivity(Long IID, Long currentTimestamp, Long lastTimestamp, Boolean isForeground) {
    this(IID, currentTimestamp, lastTimestamp, isForeground, ByteString.EMPTY);
  }

  public LastActivity(Long IID, Long currentTimestamp, Long lastTimestamp, Boolean isForeground,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.IID = IID;
    this.currentTimestamp = currentTimestamp;
    this.lastTimestamp = lastTimestamp;
    this.isForeground = isForeground;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final LastActivity.Builder newBuilder() {
    LastActivity.Builder builder = new LastActivity.Builder();
    builder.IID = IID;
    builder.currentTimestamp = currentTimestamp;
    builder.lastTimestamp = lastTimestamp;
    builder.isForeground = isForeground;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof LastActivity)) return false;
    LastActivity o = (LastActivity) other;
    // All four fields and the unknown fields must match; two messages differing only in unknown
    // fields are not equal.
    return unknownFields().equals(o.unknownFields())
        && IID.equals(o.IID)
        && currentTimestamp.equals(o.currentTimestamp)
        && lastTimestamp.equals(o.lastTimestamp)
        && isForeground.equals(o.isForeground);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Each step multiplies by 37 before adding the next field's hash, so field order matters;
      // the total is cached in the inherited hashCode field, and a total of exactly 0 is
      // recomputed on every call.
      result = unknownFields().hashCode();
      result = result * 37 + IID.hashCode();
      result = result * 37 + currentTimestamp.hashCode();
      result = result * 37 + lastTimestamp.hashCode();
      result = result * 37 + isForeground.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", IID=").append(IID);
    builder.append(", currentTimestamp=").append(currentTimestamp);
    builder.append(", lastTimestamp=").append(lastTimestamp);
    builder.append(", isForeground=").append(isForeground);
    // With IID 1, both timestamps 2 and isForeground false this yields LastActivity{IID=1,
    // currentTimestamp=2, lastTimestamp=2, isForeground=false}.
    return builder.replace(0, 2, "LastActivity{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<LastActivity, LastActivity.Builder> {
    public Long IID;

    public Long currentTimestamp;

    public Long lastTimestamp;

    public Boolean isForeground;

    public Builder() {
    }

    public final Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    public final Builder currentTimestamp(Long currentTimestamp) {
      this.currentTimestamp = currentTimestamp;
      return this;
    }

    public final Builder lastTimestamp(Long lastTimestamp) {
      this.lastTimestamp = lastTimestamp;
      return this;
    }

    public final Builder isForeground(Boolean isForeground) {
      this.isForeground = isForeground;
      return this;
    }

    @Override
    public final LastActivity build() {
      // Any one null field is enough to fail; missingRequiredFields receives every value with its
      // name so the thrown error can name each missing one.
      if (IID == null
          || currentTimestamp == null
          || lastTimestamp == null
          || isForeground == null) {
        throw Internal.missingRequiredFields(IID, "IID", currentTimestamp, "currentTimestamp", lastTimestamp, "lastTimestamp", isForeground, "isForeground");
      }
      return new LastActivity(IID, currentTimestamp, lastTimestamp, isForeground, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_LastActivity extends ProtoAdapter<LastActivity> {
    ProtoAdapter_LastActivity() {
      super(FieldEncoding.LENGTH_DELIMITED, LastActivity.class);
    }

    @Override
    public final int encodedSize(LastActivity value) {
      // Three fixed64 fields cost 9 bytes each (one key byte, eight value bytes) and the boolean
      // costs 2, so a message with no unknown fields encodes to 29 bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.IID)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.currentTimestamp)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(3, value.lastTimestamp)
          + ProtoAdapter.BOOL.encodedSizeWithTag(4, value.isForeground)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, LastActivity value) throws IOException {
      // Fields are written in ascending tag order and unknown fields always last, so re-encoding
      // moves unknown fields to the end regardless of where they were read.
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.IID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.currentTimestamp);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 3, value.lastTimestamp);
      ProtoAdapter.BOOL.encodeWithTag(writer, 4, value.isForeground);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final LastActivity decode(ProtoReader reader) throws IOException {
      LastActivity.Builder builder = new LastActivity.Builder();
      long token = reader.beginMessage();
      // A repeated tag overwrites the earlier value in the builder; unrecognised tags are decoded
      // with the raw adapter for their wire type and saved rather than skipped.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.currentTimestamp(ProtoAdapter.FIXED64.decode(reader)); break;
          case 3: builder.lastTimestamp(ProtoAdapter.FIXED64.decode(reader)); break;
          case 4: builder.isForeground(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closing with the token from beginMessage ends this message's bounds before build() checks
      // the required fields.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public final LastActivity redact(LastActivity value) {
      LastActivity.Builder builder = value.newBuilder();
      // Only unknown fields are removed; the timestamps and flag pass through unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
