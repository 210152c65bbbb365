/*
 * Serves the payment-request binder call. It checks that the incoming bundle carries four string
 * fields with acceptable values. On the first missing or bad field it sends one error to the
 * caller's handler through ResultBundles and stops. When every field passes, it prepares card and
 * database helpers and launches PurchaseActivity, whose result listener later forwards the outcome
 * bundle to the same handler. SepPaymentService must already be constructed, since every step
 * after validation reads its static instance.
 */
package ir.dorrora.mobilepayment.binder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import ir.dorrora.mobilepayment.binder.activity.PurchaseActivity;
import ir.dorrora.mobilepayment.binder.card.CardHelper;
import ir.dorrora.mobilepayment.binder.card.ResultBundles;
import ir.dorrora.mobilepayment.binder.database.DatabaseHelper;
import ir.dorrora.mobilepayment.binder.database.DatabaseHolder;
import ir.dorrora.paymentrequest.IPaymentRequest.PaymentRequestStub;
import ir.dorrora.paymentresponse.IPaymentResponseHandler;

public final class PaymentRequestBinder extends PaymentRequestStub {

  /**
   * Bundle keys the caller must supply; each name is also passed to ResultBundles as the field
   * reported in an error.
   */
  private static final String MERCHANT_ID = "merchant_id";
  private static final String USER_MSISDN = "user_msisdn";
  private static final String ADDITIONAL_DATA = "additional_data";
  private static final String PAYMENT_PARAMS = "payment_params";

  @Override
  public final void requestPayment(final Bundle bundle, final IPaymentResponseHandler handler) {

    // Stays false unless every presence and value check below passes, so only a fully valid
    // request reaches the activity launch.
    boolean isValid = false;
    // All four keys are checked for presence before any value is checked, in this order, so a
    // request missing several fields reports only the first one in this sequence.
    if (!bundle.containsKey(MERCHANT_ID)) {
      ResultBundles.sendMissingFieldError(MERCHANT_ID, handler);
    }
    else if (!bundle.containsKey(USER_MSISDN)) {
      ResultBundles.sendMissingFieldError(USER_MSISDN, handler);
    }
    else if (!bundle.containsKey(ADDITIONAL_DATA)) {
      ResultBundles.sendMissingFieldError(ADDITIONAL_DATA, handler);
    }
    else if (!bundle.containsKey(PAYMENT_PARAMS)) {
      ResultBundles.sendMissingFieldError(PAYMENT_PARAMS, handler);
    }
    else {
      String merchantId = bundle.getString(MERCHANT_ID);
      String userMsisdn = bundle
              .getString(USER_MSISDN);
      String additionalData = bundle
              .getString(ADDITIONAL_DATA);
      String paymentParams = bundle
              .getString(PAYMENT_PARAMS);

      // isEmpty covers both a null value and an empty string; isDigitsOnly rejects signs and
      // spaces, so "-12" or "12 3" fail.
      if (TextUtils.isEmpty(merchantId) || !TextUtils.isDigitsOnly(merchantId)) {
        ResultBundles.sendInvalidValueError(MERCHANT_ID, handler);
      }
      else if (TextUtils.isEmpty(userMsisdn) || !TextUtils.isDigitsOnly(userMsisdn) || (userMsisdn.length() != 11) || !userMsisdn.startsWith("09")) {
        ResultBundles.sendInvalidValueError(USER_MSISDN, handler);
      }

      else if (TextUtils.isEmpty(additionalData)) {
        ResultBundles.sendInvalidValueError(ADDITIONAL_DATA, handler);
      }
      else if (TextUtils.isEmpty(paymentParams)) {
        ResultBundles.sendInvalidValueError(PAYMENT_PARAMS, handler);
      } else {
        isValid = true;
      }
    }

    if (isValid) {

      // The card helper and the shared database helper are set up before the activity starts, so
      // the purchase screen finds them ready; each valid request replaces the DatabaseHelper with
      // a new one.
      CardHelper.init(SepPaymentService.getInstance().getApplicationContext());
      final Context context = SepPaymentService.getInstance().getApplicationContext();
      DatabaseHolder.helper = new DatabaseHelper(context);
      Intent intent = PurchaseActivity.createIntent(SepPaymentService.getInstance(),
              bundle, new PurchaseActivity.ResultListener() {

                @Override
                public void onResult(Bundle data) {
                  // A failed delivery, for example when the caller's process has gone, is only
                  // logged, so the activity side sees no exception.
                  try {
                    handler.handleResult(data);
                  } catch (RemoteException e) {
                    Log.e("PaymentRequestBinder", "Failed to deliver payment result", e);
                  }
                }
              });
      // The launch comes from a service context rather than an activity, which Android allows only
      // with FLAG_ACTIVITY_NEW_TASK.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      SepPaymentService.getInstance().startActivity(intent);
    }
  }
}
