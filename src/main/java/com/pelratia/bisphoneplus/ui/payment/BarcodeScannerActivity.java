/*
 * Shows a full-screen ZBar camera view, returns the first decoded barcode as an intent extra and
 * then closes. The camera runs only between onResume and onPause, and the result handler is
 * registered again on each resume.
 */
package com.pelratia.bisphoneplus.ui.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class BarcodeScannerActivity extends Activity implements ZBarScannerView.ResultHandler {

    private ZBarScannerView scannerView;

    public static String EXTRA_BARCODE_CONTENTS = "barcode_result_contents";

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        scannerView = new ZBarScannerView(this);
        setContentView(scannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        scannerView.resumeCameraPreview(this);

        Intent intent = new Intent();
        intent.putExtra(EXTRA_BARCODE_CONTENTS, rawResult.getContents().toString());
        // The result code is RESULT_CANCELED; the bill payment screen reads only the extra and
        // does not look at the code.
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
