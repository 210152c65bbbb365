/*
 * Drives the bill screen's barcode button with scanned codes and checks the result. The scan
 * helper clicks the button, checks that the scanner activity was started for a result, and hands
 * back a chosen code as that activity's result. A 17-character code must show the invalid-barcode
 * view and leave both id fields empty. A 26-character code must fill both fields.
 */
package com.pelratia.bisphoneplus.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.payment.BarcodeScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Scanning a bill's barcode from the bill screen: a code shorter than a bill's is refused, and a
 * full one fills the bill id and the payment id.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeTest {

    /**
     * The main looper is idled at the end so the activity result is handled before the caller
     * checks any view.
     */
    private static void scan(MainActivity main, View bill, String code) {
        bill.findViewById(R.id.fragment_bill_payment_barcode_button).performClick();
        // This takes the next activity started for a result, which must be the barcode scanner.
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(BarcodeScannerActivity.EXTRA_BARCODE_CONTENTS, code));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aShortCodeIsRefusedAndAFullOneFillsBothIds() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Registration.finish(Registration.enterPhone("9121231390"),
                server.verificationCode("989121231390"), "Sara")).setup().get();
        // The CAMERA permission is granted before the bill screen is opened or any scan is made.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The fragment_payment_relative_2 menu entry opens the bill payment screen.
        View bill = Payments.open(main, R.id.fragment_payment_relative_2).getView();
        EditText billId = bill.findViewById(R.id.fragment_bill_payment_billId_editText);
        EditText paymentId = bill.findViewById(R.id.fragment_bill_payment_paymentId_editText);

        scan(main, bill, "12345672612580102");
        assertEquals(View.VISIBLE, bill.findViewById(R.id.fragment_bill_payment_invalid_barcode).getVisibility());
        assertEquals("", billId.getText().toString());
        assertEquals("", paymentId.getText().toString());

        // Worked numbers: the first 13 characters, "0000123456726", without their leading zeros
        // give "123456726". The last 13, "0000012580102", likewise give "12580102".
        scan(main, bill, "0000123456726" + "0000" + "012580102");
        assertEquals("123456726", billId.getText().toString());
        assertEquals("12580102", paymentId.getText().toString());
    }
}
