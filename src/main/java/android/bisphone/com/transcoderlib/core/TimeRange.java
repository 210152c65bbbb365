/*
 * Holds a start and an end time, both of which default to 0.
 */
package android.bisphone.com.transcoderlib.core;

public final class TimeRange {
    long startTime = 0L;
    long endTime = 0L;

    public TimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
