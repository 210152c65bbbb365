/*
 * Represents an immutable protobuf message with six required fields: a DFState state, strings p
 * and g, an int32 timeout, and two DFPeer values, starter and follower. It also has an optional
 * int64 lastSecureTouch and keeps any unknown fields. Builder refuses to build while any required
 * field is null. ADAPTER writes tags 1 through 7 in order, skipping 7 when it is absent, then the
 * unknown bytes. On decode, a state number DFState does not recognise is kept as an unknown field
 * rather than set.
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

public final class DFFieldParams extends Message<DFFieldParams, DFFieldParams.Builder> {
  public static final ProtoAdapter<DFFieldParams> ADAPTER = new ProtoAdapter_DFFieldParams();

  private static final long serialVersionUID = 0L;

  /**
   * Builder fields start null and build never substitutes these defaults, so each required field
   * must be set explicitly.
   */
  public static final DFState DEFAULT_STATE = DFState.WAITING_FOR_STARTER_KEY_PART;

  public static final String DEFAULT_P = "";

  public static final String DEFAULT_G = "";

  public static final Integer DEFAULT_TIMEOUT = 0;

  public static final Long DEFAULT_LASTSECURETOUCH = 0L;

  @WireField(
      tag = 1,
      adapter = "core.conv.type.DFState#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final DFState state;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String p;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REQUIRED
  )
  public final String g;

  /**
   * Encoded as a plain int32 varint: 100 takes one key byte and one value byte, while any negative
   * value takes ten value bytes.
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.REQUIRED
  )
  public final Integer timeout;

  @WireField(
      tag = 5,
      adapter = "core.conv.type.DFPeer#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final DFPeer starter;

  @WireField(
      tag = 6,
      adapter = "core.conv.type.DFPeer#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final DFPeer follower;

  /**
   * The only optional field. It may stay null, and encodedSize, encode, equals, hashCode and
   * toString each handle the null case.
   */
  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long lastSecureTouch;

  public DFFieldParams(DFState state, String p, String g, Integer timeout, DFPeer starter,
      DFPeer follower, Long lastSecureTouch) {
    this(state, p, g, timeout, starter, follower, lastSecureTouch, ByteString.EMPTY);
  }

  /**
   * No null checks here. Since equals and hashCode dereference every required field, direct
   * callers must pass them all non-null.
   */
  public DFFieldParams(DFState state, String p, String g, Integer timeout, DFPeer starter,
      DFPeer follower, Long lastSecureTouch, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.state = state;
    this.p = p;
    this.g = g;
    this.timeout = timeout;
    this.starter = starter;
    this.follower = follower;
    this.lastSecureTouch = lastSecureTouch;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.state = state;
    builder.p = p;
    builder.g = g;
    builder.timeout = timeout;
    builder.starter = starter;
    builder.follower = follower;
    builder.lastSecureTouch = lastSecureTouch;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DFFieldParams)) return false;
    DFFieldParams o = (DFFieldParams) other;
    // lastSecureTouch goes through Internal.equals, so two null values compare equal instead of
    // throwing.
    return unknownFields().equals(o.unknownFields())
        && state.equals(o.state)
        && p.equals(o.p)
        && g.equals(o.g)
        && timeout.equals(o.timeout)
        && starter.equals(o.starter)
        && follower.equals(o.follower)
        && Internal.equals(lastSecureTouch, o.lastSecureTouch);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, with zero meaning unset. A null lastSecureTouch adds
    // zero at its step.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + state.hashCode();
      result = result * 37 + p.hashCode();
      result = result * 37 + g.hashCode();
      result = result * 37 + timeout.hashCode();
      result = result * 37 + starter.hashCode();
      result = result * 37 + follower.hashCode();
      result = result * 37 + (lastSecureTouch != null ? lastSecureTouch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", state=").append(state);
    builder.append(", p=").append(p);
    builder.append(", g=").append(g);
    builder.append(", timeout=").append(timeout);
    builder.append(", starter=").append(starter);
    builder.append(", follower=").append(follower);
    // Omitted when null, so the output then ends with the follower entry, as in
    // DFFieldParams{state=..., ..., follower=...}.
    if (lastSecureTouch != null) builder.append(", lastSecureTouch=").append(lastSecureTouch);
    return builder.replace(0, 2, "DFFieldParams{").append('}').toString();
  }

  private static final class ProtoAdapter_DFFieldParams extends ProtoAdapter<DFFieldParams> {
    ProtoAdapter_DFFieldParams() {
      super(FieldEncoding.LENGTH_DELIMITED, DFFieldParams.class);
    }

    @Override
    public int encodedSize(DFFieldParams value) {
      // Must match encode. Each STRING costs a key, a length and its bytes, so a p of "abc" adds
      // five bytes. A lastSecureTouch of 300 adds three: one key byte and two varint bytes.
      return DFState.ADAPTER.encodedSizeWithTag(1, value.state)
          + ProtoAdapter.STRING.encodedSizeWithTag(2, value.p)
          + ProtoAdapter.STRING.encodedSizeWithTag(3, value.g)
          + ProtoAdapter.INT32.encodedSizeWithTag(4, value.timeout)
          + DFPeer.ADAPTER.encodedSizeWithTag(5, value.starter)
          + DFPeer.ADAPTER.encodedSizeWithTag(6, value.follower)
          + (value.lastSecureTouch != null ? ProtoAdapter.INT64.encodedSizeWithTag(7, value.lastSecureTouch) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, DFFieldParams value) throws IOException {
      DFState.ADAPTER.encodeWithTag(writer, 1, value.state);
      ProtoAdapter.STRING.encodeWithTag(writer, 2, value.p);
      ProtoAdapter.STRING.encodeWithTag(writer, 3, value.g);
      ProtoAdapter.INT32.encodeWithTag(writer, 4, value.timeout);
      DFPeer.ADAPTER.encodeWithTag(writer, 5, value.starter);
      DFPeer.ADAPTER.encodeWithTag(writer, 6, value.follower);
      if (value.lastSecureTouch != null) {
        ProtoAdapter.INT64.encodeWithTag(writer, 7, value.lastSecureTouch);
      }
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public DFFieldParams decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            try {
              builder.state(DFState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 2: builder.p(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.g(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.timeout(ProtoAdapter.INT32.decode(reader)); break;
          case 5: builder.starter(DFPeer.ADAPTER.decode(reader)); break;
          case 6: builder.follower(DFPeer.ADAPTER.decode(reader)); break;
          // Duplicate tags, here and above, overwrite earlier values, so the last occurrence wins.
          case 7: builder.lastSecureTouch(ProtoAdapter.INT64.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Any other tag keeps its wire encoding, so encode writes it back after tag 7.
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public DFFieldParams redact(DFFieldParams value) {
      Builder builder = value.newBuilder();
      // Only the nested peers are redacted. State, p, g, timeout and lastSecureTouch are copied as
      // they are, and unknown fields are dropped.
      builder.starter = DFPeer.ADAPTER.redact(builder.starter);
      builder.follower = DFPeer.ADAPTER.redact(builder.follower);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<DFFieldParams, Builder> {
    public DFState state;

    public String p;

    public String g;

    public Integer timeout;

    public DFPeer starter;

    public DFPeer follower;

    public Long lastSecureTouch;

    public Builder() {
    }

    public Builder state(DFState state) {
      this.state = state;
      return this;
    }

    public Builder p(String p) {
      this.p = p;
      return this;
    }

    public Builder g(String g) {
      this.g = g;
      return this;
    }

    public Builder timeout(Integer timeout) {
      this.timeout = timeout;
      return this;
    }

    public Builder starter(DFPeer starter) {
      this.starter = starter;
      return this;
    }

    public Builder follower(DFPeer follower) {
      this.follower = follower;
      return this;
    }

    public Builder lastSecureTouch(Long lastSecureTouch) {
      this.lastSecureTouch = lastSecureTouch;
      return this;
    }

    @Override
    public DFFieldParams build() {
      // lastSecureTouch is left out of this check because it is optional. The thrown error lists
      // every required field that is still null.
      if (state == null
          || p == null
          || g == null
          || timeout == null
          || starter == null
          || follower == null) {
        throw Internal.missingRequiredFields(state, "state",
            p, "p",
            g, "g",
            timeout, "timeout",
            starter, "starter",
            follower, "follower");
      }
      return new DFFieldParams(state, p, g, timeout, starter, follower, lastSecureTouch, super.buildUnknownFields());
    }
  }
}
