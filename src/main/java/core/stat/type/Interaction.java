/*
 * Wire protobuf message for one interaction event that carries at most one of seven sub-messages,
 * numbered by field tags 1 to 7. The nested adapter turns instances into bytes and back:
 * encodedSize and encode walk the fields in tag order and then append any preserved unknown bytes,
 * while decode feeds each tag into the Builder and builds once the reader reports the end of the
 * message. The one-of rule is kept in two places: each Builder setter clears the six other fields,
 * and the constructor rejects more than one non-null field. Instances are immutable; changes go
 * through newBuilder and build.
 */
package core.stat.type;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

public final class Interaction extends Message<Interaction, Interaction.Builder> {
    /**
     * Shared adapter used for all encoding, decoding and redaction; the constructor also hands it
     * to the Message superclass, which serializes the instance through it.
     */
    public static final ProtoAdapter<Interaction> ADAPTER = new ProtoAdapter_Interaction();
    private static final long serialVersionUID = 0L;
    /**
     * The tag numbers in these annotations must agree with the numbers hard-coded in
     * ProtoAdapter_Interaction's encodedSize, encode and decode, or data written by one side will
     * not be read back by the other.
     */
    @WireField(
            tag = 1,
            adapter = "core.stat.type.View#ADAPTER"
    )
    public final View view;
    @WireField(
            tag = 2,
            adapter = "core.stat.type.DownloadFile#ADAPTER"
    )
    public final DownloadFile downloadfile;
    @WireField(
            tag = 3,
            adapter = "core.stat.type.DownloadMedia#ADAPTER"
    )
    public final DownloadMedia downloadmedia;
    @WireField(
            tag = 4,
            adapter = "core.stat.type.LinkView#ADAPTER"
    )
    public final LinkView linkview;
    @WireField(
            tag = 5,
            adapter = "core.stat.type.ShowImage#ADAPTER"
    )
    public final ShowImage showimage;
    @WireField(
            tag = 6,
            adapter = "core.stat.type.PlayVideo#ADAPTER"
    )
    public final PlayVideo playvideo;
    @WireField(
            tag = 7,
            adapter = "core.stat.type.PlayAudio#ADAPTER"
    )
    public final PlayAudio playaudio;

    /**
     * Convenience constructor for instances built in code with no unknown fields; the same one-of
     * check applies.
     */
    public Interaction(View view, DownloadFile downloadfile, DownloadMedia downloadmedia, LinkView linkview, ShowImage showimage, PlayVideo playvideo, PlayAudio playaudio) {
        this(view, downloadfile, downloadmedia, linkview, showimage, playvideo, playaudio, ByteString.EMPTY);
    }

    public Interaction(View view, DownloadFile downloadfile, DownloadMedia downloadmedia, LinkView linkview, ShowImage showimage, PlayVideo playvideo, PlayAudio playaudio, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Counts the non-null members: passing both view and linkview gives 2 and throws, while
        // passing none is allowed and yields an empty interaction.
        if (Internal.countNonNull(view, downloadfile, downloadmedia, linkview, showimage, playvideo, playaudio) > 1)
            throw new IllegalArgumentException("at most one of view, downloadfile, downloadmedia, linkview, showimage, playvideo, playaudio may be non-null");
        this.view = view;
        this.downloadfile = downloadfile;
        this.downloadmedia = downloadmedia;
        this.linkview = linkview;
        this.showimage = showimage;
        this.playvideo = playvideo;
        this.playaudio = playaudio;
    }

    /**
     * Copies every field, including unknown bytes, into a fresh Builder by direct assignment; this
     * skips the setters' clearing, which is harmless because this instance already holds at most
     * one member.
     */
    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.view = this.view;
        builder.downloadfile = this.downloadfile;
        builder.downloadmedia = this.downloadmedia;
        builder.linkview = this.linkview;
        builder.showimage = this.showimage;
        builder.playvideo = this.playvideo;
        builder.playaudio = this.playaudio;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Interaction)) {
            return false;
        } else {
            Interaction interaction = (Interaction) other;
            // Unknown field bytes take part in equality, so two messages with the same known data
            // but different preserved extras are not equal; Internal.equals treats two nulls as
            // equal.
            return this.unknownFields().equals(interaction.unknownFields()) && Internal.equals(this.view, interaction.view) && Internal.equals(this.downloadfile, interaction.downloadfile) && Internal.equals(this.downloadmedia, interaction.downloadmedia) && Internal.equals(this.linkview, interaction.linkview) && Internal.equals(this.showimage, interaction.showimage) && Internal.equals(this.playvideo, interaction.playvideo) && Internal.equals(this.playaudio, interaction.playaudio);
        }
    }

    public final int hashCode() {
        // hashCode is a cache field inherited from Message where 0 means not yet computed; a hash
        // that truly comes out as 0 is recomputed on every call.
        int result = this.hashCode;
        if (result == 0) {
            // Each absent field still contributes a multiply by 37 with a 0 term, so the slot of
            // the set field shapes the result: with unknown-field hash u and member hash h, only
            // view set gives (u*37 + h)*37^6, while only playaudio set gives u*37^7 + h, both in
            // wrapping int arithmetic.
            result = ((((((this.unknownFields().hashCode() * 37 + (this.view != null ? this.view.hashCode() : 0)) * 37 + (this.downloadfile != null ? this.downloadfile.hashCode() : 0)) * 37 + (this.downloadmedia != null ? this.downloadmedia.hashCode() : 0)) * 37 + (this.linkview != null ? this.linkview.hashCode() : 0)) * 37 + (this.showimage != null ? this.showimage.hashCode() : 0)) * 37 + (this.playvideo != null ? this.playvideo.hashCode() : 0)) * 37 + (this.playaudio != null ? this.playaudio.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public final String toString() {
        // Each present field is appended as ", name=value" so that all entries share one separator
        // form and only the first one needs fixing up afterwards.
        StringBuilder builder = new StringBuilder();
        if (this.view != null) {
            builder.append(", view=");
            builder.append(this.view);
        }

        if (this.downloadfile != null) {
            builder.append(", downloadfile=");
            builder.append(this.downloadfile);
        }

        if (this.downloadmedia != null) {
            builder.append(", downloadmedia=");
            builder.append(this.downloadmedia);
        }

        if (this.linkview != null) {
            builder.append(", linkview=");
            builder.append(this.linkview);
        }

        if (this.showimage != null) {
            builder.append(", showimage=");
            builder.append(this.showimage);
        }

        if (this.playvideo != null) {
            builder.append(", playvideo=");
            builder.append(this.playvideo);
        }

        if (this.playaudio != null) {
            builder.append(", playaudio=");
            builder.append(this.playaudio);
        }

        // Overwrites the leading ", " of the first entry with the class name; when no field is set
        // the buffer is empty, replace clamps its end index to 0, and the output is
        // "Interaction{}", while only linkview set gives
        // "Interaction{linkview=LinkView{URL=...}}".
        StringBuilder result = builder.replace(0, 2, "Interaction{");
        result.append('}');
        return result.toString();
    }

    /**
     * Hand-written Wire adapter; encodedSize, encode and decode must all use the same tag for each
     * field.
     */
    private static final class ProtoAdapter_Interaction extends ProtoAdapter<Interaction> {
        ProtoAdapter_Interaction() {
            // LENGTH_DELIMITED means an Interaction nested inside another message is written as a
            // length prefix followed by its encoded fields.
            super(FieldEncoding.LENGTH_DELIMITED, Interaction.class);
        }

        /**
         * Must return exactly the number of bytes encode writes, because an enclosing message uses
         * it as the length prefix; each present member adds its key, length and body through
         * encodedSizeWithTag and each absent one adds 0.
         */
        public final int encodedSize(Interaction interaction) {
            int viewSize;
            if (interaction.view != null) {
                viewSize = View.ADAPTER.encodedSizeWithTag(1, interaction.view);
            } else {
                viewSize = 0;
            }

            int downloadfileSize;
            if (interaction.downloadfile != null) {
                downloadfileSize = DownloadFile.ADAPTER.encodedSizeWithTag(2, interaction.downloadfile);
            } else {
                downloadfileSize = 0;
            }

            int downloadmediaSize;
            if (interaction.downloadmedia != null) {
                downloadmediaSize = DownloadMedia.ADAPTER.encodedSizeWithTag(3, interaction.downloadmedia);
            } else {
                downloadmediaSize = 0;
            }

            int linkviewSize;
            if (interaction.linkview != null) {
                linkviewSize = LinkView.ADAPTER.encodedSizeWithTag(4, interaction.linkview);
            } else {
                linkviewSize = 0;
            }

            int showimageSize;
            if (interaction.showimage != null) {
                showimageSize = ShowImage.ADAPTER.encodedSizeWithTag(5, interaction.showimage);
            } else {
                showimageSize = 0;
            }

            int playvideoSize;
            if (interaction.playvideo != null) {
                playvideoSize = PlayVideo.ADAPTER.encodedSizeWithTag(6, interaction.playvideo);
            } else {
                playvideoSize = 0;
            }

            int playaudioSize;
            if (interaction.playaudio != null) {
                playaudioSize = PlayAudio.ADAPTER.encodedSizeWithTag(7, interaction.playaudio);
            } else {
                playaudioSize = 0;
            }

            // Unknown fields count at their raw byte length because encode copies them out
            // verbatim.
            return viewSize + downloadfileSize + downloadmediaSize + linkviewSize + showimageSize + playvideoSize + playaudioSize + interaction.unknownFields().size();
        }

        /**
         * Writes present members in ascending tag order; a valid instance yields at most one field
         * record before the unknown bytes.
         */
        public final void encode(ProtoWriter writer, Interaction interaction) throws IOException {
            if (interaction.view != null) {
                View.ADAPTER.encodeWithTag(writer, 1, interaction.view);
            }

            if (interaction.downloadfile != null) {
                DownloadFile.ADAPTER.encodeWithTag(writer, 2, interaction.downloadfile);
            }

            if (interaction.downloadmedia != null) {
                DownloadMedia.ADAPTER.encodeWithTag(writer, 3, interaction.downloadmedia);
            }

            if (interaction.linkview != null) {
                LinkView.ADAPTER.encodeWithTag(writer, 4, interaction.linkview);
            }

            if (interaction.showimage != null) {
                ShowImage.ADAPTER.encodeWithTag(writer, 5, interaction.showimage);
            }

            if (interaction.playvideo != null) {
                PlayVideo.ADAPTER.encodeWithTag(writer, 6, interaction.playvideo);
            }

            if (interaction.playaudio != null) {
                PlayAudio.ADAPTER.encodeWithTag(writer, 7, interaction.playaudio);
            }

            // Re-emits the unknown fields captured by decode, after the known field, so tags this
            // class does not know survive a decode-then-encode round trip.
            writer.writeBytes(interaction.unknownFields());
        }

        public final Interaction decode(ProtoReader reader) throws IOException {
            Interaction.Builder builder = new Interaction.Builder();
            // The token pairs this beginMessage with the endMessage below; both calls are needed
            // for the reader to track where this nested message ends.
            long token = reader.beginMessage();

            while (true) {
                int tag = reader.nextTag();
                // nextTag returns -1 once this message's bytes are used up, which is the loop's
                // only exit.
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                // Every case goes through a Builder setter that clears the other six members, so
                // if the input holds several one-of tags the last one read wins and build never
                // sees two set; tags 1 then 4 yield an interaction with only linkview.
                switch (tag) {
                    case 1:
                        builder.view(View.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.downloadfile(DownloadFile.ADAPTER.decode(reader));
                        break;
                    case 3:
                        builder.downloadmedia(DownloadMedia.ADAPTER.decode(reader));
                        break;
                    case 4:
                        builder.linkview(LinkView.ADAPTER.decode(reader));
                        break;
                    case 5:
                        builder.showimage(ShowImage.ADAPTER.decode(reader));
                        break;
                    case 6:
                        builder.playvideo(PlayVideo.ADAPTER.decode(reader));
                        break;
                    case 7:
                        builder.playaudio(PlayAudio.ADAPTER.decode(reader));
                        break;
                    default:
                        // Unrecognized tags are read as raw values of their wire encoding and kept
                        // with their tag rather than dropped, so encode can write them back.
                        FieldEncoding encoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                }
            }
        }

        /**
         * Produces a copy in which each present sub-message has passed through its own adapter's
         * redact, so the nested types' redaction rules apply at every level.
         */
        public final Interaction redact(Interaction interaction) {
            // Starting from newBuilder keeps whichever member is set; the direct assignments below
            // touch only non-null members, so the one-of still holds.
            Interaction.Builder builder = interaction.newBuilder();
            if (builder.view != null) {
                builder.view = View.ADAPTER.redact(builder.view);
            }

            if (builder.downloadfile != null) {
                builder.downloadfile = DownloadFile.ADAPTER.redact(builder.downloadfile);
            }

            if (builder.downloadmedia != null) {
                builder.downloadmedia = DownloadMedia.ADAPTER.redact(builder.downloadmedia);
            }

            if (builder.linkview != null) {
                builder.linkview = LinkView.ADAPTER.redact(builder.linkview);
            }

            if (builder.showimage != null) {
                builder.showimage = ShowImage.ADAPTER.redact(builder.showimage);
            }

            if (builder.playvideo != null) {
                builder.playvideo = PlayVideo.ADAPTER.redact(builder.playvideo);
            }

            if (builder.playaudio != null) {
                builder.playaudio = PlayAudio.ADAPTER.redact(builder.playaudio);
            }

            // Unknown bytes are discarded, so a redacted copy can encode to fewer bytes than the
            // original.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Mutable builder whose public fields can also be assigned directly; doing so skips the one-of
     * clearing, and then the constructor check inside build is what rejects two set members.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<Interaction, Builder> {
        public View view;
        public DownloadFile downloadfile;
        public DownloadMedia downloadmedia;
        public LinkView linkview;
        public ShowImage showimage;
        public PlayVideo playvideo;
        public PlayAudio playaudio;

        /**
         * Sets view and nulls every other member; passing null therefore leaves all seven cleared.
         */
        public final Builder view(View view) {
            this.view = view;
            this.downloadfile = null;
            this.downloadmedia = null;
            this.linkview = null;
            this.showimage = null;
            this.playvideo = null;
            this.playaudio = null;
            return this;
        }

        /**
         * Same pattern as view: whichever setter runs last decides the only member that survives.
         */
        public final Builder downloadfile(DownloadFile downloadfile) {
            this.downloadfile = downloadfile;
            this.view = null;
            this.downloadmedia = null;
            this.linkview = null;
            this.showimage = null;
            this.playvideo = null;
            this.playaudio = null;
            return this;
        }

        public final Builder downloadmedia(DownloadMedia downloadmedia) {
            this.downloadmedia = downloadmedia;
            this.view = null;
            this.downloadfile = null;
            this.linkview = null;
            this.showimage = null;
            this.playvideo = null;
            this.playaudio = null;
            return this;
        }

        public final Builder linkview(LinkView linkview) {
            this.linkview = linkview;
            this.view = null;
            this.downloadfile = null;
            this.downloadmedia = null;
            this.showimage = null;
            this.playvideo = null;
            this.playaudio = null;
            return this;
        }

        public final Builder showimage(ShowImage showimage) {
            this.showimage = showimage;
            this.view = null;
            this.downloadfile = null;
            this.downloadmedia = null;
            this.linkview = null;
            this.playvideo = null;
            this.playaudio = null;
            return this;
        }

        public final Builder playvideo(PlayVideo playvideo) {
            this.playvideo = playvideo;
            this.view = null;
            this.downloadfile = null;
            this.downloadmedia = null;
            this.linkview = null;
            this.showimage = null;
            this.playaudio = null;
            return this;
        }

        public final Builder playaudio(PlayAudio playaudio) {
            this.playaudio = playaudio;
            this.view = null;
            this.downloadfile = null;
            this.downloadmedia = null;
            this.linkview = null;
            this.showimage = null;
            this.playvideo = null;
            return this;
        }

        public final Interaction build() {
            // Passes the collected unknown fields to the checking constructor, which throws
            // IllegalArgumentException if direct field assignment left more than one member set.
            return new Interaction(this.view, this.downloadfile, this.downloadmedia, this.linkview, this.showimage, this.playvideo, this.playaudio, super.buildUnknownFields());
        }
    }
}
