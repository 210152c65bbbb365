/*
 * An immutable protobuf message of four required 32-bit integer counters, serialised through the
 * Wire runtime. The Builder collects values, either set by callers or filled in by the nested
 * adapter during decode, and build() creates the message only when all four are present. ADAPTER
 * encodes the counters in tag order followed by any retained unknown fields. Decoding keeps
 * unrecognised tags, so a message read from a newer schema can be re-encoded without losing them.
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

public final class BoardMeta extends Message<BoardMeta, BoardMeta.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<BoardMeta> ADAPTER = new ProtoAdapter_BoardMeta();

  /**
   * Default values for the proto fields; build() never applies them, so a counter missing from
   * input makes build() throw rather than default to 0.
   */
  public static final Integer DEFAULT_MEMBERS = 0;

  public static final Integer DEFAULT_ADMINS = 0;

  public static final Integer DEFAULT_INVITEDS = 0;

  public static final Integer DEFAULT_MEMBERSCHANGESEQ = 0;

  /**
   * Required counter; equals and hashCode dereference it directly, relying on build() having
   * rejected null.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer members;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer admins;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer inviteds;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer membersChangeSeq;

  public BoardMeta(Integer members, Integer admins, Integer inviteds, Integer membersChangeSeq) {
    this(members, admins, inviteds, membersChangeSeq, ByteString.EMPTY);
  }

  public BoardMeta(Integer members, Integer admins, Integer inviteds, Integer membersChangeSeq,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.members = members;
    this.admins = admins;
    this.inviteds = inviteds;
    this.membersChangeSeq = membersChangeSeq;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.members = members;
    builder.admins = admins;
    builder.inviteds = inviteds;
    builder.membersChangeSeq = membersChangeSeq;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof BoardMeta)) return false;
    BoardMeta o = (BoardMeta) other;
    // Comparison includes the unknown fields, so two counters-equal messages differ if one carries
    // extra retained tags.
    return unknownFields().equals(o.unknownFields())
        && members.equals(o.members)
        && admins.equals(o.admins)
        && inviteds.equals(o.inviteds)
        && membersChangeSeq.equals(o.membersChangeSeq);
  }

  @Override
  public final int hashCode() {
    // Computed once and cached in the inherited hashCode field; 0 marks "not computed", so a
    // genuine 0 hash is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + members.hashCode();
      result = result * 37 + admins.hashCode();
      result = result * 37 + inviteds.hashCode();
      result = result * 37 + membersChangeSeq.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", members=").append(members);
    builder.append(", admins=").append(admins);
    builder.append(", inviteds=").append(inviteds);
    builder.append(", membersChangeSeq=").append(membersChangeSeq);
    // Dropping the leading ", " yields e.g. BoardMeta{members=3, admins=1, inviteds=0,
    // membersChangeSeq=7}.
    return builder.replace(0, 2, "BoardMeta{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<BoardMeta, Builder> {
    public Integer members;

    public Integer admins;

    public Integer inviteds;

    public Integer membersChangeSeq;

    public Builder() {
    }

    public Builder members(Integer members) {
      this.members = members;
      return this;
    }

    public Builder admins(Integer admins) {
      this.admins = admins;
      return this;
    }

    public Builder inviteds(Integer inviteds) {
      this.inviteds = inviteds;
      return this;
    }

    public Builder membersChangeSeq(Integer membersChangeSeq) {
      this.membersChangeSeq = membersChangeSeq;
      return this;
    }

    @Override
    public BoardMeta build() {
      // All four counters are required; if any is null the exception lists every missing name, and
      // no BoardMeta is built.
      if (members == null
          || admins == null
          || inviteds == null
          || membersChangeSeq == null) {
        throw Internal.missingRequiredFields(members, "members",
            admins, "admins",
            inviteds, "inviteds",
            membersChangeSeq, "membersChangeSeq");
      }
      return new BoardMeta(members, admins, inviteds, membersChangeSeq, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_BoardMeta extends ProtoAdapter<BoardMeta> {
    ProtoAdapter_BoardMeta() {
      super(FieldEncoding.LENGTH_DELIMITED, BoardMeta.class);
    }

    @Override
    public int encodedSize(BoardMeta value) {
      // INT32 writes a one-byte key plus a varint: members=5 costs 2 bytes, membersChangeSeq=300
      // costs 3, and a negative value is sign-extended to a 10-byte varint, 11 with its key. Zero
      // still costs 2 bytes because required fields are always written. The sum must match encode,
      // since it serves as the length prefix when nested.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.members)
          + ProtoAdapter.INT32.encodedSizeWithTag(2, value.admins)
          + ProtoAdapter.INT32.encodedSizeWithTag(3, value.inviteds)
          + ProtoAdapter.INT32.encodedSizeWithTag(4, value.membersChangeSeq)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, BoardMeta value) throws IOException {
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.members);
      ProtoAdapter.INT32.encodeWithTag(writer, 2, value.admins);
      ProtoAdapter.INT32.encodeWithTag(writer, 3, value.inviteds);
      ProtoAdapter.INT32.encodeWithTag(writer, 4, value.membersChangeSeq);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public BoardMeta decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Tags are consumed until nextTag reports -1; a tag seen twice keeps its last value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.members(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.admins(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.inviteds(ProtoAdapter.INT32.decode(reader)); break;
          case 4: builder.membersChangeSeq(ProtoAdapter.INT32.decode(reader)); break;
          // Unknown tags are decoded by their wire encoding and stored on the Builder so encode
          // can write them back unchanged.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the bounds opened by beginMessage before build() checks the required counters.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public BoardMeta redact(BoardMeta value) {
      // Nothing is marked for redaction, so the four counters survive unchanged and only unknown
      // fields are removed.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
