/*
 * Immutable Wire protobuf message describing one subscriber: a required fixed64 IID under tag 1, a
 * required SubscriberRole under tag 2 and a required SubscriberState under tag 3. Builder gathers
 * the three, and build throws if any is null; the adapter's decode fills a Builder and calls
 * build. Enum numbers the enum adapters do not recognise are stored as unknown varint fields,
 * which leaves that enum field unset unless another occurrence supplies a known value. Encoding
 * writes the three fields in tag order and then the kept unknown bytes.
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

public final class Subscriber extends Message<Subscriber, Subscriber.Builder> {
  private static final long serialVersionUID = 0L;

  public static final ProtoAdapter<Subscriber> ADAPTER = new ProtoAdapter_Subscriber();

  public static final Long DEFAULT_IID = 0L;

  /**
   * Schema defaults for role and state; build never substitutes them, so an unset role or state
   * still throws.
   */
  public static final SubscriberRole DEFAULT_ROLE = SubscriberRole.LEADER;

  public static final SubscriberState DEFAULT_STATE = SubscriberState.JOINED;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
      label = WireField.Label.REQUIRED
  )
  public final Long IID;

  @WireField(
      tag = 2,
      adapter = "core.bord.type.SubscriberRole#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final SubscriberRole role;

  @WireField(
      tag = 3,
      adapter = "core.bord.type.SubscriberState#ADAPTER",
      label = WireField.Label.REQUIRED
  )
  public final SubscriberState state;

  public Subscriber(Long IID, SubscriberRole role, SubscriberState state) {
    this(IID, role, state, ByteString.EMPTY);
  }

  public Subscriber(Long IID, SubscriberRole role, SubscriberState state,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.IID = IID;
    this.role = role;
    this.state = state;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.IID = IID;
    builder.role = role;
    builder.state = state;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Subscriber)) return false;
    Subscriber o = (Subscriber) other;
    // Unknown bytes are part of equality, so a kept unrecognised enum number makes otherwise
    // matching messages differ.
    return unknownFields().equals(o.unknownFields())
        && IID.equals(o.IID)
        && role.equals(o.role)
        && state.equals(o.state);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited field with 0 as not yet computed, folding unknown bytes, IID, role
    // and state with a factor of 37 at each step.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + IID.hashCode();
      result = result * 37 + role.hashCode();
      result = result * 37 + state.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Each part starts with a comma that the replace swaps for the class prefix, printing the
    // fields in tag order.
    StringBuilder builder = new StringBuilder();
    builder.append(", IID=").append(IID);
    builder.append(", role=").append(role);
    builder.append(", state=").append(state);
    return builder.replace(0, 2, "Subscriber{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Subscriber, Builder> {
    public Long IID;

    public SubscriberRole role;

    public SubscriberState state;

    public Builder() {
    }

    public Builder IID(Long IID) {
      this.IID = IID;
      return this;
    }

    public Builder role(SubscriberRole role) {
      this.role = role;
      return this;
    }

    public Builder state(SubscriberState state) {
      this.state = state;
      return this;
    }

    @Override
    public Subscriber build() {
      // All three fields are required, and one exception names every field that is missing.
      if (IID == null
          || role == null
          || state == null) {
        throw Internal.missingRequiredFields(IID, "IID",
            role, "role",
            state, "state");
      }
      return new Subscriber(IID, role, state, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Subscriber extends ProtoAdapter<Subscriber> {
    ProtoAdapter_Subscriber() {
      super(FieldEncoding.LENGTH_DELIMITED, Subscriber.class);
    }

    @Override
    public int encodedSize(Subscriber value) {
      // IID always takes 9 bytes with its tag, and role and state are sized by their own enum
      // adapters.
      return FIXED64.encodedSizeWithTag(1, value.IID)
          + SubscriberRole.ADAPTER.encodedSizeWithTag(2, value.role)
          + SubscriberState.ADAPTER.encodedSizeWithTag(3, value.state)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Subscriber value) throws IOException {
      FIXED64.encodeWithTag(writer, 1, value.IID);
      SubscriberRole.ADAPTER.encodeWithTag(writer, 2, value.role);
      SubscriberState.ADAPTER.encodeWithTag(writer, 3, value.state);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Subscriber decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.IID(FIXED64.decode(reader)); break;
          case 2: {
            // After the catch, role stays unset, so build throws unless a later tag-2 record
            // carries a known value.
            try {
              builder.role(SubscriberRole.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // keep unrecognised enum values as unknown varint fields
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 3: {
            try {
              builder.state(SubscriberState.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              // Same treatment as role: the raw number is kept under tag 3, and state stays null
              // unless a later record sets it.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          default: {
            // Other tags are read by their peeked wire type and kept, so re-encoding writes them
            // back after the three known fields.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // Throws when any of the three fields is absent, including one whose only value was an
      // unrecognised enum number.
      return builder.build();
    }

    @Override
    public Subscriber redact(Subscriber value) {
      Builder builder = value.newBuilder();
      // No field is marked redacted, so only the unknown fields, including any kept enum numbers,
      // are stripped before rebuilding.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
