/*
 * Holds a request with a required 32-bit limit and an optional 64-bit iterationToken. The Builder
 * rejects a missing limit but lets iterationToken stay null, and the adapter writes the token only
 * when it is present. Decoding routes each tag through the Builder and ends in build, so input
 * without tag 1 fails and unrecognised tags are kept for re-encoding.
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
 * Function: Retrieve Invited Boards
*/
public final class RetrieveInvitedBoards extends Message<RetrieveInvitedBoards, RetrieveInvitedBoards.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<RetrieveInvitedBoards> ADAPTER = new ProtoAdapter_RetrieveInvitedBoards();

  /**
   * These fallbacks are not applied by build or decode; an absent token stays null.
   */
  public static final Integer DEFAULT_LIMIT = 0;

  public static final Long DEFAULT_ITERATIONTOKEN = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer limit;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long iterationToken;

  public RetrieveInvitedBoards(Integer limit, Long iterationToken) {
    this(limit, iterationToken, ByteString.EMPTY);
  }

  public RetrieveInvitedBoards(Integer limit, Long iterationToken, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.limit = limit;
    this.iterationToken = iterationToken;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.limit = limit;
    builder.iterationToken = iterationToken;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof RetrieveInvitedBoards)) return false;
    RetrieveInvitedBoards o = (RetrieveInvitedBoards) other;
    // limit can be compared directly because build guarantees it is set, while the optional
    // iterationToken goes through the null-tolerant Internal.equals.
    return unknownFields().equals(o.unknownFields())
        && limit.equals(o.limit)
        && Internal.equals(iterationToken, o.iterationToken);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + limit.hashCode();
      // An absent token adds 0, and so does a token of 0L, so those two hash alike while equals
      // still tells them apart.
      result = result * 37 + (iterationToken != null ? iterationToken.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", limit=").append(limit);
    if (iterationToken != null) builder.append(", iterationToken=").append(iterationToken);
    // limit is always appended, so its leading ", " is the separator the replace removes.
    return builder.replace(0, 2, "RetrieveInvitedBoards{").append('}').toString();
  }

  private static final class ProtoAdapter_RetrieveInvitedBoards extends ProtoAdapter<RetrieveInvitedBoards> {
    ProtoAdapter_RetrieveInvitedBoards() {
      super(FieldEncoding.LENGTH_DELIMITED, RetrieveInvitedBoards.class);
    }

    @Override
    public int encodedSize(RetrieveInvitedBoards value) {
      // limit is a varint: limit = 20 takes 2 bytes with its tag, and a negative limit takes 11
      // because INT32 sign-extends it to ten bytes; a null token adds nothing.
      return ProtoAdapter.INT32.encodedSizeWithTag(1, value.limit)
          + (value.iterationToken != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.iterationToken) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, RetrieveInvitedBoards value) throws IOException {
      ProtoAdapter.INT32.encodeWithTag(writer, 1, value.limit);
      if (value.iterationToken != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.iterationToken);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public RetrieveInvitedBoards decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag repeats, the setter keeps the last value read.
          case 1: builder.limit(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.iterationToken(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // build throws here when the input had no tag 1, even if it held a token.
      return builder.build();
    }

    @Override
    public RetrieveInvitedBoards redact(RetrieveInvitedBoards value) {
      // The copy keeps limit and iterationToken and drops only the unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<RetrieveInvitedBoards, Builder> {
    public Integer limit;

    public Long iterationToken;

    public Builder() {
      
    }

    public Builder limit(Integer limit) {
      this.limit = limit;
      return this;
    }

    public Builder iterationToken(Long iterationToken) {
      this.iterationToken = iterationToken;
      return this;
    }

    @Override
    public RetrieveInvitedBoards build() {
      // Only limit is required; iterationToken passes through as null when unset.
      if (limit == null) {
        throw Internal.missingRequiredFields(limit, "limit");
      }
      return new RetrieveInvitedBoards(limit, iterationToken, super.buildUnknownFields());
    }
  }
}
