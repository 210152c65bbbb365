/*
 * Holds the connection and timing settings of a call as an immutable Wire protobuf message with
 * nine required fields. These are the registrar and proxy addresses and ports, a call id, three
 * timeouts, and a TVT string. Strings use tags 1, 3, 5 and 9, and int32 values use tags 2, 4, 6, 7
 * and 8. The Builder gathers values from its setters or from the adapter's decode loop, and build
 * constructs the message only once all nine are non-null. The adapter encodes fields in tag order,
 * followed by the unknown fields kept from decoding. CallConfiguration nests this message under
 * its tag 2.
 */
package core.voip.cals.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class CallSwitch extends Message<CallSwitch, CallSwitch.Builder> {
    public static final ProtoAdapter<CallSwitch> ADAPTER = new ProtoAdapter_CallSwitch();
    /**
     * build does not apply the DEFAULT_ constants. An unset field still makes build throw rather
     * than taking these values.
     */
    public static final String DEFAULT_CALLID = "";
    public static final String DEFAULT_PROXYADDRESS = "";
    public static final String DEFAULT_REGISTRARADDRESS = "";
    public static final String DEFAULT_TVT = "";
    private static final long serialVersionUID = 0;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 5)
    public final String callId;
    /**
     * INT32 is written as a varint. Values 0 to 127 take one byte and larger positive values take
     * more. A negative value takes ten bytes because it is sign-extended to 64 bits.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 7)
    public final Integer dialingTimeout;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 3)
    public final String proxyAddress;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 4)
    public final Integer proxyPort;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 8)
    public final Integer rcvCallTimeout;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 1)
    public final String registrarAddress;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 2)
    public final Integer registrarPort;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED, tag = 6)
    public final Integer ringingTimeout;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 9)
    public final String TVT;
    public static final Integer DEFAULT_REGISTRARPORT = 0;
    public static final Integer DEFAULT_PROXYPORT = 0;
    public static final Integer DEFAULT_RINGINGTIMEOUT = 0;
    public static final Integer DEFAULT_DIALINGTIMEOUT = 0;
    public static final Integer DEFAULT_RCVCALLTIMEOUT = 0;

    /**
     * Arguments follow tag order 1 to 9, not field declaration order. Swapping two arguments of
     * the same type, such as the timeouts, still compiles but mislabels them.
     */
    public CallSwitch(String registrarAddress, Integer registrarPort, String proxyAddress, Integer proxyPort, String callId, Integer ringingTimeout, Integer dialingTimeout, Integer rcvCallTimeout, String TVT) {
        this(registrarAddress, registrarPort, proxyAddress, proxyPort, callId, ringingTimeout, dialingTimeout, rcvCallTimeout, TVT, ByteString.EMPTY);
    }

    public CallSwitch(String registrarAddress, Integer registrarPort, String proxyAddress, Integer proxyPort, String callId, Integer ringingTimeout, Integer dialingTimeout, Integer rcvCallTimeout, String TVT, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.registrarAddress = registrarAddress;
        this.registrarPort = registrarPort;
        this.proxyAddress = proxyAddress;
        this.proxyPort = proxyPort;
        this.callId = callId;
        this.ringingTimeout = ringingTimeout;
        this.dialingTimeout = dialingTimeout;
        this.rcvCallTimeout = rcvCallTimeout;
        this.TVT = TVT;
    }

    @Override // com.squareup.wire.Message
    public Builder newBuilder() {
        // Copies every field and the unknown bytes, so calling build on an unchanged builder
        // yields an equal message.
        Builder builder = new Builder();
        builder.registrarAddress = this.registrarAddress;
        builder.registrarPort = this.registrarPort;
        builder.proxyAddress = this.proxyAddress;
        builder.proxyPort = this.proxyPort;
        builder.callId = this.callId;
        builder.ringingTimeout = this.ringingTimeout;
        builder.dialingTimeout = this.dialingTimeout;
        builder.rcvCallTimeout = this.rcvCallTimeout;
        builder.TVT = this.TVT;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override // com.squareup.wire.Message
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CallSwitch)) {
            return false;
        }
        CallSwitch o = (CallSwitch) other;
        // Compares all nine fields plus the unknown bytes. Each call on this side's fields assumes
        // non-null values, which build guarantees.
        return unknownFields().equals(o.unknownFields()) && this.registrarAddress.equals(o.registrarAddress) && this.registrarPort.equals(o.registrarPort) && this.proxyAddress.equals(o.proxyAddress) && this.proxyPort.equals(o.proxyPort) && this.callId.equals(o.callId) && this.ringingTimeout.equals(o.ringingTimeout) && this.dialingTimeout.equals(o.dialingTimeout) && this.rcvCallTimeout.equals(o.rcvCallTimeout) && this.TVT.equals(o.TVT);
    }

    @Override // com.squareup.wire.Message
    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // Folds the unknown-field hash and the nine field hashes in tag order, multiplying by
            // 37 at each step with int overflow wrapping. The result is cached in the inherited
            // field, where 0 means not yet computed.
            result = (((((((((((((((((unknownFields().hashCode() * 37) + this.registrarAddress.hashCode()) * 37) + this.registrarPort.hashCode()) * 37) + this.proxyAddress.hashCode()) * 37) + this.proxyPort.hashCode()) * 37) + this.callId.hashCode()) * 37) + this.ringingTimeout.hashCode()) * 37) + this.dialingTimeout.hashCode()) * 37) + this.rcvCallTimeout.hashCode()) * 37) + this.TVT.hashCode();
            this.hashCode = result;
        }
        return result;
    }

    @Override // com.squareup.wire.Message
    public String toString() {
        // Each entry starts with ", ", and replace(0, 2, ...) swaps the first one for the class
        // name and a brace. The result reads CallSwitch{registrarAddress=..., TVT=...} with all
        // nine fields printed.
        StringBuilder builder = new StringBuilder();
        builder.append(", registrarAddress=").append(this.registrarAddress);
        builder.append(", registrarPort=").append(this.registrarPort);
        builder.append(", proxyAddress=").append(this.proxyAddress);
        builder.append(", proxyPort=").append(this.proxyPort);
        builder.append(", callId=").append(this.callId);
        builder.append(", ringingTimeout=").append(this.ringingTimeout);
        builder.append(", dialingTimeout=").append(this.dialingTimeout);
        builder.append(", rcvCallTimeout=").append(this.rcvCallTimeout);
        builder.append(", TVT=").append(this.TVT);
        return builder.replace(0, 2, "CallSwitch{").append('}').toString();
    }

    private static final class ProtoAdapter_CallSwitch extends ProtoAdapter<CallSwitch> {
        ProtoAdapter_CallSwitch() {
            super(FieldEncoding.LENGTH_DELIMITED, CallSwitch.class);
        }

        @Override // com.squareup.wire.ProtoAdapter
        public int encodedSize(CallSwitch value) {
            // Worked size: a registrarAddress of 10 ASCII characters costs 1 key byte, 1 length
            // byte and 10 data bytes, 12 in all. A registrarPort of 5060 costs 1 key byte plus a
            // 2-byte varint, 3 in all. The total must equal what encode writes, since an enclosing
            // CallConfiguration uses it as the length prefix.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.registrarAddress) + ProtoAdapter.INT32.encodedSizeWithTag(2, value.registrarPort) + ProtoAdapter.STRING.encodedSizeWithTag(3, value.proxyAddress) + ProtoAdapter.INT32.encodedSizeWithTag(4, value.proxyPort) + ProtoAdapter.STRING.encodedSizeWithTag(5, value.callId) + ProtoAdapter.INT32.encodedSizeWithTag(6, value.ringingTimeout) + ProtoAdapter.INT32.encodedSizeWithTag(7, value.dialingTimeout) + ProtoAdapter.INT32.encodedSizeWithTag(8, value.rcvCallTimeout) + ProtoAdapter.STRING.encodedSizeWithTag(9, value.TVT) + value.unknownFields().size();
        }

        @Override // com.squareup.wire.ProtoAdapter
        public void encode(ProtoWriter writer, CallSwitch value) throws IOException {
            // Writes fields in ascending tag order. Decode below accepts them in any order.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.registrarAddress);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.registrarPort);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.proxyAddress);
            ProtoAdapter.INT32.encodeWithTag(writer, 4, value.proxyPort);
            ProtoAdapter.STRING.encodeWithTag(writer, 5, value.callId);
            ProtoAdapter.INT32.encodeWithTag(writer, 6, value.ringingTimeout);
            ProtoAdapter.INT32.encodeWithTag(writer, 7, value.dialingTimeout);
            ProtoAdapter.INT32.encodeWithTag(writer, 8, value.rcvCallTimeout);
            ProtoAdapter.STRING.encodeWithTag(writer, 9, value.TVT);
            // The unknown bytes kept from decoding go last, after the known fields.
            writer.writeBytes(value.unknownFields());
        }

        @Override // com.squareup.wire.ProtoAdapter
        public CallSwitch decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Loops until nextTag returns -1 at the end of this message. A tag seen twice keeps
            // the later value, because each case just calls the setter again.
            while (true) {
                int tag = reader.nextTag();
                if (tag != -1) {
                    switch (tag) {
                        case 1:
                            builder.registrarAddress(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 2:
                            builder.registrarPort(ProtoAdapter.INT32.decode(reader));
                            break;
                        case 3:
                            builder.proxyAddress(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 4:
                            builder.proxyPort(ProtoAdapter.INT32.decode(reader));
                            break;
                        case 5:
                            builder.callId(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 6:
                            builder.ringingTimeout(ProtoAdapter.INT32.decode(reader));
                            break;
                        case 7:
                            builder.dialingTimeout(ProtoAdapter.INT32.decode(reader));
                            break;
                        case 8:
                            builder.rcvCallTimeout(ProtoAdapter.INT32.decode(reader));
                            break;
                        case 9:
                            builder.TVT(ProtoAdapter.STRING.decode(reader));
                            break;
                        default:
                            // Unrecognised tags are kept with their wire encoding and written back
                            // by encode.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                            break;
                    }
                } else {
                    reader.endMessage(token);
                    // build throws if any of the nine tags never arrived, so partial input is
                    // rejected rather than filled with defaults.
                    return builder.build();
                }
            }
        }

        @Override // com.squareup.wire.ProtoAdapter
        public CallSwitch redact(CallSwitch value) {
            // Only unknown fields are dropped. The addresses, ports, timeouts, call id and TVT
            // stay as they are.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Fields start null, meaning not set. build treats null as missing, so a zero port or an empty
     * string counts as set.
     */
    public static final class Builder extends Message.Builder<CallSwitch, Builder> {
        public String callId;
        public Integer dialingTimeout;
        public String proxyAddress;
        public Integer proxyPort;
        public Integer rcvCallTimeout;
        public String registrarAddress;
        public Integer registrarPort;
        public Integer ringingTimeout;

        public String TVT;

        /**
         * Each setter stores the value as given, null included, and returns the builder for
         * chaining. No range or format check is made here.
         */
        public Builder registrarAddress(String registrarAddress) {
            this.registrarAddress = registrarAddress;
            return this;
        }

        public Builder registrarPort(Integer registrarPort) {
            this.registrarPort = registrarPort;
            return this;
        }

        public Builder proxyAddress(String proxyAddress) {
            this.proxyAddress = proxyAddress;
            return this;
        }

        public Builder proxyPort(Integer proxyPort) {
            this.proxyPort = proxyPort;
            return this;
        }

        public Builder callId(String callId) {
            this.callId = callId;
            return this;
        }

        public Builder ringingTimeout(Integer ringingTimeout) {
            this.ringingTimeout = ringingTimeout;
            return this;
        }

        public Builder dialingTimeout(Integer dialingTimeout) {
            this.dialingTimeout = dialingTimeout;
            return this;
        }

        public Builder rcvCallTimeout(Integer rcvCallTimeout) {
            this.rcvCallTimeout = rcvCallTimeout;
            return this;
        }

        public Builder TVT(String TVT) {
            this.TVT = TVT;
            return this;
        }

        @Override // com.squareup.wire.Message.Builder
        public CallSwitch build() {
            // One null fails the whole build. missingRequiredFields receives all nine name-value
            // pairs and reports those still null, for example only TVT when that is the one left
            // unset.
            if (this.registrarAddress == null || this.registrarPort == null || this.proxyAddress == null || this.proxyPort == null || this.callId == null || this.ringingTimeout == null || this.dialingTimeout == null || this.rcvCallTimeout == null || this.TVT == null) {
                throw Internal.missingRequiredFields(this.registrarAddress, "registrarAddress", this.registrarPort, "registrarPort", this.proxyAddress, "proxyAddress", this.proxyPort, "proxyPort", this.callId, "callId", this.ringingTimeout, "ringingTimeout", this.dialingTimeout, "dialingTimeout", this.rcvCallTimeout, "rcvCallTimeout", this.TVT, "TVT");
            }
            return new CallSwitch(this.registrarAddress, this.registrarPort, this.proxyAddress, this.proxyPort, this.callId, this.ringingTimeout, this.dialingTimeout, this.rcvCallTimeout, this.TVT, super.buildUnknownFields());
        }
    }
}
