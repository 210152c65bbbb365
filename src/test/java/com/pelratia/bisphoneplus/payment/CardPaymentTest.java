package com.pelratia.bisphoneplus.payment;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;

import ir.dorrora.mobilepayment.binder.activity.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/**
 * Paying a utility bill by card in the SEP screen: the typed bill and payment ids open it at the
 * amount the payment id holds; an empty card field is marked, a typed card number gets its dashes
 * and bank icon, and the payment service's refusal of an unapproved payment reaches the app,
 * which shows its reason and reports it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    @Test
    public void refusedBillPaymentReachesTheApp() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = Payments.signIn(server, "9121231503");
        long me = server.userId("989121231503");

        Payments.payBill(main);
        PurchaseActivity purchase = Payments.purchaseScreen();
        assertEquals("125000", Payments.amount(purchase));
        EditText card = purchase.findViewById(R.id.card_number_field);
        purchase.findViewById(R.id.send_card_data_button).performClick();
        assertEquals(purchase.getString(R.string.zz_sep_err_field_empty), String.valueOf(card.getError()));
        card.setText("6219861234567890");
        assertEquals("6219-8612-3456-7890", card.getText().toString());
        assertEquals(View.VISIBLE, purchase.findViewById(R.id.card_bank_icon).getVisibility());
        ((EditText) purchase.findViewById(R.id.password_field)).setText("12345");
        purchase.findViewById(R.id.send_card_data_button).performClick();

        Payments.returnFromReceipt(purchase);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals("payment declined", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(waitFor(() -> Integer.valueOf(5).equals(server.paymentResult(me, "PAYMENT_BILL"))));
    }
}
