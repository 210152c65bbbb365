package com.pelratia.bisphoneplus.payment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;

import ir.dorrora.mobilepayment.binder.activity.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Short card numbers in the SEP screen: a field of dashes only stays as typed and paying marks it
 * empty; five digits get their dash and paying asks for the card's digits. The screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class CardNumberEntryTest {

    @Test
    public void shortCardNumbersAreMarked() throws Exception {
        MainActivity main = Payments.signIn(StubServer.shared(), "9121231507");
        Payments.payBill(main);
        PurchaseActivity purchase = Payments.purchaseScreen();
        assertEquals("125000", Payments.amount(purchase));
        EditText card = purchase.findViewById(R.id.card_number_field);

        card.setText("--");
        purchase.findViewById(R.id.send_card_data_button).performClick();
        assertEquals(purchase.getString(R.string.zz_sep_err_field_empty), String.valueOf(card.getError()));

        card.setText("12345");
        assertEquals("1234-5", card.getText().toString());
        purchase.findViewById(R.id.send_card_data_button).performClick();
        assertEquals(purchase.getString(R.string.zz_sep_err_card_digits), String.valueOf(card.getError()));
    }
}
