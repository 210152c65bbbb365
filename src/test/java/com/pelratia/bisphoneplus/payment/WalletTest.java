/*
 * Pays a bill from the SEP wallet after first looking at the saved cards. The server account gets
 * a balance of 500000 and two saved cards. The first purchase screen's wallet choice must show the
 * balance. Choosing the card instead must list both cards, with the first one's bank alias and
 * last four digits. That screen is closed, the same bill is paid again from the wallet, and the
 * balance must drop by the bill's 125000.
 */
package com.pelratia.bisphoneplus.payment;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;

import ir.dorrora.mobilepayment.binder.activity.PurchaseActivity;
import ir.dorrora.mobilepayment.binder.dialog.WalletDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Paying from the SEP wallet or choosing a saved card: the purchase screen offers the user's
 * wallet with its balance; choosing the card, the card field lists the saved cards by bank; a
 * second payment from the wallet lowers the balance by the bill's amount.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void walletPaymentLowersTheBalance() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = Payments.signIn(server, "9121231504");
        long me = server.userId("989121231504");
        // The balance of 500000 is shown as "500,000", and the two card numbers become the two
        // suggestions in the card field.
        server.setCardAccount(me, 500000, "6037991234567890", "6219861234561111");

        View bill = Payments.payBill(main);
        PurchaseActivity purchase = Payments.purchaseScreen();
        View choice = walletChoice(purchase);
        assertEquals("500,000", ((TextView) choice.findViewById(R.id.tvWalletBalance)).getText().toString().split(" ")[0]);
        choice.findViewById(R.id.zz_btn_pay_with_card).performClick();
        AutoCompleteTextView card = purchase.findViewById(R.id.card_number_field);
        assertTrue(waitFor(() -> card.getAdapter() != null && card.getAdapter().getCount() == 2));
        // Builds the adapter's first row directly, with the card field's parent as the container.
        // The row reads the bank alias for the 603799 prefix and "7890", the first card's last
        // four digits.
        View saved = card.getAdapter().getView(0, null, (ViewGroup) card.getParent());
        assertEquals(purchase.getString(R.string.zz_sep_card_603799), ((TextView) saved.findViewById(R.id.alias_name)).getText().toString());
        assertEquals("7890", ((TextView) saved.findViewById(R.id.pan_4_digits)).getText().toString());
        purchase.onBackPressed();

        // The bill screen returned by payBill still holds both ids, so pressing its pay button
        // again opens a fresh purchase screen for the same 125000 bill.
        bill.findViewById(R.id.fragment_bill_payment_button).performClick();
        PurchaseActivity second = Payments.purchaseScreen();
        server.setCardPaymentsApproved(true);
        walletChoice(second).findViewById(R.id.zz_btn_pay_with_wallet).performClick();
        Payments.returnFromReceipt(second);
        // Worked numbers: 500000 - 125000 = 375000 must remain in the wallet.
        assertEquals(Long.valueOf(500000 - 125000), server.cardWallet(me));
    }

    /**
     * Waits until the wallet dialog has been added under its canonical class-name tag and until
     * its view exists. The fragment can be found before its view has been created.
     */
    private static View walletChoice(PurchaseActivity purchase) throws InterruptedException {
        String tag = WalletDialog.class.getCanonicalName();
        assertTrue(waitFor(() -> purchase.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) purchase.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null));
        return purchase.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }
}
