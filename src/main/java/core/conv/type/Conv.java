/*
 * Describes one conversation: its id, the last sequence number and timestamp, the starting and
 * following peers, and optional DFFieldParams, with protobuf encoding through Wire. Five fields
 * are required, and build() throws if any of them is null. dfFieldParams may be absent, and each
 * method that reads it checks for null first, so an absent value adds nothing to the encoding, 0
 * to the hash and nothing to toString. Messages are immutable and newBuilder copies the fields
 * into a Builder for changes. The adapter's decode collects tags into a Builder and validates them
 * through build().
 */
package core.conv.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Conv extends Message<Conv, Conv.Builder> {
  public static final ProtoAdapter<Conv> ADAPTER = new ProtoAdapter_Conv();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_CID = 0L;

  public static final Long DEFAULT_LASTSEQ = 0L;

  public static final Long DEFAULT_LASTTIMESTAMP = 0L;

  /**
   * FIXED64 always takes 8 bytes plus a one-byte key, unlike the varint INT64 fields below.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long CID;

  /**
   * INT64 is a varint: 100 takes 1 byte and 300 takes 2, while any negative value takes 10.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long lastSeq;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long lastTimestamp;

  @WireField(
      tag = 4,
      adapter = "core.conv.type.Peer#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final Peer starter;

  @WireField(
          tag = 5,
          adapter = "core.conv.type.Peer#ADAPTER",
          label = WireField.Label.REQUIRED
  )
  public final Peer follower;

  /**
   * Has no label, so it is optional: it may be null and is skipped on the wire when null.
   */
  @WireField(
          tag = 6,
          adapter = "core.conv.type.DFFieldParams#ADAPTER"
  )
  public final DFFieldParams dfFieldParams;

  public Conv(Long CID, Long lastSeq, Long lastTimestamp, Peer starter, Peer follower, DFFieldParams dfFieldParams) {
    this(CID, lastSeq, lastTimestamp, starter, follower, dfFieldParams, ByteString.EMPTY);
  }

  /**
   * Assigns without checks, so callers that bypass Builder must pass non-null values for the five
   * required fields, which equals and hashCode dereference.
   */
  public Conv(Long CID, Long lastSeq, Long lastTimestamp, Peer starter, Peer follower, DFFieldParams dfFieldParams, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.CID = CID;
    this.lastSeq = lastSeq;
    this.lastTimestamp = lastTimestamp;
    this.starter = starter;
    this.follower = follower;
    this.dfFieldParams = dfFieldParams;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.CID = CID;
    builder.lastSeq = lastSeq;
    builder.lastTimestamp = lastTimestamp;
    builder.starter = starter;
    builder.follower = follower;
    builder.dfFieldParams = dfFieldParams;
    // Unknown fields are carried over, so a message changed through the builder still re-encodes
    // tags this class does not know.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Conv)) return false;
    Conv o = (Conv) other;
    // The optional dfFieldParams is compared null-safely through Internal.equals, while the
    // required fields are compared directly.
    return unknownFields().equals(o.unknownFields())
        && CID.equals(o.CID)
        && lastSeq.equals(o.lastSeq)
        && lastTimestamp.equals(o.lastTimestamp)
        && starter.equals(o.starter)
        && follower.equals(o.follower)
        && Internal.equals(dfFieldParams,o.dfFieldParams);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + CID.hashCode();
      result = result * 37 + lastSeq.hashCode();
      result = result * 37 + lastTimestamp.hashCode();
      result = result * 37 + starter.hashCode();
      result = result * 37 + follower.hashCode();
      // An absent dfFieldParams adds 0, leaving just result * 37 for this step.
      result = result * 37 + (dfFieldParams != null ? dfFieldParams.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", CID=").append(CID);
    builder.append(", lastSeq=").append(lastSeq);
    builder.append(", lastTimestamp=").append(lastTimestamp);
    builder.append(", starter=").append(starter);
    builder.append(", follower=").append(follower);
    if (dfFieldParams != null) {
      builder.append(", dfFieldParams=").append(dfFieldParams);
    }
    return builder.replace(0, 2, "Conv{").append('}').toString();
  }

  private static final class ProtoAdapter_Conv extends ProtoAdapter<Conv> {
    ProtoAdapter_Conv() {
      super(FieldEncoding.LENGTH_DELIMITED, Conv.class);
    }

    @Override
    public final int encodedSize(Conv value) {
      // Sums the tag-plus-value sizes with the same null rule as encode; a mismatch would corrupt
      // the length prefix written for a nested message. For example, CID adds 9 bytes and a
      // lastSeq of 100 adds 2.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.CID)
          + ProtoAdapter.INT64.encodedSizeWithTag(2, value.lastSeq)
          + ProtoAdapter.INT64.encodedSizeWithTag(3, value.lastTimestamp)
          + Peer.ADAPTER.encodedSizeWithTag(4, value.starter)
          + Peer.ADAPTER.encodedSizeWithTag(5, value.follower)
          + (value.dfFieldParams != null ? DFFieldParams.ADAPTER.encodedSizeWithTag(6,value.dfFieldParams):0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, Conv value) throws IOException {
      // Writes the fields in tag order 1 to 6 and then appends the preserved unknown bytes
      // unchanged.
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.CID);
      ProtoAdapter.INT64.encodeWithTag(writer, 2, value.lastSeq);
      ProtoAdapter.INT64.encodeWithTag(writer, 3, value.lastTimestamp);
      Peer.ADAPTER.encodeWithTag(writer, 4, value.starter);
      Peer.ADAPTER.encodeWithTag(writer, 5, value.follower);
      if (value.dfFieldParams != null) DFFieldParams.ADAPTER.encodeWithTag(writer, 6, value.dfFieldParams);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final Conv decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.CID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.lastSeq(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.lastTimestamp(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.starter(Peer.ADAPTER.decode(reader)); break;
          case 5: builder.follower(Peer.ADAPTER.decode(reader)); break;
          // If tag 6 never appears, dfFieldParams stays null, which build() accepts.
          case 6: builder.dfFieldParams(DFFieldParams.ADAPTER.decode(reader));break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws through Internal.missingRequiredFields if any of tags 1 to 5 never appeared.
      return builder.build();
    }

    @Override
    public final Conv redact(Conv value) {
      Builder builder = value.newBuilder();
      // Both peers are redacted unconditionally because build() guarantees they exist; the params
      // are redacted only when present. The numeric fields pass through unchanged.
      builder.starter = Peer.ADAPTER.redact(builder.starter);
      builder.follower = Peer.ADAPTER.redact(builder.follower);
      if (builder.dfFieldParams != null) {
        builder.dfFieldParams = DFFieldParams.ADAPTER.redact(builder.dfFieldParams);
      }
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Conv, Builder> {
    public Long CID;

    public Long lastSeq;

    public Long lastTimestamp;

    public Peer starter;

    public Peer follower;

    public DFFieldParams dfFieldParams;

    public final Builder CID(Long CID) {
      this.CID = CID;
      return this;
    }

    public final Builder lastSeq(Long lastSeq) {
      this.lastSeq = lastSeq;
      return this;
    }

    public final Builder lastTimestamp(Long lastTimestamp) {
      this.lastTimestamp = lastTimestamp;
      return this;
    }

    public final Builder starter(Peer starter) {
      this.starter = starter;
      return this;
    }

    public final Builder follower(Peer follower) {
      this.follower = follower;
      return this;
    }

    public final Builder dfFieldParams(DFFieldParams dfFieldParams){
      this.dfFieldParams=dfFieldParams;
      return this;
    }

    @Override
    public final Conv build() {
      if (CID == null
          || lastSeq == null
          || lastTimestamp == null
          || starter == null
          ||follower==null) {
        // The exception names whichever of the five name-value pairs are null.
        throw Internal.missingRequiredFields(CID, "CID", lastSeq, "lastSeq", lastTimestamp, "lastTimestamp", starter, "starter",follower,"follower");
      }
      return new Conv(CID, lastSeq, lastTimestamp, starter, follower, dfFieldParams,super.buildUnknownFields());
    }
  }
}
