/*
 * Immutable Wire protobuf message holding two required strings, an optional nested AppNotif, a
 * repeated list of StringPair messages, optional raw bytes and any preserved unknown fields. Null
 * marks an absent optional field: the adapter skips it when sizing and encoding, equals compares
 * it null-safely, hashCode counts it as 0 and toString leaves it out. The repeated list starts
 * empty in the Builder, and decode appends one element for each tag-4 entry. The constructor then
 * stores an immutable copy of that list. redact() runs the nested AppNotif and each list element
 * through their own adapters and drops unknown fields.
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

public final class AppInfo extends Message<AppInfo, AppInfo.Builder> {
    public static final String DEFAULT_AST = "";
    public static final String DEFAULT_NAME = "";
    private static final long serialVersionUID = 0;
    public static final ProtoAdapter<AppInfo> ADAPTER = new ProtoAdapter_AppInfo();
    /**
     * Proto default for bucket; a bucket that was never set stays null rather than taking this
     * value.
     */
    public static final ByteString DEFAULT_BUCKET = ByteString.EMPTY;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 1)
    public final String name;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 2)
    public final String AST;
    /**
     * No label means optional: the field may be null and is written only when set.
     */
    @WireField(adapter = "core.mems.type.AppNotif#ADAPTER", tag = 3)
    public final AppNotif appNotif;
    /**
     * REPEATED: each element is written as its own tag-4 entry, since message fields cannot be
     * packed into one block.
     */
    @WireField(adapter = "core.comn.type.StringPair#ADAPTER", label = WireField.Label.REPEATED, tag = 4)
    public final List<StringPair> pair;
    /**
     * Optional bytes, null when absent; an empty ByteString is still present and still encoded.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#BYTES", tag = 5)
    public final ByteString bucket;

    public AppInfo(String name, String AST, AppNotif appNotif, List<StringPair> pair, ByteString bucket) {
        this(name, AST, appNotif, pair, bucket, ByteString.EMPTY);
    }

    public AppInfo(String name, String AST, AppNotif appNotif, List<StringPair> pair, ByteString bucket, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.name = name;
        this.AST = AST;
        this.appNotif = appNotif;
        // The copy is unmodifiable, so later changes to the Builder's or the caller's list do not
        // reach this message.
        this.pair = Internal.immutableCopyOf("pair", pair);
        this.bucket = bucket;
    }

    @Override
    public final AppInfo.Builder newBuilder() {
        AppInfo.Builder builder = new AppInfo.Builder();
        builder.name = this.name;
        builder.AST = this.AST;
        builder.appNotif = this.appNotif;
        // copyOf gives the Builder a mutable copy, which redact() needs so redactElements can
        // replace elements in place without touching this message's list.
        builder.pair = Internal.copyOf("pair", this.pair);
        builder.bucket = this.bucket;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AppInfo)) {
            return false;
        }
        AppInfo o = (AppInfo) other;
        // Required strings are compared directly and optional fields through Internal.equals,
        // where two nulls count as equal; list equality follows order, so the same pairs in
        // another order compare unequal.
        return unknownFields().equals(o.unknownFields()) && this.name.equals(o.name) && this.AST.equals(o.AST) && Internal.equals(this.appNotif, o.appNotif) && this.pair.equals(o.pair) && Internal.equals(this.bucket, o.bucket);
    }

    @Override
    public final int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // Absent optional fields add 0, while an empty list still contributes its own hash, which
        // is 1 for any empty java.util.List.
        int computed = ((((((unknownFields().hashCode() * 37) + this.name.hashCode()) * 37) + this.AST.hashCode()) * 37 + (this.appNotif != null ? this.appNotif.hashCode() : 0)) * 37 + this.pair.hashCode()) * 37 + (this.bucket != null ? this.bucket.hashCode() : 0);
        this.hashCode = computed;
        return computed;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", AST=");
        builder.append(this.AST);
        // Absent optional fields and an empty list are left out, so an AppInfo with only name "a"
        // and AST "b" prints AppInfo{name=a, AST=b}.
        if (this.appNotif != null) {
            builder.append(", appNotif=");
            builder.append(this.appNotif);
        }
        if (!this.pair.isEmpty()) {
            builder.append(", pair=");
            builder.append(this.pair);
        }
        if (this.bucket != null) {
            builder.append(", bucket=");
            builder.append(this.bucket);
        }
        StringBuilder replace = builder.replace(0, 2, "AppInfo{");
        replace.append('}');
        return replace.toString();
    }

    private static final class ProtoAdapter_AppInfo extends ProtoAdapter<AppInfo> {
        ProtoAdapter_AppInfo() {
            super(FieldEncoding.LENGTH_DELIMITED, AppInfo.class);
        }

        @Override
        public final int encodedSize(AppInfo object) {
            int appNotifSize;
            int bucketSize;
            // Required strings are always counted; below, the optional fields add 0 when null, and
            // the repeated adapter adds one keyed, length-prefixed entry per element, or 0 for an
            // empty list.
            int encodedSizeWithTag = ProtoAdapter.STRING.encodedSizeWithTag(1, object.name) + ProtoAdapter.STRING.encodedSizeWithTag(2, object.AST);
            if (object.appNotif != null) {
                appNotifSize = AppNotif.ADAPTER.encodedSizeWithTag(3, object.appNotif);
            } else {
                appNotifSize = 0;
            }
            int sizeWithPair = encodedSizeWithTag + appNotifSize + StringPair.ADAPTER.asRepeated().encodedSizeWithTag(4, object.pair);
            if (object.bucket != null) {
                bucketSize = ProtoAdapter.BYTES.encodedSizeWithTag(5, object.bucket);
            } else {
                bucketSize = 0;
            }
            return sizeWithPair + bucketSize + object.unknownFields().size();
        }

        @Override
        public final void encode(ProtoWriter writer, AppInfo value) throws IOException {
            // Written in the same order and with the same null checks as encodedSize, so the two
            // stay in step.
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.AST);
            if (value.appNotif != null) {
                AppNotif.ADAPTER.encodeWithTag(writer, 3, value.appNotif);
            }
            // The repeated adapter writes nothing for an empty list, so no tag-4 entry appears in
            // that case.
            StringPair.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.pair);
            if (value.bucket != null) {
                ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.bucket);
            }
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public final AppInfo decode(ProtoReader reader) throws IOException {
            AppInfo.Builder builder = new AppInfo.Builder();
            long token = reader.beginMessage();
            while (true) {
                int nextTag = reader.nextTag();
                int tag = nextTag;
                if (nextTag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        builder.name(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.AST(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.appNotif(AppNotif.ADAPTER.decode(reader));
                        break;
                    case 4:
                        // Each tag-4 entry appends one element to the list the Builder created, so
                        // elements keep wire order and duplicates are all kept.
                        builder.pair.add(StringPair.ADAPTER.decode(reader));
                        break;
                    case 5:
                        // For the singular fields, a repeated tag overwrites the earlier value; a
                        // second appNotif replaces the first rather than merging with it.
                        builder.bucket(ProtoAdapter.BYTES.decode(reader));
                        break;
                    default:
                        FieldEncoding peekFieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            // Only name and AST are checked, so input lacking tag 1 or 2 throws here, while
            // missing optional tags leave null or an empty list.
            return builder.build();
        }

        @Override
        public final AppInfo redact(AppInfo value) {
            AppInfo.Builder builder = value.newBuilder();
            // The null check keeps an absent appNotif absent; redactElements then swaps each list
            // element in place for its redacted form.
            if (builder.appNotif != null) {
                builder.appNotif = AppNotif.ADAPTER.redact(builder.appNotif);
            }
            Internal.redactElements(builder.pair, StringPair.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<AppInfo, AppInfo.Builder> {
        public String AST;
        public AppNotif appNotif;
        public ByteString bucket;
        public String name;
        /**
         * Starts as an empty mutable list so decode can append elements without calling the setter
         * first.
         */
        public List<StringPair> pair = Internal.newMutableList();

        public final AppInfo.Builder name(String name) {
            this.name = name;
            return this;
        }

        public final AppInfo.Builder AST(String AST) {
            this.AST = AST;
            return this;
        }

        public final AppInfo.Builder appNotif(AppNotif appNotif) {
            this.appNotif = appNotif;
            return this;
        }

        public final AppInfo.Builder pair(List<StringPair> pair) {
            // Rejects a list containing null elements up front; the list itself is kept by
            // reference until build() copies it.
            Internal.checkElementsNotNull(pair);
            this.pair = pair;
            return this;
        }

        public final AppInfo.Builder bucket(ByteString bucket) {
            this.bucket = bucket;
            return this;
        }

        @Override
        public final AppInfo build() {
            // Only the two required strings are checked; absent optional fields pass through to
            // the message as null.
            if (this.name == null || this.AST == null) {
                throw Internal.missingRequiredFields(this.name, "name", this.AST, "AST");
            }
            return new AppInfo(this.name, this.AST, this.appNotif, this.pair, this.bucket, super.buildUnknownFields());
        }
    }
}
