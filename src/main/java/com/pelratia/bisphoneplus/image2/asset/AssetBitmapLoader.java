package com.pelratia.bisphoneplus.image2.asset;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes {@link Bitmap}s from assets using an {@link AssetManager}, reusing the memory of a given
 * bitmap when possible.
 */
public final class AssetBitmapLoader {
    public Bitmap baseBitmap = null;
    private final AssetManager assetManager;

    public AssetBitmapLoader(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * Decodes a {@link Bitmap} from the asset at the given path into the given bitmap's memory.
     */
    public final Bitmap decodeAsset(Bitmap recycled, String assetPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inBitmap = recycled;
        options.inMutable = false;

        InputStream stream = null;
        try {
            stream = this.assetManager.open(assetPath);
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }
}
