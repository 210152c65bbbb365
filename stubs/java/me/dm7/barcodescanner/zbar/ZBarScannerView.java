/* Stand-in for me.dm7.barcodescanner.zbar.ZBarScannerView (zbar barcode scanner): no camera is opened; a scanned barcode is what a caller hands to deliverResult. */
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A camera preview that reads barcodes. After each result the preview pauses until
 * resumeCameraPreview hands in the next handler.
 */
public class ZBarScannerView extends FrameLayout {

    private static final int PREVIEW_COLOR = 0xFF263238;

    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(PREVIEW_COLOR);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Hands a barcode read from the preview to the handler, on the main thread. It is dropped
     * while the camera is stopped or the preview is paused.
     */
    public void deliverResult(final Result result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ResultHandler handler = resultHandler;
                if (!cameraStarted || handler == null) {
                    return;
                }
                resultHandler = null;
                handler.handleResult(result);
            }
        });
    }

    public interface ResultHandler {
        void handleResult(Result result);
    }
}
