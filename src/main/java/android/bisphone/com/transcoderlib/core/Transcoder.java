/*
 * Builds transcode settings for a source video at several quality tiers. QualityVariants first
 * checks encoder support. It then adds an entry at the source resolution, plus one entry for each
 * standard height that the source exceeds in both dimensions and in bitrate. Each entry carries a
 * size estimate computed from the media info.
 */
package android.bisphone.com.transcoderlib.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Transcoder {
    public String outputPath;
    public MediaFileInfo media;
    public boolean overwrite = true;

    public final class ExtraPlaceholder {
    }

    public final class Spacer {
    }

    private final class Dimensions {
        int width;
        int height;

        Dimensions(int width, int height) {
            this.height = height;
            // The width is rounded down to an even number, so 853 becomes 852.
            this.width = width - width % 2;
        }
    }

    public final class QualityVariants {
        boolean videoOnly;
        MediaFileInfo media;
        String path;

        public QualityVariants(String path, MediaFileInfo media, boolean videoOnly) {
            this.path = path;
            this.media = media;
            this.videoOnly = videoOnly;
        }

        public final Map<String, TranscodeSettings> buildVariants() {
            // LinkedHashMap keeps insertion order, so entries come out as noAudio first, then the
            // tiers from lowest to highest.
            Map<String, TranscodeSettings> variants = new LinkedHashMap<String, TranscodeSettings>();

            // When no device video encoder matches the track's MIME, the map is returned empty.
            if (this.media.isCodecSupported()) {
                final int width = this.media.videoTrack.width;
                final int height = this.media.videoTrack.height;
                final int bitrate = this.media.videoTrack.bitrate;

                if (!videoOnly) {
                    // This entry passes the source bitrate in bps divided by 1024, while the tier
                    // entries below pass fixed values such as 270.
                    final TranscodeSettings t = new TranscodeSettings(this.path, bitrate / 1024, width, height);
                    t.setIncludeDuration(videoOnly);
                    t.estimateSize(this.media);

                    variants.put("noAudio", t);
                }

                // Both sides must exceed the tier height strictly, so a 1280x720 source gets no
                // 720p entry. The bitrate thresholds are in bps, such as 270 * 1000 for 240p.
                if (this.isLargerThan(width, height, 240) && bitrate > 270 * 1000) {
                    variants.put("240p", createSettings(270, this.computeDimensions(width, height, 240)));
                }

                if (this.isLargerThan(width, height, 360) && bitrate > 500 * 1000) {
                    variants.put("360p", createSettings(500, this.computeDimensions(width, height, 360)));
                }

                if (this.isLargerThan(width, height, 480) && bitrate > 1 * 1024 * 1000) {
                    variants.put("480p", createSettings(1 * 1024, this.computeDimensions(width, height, 480)));
                }

                if (this.isLargerThan(width, height, 720) && bitrate > 2 * 1024 * 1000) {
                    variants.put("720p", createSettings(2 * 1024, this.computeDimensions(width, height, 720)));
                }
            }

            return variants;
        }

        private TranscodeSettings createSettings(int bitrate, Dimensions dim) {
            final TranscodeSettings t = new TranscodeSettings(this.path, bitrate, dim.width, dim.height);
            t.setIncludeDuration(videoOnly);
            t.estimateSize(this.media);

            return t;
        }

        private Dimensions computeDimensions(int width, int height, int targetHeight) {
            // The width scales with the height ratio: 1280x720 scaled to 480 gives 853.33, which
            // truncates to 853 and then becomes 852 in Dimensions.
            final int targetWidth = (int) (targetHeight / (double) height * width);

            return new Dimensions(targetWidth, targetHeight);
        }

        private static boolean isLargerThan(int width, int height, final int threshold) {
            return width > threshold && height > threshold;
        }
    }
}
