package com.pelratia.bisphoneplus.payment;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import ir.dorrora.paymentrequest.IPaymentRequest;
import ir.dorrora.paymentresponse.IPaymentResponseHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Requesting a payment from the bound SEP payment service, as a merchant app does: a request
 * without a merchant id or with a short number is answered at once with 23001; a valid one opens
 * the purchase screen, whose result (here the service's refusal of a payment it never issued)
 * reaches the caller with its additional data.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRequestTest {

    @Test
    public void requestsAreCheckedAndAnswered() throws Exception {
        StubServer.shared();
        IPaymentRequest service = IPaymentRequest.PaymentRequestStub.asInterface(Payments.host());
        List<Bundle> results = new CopyOnWriteArrayList<>();
        IPaymentResponseHandler caller = new IPaymentResponseHandler.PaymentResponseHandlerStub() {
            @Override
            public void handleResult(Bundle data) {
                results.add(data);
            }
        };

        Bundle request = new Bundle();
        request.putString("user_msisdn", "09121231505");
        request.putString("additional_data", "order-1");
        request.putString("payment_params", "30|1|101|09121231505");
        service.requestPayment(request, caller);
        assertEquals("23001", results.get(0).getString("result_code"));
        assertEquals("merchant_id is missing !", results.get(0).getString("result_message"));

        request.putString("merchant_id", "1000001");
        request.putString("user_msisdn", "0912123150");
        service.requestPayment(request, caller);
        assertEquals("user_msisdn has invalid value !", results.get(1).getString("result_message"));

        request.putString("user_msisdn", "09121231505");
        service.requestPayment(request, caller);
        Payments.purchaseScreen();
        assertTrue(waitFor(() -> results.size() == 3));
        assertEquals("23009", results.get(2).getString("result_code"));
        assertEquals("order-1", results.get(2).getString("additional_data"));
    }
}
