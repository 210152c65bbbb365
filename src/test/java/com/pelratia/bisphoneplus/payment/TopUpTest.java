/*
 * Buys a mobile top-up and then checks that a bill left open sends no result. The first operator's
 * tab lists four packages. The first package is bought for a typed number, and its price must
 * match the purchase screen. Once card payments are approved and paid, the server must record
 * result 0 under CHARGE_MOBILE. The panel is then backed out of and a bill payment is opened.
 * After 21 seconds of looper time, no PAYMENT_BILL result may reach the server.
 */
package com.pelratia.bisphoneplus.payment;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.payment.ChargeFragment;

import ir.dorrora.mobilepayment.binder.activity.PurchaseActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Buying a mobile top-up: the charge screen lists the first operator's packages, and the one
 * picked for a typed number opens the purchase screen at its price; paid by card, the app
 * reports the result to the server, and a bill's purchase screen opened next and left past the
 * receipt's countdown reports nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    @Test
    public void pickedPackageIsPaidByCard() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = Payments.signIn(server, "9121231501");
        long me = server.userId("989121231501");

        // The fragment_payment_relative_4 menu entry opens the charge screen, this time with three
        // operator tabs.
        ChargeFragment charge = (ChargeFragment) Payments.open(main, R.id.fragment_payment_relative_4);
        View root = charge.getView();
        assertEquals(3, ((TabLayout) root.findViewById(R.id.fragment_charge_tablayout)).getTabCount());
        RecyclerView list = root.findViewById(R.id.fragment_charge_recyclerview);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        ((EditText) root.findViewById(R.id.fragment_charge_phone_edittext)).setText("09351231501");
        View first = list.getChildAt(0);
        String price = ((TextView) first.findViewById(R.id.fragment_charge_recyclerview_item_price)).getText().toString();
        first.findViewById(R.id.fragment_charge_recyclerview_item_button).performClick();

        PurchaseActivity purchase = Payments.purchaseScreen();
        assertEquals(price.split(" ")[0], Payments.amount(purchase));
        // Approval is switched on before the card is sent, so this payment goes through.
        server.setCardPaymentsApproved(true);
        Payments.payByCard(purchase, "6037991234567890", "12345");
        assertTrue(waitFor(() -> Integer.valueOf(0).equals(server.paymentResult(me, "CHARGE_MOBILE"))));

        // The charge screen sits inside a DialogFragment panel. Each back press on that dialog is
        // followed by idling the looper, so it takes effect before the next step.
        Dialog panel = ((DialogFragment) charge.getParentFragment()).getDialog();
        panel.onBackPressed();
        ShadowLooper.idleMainLooper();
        panel.onBackPressed();
        ShadowLooper.idleMainLooper();
        Payments.payBill(main);
        Payments.amount(Payments.purchaseScreen());
        // Idling 21 seconds of main-looper time runs any delayed tasks due in that span, which
        // covers the receipt countdown.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        // waitFor returns false when its condition never holds. So the test passes only if no
        // PAYMENT_BILL result arrives during the whole wait.
        assertFalse(waitFor(() -> server.paymentResult(me, "PAYMENT_BILL") != null));
    }
}
