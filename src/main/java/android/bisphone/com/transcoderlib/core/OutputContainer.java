/*
 * Plain holder for an output file, its frame width and height, and its list of track samples.
 */
package android.bisphone.com.transcoderlib.core;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class OutputContainer {
    File file;

    int width;
    int height;

    ArrayList<TrackSample> tracks = new ArrayList<>();
}
