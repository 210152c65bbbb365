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
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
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
     * server's certificate and hands the payment service's own binder to whoever binds it.
     */
    static void host() throws Exception {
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
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(bind));
    }

    /**
     * Opens the payment menu from the drawer's bill-payment entry and returns its dialog's
     * fragment manager.
     */
    static FragmentManager openMenu(MainActivity main) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_bill_payment, 0);
        ShadowLooper.idleMainLooper();
        PaymentMainFragment menu = (PaymentMainFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PaymentMainFragment).findFirst().get();
        assertTrue(waitFor(() -> menu.getChildFragmentManager().findFragmentById(R.id.container) != null));
        return menu.getChildFragmentManager();
    }

    static Fragment shown(FragmentManager menu) {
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

    private static boolean isPurchase(Intent intent) {
        return intent != null && intent.getComponent() != null && PurchaseActivity.class.getName().equals(intent.getComponent().getClassName());
    }
}
