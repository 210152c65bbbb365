package android.bisphone.com.transcoderlib.core;

/**
 * One track of an output container.
 */
final class TrackSample {
}
