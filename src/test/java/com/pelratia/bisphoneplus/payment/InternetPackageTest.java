/*
 * Opens the internet package screen through the payment menu and checks the package list. The
 * first tab's list has two packages; after the second tab is picked it has one. A phone number is
 * typed and that package's buy button is pressed. The purchase screen must then open at the price
 * the row showed.
 */
package com.pelratia.bisphoneplus.payment;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.payment.ChargeFragment;

import ir.dorrora.mobilepayment.binder.activity.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Buying an internet package: the screen opens with two operator tabs and lists the second
 * operator's packages once its tab is picked; the package picked for a typed number opens the
 * purchase screen at its price.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetPackageTest {

    @Test
    public void pickedPackageOpensThePurchaseScreen() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = Payments.signIn(server, "9121231502");

        // The fragment_payment_relative_3 menu entry opens a ChargeFragment.
        View root = ((ChargeFragment) Payments.open(main, R.id.fragment_payment_relative_3)).getView();
        TabLayout tabs = root.findViewById(R.id.fragment_charge_tablayout);
        assertEquals(2, tabs.getTabCount());
        RecyclerView list = root.findViewById(R.id.fragment_charge_recyclerview);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        tabs.getTabAt(1).select();
        // Checking the child count as well as the item count makes sure the row has been laid out,
        // so getChildAt(0) below returns a view.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        ((EditText) root.findViewById(R.id.fragment_charge_phone_edittext)).setText("9351231502");
        View row = list.getChildAt(0);
        String price = ((TextView) row.findViewById(R.id.fragment_charge_recyclerview_item_price)).getText().toString();
        row.findViewById(R.id.fragment_charge_recyclerview_item_button).performClick();

        PurchaseActivity purchase = Payments.purchaseScreen();
        // amount() strips commas, so the row's price, up to its first space, is expected to
        // contain only digits.
        assertEquals(price.split(" ")[0], Payments.amount(purchase));
    }
}
