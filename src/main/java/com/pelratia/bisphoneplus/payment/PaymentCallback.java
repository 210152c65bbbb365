/*
 * Callback that PaymentLauncher invokes when a payment returns result code 0.
 */
package com.pelratia.bisphoneplus.payment;

public interface PaymentCallback {
    void onSuccess();
}
