package ir.dorrora.mobilepayment.binder.card;

import android.os.Bundle;
import android.os.RemoteException;

import ir.dorrora.paymentresponse.IPaymentResponseHandler;

/**
 * <p>
 * The purpose of this class is to pack error result and errorMessage to a bundle
 * and send it to client app
 * </p>
 * <p>
 * Filename: ResultBundles.java
 * </p>
 */
public final class ResultBundles {

    /**
     * Wraps error result required field is missing with field name in it
     * and send it to client app
     *
     * @param fieldName       name of empty(null) required field(s)
     * @param responseHandler to send data back to client app
     */
    public static final void sendMissingFieldError(
            String fieldName,
            final IPaymentResponseHandler responseHandler) {
        // Both error senders use result code "23001", and the reference fields are fixed to "NA".
        // Only result_message tells a missing field from an invalid one.
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("user_ref_num", "NA");
            bundle.putString("merchant_ref_num", "NA");
            bundle.putString("result_code", "23001");
            // fieldName "amount" gives "amount is missing !".
            bundle.putString("result_message", fieldName + " is missing !");
            bundle.putString("additional_data", "NA");
            responseHandler.handleResult(bundle);
        } catch (RemoteException e) {
            // A failed delivery is only logged; the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Wraps error result required field contains invalid value
     *
     * @param fieldName       name of field with an invalid value
     * @param responseHandler to send data back to client app
     */
    public static final void sendInvalidValueError(
            String fieldName,
            final IPaymentResponseHandler responseHandler) {
        try {
            final Bundle bundle = new Bundle();
            bundle.putString("user_ref_num", "NA");
            bundle.putString("merchant_ref_num", "NA");
            bundle.putString("result_code", "23001");
            bundle.putString("result_message", fieldName + " has invalid value !");
            bundle.putString("additional_data", "NA");
            responseHandler.handleResult(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
