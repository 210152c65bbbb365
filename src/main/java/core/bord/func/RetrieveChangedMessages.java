/*
 * Holds a request with three required numbers: a fixed 64-bit BID and the varint-encoded seq and
 * BoardLastChange. Builder.build refuses to produce an instance while any of them is null. Because
 * the adapter's decode also ends in build, input that lacks one of the tags fails there too. The
 * adapter writes the fields in tag order, followed by any unrecognised fields it kept. Equality,
 * hashing, toString and encoding all read the three fields without null checks and rely on that
 * rule.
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

/*
 * Function: Retrieve Changed Messages
*/
public final class RetrieveChangedMessages extends Message<RetrieveChangedMessages, RetrieveChangedMessages.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<RetrieveChangedMessages> ADAPTER = new ProtoAdapter_RetrieveChangedMessages();

  /**
   * These fallbacks are not applied by build or decode; a missing field is an error, not a
   * default.
   */
  public static final Long DEFAULT_BID = 0L;

  public static final Long DEFAULT_SEQ = 0L;

  public static final Long DEFAULT_BOARDLASTCHANGE = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long seq;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.REQUIRED
  )
  public final Long BoardLastChange;

  public RetrieveChangedMessages(Long BID, Long seq, Long BoardLastChange) {
    this(BID, seq, BoardLastChange, ByteString.EMPTY);
  }

  /**
   * The values are stored without checks; the non-null rule is enforced only in Builder.build, and
   * the methods below assume it holds.
   */
  public RetrieveChangedMessages(Long BID, Long seq, Long BoardLastChange, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.seq = seq;
    this.BoardLastChange = BoardLastChange;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.seq = seq;
    builder.BoardLastChange = BoardLastChange;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RetrieveChangedMessages)) return false;
    RetrieveChangedMessages o = (RetrieveChangedMessages) other;
    // The three fields are compared with their own equals, which assumes they are non-null as
    // build guarantees.
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && seq.equals(o.seq)
        && BoardLastChange.equals(o.BoardLastChange);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // The hash is computed once and stored in the inherited hashCode field, where zero doubles as
    // the not-yet-computed marker.
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + seq.hashCode();
      result = result * 37 + BoardLastChange.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", seq=").append(seq);
    builder.append(", BoardLastChange=").append(BoardLastChange);
    // All three fields are always appended, so the first two characters are always the ", " that
    // the replace swaps for the class prefix.
    return builder.replace(0, 2, "RetrieveChangedMessages{").append('}').toString();
  }

  private static final class ProtoAdapter_RetrieveChangedMessages extends ProtoAdapter<RetrieveChangedMessages> {
    ProtoAdapter_RetrieveChangedMessages() {
      super(FieldEncoding.LENGTH_DELIMITED, RetrieveChangedMessages.class);
    }

    @Override
    public int encodedSize(RetrieveChangedMessages value) {
      // A BID always costs 9 bytes with its tag, while seq and BoardLastChange are varints: seq =
      // 1 takes 2 bytes, and any negative value takes 11, because INT64 stores it as ten varint
      // bytes.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.INT64.encodedSizeWithTag(2, value.seq)
          + ProtoAdapter.INT64.encodedSizeWithTag(3, value.BoardLastChange)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RetrieveChangedMessages value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.INT64.encodeWithTag(writer, 2, value.seq);
      ProtoAdapter.INT64.encodeWithTag(writer, 3, value.BoardLastChange);
      // Unknown fields kept from decoding are appended after the known ones, so a round trip
      // preserves them.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RetrieveChangedMessages decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag repeats in the input, its setter overwrites the earlier value, so the last
          // occurrence wins.
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.seq(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.BoardLastChange(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            // An unrecognised tag is read with the raw adapter for its wire type and stored on the
            // Builder for re-encoding.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Input that omits any of the three required tags makes build throw, so no partial instance
      // is returned.
      return builder.build();
    }

    @Override
    public RetrieveChangedMessages redact(RetrieveChangedMessages value) {
      // Only the unknown fields are removed; the three required values are copied unchanged.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<RetrieveChangedMessages, Builder> {
    public Long BID;

    public Long seq;

    public Long BoardLastChange;

    public Builder() {
      
    }

    public Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    public Builder seq(Long seq) {
      this.seq = seq;
      return this;
    }

    public Builder BoardLastChange(Long BoardLastChange) {
      this.BoardLastChange = BoardLastChange;
      return this;
    }

    @Override
    public RetrieveChangedMessages build() {
      // All three fields are checked before construction; missingRequiredFields receives each
      // value paired with its name and returns the exception thrown here.
      if (BID == null
          || seq == null
          || BoardLastChange == null) {
        throw Internal.missingRequiredFields(BID, "BID",
            seq, "seq",
            BoardLastChange, "BoardLastChange");
      }
      return new RetrieveChangedMessages(BID, seq, BoardLastChange, super.buildUnknownFields());
    }
  }
}
