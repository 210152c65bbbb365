/* Stand-in for com.google.android.exoplayer2.Player (ExoPlayer media player): only the listener type its one caller implements. */
package com.google.android.exoplayer2;

/**
 * A media player.
 */
public interface Player {

    /**
     * Told of the player's changes; each method may be left out.
     */
    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }
}
