/*
 * Holds an immutable protobuf message that reports the next step, plus optional string, 64-bit and
 * 32-bit values and a repeated list of StringPair, and converts it to and from wire bytes. A
 * Builder collects the values, starting from an empty mutable pair list, and build() insists only
 * on nextStep. The nested adapter writes tags 1 to 5 in order, followed by the raw unknown bytes.
 * Its decode rebuilds a Builder tag by tag and ends in build(), so decoded messages always carry a
 * nextStep. newBuilder() reverses build() for edits, and redact() also redacts each pair.
 */
package core.mems.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.comn.type.StringPair;

import java.io.IOException;
import java.util.List;

public final class VerifResult extends Message<VerifResult, VerifResult.Builder> {
  public static final ProtoAdapter<VerifResult> ADAPTER = new ProtoAdapter_VerifResult();

  private static final long serialVersionUID = 0L;

  /**
   * Declared default only; build() does not substitute it, so an unset nextStep still throws.
   */
  public static final VerifNextStep DEFAULT_NEXTSTEP = VerifNextStep.DONE;

  public static final String DEFAULT_AST = "";

  public static final Long DEFAULT_IID = 0L;

  public static final Integer DEFAULT_APPID = 0;

  @WireField(
      tag = 1,
      adapter = "core.mems.type.VerifNextStep#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final VerifNextStep nextStep;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String AST;

  /**
   * Encoded as fixed64, which always takes eight bytes after its tag, whatever the value.
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64"
  )
  public final Long IID;

  /**
   * Encoded as a varint int32, so a negative value such as -1 takes ten bytes on the wire.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer appId;

  /**
   * An empty list encodes to nothing and is left out of toString.
   */
  @WireField(
      tag = 5,
      adapter = "core.comn.type.StringPair#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<StringPair> pairs;

  public VerifResult(VerifNextStep nextStep, String AST, Long IID, Integer appId, List<StringPair> pairs) {
    this(nextStep, AST, IID, appId, pairs, ByteString.EMPTY);
  }

  public VerifResult(VerifNextStep nextStep, String AST, Long IID, Integer appId, List<StringPair> pairs, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.nextStep = nextStep;
    this.AST = AST;
    this.IID = IID;
    this.appId = appId;
    this.pairs = Internal.immutableCopyOf("pairs", pairs);
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.nextStep = nextStep;
    builder.AST = AST;
    builder.IID = IID;
    builder.appId = appId;
    builder.pairs = Internal.copyOf("pairs", pairs);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof VerifResult)) return false;
    VerifResult o = (VerifResult) other;
    // nextStep and pairs use plain equals; the three optional fields go through the null-aware
    // Internal.equals, so two absent values count as equal.
    return unknownFields().equals(o.unknownFields())
        && nextStep.equals(o.nextStep)
        && Internal.equals(AST, o.AST)
        && Internal.equals(IID, o.IID)
        && Internal.equals(appId, o.appId)
        && pairs.equals(o.pairs);
  }

  @Override
  public final int hashCode() {
    // Cached in the inherited hashCode field, with 0 meaning not yet computed; each null optional
    // field contributes 0 at its step.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + nextStep.hashCode();
      result = result * 37 + (AST != null ? AST.hashCode() : 0);
      result = result * 37 + (IID != null ? IID.hashCode() : 0);
      result = result * 37 + (appId != null ? appId.hashCode() : 0);
      result = result * 37 + pairs.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", nextStep=").append(nextStep);
    if (AST != null) builder.append(", AST=").append(AST);
    if (IID != null) builder.append(", IID=").append(IID);
    if (appId != null) builder.append(", appId=").append(appId);
    if (!pairs.isEmpty()) builder.append(", pairs=").append(pairs);
    // With nextStep DONE, appId 7 and nothing else set, the result is VerifResult{nextStep=DONE,
    // appId=7}.
    return builder.replace(0, 2, "VerifResult{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<VerifResult, Builder> {
    public VerifNextStep nextStep;

    public String AST;

    public Long IID;

    public Integer appId;

    public List<StringPair> pairs;

    public Builder() {
      // Starts with an empty mutable list so that decode can append pairs one at a time.
      pairs = Internal.newMutableList();
    }

    public final Builder nextStep(VerifNextStep nextStep) {
      this.nextStep = nextStep;
      return this;
    }

    public final Builder AST(String AST) {
      this.AST = AST;
      return this;
    }

    public final Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    public final Builder appId(Integer appId) {
      this.appId = appId;
      return this;
    }

    /**
     * Elements are checked before the list is stored; the list itself is kept by reference, so the
     * caller's later changes to it show through until build().
     */
    public final Builder pairs(List<StringPair> pairs) {
      Internal.checkElementsNotNull(pairs);
      this.pairs = pairs;
      return this;
    }

    @Override
    public final VerifResult build() {
      if (nextStep == null) {
        throw Internal.missingRequiredFields(nextStep, "nextStep");
      }
      return new VerifResult(nextStep, AST, IID, appId, pairs, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_VerifResult extends ProtoAdapter<VerifResult> {
    ProtoAdapter_VerifResult() {
      super(FieldEncoding.LENGTH_DELIMITED, VerifResult.class);
    }

    @Override
    public final int encodedSize(VerifResult value) {
      // Must match encode byte for byte; for example, AST "abc" on its own adds 1 tag byte, 1
      // length byte and 3 data bytes, 5 in all, and a set IID adds 9.
      return VerifNextStep.ADAPTER.encodedSizeWithTag(1, value.nextStep)
          + (value.AST != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.AST) : 0)
          + (value.IID != null ? ProtoAdapter.FIXED64.encodedSizeWithTag(3, value.IID) : 0)
          + (value.appId != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.appId) : 0)
          + StringPair.ADAPTER.asRepeated().encodedSizeWithTag(5, value.pairs)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, VerifResult value) throws IOException {
      VerifNextStep.ADAPTER.encodeWithTag(writer, 1, value.nextStep);
      if (value.AST != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.AST);
      if (value.IID != null) ProtoAdapter.FIXED64.encodeWithTag(writer, 3, value.IID);
      if (value.appId != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.appId);
      StringPair.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.pairs);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final VerifResult decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              // An unknown enum number is saved as an unknown varint under tag 1; nextStep then
              // stays null, and build() throws unless a known value is also present.
              builder.nextStep(VerifNextStep.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.AST(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.IID(ProtoAdapter.FIXED64.decode(reader)); break;
          case 4: builder.appId(ProtoAdapter.INT32.decode(reader)); break;
          // Each tag-5 occurrence appends one pair, which keeps the order of arrival, whereas
          // repeated scalar tags overwrite the earlier value.
          case 5: builder.pairs.add(StringPair.ADAPTER.decode(reader)); break;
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
    public final VerifResult redact(VerifResult value) {
      Builder builder = value.newBuilder();
      // Each StringPair is redacted through its own adapter before the unknown fields are dropped.
      Internal.redactElements(builder.pairs, StringPair.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
