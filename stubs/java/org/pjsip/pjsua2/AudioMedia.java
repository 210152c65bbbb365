/* Stand-in for pjsip's pjsua2 (native SIP stack): an audio port. No sound is carried; the connections are only kept. */
package org.pjsip.pjsua2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * An audio port: a call's audio, the microphone or the speaker. startTransmit connects it to a
 * sink port, stopTransmit disconnects it.
 */
public class AudioMedia extends Media {

    private final Set<AudioMedia> sinks = Collections.synchronizedSet(new HashSet<AudioMedia>());

    AudioMedia() {
    }

    public static AudioMedia typecastFromMedia(Media media) {
        return (AudioMedia) media;
    }

    public void startTransmit(AudioMedia sink) throws Exception {
        sinks.add(sink);
    }

    public void stopTransmit(AudioMedia sink) throws Exception {
        sinks.remove(sink);
    }
}
