/*
 * Wraps a single required Log record in a protobuf message with Wire encoding. The Builder refuses
 * to build without a log. decode fills a Builder from tag 1 and keeps any other tags as unknown
 * fields, which encode writes back after the log.
 */
package core.pmnt.comn.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import core.pmnt.comn.type.Log;

import java.io.IOException;

/**
 * @description: 결재 처리 로그
 */
public final class PaymentLog extends Message<PaymentLog, PaymentLog.Builder> {
    public static final ProtoAdapter<PaymentLog> ADAPTER = new ProtoAdapter_PaymentLog();

    private static final long serialVersionUID = 0L;

    /**
     * 결재 처리 로그 정보
     */
    @WireField(
            tag = 1,
            adapter = "core.pmnt.comn.type.Log#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final Log log;

    /**
     * Only Builder.build enforces a non-null log; the constructors store whatever they receive.
     */
    public PaymentLog(Log log) {
        this(log, ByteString.EMPTY);
    }

    public PaymentLog(Log log, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.log = log;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.log = log;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof PaymentLog)) return false;
        PaymentLog o = (PaymentLog) other;
        // Relies on log being non-null, as build guarantees, and compares unknown fields first.
        return unknownFields().equals(o.unknownFields()) && log.equals(o.log);
    }

    @Override
    public int hashCode() {
        // Caches the hash in the inherited field, where 0 means not yet computed, so a true hash
        // of 0 is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + log.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", log=").append(log);
        // The leading separator is replaced by the type name, giving PaymentLog{log=...}.
        return builder.replace(0, 2, "PaymentLog{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<PaymentLog, Builder> {
        public Log log;

        public Builder log(Log log) {
            this.log = log;
            return this;
        }

        @Override
        public PaymentLog build() {
            if (log == null) {
                // Names the missing field in the thrown exception instead of letting the
                // constructor accept a null log.
                throw Internal.missingRequiredFields(log, "log");
            }
            return new PaymentLog(log, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_PaymentLog extends ProtoAdapter<PaymentLog> {
        ProtoAdapter_PaymentLog() {
            super(FieldEncoding.LENGTH_DELIMITED, PaymentLog.class);
        }

        @Override
        public int encodedSize(PaymentLog value) {
            // The required log is always counted and written, followed by the raw unknown-field
            // bytes.
            return Log.ADAPTER.encodedSizeWithTag(1, value.log)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PaymentLog value) throws IOException {
            Log.ADAPTER.encodeWithTag(writer, 1, value.log);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PaymentLog decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    // If tag 1 appears more than once, each decoded log replaces the previous one,
                    // so the last one wins.
                    case 1: builder.log(Log.ADAPTER.decode(reader)); break;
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
        public PaymentLog redact(PaymentLog value) {
            Builder builder = value.newBuilder();
            // Redaction recurses into the log and then drops unknown fields.
            builder.log = Log.ADAPTER.redact(builder.log);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
