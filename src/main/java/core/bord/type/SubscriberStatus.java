/*
 * Carries one status record for the 64-bit ids BID and publishIID, with a required SendingStatus
 * and an optional byte body, and converts it to and from the protobuf wire format through the Wire
 * library. Instances come from the constructors or from Builder, whose build refuses to finish
 * while any of the three required fields is null. ProtoAdapter_SubscriberStatus writes tags 1 to 4
 * in order and then any unknown fields. Its decode fills a Builder tag by tag before calling
 * build, keeping unrecognised fields so that re-encoding writes them back.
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

import core.comn.type.SendingStatus;

import java.io.IOException;

public final class SubscriberStatus extends Message<SubscriberStatus, SubscriberStatus.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<SubscriberStatus> ADAPTER = new ProtoAdapter_SubscriberStatus();

  public static final Long DEFAULT_BID = 0L;

  public static final Long DEFAULT_PUBLISHIID = 0L;

  public static final SendingStatus DEFAULT_STATUS = SendingStatus.CANCELED_TEXTING;

  public static final ByteString DEFAULT_BODY = ByteString.EMPTY;

  /**
   * Encoded as FIXED64, so it always takes eight bytes whatever its value, plus a one-byte key for
   * tag 1.
   */
  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED,
      tag = 1
  )
  public final Long BID;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED,
      tag = 2
  )
  public final Long publishIID;

  @WireField(
      adapter = "core.comn.type.SendingStatus#ADAPTER",
      label = WireField.Label.REQUIRED,
      tag = 3
  )
  public final SendingStatus status;

  /**
   * Optional: null means the field is absent, and encodedSize, encode, hashCode and toString each
   * skip it in that case.
   */
  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#BYTES",
      tag = 4
  )
  public final ByteString body;

  public SubscriberStatus(Long bID, Long publishIID, SendingStatus status, ByteString body) {
    this(bID, publishIID, status, body, ByteString.EMPTY);
  }

  /**
   * unknownFields holds the raw bytes of fields this class does not model, so that encoding the
   * message reproduces them.
   */
  public SubscriberStatus(Long bID, Long publishIID, SendingStatus status, ByteString body,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    BID = bID;
    this.publishIID = publishIID;
    this.status = status;
    this.body = body;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.publishIID = publishIID;
    builder.status = status;
    builder.body = body;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SubscriberStatus)) return false;
    SubscriberStatus o = (SubscriberStatus) other;
    // Unknown fields take part, so two messages that differ only in unrecognised data are unequal;
    // body goes through Internal.equals, which treats two null bodies as equal.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && publishIID.equals(o.publishIID)
        && status.equals(o.status)
        && Internal.equals(body, o.body);
  }

  @Override
  public final int hashCode() {
    // The hash is cached in the inherited hashCode field; a computed value of 0 looks like "not
    // yet computed", so that case is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + publishIID.hashCode();
      result = result * 37 + status.hashCode();
      result = result * 37 + (body != null ? body.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", publishIID=").append(publishIID);
    builder.append(", status=").append(status);
    if (body != null) builder.append(", body=").append(body);
    // Each append above starts with ", ", and BID is always appended, so replacing the first two
    // characters swaps that separator for the class name, e.g. ", BID=5, ..." becomes
    // "SubscriberStatus{BID=5, ...}".
    return builder.replace(0, 2, "SubscriberStatus{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<SubscriberStatus, Builder> {
    public Long BID;

    public Long publishIID;

    public SendingStatus status;

    public ByteString body;

    public Builder() {
    }

    public final Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public final Builder publishIID(Long publishIID) {
      this.publishIID = publishIID;
      return this;
    }

    public final Builder status(SendingStatus status) {
      this.status = status;
      return this;
    }

    public final Builder body(ByteString body) {
      this.body = body;
      return this;
    }

    @Override
    public final SubscriberStatus build() {
      // If BID, publishIID or status is null, missingRequiredFields throws and names the missing
      // ones; body may stay null.
      if (BID == null
          || publishIID == null
          || status == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            publishIID, "publishIID",
            status, "status");
      }
      return new SubscriberStatus(BID, publishIID, status, body, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_SubscriberStatus extends ProtoAdapter<SubscriberStatus> {
    ProtoAdapter_SubscriberStatus() {
      super(FieldEncoding.LENGTH_DELIMITED, SubscriberStatus.class);
    }

    @Override
    public final int encodedSize(SubscriberStatus value) {
      // Must agree with encode byte for byte. Example: BID and publishIID take 9 bytes each
      // (one-byte key plus eight fixed bytes), a 3-byte body adds 5 (key, one-byte length, data),
      // and a null body adds nothing.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.publishIID)
          + SendingStatus.ADAPTER.encodedSizeWithTag(3, value.status)
          + (value.body != null ? ProtoAdapter.BYTES.encodedSizeWithTag(4, value.body) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, SubscriberStatus value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.publishIID);
      SendingStatus.ADAPTER.encodeWithTag(writer, 3, value.status);
      if (value.body != null) ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.body);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final SubscriberStatus decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token marks this message's bounds and is handed back to endMessage once nextTag
      // returns -1.
      long token = reader.beginMessage();
      // If a tag repeats, the later value overwrites the earlier one through the builder setter.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            builder.BID(ProtoAdapter.FIXED64.decode(reader));
            break;
          }
          case 2: {
            builder.publishIID(ProtoAdapter.FIXED64.decode(reader));
            break;
          }
          case 3: {
            try {
              builder.status(SendingStatus.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 4: {
            builder.body(ProtoAdapter.BYTES.decode(reader));
            break;
          }
          default: {
            // Unrecognised tags are decoded with the raw adapter for their wire encoding and
            // stored as unknown fields rather than dropped.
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
    public final SubscriberStatus redact(SubscriberStatus value) {
      Builder builder = value.newBuilder();
      // Redaction only discards unknown fields; all four modelled fields keep their values.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
