package com.pelratia.bisphoneplus.payment;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.IBinder;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.payment.PaymentMainFragment;

import ir.dorrora.mobilepayment.binder.SepPaymentService;
import ir.dorrora.mobilepayment.binder.activity.PurchaseActivity;
import ir.dorrora.mobilepayment.binder.dialog.ResultDialog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The Android host's part of a card payment that Robolectric lacks (the payment service's
 * process, its binder on bind, the package's signing certificate), and the steps from the
 * drawer's bill-payment entry to the SEP purchase screen, shared by the payment job tests.
 */
final class Payments {

    private Payments() {
    }

    /**
     * Declares the app's main and ":seppay" processes, signs the package with the stand-in
     * server's certificate and hands the payment service's own binder to whoever binds it;
     * returns that binder.
     */
    static IBinder host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        ActivityManager.RunningAppProcessInfo seppay = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":seppay", 2, null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(main, seppay));

        KeyStore store = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType"));
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        }
        byte[] certificate = store.getCertificate(store.aliases().nextElement()).getEncoded();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(certificate)};

        shadowOf(app).grantPermissions(app.getPackageName() + "_SEP_ACCREDITED_MERCHANT");
        ComponentName component = new ComponentName(app.getPackageName(), SepPaymentService.class.getName());
        Intent bind = new Intent("ir.dorrora.mobilepayment.action.paymentrequest").setComponent(component).setPackage(app.getPackageName());
        SepPaymentService service = Robolectric.setupService(SepPaymentService.class);
        IBinder binder = service.onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        return binder;
    }

    /**
     * Registers the number (without its country code) as a new user and opens the main screen,
     * with the host's part of card payments done.
     */
    static MainActivity signIn(StubServer server, String number) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone(number), server.verificationCode("98" + number), "Sara")).setup().get();
        host();
        return main;
    }

    /**
     * Opens the bill screen from the payment menu, types the ids of a bill of 125,000 rials and
     * pays it; returns the bill screen.
     */
    static View payBill(MainActivity main) throws InterruptedException {
        View bill = open(main, R.id.fragment_payment_relative_2).getView();
        ((EditText) bill.findViewById(R.id.fragment_bill_payment_billId_editText)).setText("123456726");
        ((EditText) bill.findViewById(R.id.fragment_bill_payment_paymentId_editText)).setText("12580102");
        bill.findViewById(R.id.fragment_bill_payment_button).performClick();
        return bill;
    }

    /**
     * Opens the payment menu from the drawer's bill-payment entry, picks the menu's entry and
     * returns the screen it shows.
     */
    static Fragment open(MainActivity main, int entry) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_bill_payment, 0);
        ShadowLooper.idleMainLooper();
        PaymentMainFragment dialog = (PaymentMainFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PaymentMainFragment).findFirst().get();
        FragmentManager menu = dialog.getChildFragmentManager();
        assertTrue(waitFor(() -> menu.findFragmentById(R.id.container) != null));
        menu.findFragmentById(R.id.container).getView().findViewById(entry).performClick();
        ShadowLooper.idleMainLooper();
        return menu.findFragmentById(R.id.container);
    }

    /**
     * Types the card number and PIN2 in the purchase screen, pays, and returns to the caller from
     * the receipt.
     */
    static void payByCard(PurchaseActivity purchase, String card, String pin) throws InterruptedException {
        ((EditText) purchase.findViewById(R.id.card_number_field)).setText(card);
        ((EditText) purchase.findViewById(R.id.password_field)).setText(pin);
        purchase.findViewById(R.id.send_card_data_button).performClick();
        returnFromReceipt(purchase);
    }

    static void returnFromReceipt(PurchaseActivity purchase) throws InterruptedException {
        assertTrue(waitFor(() -> purchase.getSupportFragmentManager().findFragmentByTag(ResultDialog.class.getCanonicalName()) != null));
        ResultDialog receipt = (ResultDialog) purchase.getSupportFragmentManager().findFragmentByTag(ResultDialog.class.getCanonicalName());
        assertTrue(waitFor(() -> receipt.getView() != null));
        receipt.getView().findViewById(R.id.dialog_return_merchat_app_button).performClick();
    }

    /**
     * Waits for the payment service to start the purchase screen and shows it.
     */
    static PurchaseActivity purchaseScreen() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> isPurchase(started[0]) || isPurchase(started[0] = shadowOf(app).getNextStartedActivity())));
        return Robolectric.buildActivity(PurchaseActivity.class, started[0]).setup().get();
    }

    /**
     * Waits for the purchase screen's amount and returns it in rials, digits only.
     */
    static String amount(PurchaseActivity purchase) throws InterruptedException {
        TextView amount = purchase.findViewById(R.id.tvAmount);
        assertTrue(waitFor(() -> amount.getText().length() > 0));
        return amount.getText().toString().split(" ")[0].replace(",", "");
    }

    private static boolean isPurchase(Intent intent) {
        return intent != null && intent.getComponent() != null && PurchaseActivity.class.getName().equals(intent.getComponent().getClassName());
    }
}
