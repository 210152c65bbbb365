/*
 * Defines an immutable protobuf message with five required fields, three 32-bit integers and two
 * strings under tags 1 to 5, plus retained unknown fields. ADAPTER.decode fills a Builder in
 * whatever order the tags arrive and then calls build(), which throws if any of the five is
 * missing, so every decoded message has all five set. encode writes them in tag order and then the
 * unknown bytes, and encodedSize must add up exactly the same parts. newBuilder copies all five
 * fields and the unknown fields, and a changed copy is made that way.
 */
package core.comn.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class StickerMsg extends Message<StickerMsg, StickerMsg.Builder> {

    /**
     * Tags 1 to 5 are the wire identity of these fields. Renumbering them breaks the reading of
     * data written earlier, and the decode switch, encode and encodedSize all use the same
     * numbers.
     */
    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED)
    public final Integer width;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED)
    public final Integer height;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32", label = WireField.Label.REQUIRED)
    public final Integer stickerID;

    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    public final String packID;

    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED)
    public final String stringyID;

    /**
     * Short form for new messages, which start with no unknown fields.
     */
    public StickerMsg(final Integer width, final Integer height, final Integer stickerID, final String packID, final String stringyID) {
        this(width, height, stickerID, packID, stringyID, ByteString.EMPTY);
    }

    public StickerMsg(final Integer width, final Integer height, final Integer stickerID,
                      final String packID, final String stringyID, final ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.width = width;
        this.height = height;
        this.stickerID = stickerID;
        this.packID = packID;
        this.stringyID = stringyID;
    }

    @Override
    public final Builder newBuilder() {
        final Builder builder = new Builder();
        builder.width = this.width;
        builder.height = this.height;
        builder.stickerID = this.stickerID;
        builder.packID = this.packID;
        builder.stringyID = this.stringyID;
        builder.addUnknownFields(this.unknownFields());

        return builder;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StickerMsg)) {
            return false;
        }
        final StickerMsg oStickerMsg = (StickerMsg) obj;

        // Unknown bytes are compared first, then each field with equals, so a message that differs
        // only by an extra unknown tag is not equal.
        return unknownFields().equals(oStickerMsg.unknownFields())
                && this.width.equals(oStickerMsg.width)
                && this.height.equals(oStickerMsg.height)
                && this.stickerID.equals(oStickerMsg.stickerID)
                && this.packID.equals(oStickerMsg.packID)
                && this.stringyID.equals(oStickerMsg.stringyID);
    }

    @Override
    public final int hashCode() {
        int hashCode = this.hashCode;
        if (hashCode == 0) {
            // Folds the unknown bytes and the five fields with multiplier 37 in tag order, and
            // caches the result in the inherited hashCode field; changing the order changes the
            // hash values.
            hashCode = this.unknownFields().hashCode() * 37 + this.width.hashCode();
            hashCode = hashCode * 37 + this.height.hashCode();
            hashCode = hashCode * 37 + this.stickerID.hashCode();
            hashCode = hashCode * 37 + this.packID.hashCode();
            hashCode = hashCode * 37 + this.stringyID.hashCode();

            this.hashCode = hashCode;
        }

        return hashCode;
    }

    @Override
    public final String toString() {
        final StringBuilder oSB = new StringBuilder();
        oSB.append(", width=").append(this.width);
        oSB.append(", height=").append(this.height);
        oSB.append(", stickerID=").append(this.stickerID);
        oSB.append(", packID=").append(this.packID);
        oSB.append(", stringyID=").append(this.stringyID);
        // Turns the leading ", width=" into "StickerMsg{width=", for example "StickerMsg{width=64,
        // height=64, stickerID=7, packID=p1, stringyID=s}".
        oSB.replace(0, 2, "StickerMsg{").append('}');

        return oSB.toString();
    }

    private static final class ProtoAdapter_StickerMsg extends ProtoAdapter<StickerMsg> {

        ProtoAdapter_StickerMsg() {
            super(FieldEncoding.LENGTH_DELIMITED, StickerMsg.class);
        }

        @Override
        public final int encodedSize(final StickerMsg stickerMsg) {
            // Example: width 512 and height 512 take 3 bytes each (a tag byte plus a two-byte
            // varint), stickerID 7 takes 2, packID "p1" takes 4 (tag, length and two bytes) and
            // stringyID "s" takes 3, so 15 bytes plus the unknown bytes.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, stickerMsg.width)
                    + ProtoAdapter.INT32.encodedSizeWithTag(2, stickerMsg.height)
                    + ProtoAdapter.INT32.encodedSizeWithTag(3, stickerMsg.stickerID)
                    + ProtoAdapter.STRING.encodedSizeWithTag(4, stickerMsg.packID)
                    + ProtoAdapter.STRING.encodedSizeWithTag(5, stickerMsg.stringyID)
                    + stickerMsg.unknownFields().size();
        }

        @Override
        public final void encode(final ProtoWriter protoWriter, final StickerMsg stickerMsg) throws IOException {
            // Every field is written unconditionally because each one is required; the unknown
            // bytes always come last.
            ProtoAdapter.INT32.encodeWithTag(protoWriter, 1, stickerMsg.width);
            ProtoAdapter.INT32.encodeWithTag(protoWriter, 2, stickerMsg.height);
            ProtoAdapter.INT32.encodeWithTag(protoWriter, 3, stickerMsg.stickerID);
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 4, stickerMsg.packID);
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 5, stickerMsg.stringyID);
            protoWriter.writeBytes(stickerMsg.unknownFields());
        }

        @Override
        public final StickerMsg decode(final ProtoReader protoReader) throws IOException {
            final Builder builder = new Builder();
            final long token = protoReader.beginMessage();

            // Tags can arrive in any order. A repeated tag overwrites the earlier value, so the
            // last one wins.
            for (int tag; (tag = protoReader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.width(ProtoAdapter.INT32.decode(protoReader));
                        break;
                    case 2:
                        builder.height(ProtoAdapter.INT32.decode(protoReader));
                        break;
                    case 3:
                        builder.stickerID(ProtoAdapter.INT32.decode(protoReader));
                        break;
                    case 4:
                        builder.packID(ProtoAdapter.STRING.decode(protoReader));
                        break;
                    case 5:
                        builder.stringyID(ProtoAdapter.STRING.decode(protoReader));
                        break;
                    default:
                        // Any tag other than 1 to 5 is read raw with its own wire encoding and
                        // kept for re-encoding.
                        final FieldEncoding fieldEncoding = protoReader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(protoReader));
                }
            }
            protoReader.endMessage(token);

            return builder.build();
        }

        @Override
        public final StickerMsg redact(final StickerMsg stickerMsg) {
            // Redaction drops only the unknown fields; all five sticker fields are kept.
            final Builder builder = stickerMsg.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable collector for the five fields. The setters return this for chaining, and nothing is
     * checked until build().
     */
    public static final class Builder extends Message.Builder<StickerMsg, Builder> {

        public Integer width;
        public Integer height;
        public Integer stickerID;
        public String packID;
        public String stringyID;

        public final Builder width(final Integer width) {
            this.width = width;
            return this;
        }

        public final Builder height(final Integer height) {
            this.height = height;
            return this;
        }

        public final Builder stickerID(final Integer stickerID) {
            this.stickerID = stickerID;
            return this;
        }

        public final Builder packID(final String packID) {
            this.packID = packID;
            return this;
        }

        public final Builder stringyID(final String stringyID) {
            this.stringyID = stringyID;
            return this;
        }

        @Override
        public final StickerMsg build() {
            // All five must be non-null; the DEFAULT_ constants below are not substituted for
            // missing values.
            if (this.width == null
                    || this.height == null
                    || this.stickerID == null
                    || this.packID == null
                    || this.stringyID == null) {
                // missingRequiredFields takes value and name pairs and names only the null ones in
                // its exception, for example just "packID" if only that one was never set.
                throw Internal.missingRequiredFields(this.width, "width",
                        this.height, "height",
                        this.stickerID, "stickerID",
                        this.packID, "packID",
                        this.stringyID, "stringyID");
            }
            return new StickerMsg(this.width, this.height, this.stickerID, this.packID,
                    this.stringyID, super.buildUnknownFields());
        }
    }

    private static final long serialVersionUID = 0L;

    public static final ProtoAdapter<StickerMsg> ADAPTER = new ProtoAdapter_StickerMsg();

    public static final Integer DEFAULT_WIDTH = 0;
    public static final Integer DEFAULT_HEIGHT = 0;
    public static final Integer DEFAULT_STICKERID = 0;
    public static final String DEFAULT_PACKID = "";
    public static final String DEFAULT_STRINGYID = "";
}
