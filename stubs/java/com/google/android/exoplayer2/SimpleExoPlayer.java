/* Stand-in for com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer media player): it plays nothing and only keeps the state it is asked for. */
package com.google.android.exoplayer2;

/**
 * A player without media: it remembers whether it should play and where, until it is released.
 */
public class SimpleExoPlayer implements Player {

    private boolean playWhenReady;
    private long positionMs;
    private boolean stopped;
    private boolean released;

    public void setPlayWhenReady(boolean playWhenReady) {
        if (!released) {
            this.playWhenReady = playWhenReady;
        }
    }

    public void seekTo(long positionMs) {
        if (!released) {
            this.positionMs = positionMs;
        }
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        stopped = true;
        released = true;
    }
}
