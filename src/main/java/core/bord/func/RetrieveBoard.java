/*
 * Holds a request that names a board by at most one of three alternative keys: a fixed 64-bit BID,
 * a PID string or a GID string, with all three absent also allowed. The Builder setters and the
 * constructor together enforce the at-most-one rule. The nested adapter converts instances to and
 * from protobuf bytes and carries through any fields it does not recognise. Decoding feeds each
 * tag into the Builder and then calls build, so input holding several keys keeps only the last one
 * seen.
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
 * Function: Retrieve Boards
*/
public final class RetrieveBoard extends Message<RetrieveBoard, RetrieveBoard.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<RetrieveBoard> ADAPTER = new ProtoAdapter_RetrieveBoard();

  /**
   * These fallbacks are exposed to callers, but neither build nor decode substitutes them, so an
   * absent key stays null.
   */
  public static final Long DEFAULT_BID = 0L;

  public static final String DEFAULT_PID = "";

  public static final String DEFAULT_GID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64"
  )
  public final Long BID;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String PID;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String GID;

  public RetrieveBoard(Long BID, String PID, String GID) {
    this(BID, PID, GID, ByteString.EMPTY);
  }

  public RetrieveBoard(Long BID, String PID, String GID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Only the Builder setters clear the other keys, so this check catches callers who fill the
    // public Builder fields directly or call this constructor; two non-null keys raise
    // IllegalArgumentException.
    if (Internal.countNonNull(BID, PID, GID) > 1) {
      throw new IllegalArgumentException(
          "at most one of BID, PID, GID may be non-null");
    }
    this.BID = BID;
    this.PID = PID;
    this.GID = GID;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.PID = PID;
    builder.GID = GID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RetrieveBoard)) return false;
    RetrieveBoard o = (RetrieveBoard) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(BID, o.BID)
        && Internal.equals(PID, o.PID)
        && Internal.equals(GID, o.GID);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, and 0 means not yet computed; a hash
    // that really is 0 is recomputed on each call with the same result.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (BID != null ? BID.hashCode() : 0);
      result = result * 37 + (PID != null ? PID.hashCode() : 0);
      result = result * 37 + (GID != null ? GID.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (BID != null) builder.append(", BID=").append(BID);
    if (PID != null) builder.append(", PID=").append(PID);
    if (GID != null) builder.append(", GID=").append(GID);
    // Each present field adds a leading ", ", and replacing the first two characters with the
    // prefix removes that stray separator; with no field set the buffer is empty, the replace
    // range is clamped, and the result is RetrieveBoard{}.
    return builder.replace(0, 2, "RetrieveBoard{").append('}').toString();
  }

  private static final class ProtoAdapter_RetrieveBoard extends ProtoAdapter<RetrieveBoard> {
    ProtoAdapter_RetrieveBoard() {
      super(FieldEncoding.LENGTH_DELIMITED, RetrieveBoard.class);
    }

    @Override
    public int encodedSize(RetrieveBoard value) {
      // Only present fields count: a BID costs one tag byte plus eight fixed bytes, so a message
      // holding just a BID encodes to 9 bytes plus any unknown-field bytes.
      return (value.BID != null ? ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID) : 0)
          + (value.PID != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.PID) : 0)
          + (value.GID != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.GID) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RetrieveBoard value) throws IOException {
      if (value.BID != null) ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      if (value.PID != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.PID);
      if (value.GID != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.GID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RetrieveBoard decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Routing through the Builder setters makes a later key clear an earlier one: bytes with
          // tag 1 then tag 3 decode to a message with only GID set.
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.PID(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.GID(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // An unrecognised tag is read with the raw adapter for its wire type and kept, so it
            // survives re-encoding.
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
    public RetrieveBoard redact(RetrieveBoard value) {
      // Every known field is kept, since none is marked for redaction; only the unknown fields are
      // dropped.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<RetrieveBoard, Builder> {
    public Long BID;

    public String PID;

    public String GID;

    public Builder() {
      
    }

    /**
     * Each setter clears the other two keys, so the last setter called wins; passing null leaves
     * all three null.
     */
    public Builder BID(Long BID) {
      this.BID = BID;
      this.PID = null;
      this.GID = null;
      return this;
    }

    public Builder PID(String PID) {
      this.PID = PID;
      this.BID = null;
      this.GID = null;
      return this;
    }

    public Builder GID(String GID) {
      this.GID = GID;
      this.BID = null;
      this.PID = null;
      return this;
    }

    @Override
    public RetrieveBoard build() {
      return new RetrieveBoard(BID, PID, GID, super.buildUnknownFields());
    }
  }
}
