/*
 * Callbacks keyed by a track id, for selection, playback position and local-download status
 * changes.
 */
package com.pelratia.bisphoneplus.audioManager;

public interface TrackListener {

	void onTrackSelected(String id);

	void onTrackProgress(String id, int position);

	void onTrackFlagChanged(String id, boolean localDownloadComplete);
}
