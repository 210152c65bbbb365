/*
 * Immutable protobuf message carrying one optional 64-bit value, BID, written with fixed
 * eight-byte encoding under tag 1. Instances come from the constructors, from Builder.build(), or
 * from ADAPTER.decode, and newBuilder copies an instance back into a Builder for editing. ADAPTER
 * does all the wire work. encodedSize and encode handle BID only when it is non-null, then append
 * any unknown fields kept from decoding, so fields this class does not know survive a decode
 * followed by an encode.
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

public final class FixSubscriptionState extends Message<FixSubscriptionState, FixSubscriptionState.Builder> {
  private static final long serialVersionUID = 0L;

  /**
   * Shared codec for this type; both constructors pass it to the Message base, which serializes
   * instances through it.
   */
  public static final ProtoAdapter<FixSubscriptionState> ADAPTER = new ProtoAdapter_FixSubscriptionState();

  /**
   * Value a reader should assume when BID is null; nothing in this class substitutes it
   * automatically.
   */
  public static final Long DEFAULT_BID = 0L;

  @WireField(
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      tag = 1
  )
  public final Long BID;

  public FixSubscriptionState(Long BID) {
    this(BID, ByteString.EMPTY);
  }

  public FixSubscriptionState(Long BID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FixSubscriptionState)) return false;
    FixSubscriptionState o = (FixSubscriptionState) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(BID, o.BID);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 means not yet computed, so a hash
    // that really comes out as 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (BID != null ? BID.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (BID != null) builder.append(", BID=").append(BID);
    // Each present field is appended with a leading ", ", and replacing the first two characters
    // swaps that separator for the type name. With BID null the buffer is empty, replace clips to
    // length zero, and the result is FixSubscriptionState{}.
    return builder.replace(0, 2, "FixSubscriptionState{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<FixSubscriptionState, Builder> {
    public Long BID;

    public Builder() {
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    @Override
    public FixSubscriptionState build() {
      return new FixSubscriptionState(BID, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_FixSubscriptionState extends ProtoAdapter<FixSubscriptionState> {
    ProtoAdapter_FixSubscriptionState() {
      // The message is declared length-delimited, so when it is nested in another message its
      // encodedSize is written as a length prefix before its bytes.
      super(FieldEncoding.LENGTH_DELIMITED, FixSubscriptionState.class);
    }

    @Override
    public int encodedSize(FixSubscriptionState value) {
      // Must match what encode writes: a set BID costs 9 bytes whatever its value, one tag byte
      // plus eight fixed bytes, and a null BID costs nothing.
      return (value.BID != null ? ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, FixSubscriptionState value) throws IOException {
      if (value.BID != null) ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public FixSubscriptionState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message; a repeated tag 1 overwrites the earlier
      // value, so the last one read wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          default: {
            // Unrecognized tags are read with the raw adapter for their wire type and stored so
            // encode can write them back unchanged.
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
    public FixSubscriptionState redact(FixSubscriptionState value) {
      Builder builder = value.newBuilder();
      // Redaction here only drops unknown fields; BID is kept as is.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
