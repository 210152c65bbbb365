/*
 * Carries four optional connection values, a string and three 32-bit integers, and converts them
 * to and from protobuf through the nested adapter. Absent fields stay null: they are skipped when
 * encoding, left out of toString and compared null-safely in equals. Decoding reads each tag into
 * a Builder and finishes with build(). Since no field is required, build() never throws for
 * missing values. Any tag other than 1 to 4 becomes an unknown field that is written back after
 * the known ones.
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

import java.io.IOException;

/**
 * Connection settings: the address and port to connect to, the ping retry count and the ping interval in ms.
 */
public final class ConnState extends Message<ConnState, ConnState.Builder> {
  public static final ProtoAdapter<ConnState> ADAPTER = new ProtoAdapter_ConnState();

  private static final long serialVersionUID = 0L;

  /**
   * These DEFAULT constants are not applied by the constructor or the Builder, so an absent field
   * stays null rather than becoming empty or 0.
   */
  public static final String DEFAULT_IP = "";

  public static final Integer DEFAULT_PORT = 0;

  public static final Integer DEFAULT_RETRY = 0;

  public static final Integer DEFAULT_INTERVAL = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OPTIONAL
  )
  public final String ip;

  /**
   * Encoded as a protobuf int32 varint, so a negative value takes ten bytes on the wire.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.OPTIONAL
  )
  public final Integer port;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.OPTIONAL
  )
  public final Integer retry;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.OPTIONAL
  )
  public final Integer interval;

  public ConnState(String ip, Integer port, Integer retry, Integer interval) {
    this(ip, port, retry, interval, ByteString.EMPTY);
  }

  public ConnState(String ip, Integer port, Integer retry, Integer interval, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.ip = ip;
    this.port = port;
    this.retry = retry;
    this.interval = interval;
  }

  @Override
  public final Builder newBuilder() {
    Builder builder = new Builder();
    builder.ip = ip;
    builder.port = port;
    builder.retry = retry;
    builder.interval = interval;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ConnState)) return false;
    ConnState o = (ConnState) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(ip, o.ip)
        && Internal.equals(port, o.port)
        && Internal.equals(retry, o.retry)
        && Internal.equals(interval, o.interval);
  }

  @Override
  public final int hashCode() {
    // Cached in the hashCode field inherited from Message. Null fields contribute 0, so a message
    // with only unknown fields hashes to their hash times 37 to the fourth power.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (ip != null ? ip.hashCode() : 0);
      result = result * 37 + (port != null ? port.hashCode() : 0);
      result = result * 37 + (retry != null ? retry.hashCode() : 0);
      result = result * 37 + (interval != null ? interval.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    if (ip != null) builder.append(", ip=").append(ip);
    if (port != null) builder.append(", port=").append(port);
    if (retry != null) builder.append(", retry=").append(retry);
    if (interval != null) builder.append(", interval=").append(interval);
    // With only port 8080 set, this yields "ConnState{port=8080}".
    return builder.replace(0, 2, "ConnState{").append('}').toString();
  }

  private static final class ProtoAdapter_ConnState extends ProtoAdapter<ConnState> {
    ProtoAdapter_ConnState() {
      super(FieldEncoding.LENGTH_DELIMITED, ConnState.class);
    }

    @Override
    public final int encodedSize(ConnState value) {
      return (value.ip != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.ip) : 0)
          + (value.port != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.port) : 0)
          + (value.retry != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.retry) : 0)
          + (value.interval != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.interval) : 0)
          + value.unknownFields().size();
    }

    @Override
    public final void encode(ProtoWriter writer, ConnState value) throws IOException {
      // Fields are written in tag order, and unknown fields always come last.
      if (value.ip != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.ip);
      if (value.port != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.port);
      if (value.retry != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.retry);
      if (value.interval != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.interval);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public final ConnState decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A tag seen twice overwrites the earlier value, so the last one wins.
          case 1: builder.ip(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.port(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.retry(ProtoAdapter.INT32.decode(reader)); break;
          case 4: builder.interval(ProtoAdapter.INT32.decode(reader)); break;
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
    public final ConnState redact(ConnState value) {
      // All four fields are kept; only unknown fields are removed.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<ConnState, Builder> {
    public String ip;

    public Integer port;

    public Integer retry;

    public Integer interval;

    public Builder() {
    }

    public final Builder ip(String ip) {
      this.ip = ip;
      return this;
    }

    public final Builder port(Integer port) {
      this.port = port;
      return this;
    }

    public final Builder retry(Integer retry) {
      this.retry = retry;
      return this;
    }

    public final Builder interval(Integer interval) {
      this.interval = interval;
      return this;
    }

    @Override
    public final ConnState build() {
      // No checks here, so any field may still be null.
      return new ConnState(ip, port, retry, interval, super.buildUnknownFields());
    }
  }
}
