/*
 * Defines a protobuf message that names a board by its 64-bit id, together with its current PID
 * and a new PID, using the Wire runtime. All three fields are required. Messages are immutable and
 * are made through the constructors or a Builder, whose build() throws when any of the three is
 * null. The nested adapter sizes, writes and reads the fields in tag order 1 to 3, and carries
 * through any unrecognised tags as unknown fields. newBuilder() copies every field back into a
 * Builder, so a changed copy can be built from an existing message.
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

public final class ChangeBoardPID extends Message<ChangeBoardPID, ChangeBoardPID.Builder> {
  public static final ProtoAdapter<ChangeBoardPID> ADAPTER = new ProtoAdapter_ChangeBoardPID();

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_BID = 0L;

  /**
   * Neither string default is applied by build(); an absent PID makes the builder throw.
   */
  public static final String DEFAULT_CURRENTPID = "";

  public static final String DEFAULT_NEWPID = "";

  /**
   * board id
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long BID;

  /**
   * 此board的当前pid
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String currentPID;

  /**
   * board的新pid
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String newPID;

  public ChangeBoardPID(Long BID, String currentPID, String newPID) {
    this(BID, currentPID, newPID, ByteString.EMPTY);
  }

  /**
   * Precondition: all three values should be non-null, because equals and hashCode call methods on
   * them directly; only the Builder enforces this.
   */
  public ChangeBoardPID(Long BID, String currentPID, String newPID, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.BID = BID;
    this.currentPID = currentPID;
    this.newPID = newPID;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.BID = BID;
    builder.currentPID = currentPID;
    builder.newPID = newPID;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ChangeBoardPID)) return false;
    ChangeBoardPID o = (ChangeBoardPID) other;
    return unknownFields().equals(o.unknownFields())
        && BID.equals(o.BID)
        && currentPID.equals(o.currentPID)
        && newPID.equals(o.newPID);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Cached in the inherited hashCode field. Unknown fields, BID, currentPID and newPID are
      // folded in that order, and each step multiplies the running result by 37.
      result = unknownFields().hashCode();
      result = result * 37 + BID.hashCode();
      result = result * 37 + currentPID.hashCode();
      result = result * 37 + newPID.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", BID=").append(BID);
    builder.append(", currentPID=").append(currentPID);
    builder.append(", newPID=").append(newPID);
    // Produces, for example, "ChangeBoardPID{BID=7, currentPID=a, newPID=b}" once the leading ", "
    // is swapped for the class name and brace.
    return builder.replace(0, 2, "ChangeBoardPID{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ChangeBoardPID, Builder> {
    public Long BID;

    public String currentPID;

    public String newPID;

    /**
     * board id
     */
    public final Builder BID(Long BID) {
      this.BID = BID;
      return this;
    }

    /**
     * 此board的当前pid
     */
    public final Builder currentPID(String currentPID) {
      this.currentPID = currentPID;
      return this;
    }

    /**
     * board的新pid
     */
    public final Builder newPID(String newPID) {
      this.newPID = newPID;
      return this;
    }

    @Override
    public final ChangeBoardPID build() {
      if (BID == null
          || currentPID == null
          || newPID == null) {
        // The exception lists every required field found null; for example, only newPID is named
        // when the other two were set.
        throw Internal.missingRequiredFields(BID, "BID",
            currentPID, "currentPID",
            newPID, "newPID");
      }
      return new ChangeBoardPID(BID, currentPID, newPID, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ChangeBoardPID extends ProtoAdapter<ChangeBoardPID> {
    ProtoAdapter_ChangeBoardPID() {
      super(FieldEncoding.LENGTH_DELIMITED, ChangeBoardPID.class);
    }

    @Override
    public final int encodedSize(ChangeBoardPID value) {
      // Each string costs a tag byte, a varint length and its UTF-8 bytes. So BID (9) plus
      // currentPID "ab" (4) and newPID "xyz" (5) gives 18 bytes before unknown fields.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.currentPID)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.newPID)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, ChangeBoardPID value) throws IOException {
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.currentPID);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.newPID);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final ChangeBoardPID decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Fields may arrive in any order, and a repeated tag overwrites the earlier value. The loop
      // stops when nextTag returns -1.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.BID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.currentPID(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.newPID(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            // Unknown tags are decoded by their raw encoding and stored, so encoding the result
            // writes them back unchanged.
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // A message missing any of tags 1 to 3 fails here instead of decoding with defaults.
      return builder.build();
    }

    @Override
    public final ChangeBoardPID redact(ChangeBoardPID value) {
      Builder builder = value.newBuilder();
      // Redaction removes only the unknown fields; none of the three declared fields is marked
      // redacted, so all are kept.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
