/*
 * Declares a single no-argument callback for telling an implementer that something has completed.
 */
package com.pelratia.bisphoneplus.audioManager;

public interface CompletionListener {
	void onCallback();
}
