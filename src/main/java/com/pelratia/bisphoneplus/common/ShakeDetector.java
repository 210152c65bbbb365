/*
 * Turns a stream of three-axis sensor events into shake callbacks. Each event becomes a Sample,
 * flagged as above or below the acceleration threshold and appended to a time-ordered queue; old
 * samples are trimmed, and once the queue spans enough time with mostly active samples the
 * listener is notified and the queue is emptied. Removed nodes go to a free list in NodePool and
 * are reused for later samples.
 */
package com.pelratia.bisphoneplus.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class ShakeDetector implements SensorEventListener {

    private final ShakeListener listener;

    private int threshold = 13;

    private final SampleQueue history = new SampleQueue();

    /**
     * Creates a ShakeDetector with the supplied listener as the callback for shakes.
     */
    public ShakeDetector(final ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Called when sensor values have changed.
     *
     * @param se the {@link SensorEvent SensorEvent}.
     * @see SensorEventListener#onSensorChanged(SensorEvent)
     */
    @Override
    public final void onSensorChanged(final SensorEvent se) {

        float x = se.values[0];
        float y = se.values[1];
        float z = se.values[2];

        // The squared magnitude avoids a square root: with threshold 13 the test is x²+y²+z² >
        // 169.
        boolean aboveThreshold =
                x * x + y * y + z * z > threshold * threshold;

        long timestamp = se.timestamp;
        long minHistoryTimestampCutoff = timestamp - 500000000L;
        SampleQueue history = this.history;
        // Timestamps are in nanoseconds, so samples more than 0.5 s old are dropped, but only
        // while four or more remain; after a long pause, three old samples stay in the window.
        for(; history.size >= 4
                && history.head != null
                && minHistoryTimestampCutoff - history.head.timestamp > 0L; history.pop());

        // init clears next, because a recycled node may still point into the free list.
        Sample sample = this.history.pool.pop().init(timestamp, aboveThreshold);

        if(history.tail != null) {
            history.tail.next = sample;
        }

        history.tail = sample;
        if(history.head == null) {
            history.head = sample;
        }

        history.size = history.size + 1;
        if(sample.aboveThreshold) {
            history.activeCount = history.activeCount + 1;
        }

        // A shake: the window spans at least 0.25 s and at least 3/4 of its samples are above the threshold
        if(history.tail != null && history.head != null && history.tail.timestamp - history.head.timestamp >= 250000000L && history.activeCount >= (history.size >> 1) + (history.size >> 2)) {
            // Reached when the check holds; (size>>1)+(size>>2) rounds each part down, so with 7
            // samples it is 3+1=4, and 4 active samples out of 7 already trigger. Popping every
            // node returns the whole window to the pool.
            while(history.head != null) {
                history.pop();
            }

            history.tail = null;
            history.size = 0;
            history.activeCount = 0;
            // The queue is empty before this call, so a further shake needs a fresh 0.25 s of
            // samples.
            listener.onShake();
        }
    }

    /**
     * An interface for objects that are interested in knowing about shaking device.
     */
    public interface ShakeListener {

        /**
         * Called when the device is shaken.
         */
        void onShake();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    static final class SampleQueue {

        final NodePool pool = new NodePool();
        Sample head;
        Sample tail;
        int size;
        int activeCount;

        /**
         * Does nothing on an empty queue; otherwise size and activeCount drop with the node before
         * it is recycled.
         */
        final void pop() {
            ShakeDetector.Sample removedSample = this.head;
            if(removedSample != null) {
                this.head = removedSample.next;
                if(this.head == null) {
                    this.tail = null;
                }

                if(removedSample.aboveThreshold) {
                    --this.activeCount;
                }

                --this.size;
                pool.release(removedSample);
            }
        }
    }

    static final class NodePool {

        ShakeDetector.Sample freeHead;

        final ShakeDetector.Sample pop() {
            Sample result = this.freeHead;
            if(result == null) {
                result = new Sample();
            } else {
                this.freeHead = result.next;
            }

            return result;
        }

        /**
         * Overwrites node.next, so the node must already be unlinked from the queue.
         */
        final void release(ShakeDetector.Sample node) {
            Sample free = this.freeHead;
            node.next = free;
            freeHead = node;
        }
    }

    static final class Sample {

        long timestamp;

        boolean aboveThreshold;

        Sample next;

        final ShakeDetector.Sample init(long timestamp, boolean aboveThreshold) {
            this.timestamp = timestamp;
            this.aboveThreshold = aboveThreshold;
            this.next = null;
            return this;
        }
    }
}
