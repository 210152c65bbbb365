/*
 * Carries a payment request as a protobuf message made of a required device type, a required
 * service type and an ordered list of string-pair parameters. Instances come either from the
 * Builder, whose build refuses to run without both enums, or from the adapter's decode, which
 * fills a Builder field by field and then calls build. The message keeps an unmodifiable copy of
 * the parameter list, while newBuilder hands out a mutable copy, so edits to a builder never reach
 * the message it came from. Unrecognised tags and enum numbers are kept as unknown fields and
 * written back after the known fields when encoding.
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

import core.comn.type.StringPair;
import core.pmnt.comn.type.DeviceType;
import core.pmnt.comn.type.ServiceType;

import java.io.IOException;
import java.util.List;

/**
 * @description: 결재 처리 정보
 */
public final class PaymentAccess extends Message<PaymentAccess, PaymentAccess.Builder> {
    private static final long serialVersionUID = 0L;
    public static final ProtoAdapter<PaymentAccess> ADAPTER = new ProtoAdapter_PaymentAccess();
    /**
     * These constants hold ANDROID and PAYMENT_BILL; the builder does not fill them in, so an
     * unset type still makes build fail.
     */
    public static final DeviceType DEFAULT_DEVICETYPE = DeviceType.ANDROID;
    public static final ServiceType DEFAULT_SERVICETYPE = ServiceType.PAYMENT_BILL;
    /**
     * 디바이스 타입
     */
    @WireField(
            tag = 1,
            adapter = "core.pmnt.comn.type.DeviceType#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final DeviceType deviceType;
    /**
     * 서비스 타입
     */
    @WireField(
            tag = 2,
            adapter = "core.pmnt.comn.type.ServiceType#ADAPTER",
            label = WireField.Label.REQUIRED
    )
    public final ServiceType serviceType;
    /**
     * 서비스 파라미터
     */
    @WireField(
            tag = 3,
            adapter = "core.comn.type.StringPair#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<StringPair> serviceParams;

    public PaymentAccess(DeviceType deviceType, ServiceType serviceType, List<StringPair> serviceParams) {
        this(deviceType, serviceType, serviceParams, ByteString.EMPTY);
    }

    public PaymentAccess(DeviceType deviceType, ServiceType serviceType, List<StringPair> serviceParams,
                         ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.deviceType = deviceType;
        this.serviceType = serviceType;
        // Stores an unmodifiable copy of the caller's list, so later changes to that list or to a
        // builder do not alter this message.
        this.serviceParams = Internal.immutableCopyOf("serviceParams", serviceParams);
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.deviceType = deviceType;
        builder.serviceType = serviceType;
        builder.serviceParams = Internal.copyOf("serviceParams", serviceParams);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof PaymentAccess)) return false;
        PaymentAccess o = (PaymentAccess) other;
        // Calls equals on deviceType and serviceType directly, relying on them being non-null as
        // build guarantees; list equality compares the parameters in order.
        return unknownFields().equals(o.unknownFields())
                && deviceType.equals(o.deviceType)
                && serviceType.equals(o.serviceType)
                && serviceParams.equals(o.serviceParams);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + deviceType.hashCode();
            result = result * 37 + serviceType.hashCode();
            result = result * 37 + serviceParams.hashCode();
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", deviceType=").append(deviceType);
        builder.append(", serviceType=").append(serviceType);
        // Only the parameter list is optional in the text form, and an empty list is left out,
        // giving for example PaymentAccess{deviceType=ANDROID, serviceType=PAYMENT_BILL}.
        if (!serviceParams.isEmpty()) builder.append(", serviceParams=").append(serviceParams);
        return builder.replace(0, 2, "PaymentAccess{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<PaymentAccess, Builder> {
        public DeviceType deviceType;

        public ServiceType serviceType;

        public List<StringPair> serviceParams;

        public Builder() {
            // Starts with an empty mutable list so decode can append parameters without a null
            // check.
            serviceParams = Internal.newMutableList();
        }

        public Builder deviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Builder serviceType(ServiceType serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public Builder serviceParams(List<StringPair> serviceParams) {
            // Rejects a list containing null elements, then stores the caller's list itself, so
            // later edits by the caller still affect what build copies.
            Internal.checkElementsNotNull(serviceParams);
            this.serviceParams = serviceParams;
            return this;
        }

        @Override
        public PaymentAccess build() {
            // Both required enums are checked together, so the exception can name every missing
            // field at once.
            if (deviceType == null || serviceType == null) {
                throw Internal.missingRequiredFields(
                        deviceType, "deviceType",
                        serviceType, "serviceType");
            }
            return new PaymentAccess(deviceType, serviceType, serviceParams, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_PaymentAccess extends ProtoAdapter<PaymentAccess> {
        ProtoAdapter_PaymentAccess() {
            super(FieldEncoding.LENGTH_DELIMITED, PaymentAccess.class);
        }

        @Override
        public int encodedSize(PaymentAccess value) {
            // The repeated adapter adds one tagged entry per parameter, so an empty list adds zero
            // bytes, while the two enums are always counted.
            return DeviceType.ADAPTER.encodedSizeWithTag(1, value.deviceType)
                    + ServiceType.ADAPTER.encodedSizeWithTag(2, value.serviceType)
                    + StringPair.ADAPTER.asRepeated().encodedSizeWithTag(3, value.serviceParams)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PaymentAccess value) throws IOException {
            DeviceType.ADAPTER.encodeWithTag(writer, 1, value.deviceType);
            ServiceType.ADAPTER.encodeWithTag(writer, 2, value.serviceType);
            StringPair.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.serviceParams);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PaymentAccess decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: {
                        try {
                            builder.deviceType(DeviceType.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    case 2: {
                        try {
                            builder.serviceType(ServiceType.ADAPTER.decode(reader));
                        } catch (EnumConstantNotFoundException e) {
                            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                        }
                        break;
                    }
                    // Each tag-3 field appends one parameter, keeping wire order.
                    case 3: builder.serviceParams.add(StringPair.ADAPTER.decode(reader)); break;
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
        public PaymentAccess redact(PaymentAccess value) {
            Builder builder = value.newBuilder();
            // Redacts each parameter in the builder's copy of the list, leaving the two enums and
            // the source message untouched, then drops unknown fields.
            Internal.redactElements(builder.serviceParams, StringPair.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
