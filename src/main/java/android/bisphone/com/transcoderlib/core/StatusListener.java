/*
 * Callback pair that reports a task's outcome, keyed by its task identifier.
 */
package android.bisphone.com.transcoderlib.core;

public interface StatusListener {
	void onSuccess(String taskId);
	void onError(String taskId);
}
