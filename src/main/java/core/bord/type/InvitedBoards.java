/*
 * Immutable protobuf message for one page of Invited entries: a repeated list at tag 1, a required
 * hasMore flag at tag 2 and an optional int64 iterationToken at tag 3. The constructor stores an
 * immutable list, newBuilder hands out a mutable copy, and build only demands hasMore, so an empty
 * list and a null token are both valid. The nested adapter writes each Invited as its own
 * length-delimited tag 1 entry through Invited.ADAPTER, skips the token when it is null, and on
 * decode appends entries one by one.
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
import java.util.List;

public final class InvitedBoards extends Message<InvitedBoards, InvitedBoards.Builder> {
  public static final ProtoAdapter<InvitedBoards> ADAPTER = new ProtoAdapter_InvitedBoards();

  private static final long serialVersionUID = 0L;

  public static final Boolean DEFAULT_HASMORE = false;

  public static final Long DEFAULT_ITERATIONTOKEN = 0L;

  @WireField(
      tag = 1,
      adapter = "core.bord.type.Invited#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Invited> items;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL",
      label = WireField.Label.REQUIRED
  )
  public final Boolean hasMore;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long iterationToken;

  public InvitedBoards(List<Invited> items, Boolean hasMore, Long iterationToken) {
    this(items, hasMore, iterationToken, ByteString.EMPTY);
  }

  public InvitedBoards(List<Invited> items, Boolean hasMore, Long iterationToken,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Stores an immutable copy, so later changes to the caller's list or the builder's list do not
    // reach this message.
    this.items = Internal.immutableCopyOf("items", items);
    this.hasMore = hasMore;
    this.iterationToken = iterationToken;
  }

  @Override
  public final InvitedBoards.Builder newBuilder() {
    Builder builder = new Builder();
    // The builder gets its own mutable copy, so adding to builder.items leaves this message
    // unchanged.
    builder.items = Internal.copyOf("items", items);
    builder.hasMore = hasMore;
    builder.iterationToken = iterationToken;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof InvitedBoards)) return false;
    InvitedBoards o = (InvitedBoards) other;
    // iterationToken is optional and may be null, so it alone uses a null-safe comparison; items
    // compares element by element with Invited.equals.
    return unknownFields().equals(o.unknownFields())
        && items.equals(o.items)
        && hasMore.equals(o.hasMore)
        && Internal.equals(iterationToken, o.iterationToken);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + items.hashCode();
      result = result * 37 + hasMore.hashCode();
      // A null token contributes 0, which matches the null-safe equals.
      result = result * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    // Empty items and a null token are left out, but hasMore is always appended, so the leading ",
    // " that replace strips is always present. For example, hasMore false alone gives
    // "InvitedBoards{hasMore=false}".
    if (!items.isEmpty()) builder.append(", items=").append(items);
    builder.append(", hasMore=").append(hasMore);
    if (iterationToken != null) builder.append(", iterationToken=").append(iterationToken);
    return builder.replace(0, 2, "InvitedBoards{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<InvitedBoards, Builder> {
    public List<Invited> items;

    public Boolean hasMore;

    public Long iterationToken;

    public Builder() {
      // Starts with an empty mutable list because decode adds entries to builder.items directly
      // instead of through the setter.
      items = Internal.newMutableList();
    }

    public final InvitedBoards.Builder items(List<Invited> items) {
      // Rejects null elements up front; the list itself is stored as given, and build copies it.
      Internal.checkElementsNotNull(items);
      this.items = items;
      return this;
    }

    public final InvitedBoards.Builder hasMore(Boolean hasMore) {
      this.hasMore = hasMore;
      return this;
    }

    public final InvitedBoards.Builder iterationToken(Long iterationToken) {
      this.iterationToken = iterationToken;
      return this;
    }

    @Override
    public final InvitedBoards build() {
      if (hasMore == null) {
        throw Internal.missingRequiredFields(hasMore, "hasMore");
      }
      return new InvitedBoards(items, hasMore, iterationToken, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_InvitedBoards extends ProtoAdapter<InvitedBoards> {
    ProtoAdapter_InvitedBoards() {
      super(FieldEncoding.LENGTH_DELIMITED, InvitedBoards.class);
    }

    @Override
    public final int encodedSize(InvitedBoards value) {
      // Each item costs one tag byte, a length prefix and the item's own encoded size, so one
      // Invited without unknown fields adds 1 + 1 + 27 = 29 bytes. hasMore adds 2 bytes, and the
      // token adds nothing when null.
      return Invited.ADAPTER.asRepeated().encodedSizeWithTag(1, value.items)
          + ProtoAdapter.BOOL.encodedSizeWithTag(2, value.hasMore)
          + (value.iterationToken != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.iterationToken) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, InvitedBoards value) throws IOException {
      Invited.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.items);
      ProtoAdapter.BOOL.encodeWithTag(writer, 2, value.hasMore);
      if (value.iterationToken != null) {
        ProtoAdapter.INT64.encodeWithTag(writer, 3, value.iterationToken);
      }
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final InvitedBoards decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Repeated entries accumulate in arrival order. A nested Invited that lacks a required
          // field makes its own build fail, and so this decode fails too.
          case 1: builder.items.add(Invited.ADAPTER.decode(reader)); break;
          case 2: builder.hasMore(ProtoAdapter.BOOL.decode(reader)); break;
          case 3: builder.iterationToken(ProtoAdapter.INT64.decode(reader)); break;
          default: {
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
    public final InvitedBoards redact(InvitedBoards value) {
      Builder builder = value.newBuilder();
      // Each item is replaced by its redacted form, which drops its unknown fields, before this
      // message's own unknown fields are cleared.
      Internal.redactElements(builder.items, Invited.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
