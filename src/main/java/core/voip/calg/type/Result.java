/*
 * Records how a call ended as an immutable Wire protobuf message holding either a CallerResult
 * under tag 1 or a CalleeResult under tag 2, never both. The constructor enforces this, and the
 * Builder setters clear the opposite field. As a result, decoding input with both tags keeps only
 * the last known value read. The adapter writes each present enum as a varint and appends the
 * unknown fields. On decode, an enum number with no matching constant becomes an unknown varint
 * field under its own tag instead of an error.
 */
package core.voip.calg.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Result extends Message<Result, Result.Builder> {
    public static final CalleeResult DEFAULT_CALLEE = CalleeResult.MISSED;
    public static final CallerResult DEFAULT_CALLER = CallerResult.UNAVAILABLE;
    private static final long serialVersionUID = 0;
    public static final ProtoAdapter<Result> ADAPTER = new ProtoAdapter_Result();
    @WireField(adapter = "core.voip.calg.type.CalleeResult#ADAPTER", tag = 2)
    public final CalleeResult callee;
    @WireField(adapter = "core.voip.calg.type.CallerResult#ADAPTER", tag = 1)
    public final CallerResult caller;

    public Result(CallerResult callerResult, CalleeResult calleeResult) {
        this(callerResult, calleeResult, ByteString.EMPTY);
    }

    public Result(CallerResult callerResult, CalleeResult calleeResult, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Both null is allowed, giving an empty result whose encoding holds only its unknown
        // fields.
        if (Internal.countNonNull(callerResult, calleeResult) > 1) {
            throw new IllegalArgumentException("at most one of caller, callee may be non-null");
        }
        this.caller = callerResult;
        this.callee = calleeResult;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.caller = this.caller;
        builder.callee = this.callee;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Result)) {
            return false;
        }
        Result result = (Result) obj;
        if (unknownFields().equals(result.unknownFields()) && Internal.equals(this.caller, result.caller) && Internal.equals(this.callee, result.callee)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A cached value of zero means the hash is not yet computed, so a hash that really is zero
        // is recomputed each call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Enum hashCode is identity-based, so this hash is stable within one JVM but can differ
        // between runs.
        int hashCode = ((unknownFields().hashCode() * 37) + (this.caller != null ? this.caller.hashCode() : 0)) * 37;
        // result is still 0 here, so a null callee contributes 0.
        if (this.callee != null) {
            result = this.callee.hashCode();
        }
        result = hashCode + result;
        this.hashCode = result;
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (this.caller != null) {
            stringBuilder.append(", caller=");
            stringBuilder.append(this.caller);
        }
        if (this.callee != null) {
            stringBuilder.append(", callee=");
            stringBuilder.append(this.callee);
        }
        // With caller BUSY this prints "Result{caller=BUSY}"; with neither field set the builder
        // is empty and the result is "Result{}".
        return stringBuilder.replace(0, 2, "Result{").append('}').toString();
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<Result, Builder> {
        public CalleeResult callee;
        public CallerResult caller;

        // caller and callee are mutually exclusive: setting one clears the other
        public final Builder caller(CallerResult callerResult) {
            this.caller = callerResult;
            this.callee = null;
            return this;
        }

        public final Builder callee(CalleeResult calleeResult) {
            this.callee = calleeResult;
            this.caller = null;
            return this;
        }

        @Override
        public final Result build() {
            // The checking constructor runs here; through the setters at most one of the two
            // fields is ever set.
            return new Result(this.caller, this.callee, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_Result extends ProtoAdapter<Result> {
        ProtoAdapter_Result() {
            super(FieldEncoding.LENGTH_DELIMITED, Result.class);
        }

        @Override
        public final int encodedSize(Result result) {
            int encodedSizeWithTag;
            int i = 0;
            if (result.caller != null) {
                // An enum field costs a 1-byte key plus its varint value, and every listed value
                // fits in one byte, so a present caller or callee adds 2 bytes.
                encodedSizeWithTag = CallerResult.ADAPTER.encodedSizeWithTag(1, result.caller);
            } else {
                encodedSizeWithTag = 0;
            }
            if (result.callee != null) {
                i = CalleeResult.ADAPTER.encodedSizeWithTag(2, result.callee);
            }
            return encodedSizeWithTag + i + result.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter protoWriter, Result result) throws IOException {
            if (result.caller != null) {
                CallerResult.ADAPTER.encodeWithTag(protoWriter, 1, result.caller);
            }
            if (result.callee != null) {
                CalleeResult.ADAPTER.encodeWithTag(protoWriter, 2, result.callee);
            }
            // This also writes back, after the known fields, any enum numbers that decode could
            // not map.
            protoWriter.writeBytes(result.unknownFields());
        }

        @Override
        public final Result decode(ProtoReader protoReader) throws IOException {
            Builder builder = new Builder();
            long token = protoReader.beginMessage();
            while (true) {
                int nextTag = protoReader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                switch (nextTag) {
                    case 1:
                        try {
                            // When the number has no constant, the adapter throws and the value is
                            // kept under tag 1 instead. For example, caller number 9 leaves caller
                            // as it was and adds tag 1 with value 9 to the unknown fields.
                            builder.caller(CallerResult.ADAPTER.decode(protoReader));
                            break;
                        } catch (EnumConstantNotFoundException e) {
                            // keep unrecognised enum values as unknown fields
                            builder.addUnknownField(nextTag, FieldEncoding.VARINT, (long) e.value);
                            break;
                        }
                    case 2:
                        try {
                            // This fallback path never calls a setter, so a known caller followed
                            // by an unmapped tag 2 number keeps the caller.
                            builder.callee(CalleeResult.ADAPTER.decode(protoReader));
                            break;
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(nextTag, FieldEncoding.VARINT, (long) e.value);
                            break;
                        }
                    default:
                        // Any other tag is kept with its wire encoding so that encode can write it
                        // back.
                        FieldEncoding peekFieldEncoding = protoReader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(protoReader));
                        break;
                }
            }
            protoReader.endMessage(token);
            return builder.build();
        }

        @Override
        public final Result redact(Result result) {
            // Redaction drops unknown fields, including any unmapped enum numbers that decode
            // saved there.
            Builder newBuilder = result.newBuilder();
            newBuilder.clearUnknownFields();
            return newBuilder.build();
        }
    }
}
