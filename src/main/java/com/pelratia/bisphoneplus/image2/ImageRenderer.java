/*
 * Turns an EncodedCode into a composite image: nibbles packed in the code's long value are
 * unpacked into digits, decoded to asset names, and five asset layers are drawn over a copy of one
 * shared blank 300x300 bitmap. parseCode goes the other way, from a decimal number to an
 * EncodedCode that render accepts. Each rendered bitmap is a new copy, so callers never share
 * pixels with the base.
 */
package com.pelratia.bisphoneplus.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.LruCache;

import com.pelratia.bisphoneplus.image2.asset.AssetBitmapLoader;
import com.pelratia.bisphoneplus.image2.nibble.EncodedCode;
import com.pelratia.bisphoneplus.image2.nibble.NibblePacker;
import com.pelratia.bisphoneplus.image2.codec.ByteCodec;
import com.pelratia.bisphoneplus.image2.codec.DefaultIndexDecoder;
import com.pelratia.bisphoneplus.image2.modular.ModularByteEncoder;

import java.io.IOException;
import java.math.BigInteger;

public final class ImageRenderer {
    private static final NibblePacker byteHelper = new NibblePacker();
    private final ByteCodec decoder = new DefaultIndexDecoder();
    private final ModularByteEncoder numberDecoder = new ModularByteEncoder(decoder.getBytes());
    /**
     * Loads assets through the context's AssetManager and holds the shared base bitmap.
     */
    private final AssetBitmapLoader tileRenderer;
    private LruCache<String, Bitmap> bitmapCache;

    public ImageRenderer(final Context context) {
        tileRenderer = new AssetBitmapLoader(context.getAssets());
    }

    /**
     * number must be a decimal integer, or BigInteger throws NumberFormatException. It is split by
     * moduli into digits that are packed as nibbles.
     */
    public static EncodedCode parseCode(String number) {
        // Static, so a code can be built without an ImageRenderer; it therefore makes its own
        // codec objects rather than using the instance fields.
        ByteCodec decoder = new DefaultIndexDecoder();
        ModularByteEncoder numberDecoder = new ModularByteEncoder(decoder.getBytes());
        NibblePacker byteHelper = new NibblePacker();

        byte[] digits = numberDecoder.splitByModuli(new BigInteger(number));
        EncodedCode code = new EncodedCode(byteHelper.pack(digits));
        return code;
    }

    public final Bitmap render(final EncodedCode code) throws IOException {
        // The cache is consulted only when set, keyed by code.toString().
        if (bitmapCache != null) {
            Bitmap cachedBitmap = bitmapCache.get(code.toString());

            if (cachedBitmap != null)
                return cachedBitmap;
        }

        long rawCode = code.value;
        // Nibble 14 holds the digit count, so at most 15 digits are read.
        byte length = NibblePacker.nibbleAt(rawCode, 14);
        byte[] bytes = new byte[length];

        // Nibbles are read in reverse: with length 3, nibble 0 lands in bytes[2] and nibble 2 in
        // bytes[0].
        for (int i = 0; i < length; i++) {
            bytes[length - i - 1] = NibblePacker.nibbleAt(rawCode, i);
        }

        String[] bitmapIndexes = decoder.decode(bytes);

        // Lazily create the shared base bitmap
        AssetBitmapLoader loader = this.tileRenderer;
        Bitmap bitmap;
        // The blank ARGB_8888 base is made once and kept on the loader for later calls.
        if (loader.baseBitmap != null) {
            bitmap = loader.baseBitmap;
        } else {
            loader.baseBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            bitmap = loader.baseBitmap;
        }

        Bitmap cpybitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(cpybitmap);
        Paint paint = new Paint(0);

        // The decoded array must hold at least five names, or indexing throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 5; i++) {
            canvas.drawBitmap(tileRenderer.decodeAsset(bitmap, bitmapIndexes[i]), 0, 0, paint);
        }

        // Erasing after the layers are composed leaves the shared base transparent for the next
        // call; the returned copy keeps the drawing.
        bitmap.eraseColor(Color.TRANSPARENT);

        if (bitmapCache != null) {
            bitmapCache.put(code.toString(), cpybitmap);
        }

        return cpybitmap;
    }

}
