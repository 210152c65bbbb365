/*
 * Wire protobuf request naming two participants, starterIID and followerIID, and the ConvRelation
 * between them; all three are required. Builder collects the values and build() throws if any of
 * them is null. ADAPTER encodes the fields in tag order and decodes back through Builder, so
 * incoming bytes face the same check. A relation number that ConvRelation does not recognise is
 * kept as an unknown field rather than dropped, and all unknown tags are written back on encode.
 */
package core.conv.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.conv.type.ConvRelation;

import java.io.IOException;

/**
 * 新建对话
 */
public final class NewConv extends Message<NewConv, NewConv.Builder> {
  public static final ProtoAdapter<NewConv> ADAPTER = new ProtoAdapter_NewConv();

  private static final long serialVersionUID = 0L;

  /**
   * These defaults are not used when decoding; an absent field makes build() throw.
   */
  public static final Long DEFAULT_STARTERIID = 0L;
  public static final Long DEFAULT_FOLLOWERIID = 0L;
  public static final ConvRelation DEFAULT_RELATION = ConvRelation.PNO;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long starterIID;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long followerIID;

  @WireField(
      tag = 3,
      adapter = "core.conv.type.ConvRelation#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final ConvRelation relation;

  public NewConv(Long starterIID, Long followerIID, ConvRelation relation) {
    this(starterIID, followerIID, relation, ByteString.EMPTY);
  }

  /**
   * Stores the values unchecked; equals and hashCode call methods on all three, so anyone using
   * this constructor directly must pass non-null values, as build() requires.
   */
  public NewConv(Long starterIID, Long followerIID, ConvRelation relation, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.starterIID = starterIID;
    this.followerIID = followerIID;
    this.relation = relation;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.starterIID = starterIID;
    builder.followerIID = followerIID;
    builder.relation = relation;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof NewConv)) return false;
    NewConv o = (NewConv) other;
    // Compares the unknown fields first, then each required field with its own equals, which
    // relies on build() having ensured all three are set.
    return unknownFields().equals(o.unknownFields())
        && starterIID.equals(o.starterIID)
        && followerIID.equals(o.followerIID)
        && relation.equals(o.relation);
  }

  @Override
  public int hashCode() {
    // Computed once and cached in the inherited hashCode field, where 0 also means not yet
    // computed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + starterIID.hashCode();
      result = result * 37 + followerIID.hashCode();
      result = result * 37 + relation.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", starterIID=").append(starterIID);
    builder.append(", followerIID=").append(followerIID);
    builder.append(", relation=").append(relation);
    // Swaps the leading ", " for the class name, so ", starterIID=1, followerIID=2, relation=..."
    // becomes "NewConv{starterIID=1, followerIID=2, relation=...}".
    return builder.replace(0, 2, "NewConv{").append('}').toString();
  }

  private static final class ProtoAdapter_NewConv extends ProtoAdapter<NewConv> {
    ProtoAdapter_NewConv() {
      super(FieldEncoding.LENGTH_DELIMITED, NewConv.class);
    }

    @Override
    public int encodedSize(NewConv value) {
      // Each id always costs 9 bytes (a tag byte plus 8 fixed bytes), so without unknown fields
      // the total is 18 plus whatever ConvRelation.ADAPTER reports for tag 3.
      return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.starterIID)
          + ProtoAdapter.FIXED64.encodedSizeWithTag(2, value.followerIID)
          + ConvRelation.ADAPTER.encodedSizeWithTag(3, value.relation)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, NewConv value) throws IOException {
      // Fields are written in tag order, with the unknown fields added raw at the end; encodedSize
      // must count exactly these bytes.
      ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.starterIID);
      ProtoAdapter.FIXED64.encodeWithTag(writer, 2, value.followerIID);
      ConvRelation.ADAPTER.encodeWithTag(writer, 3, value.relation);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public NewConv decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1; ) {
        switch (tag) {
          case 1: builder.starterIID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 2: builder.followerIID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 3: {
            try {
              builder.relation(ConvRelation.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Any other tag is read raw according to its wire type and kept.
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
    public NewConv redact(NewConv value) {
      // Strips only the unknown fields; the two ids and the relation are kept as they are.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<NewConv, Builder> {
    public Long starterIID;

    public Long followerIID;

    public ConvRelation relation;

    public Builder() {
    }

    public Builder starterIID(Long starterIID) {
      this.starterIID = starterIID;
      return this;
    }

    public Builder followerIID(Long followerIID) {
      this.followerIID = followerIID;
      return this;
    }

    public Builder relation(ConvRelation relation) {
      this.relation = relation;
      return this;
    }

    @Override
    public NewConv build() {
      // All three fields are required, so no partly filled request can be built or decoded.
      if (starterIID == null
          || followerIID == null
          || relation == null) {
        throw Internal.missingRequiredFields(starterIID, "starterIID",
            followerIID, "followerIID",
            relation, "relation");
      }
      return new NewConv(starterIID, followerIID, relation, super.buildUnknownFields());
    }
  }
}
