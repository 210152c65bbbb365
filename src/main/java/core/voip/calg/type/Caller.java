/*
 * Describes a caller as an immutable Wire protobuf message with a required fixed64 IID, a required
 * PNO string, and optional OrgName and OrgCntName strings. The Builder collects the fields, and
 * build refuses to finish while IID or PNO is null. The nested adapter relies on this when it
 * writes both required fields without null checks. Decoding fills a Builder tag by tag, keeps
 * unhandled tags as unknown fields and ends in build, so input lacking tag 1 or tag 2 makes decode
 * fail.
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

public final class Caller extends Message<Caller, Caller.Builder> {
    public static final ProtoAdapter<Caller> ADAPTER = new ProtoAdapter_Caller();
    public static final Long DEFAULT_IID = 0L;
    public static final String DEFAULT_ORGCNTNAME = "";
    public static final String DEFAULT_ORGNAME = "";
    public static final String DEFAULT_PNO = "";
    private static final long serialVersionUID = 0;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REQUIRED, tag = 1)
    public final Long IID;
    /**
     * Declaration order is not tag order: OrgCntName is tag 4 and OrgName is tag 3, while the
     * adapter writes in ascending tag order.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 4)
    public final String OrgCntName;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 3)
    public final String OrgName;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 2)
    public final String PNO;

    public static final class Builder extends com.squareup.wire.Message.Builder<Caller, Builder> {
        public Long IID;
        public String OrgCntName;
        public String OrgName;
        public String PNO;

        public final Builder IID(Long iid) {
            this.IID = iid;
            return this;
        }

        public final Builder PNO(String pno) {
            this.PNO = pno;
            return this;
        }

        public final Builder OrgName(String orgName) {
            this.OrgName = orgName;
            return this;
        }

        public final Builder OrgCntName(String orgCntName) {
            this.OrgCntName = orgCntName;
            return this;
        }

        @Override
        public final Caller build() {
            // Both required fields are checked in one call so that the exception can name each one
            // that is missing, including both when neither was set.
            if (this.IID == null || this.PNO == null) {
                throw Internal.missingRequiredFields(this.IID, "IID", this.PNO, "PNO");
            }
            // Arguments follow tags 1 to 4 (IID, PNO, OrgName, OrgCntName), not the order in which
            // the fields are declared.
            return new Caller(this.IID, this.PNO, this.OrgName, this.OrgCntName, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_Caller extends ProtoAdapter<Caller> {
        ProtoAdapter_Caller() {
            super(FieldEncoding.LENGTH_DELIMITED, Caller.class);
        }

        @Override
        public final int encodedSize(Caller caller) {
            int i;
            // The required fields are sized unconditionally. With an IID and a PNO of "123", this
            // is 9 + 5 = 14 bytes before any optional field.
            int encodedSizeWithTag = ProtoAdapter.FIXED64.encodedSizeWithTag(1, caller.IID) + ProtoAdapter.STRING.encodedSizeWithTag(2, caller.PNO);
            if (caller.OrgName != null) {
                i = ProtoAdapter.STRING.encodedSizeWithTag(3, caller.OrgName);
            } else {
                i = 0;
            }
            encodedSizeWithTag += i;
            // i is reused for the second optional field. An OrgName of "ab" adds 1 + 1 + 2 = 4
            // bytes, and a null optional field adds 0.
            if (caller.OrgCntName != null) {
                i = ProtoAdapter.STRING.encodedSizeWithTag(4, caller.OrgCntName);
            } else {
                i = 0;
            }
            return encodedSizeWithTag + i + caller.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter protoWriter, Caller caller) throws IOException {
            // No null checks on tags 1 and 2, since an instance from Builder.build always has
            // both.
            ProtoAdapter.FIXED64.encodeWithTag(protoWriter, 1, caller.IID);
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 2, caller.PNO);
            if (caller.OrgName != null) {
                ProtoAdapter.STRING.encodeWithTag(protoWriter, 3, caller.OrgName);
            }
            if (caller.OrgCntName != null) {
                ProtoAdapter.STRING.encodeWithTag(protoWriter, 4, caller.OrgCntName);
            }
            // Unknown fields kept from decode are appended after the four known tags.
            protoWriter.writeBytes(caller.unknownFields());
        }

        @Override
        public final Caller decode(ProtoReader protoReader) throws IOException {
            Builder builder = new Builder();
            long token = protoReader.beginMessage();
            while (true) {
                int nextTag = protoReader.nextTag();
                // -1 signals that this message's bytes are used up.
                if (nextTag == -1) {
                    break;
                }
                switch (nextTag) {
                    case 1:
                        builder.IID(ProtoAdapter.FIXED64.decode(protoReader));
                        break;
                    case 2:
                        // A repeated tag overwrites the earlier value, so the last occurrence
                        // wins.
                        builder.PNO(ProtoAdapter.STRING.decode(protoReader));
                        break;
                    case 3:
                        builder.OrgName(ProtoAdapter.STRING.decode(protoReader));
                        break;
                    case 4:
                        builder.OrgCntName(ProtoAdapter.STRING.decode(protoReader));
                        break;
                    default:
                        FieldEncoding peekFieldEncoding = protoReader.peekFieldEncoding();
                        builder.addUnknownField(nextTag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(protoReader));
                        break;
                }
            }
            protoReader.endMessage(token);
            // build throws here when tag 1 or tag 2 never appeared in the input, so decoding
            // cannot produce a Caller without them.
            return builder.build();
        }

        @Override
        public final Caller redact(Caller caller) {
            Builder newBuilder = caller.newBuilder();
            // Only unknown fields are dropped, and no Caller field is hidden. The required check
            // in build passes whenever the source instance came from build.
            newBuilder.clearUnknownFields();
            return newBuilder.build();
        }
    }

    public Caller(Long iid, String pno, String orgName, String orgCntName) {
        this(iid, pno, orgName, orgCntName, ByteString.EMPTY);
    }

    /**
     * Unlike Builder.build, this constructor does not check the required fields itself.
     */
    public Caller(Long iid, String pno, String orgName, String orgCntName, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.IID = iid;
        this.PNO = pno;
        this.OrgName = orgName;
        this.OrgCntName = orgCntName;
    }

    @Override
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.IID = this.IID;
        builder.PNO = this.PNO;
        builder.OrgName = this.OrgName;
        builder.OrgCntName = this.OrgCntName;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Caller)) {
            return false;
        }
        Caller caller = (Caller) obj;
        // IID and PNO are compared with equals directly, which relies on them being non-null as
        // build ensures. The optional fields use Internal.equals, where two nulls count as equal.
        if (unknownFields().equals(caller.unknownFields()) && this.IID.equals(caller.IID) && this.PNO.equals(caller.PNO) && Internal.equals(this.OrgName, caller.OrgName) && Internal.equals(this.OrgCntName, caller.OrgCntName)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A cached value of zero means the hash has not been computed yet, so a hash that really
        // is zero is recomputed on every call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Unknown fields, IID, PNO and OrgName are folded into the multiply-by-37 chain, with a
        // null OrgName adding 0; the last times 37 leaves room for OrgCntName.
        int hashCode = ((((((unknownFields().hashCode() * 37) + this.IID.hashCode()) * 37) + this.PNO.hashCode()) * 37) + (this.OrgName != null ? this.OrgName.hashCode() : 0)) * 37;
        // result is 0 at this point, so a null OrgCntName adds nothing.
        if (this.OrgCntName != null) {
            result = this.OrgCntName.hashCode();
        }
        result = hashCode + result;
        this.hashCode = result;
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(", IID=");
        stringBuilder.append(this.IID);
        stringBuilder.append(", PNO=");
        stringBuilder.append(this.PNO);
        if (this.OrgName != null) {
            stringBuilder.append(", OrgName=");
            stringBuilder.append(this.OrgName);
        }
        if (this.OrgCntName != null) {
            stringBuilder.append(", OrgCntName=");
            stringBuilder.append(this.OrgCntName);
        }
        // IID and PNO are always printed, so the two characters being replaced are always the ", "
        // before IID. For example, IID=5 with PNO "123" gives "Caller{IID=5, PNO=123}".
        return stringBuilder.replace(0, 2, "Caller{").append('}').toString();
    }
}
