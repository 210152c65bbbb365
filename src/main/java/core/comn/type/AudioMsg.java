/*
 * Immutable protobuf message with three required fields, handled by the Wire runtime: a string OID
 * and two floats, size and duration. The nested adapter writes and reads tags 1 to 3 and keeps any
 * other tags as unknown fields, so data with extra tags re-encodes unchanged. Decoding fills a
 * Builder, and build() rejects the result if any of the three fields is missing. newBuilder()
 * copies an instance back into a Builder so it can be edited and rebuilt.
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

public final class AudioMsg extends Message<AudioMsg, AudioMsg.Builder> {
  public static final ProtoAdapter<AudioMsg> ADAPTER = new ProtoAdapter_AudioMsg();

  private static final long serialVersionUID = 0L;

  public static final String DEFAULT_OID = "";

  public static final Float DEFAULT_SIZE = 0.0f;

  public static final Float DEFAULT_DURATION = 0.0f;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String OID;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
      label = WireField.Label.REQUIRED
  )
  public final Float size;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#FLOAT",
      label = WireField.Label.REQUIRED
  )
  public final Float duration;

  public AudioMsg(String OID, Float size, Float duration) {
    this(OID, size, duration, ByteString.EMPTY);
  }

  /**
   * This constructor does no null checks; only Builder.build() enforces the required fields.
   * equals and hashCode call methods on OID, size and duration, so direct callers must pass
   * non-null values.
   */
  public AudioMsg(String OID, Float size, Float duration, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.OID = OID;
    this.size = size;
    this.duration = duration;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.OID = OID;
    builder.size = size;
    builder.duration = duration;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof AudioMsg)) return false;
    AudioMsg o = (AudioMsg) other;
    // Float.equals compares bit patterns, so two NaN sizes count as equal while 0.0f and -0.0f do
    // not. Unknown fields take part, so messages whose fields match but whose extra tags differ
    // are not equal.
    return unknownFields().equals(o.unknownFields())
        && OID.equals(o.OID)
        && size.equals(o.size)
        && duration.equals(o.duration);
  }

  @Override
  public int hashCode() {
    // The result is cached in the base class's hashCode field, where 0 means not yet computed; a
    // hash that really is 0 is recomputed on every call. If every part hashed to 1, the result
    // would be ((1*37+1)*37+1)*37+1 = 52060.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + OID.hashCode();
      result = result * 37 + size.hashCode();
      result = result * 37 + duration.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each part starts with a separator, and the first two characters are then replaced by the
    // prefix, giving for example AudioMsg{OID=a, size=1.0, duration=2.0}.
    builder.append(", OID=").append(OID);
    builder.append(", size=").append(size);
    builder.append(", duration=").append(duration);
    return builder.replace(0, 2, "AudioMsg{").append('}').toString();
  }

  private static final class ProtoAdapter_AudioMsg extends ProtoAdapter<AudioMsg> {
    ProtoAdapter_AudioMsg() {
      super(FieldEncoding.LENGTH_DELIMITED, AudioMsg.class);
    }

    @Override
    public int encodedSize(AudioMsg value) {
      // Each field costs one key byte plus its payload. A float is 4 bytes, so tags 2 and 3 add 5
      // each, and OID "abc" adds 1 key + 1 length + 3 = 5, for 15 in all with no unknown fields.
      return ProtoAdapter.STRING.encodedSizeWithTag(1, value.OID)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.size)
          + ProtoAdapter.FLOAT.encodedSizeWithTag(3, value.duration)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, AudioMsg value) throws IOException {
      ProtoAdapter.STRING.encodeWithTag(writer, 1, value.OID);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.size);
      ProtoAdapter.FLOAT.encodeWithTag(writer, 3, value.duration);
      // Unknown fields are appended raw after the known ones, so tags this class does not model
      // survive a decode and re-encode.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public AudioMsg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes. Tags may arrive in any order, and a
      // repeated tag overwrites the earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.OID(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.size(ProtoAdapter.FLOAT.decode(reader)); break;
          case 3: builder.duration(ProtoAdapter.FLOAT.decode(reader)); break;
          default: {
            // An unrecognised tag is read with the raw adapter for its wire type and stored, so
            // extra fields are kept rather than rejected.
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
    public AudioMsg redact(AudioMsg value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are dropped; OID, size and duration are copied unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<AudioMsg, Builder> {
    public String OID;

    public Float size;

    public Float duration;

    public Builder() {
    }

    public Builder OID(String OID) {
      this.OID = OID;
      return this;
    }

    public Builder size(Float size) {
      this.size = size;
      return this;
    }

    public Builder duration(Float duration) {
      this.duration = duration;
      return this;
    }

    @Override
    public AudioMsg build() {
      // All three fields are required, so a decoded message that lacks any of the tags fails here
      // instead of yielding a partial object.
      if (OID == null
          || size == null
          || duration == null) {
        throw Internal.missingRequiredFields(OID, "OID",
            size, "size",
            duration, "duration");
      }
      return new AudioMsg(OID, size, duration, super.buildUnknownFields());
    }
  }
}
