/* Stand-in for pjsip's pjsua2 (native SIP stack): the sound device. */
package org.pjsip.pjsua2;

/**
 * The ports of the microphone and the speaker.
 */
public class AudDevManager {

    private final AudioMedia captureDevMedia = new AudioMedia();
    private final AudioMedia playbackDevMedia = new AudioMedia();

    AudDevManager() {
    }

    public AudioMedia getCaptureDevMedia() throws Exception {
        return captureDevMedia;
    }

    public AudioMedia getPlaybackDevMedia() throws Exception {
        return playbackDevMedia;
    }
}
