/*
 * Puts a plain file where a picture's folder has to go, then checks that
 * MediaStorage.saveBitmapAsync reports failure through its callback. The callback offers its
 * result to a blocking queue, and the test polls that queue, so it can wait for the background
 * save without sleeping.
 */
package com.pelratia.bisphoneplus.storage;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A picture whose folder cannot be made is not saved, and the one waiting for the save hears so.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SaveBitmapFailureTest {

    @Test
    public void aPictureThatCannotBeWrittenIsReportedAsNotSaved() throws Exception {
        // Marks external storage as mounted, so the failure comes from the blocking file and not
        // from storage being unavailable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Lazy application loading is on, so this call forces the application to exist before
        // MediaStorage asks for paths.
        RuntimeEnvironment.getApplication();
        // A file stands where the picture's folder should be.
        File blocker = new File(MediaStorage.getDirectoryPath(9), "blocker");
        // Creates the media directory first; otherwise the blocker file could not be created
        // inside it.
        blocker.getParentFile().mkdirs();
        blocker.createNewFile();

        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // The name "blocker/picture" asks for a folder called blocker, and a regular file of that
        // name already exists, so the folder cannot be made.
        MediaStorage.saveBitmapAsync(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "blocker/picture", 0,
                results::offer);
        // poll returns null after 20 seconds if the callback never fires, so a save that hangs
        // fails the test instead of blocking it.
        assertEquals(Boolean.FALSE, results.poll(20, TimeUnit.SECONDS));
    }
}
