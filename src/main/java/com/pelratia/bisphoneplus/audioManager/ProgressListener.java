package com.pelratia.bisphoneplus.audioManager;

/**
 * Interface for listeners interested in receiving media playback progress
 * updates. Listeners can be added to
 * {@link MusicPlayer#addProgressListener(ProgressListener)}.
 */
public interface ProgressListener {

	/**
	 * Called once playback progress occurs, with the key of currently playing audio,
	 * the current position and duration of it.
	 *
	 * @param key Key of currently playing audio.
	 * @param duration Duration of the current audio.
	 * @param position Current playback position of the current audio.
	 */
	void onPlaybackProgress(String key, int duration, int position);
}
