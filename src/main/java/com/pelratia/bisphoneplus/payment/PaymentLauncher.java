/*
 * Runs a payment in three stages: ask the server for a payment configuration, bind to the payment
 * service with it, then report the service's result to the server and the caller.
 * startServicePayment and startBillPayment only build a pipe-separated parameter string and a
 * key/value property list and hand both to submitPayment. submitPayment shows a cancelable
 * progress dialog, queues a PaymentAccess request on a background thread, and its reply handler
 * either shows a service-not-available message or binds the service; the result handler unbinds,
 * notifies or shows an error, and queues a PaymentLog. The connection, binder and bound flag are
 * static, so each payment replaces the previous one's.
 */
package com.pelratia.bisphoneplus.payment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.crashlytics.android.Crashlytics;
import com.squareup.wire.Message;

import core.comn.type.Failure;
import core.comn.type.StringPair;
import core.pmnt.comn.func.PaymentAccess;
import core.pmnt.comn.func.PaymentLog;
import core.pmnt.comn.type.DeviceType;
import core.pmnt.comn.type.Log;
import core.pmnt.comn.type.PaymentConfig;
import core.pmnt.comn.type.ServiceType;

import ir.dorrora.mobilepayment.binder.SepPaymentService;
import ir.dorrora.paymentrequest.IPaymentRequest;
import ir.dorrora.paymentresponse.IPaymentResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds only static members and state; it is never instantiated.
 */
public final class PaymentLauncher {

    public static String merchantId = "YOUR_MERCHANT_ID";
    public static String appPackage = "com.pelratia.bisphoneplus";
    public static String paymentAction = "ir.dorrora.mobilepayment.action.paymentrequest";
    public static String topUpCode = "30", billCode = "40", packageCode = "201";
    /**
     * Keys of the property pairs sent to the server in the PaymentAccess request.
     */
    public static String codeKey = "code", amountKey = "amount", billIdKey = "bill_id",
            paymentIdKey = "payment_id", operatorIdKey = "operator_id",
            packageIdKey = "package_id", targetMsisdnKey = "target_msisdn";

    /**
     * Replaced on every bind; handleResult reads it to unbind the connection that delivered the
     * result.
     */
    static ServiceConnection paymentConnection;

    static IBinder paymentBinder;
    /**
     * Set once bindService returns and cleared after unbinding, so handleResult unbinds at most
     * once per bind.
     */
    static boolean paymentBound;

    public static void startServicePayment(final Context context, final View view, final ServiceType type, String operatorId, String packageId, String targetMsisdn, final PaymentCallback callback) {
        // The service payment always starts with the top-up code whatever type is passed, for
        // example operator 2 and package 7 give "30|2|7|" followed by the target number.
        String paymentParams = String.format("%s|%s|%s|%s", topUpCode, operatorId, packageId, targetMsisdn);
        final List<StringPair> serviceProperties = new ArrayList<>();
        serviceProperties.add(new StringPair(codeKey, topUpCode));
        serviceProperties.add(new StringPair(operatorIdKey, operatorId));
        serviceProperties.add(new StringPair(packageIdKey, packageId));
        serviceProperties.add(new StringPair(targetMsisdnKey, targetMsisdn));
        submitPayment(context, view, type, serviceProperties, paymentParams, callback);
    }

    public static void startBillPayment(final Context context, final View view, String billId, String paymentId, final PaymentCallback callback) {
        // For example bill 11 and payment 22 give "40|11|22"; the service type is fixed to
        // PAYMENT_BILL.
        String paymentParams = String.format("%s|%s|%s", billCode, billId, paymentId);
        final List<StringPair> serviceProperties = new ArrayList<>();
        serviceProperties.add(new StringPair(codeKey, billCode));
        serviceProperties.add(new StringPair(billIdKey, billId));
        serviceProperties.add(new StringPair(paymentIdKey, paymentId));
        submitPayment(context, view, ServiceType.PAYMENT_BILL, serviceProperties, paymentParams, callback);
    }

    private static void submitPayment(final Context context, final View view, final ServiceType type, final List<StringPair> serviceProperties, final String paymentParams, final PaymentCallback callback) {
        // Creates and shows a dialog, so submitPayment has to be called on the main thread.
        final ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait), true);
        dialog.setCancelable(true);
        dialog.show();

        // Dismisses the progress dialog and reports the service as unavailable, by Snackbar when a
        // view is given and otherwise through Main.showMessage.
        final Runnable onDone = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) dialog.dismiss();
                if (view != null) {
                    Snackbar.make(view, R.string.service_not_available, Snackbar.LENGTH_LONG).show();
                } else if (context != null) {
                    Main.showMessage(context.getResources().getString(R.string.service_not_available));
                }
            }
        };

        // Queuing the request happens on the background pool, off the calling thread.
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                final PaymentAccess pmntAccessRequest = new PaymentAccess(DeviceType.ANDROID, type, serviceProperties);
                // The type code is looked up from the request class, and the MessageSender
                // receives the server's reply.
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(pmntAccessRequest, MessageTypeRegistry.getTypeCode(PaymentAccess.class).shortValue(), new MessageSender() {
                    @Override
                    public void send(Message response, Runnable done) {

                        // The supplied completion runnable is run before the reply is inspected.
                        done.run();

                        // A Failure is only recorded with the crash reporter, its code as the
                        // exception message and an empty message for unlisted codes; it then falls
                        // through to the unavailable message below.
                        if (response instanceof Failure) {
                            IllegalArgumentException exception = new IllegalArgumentException("");
                            switch (((Failure) response).code) {
                                case INTERNAL_SERVER_ERROR:
                                    exception = new IllegalArgumentException("INTERNAL_SERVER_ERROR");
                                    break;
                                case PMNT_TEMPORARY_NOT_AVAILABLE:
                                    exception = new IllegalArgumentException("PMNT_TEMPORARY_NOT_AVAILABLE");
                                    break;
                                case PMNT_FORCE_UPDATE:
                                    exception = new IllegalArgumentException("PMNT_FORCE_UPDATE");
                                    break;
                                case USER_IS_NOT_AUTHENTICATED:
                                    exception = new IllegalArgumentException("USER_IS_NOT_AUTHENTICATED");
                                    break;
                                case PMNT_LIMIT_REACHED:
                                    exception = new IllegalArgumentException("PMNT_LIMIT_REACHED");
                                    break;
                            }
                            Crashlytics.logException(exception);
                        }


                        // Any reply that is not a PaymentConfig, a Failure included, ends the flow
                        // with onDone on the main thread.
                        if (!(response instanceof PaymentConfig)) {
                            Main.mainHandler.post(onDone);
                            return;
                        }

                        final PaymentConfig config = (PaymentConfig) response;

                        // The intent names an explicit component inside appPackage, so the service
                        // is resolved from that package rather than by action alone.
                        final Intent intent = new Intent(context, SepPaymentService.class);
                        intent.setComponent(new ComponentName(appPackage, SepPaymentService.class.getCanonicalName()));
                        intent.setPackage(appPackage);
                        intent.setAction(paymentAction);
                        // The new connection overwrites the static one, so a payment started
                        // before this one finished can no longer be unbound through it.
                        paymentConnection = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                paymentBinder = service;
                                final IPaymentRequest sepRequest = IPaymentRequest.PaymentRequestStub.asInterface(service);
                                // The progress dialog closes two seconds after the service
                                // connects, regardless of the payment's result.
                                Main.mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                    }
                                }, 2000);
                                Bundle param = new Bundle();
                                // The user's number is sent with a leading 0 prepended to the
                                // stored phone number.
                                String userMsisdn = String.format("0%s", UserAccount.getInstance().phoneNumber);
                                // The merchant id and the additional data both come from the
                                // server's PaymentConfig, not from the static fields.
                                param.putString("merchant_id", config.merchantID);
                                param.putString("payment_params", paymentParams);
                                param.putString("additional_data", config.paymentID);
                                param.putString("user_msisdn", userMsisdn);
                                Main.logger.debug(String.format("REQ_MERCHANT_ID: %s", config.merchantID));
                                Main.logger.debug(String.format("REQ_PAYMENT_PARAMS: %s", paymentParams));
                                Main.logger.debug(String.format("REQ_ADDITIONAL_DATA: %s", config.paymentID));
                                Main.logger.debug(String.format("REQ_USER_MSISDN: %s", userMsisdn));
                                sepRequest.requestPayment(param, new IPaymentResponseHandler.PaymentResponseHandlerStub() {
                                    @Override
                                    public void handleResult(Bundle data) {

                                        // Unbinds first, and only while still bound, so a repeated
                                        // result does not unbind twice.
                                        if (paymentConnection != null && paymentBound) {
                                            context.unbindService(paymentConnection);
                                            paymentBound = false;
                                        }

                                        String resultCode = data.getString("result_code");
                                        String resultMessage = data.getString("result_message");
                                        String additionalData = data.getString("additional_data");
                                        String merchantRefNum = data.getString("merchant_ref_num");
                                        String userRefNum = data.getString("user_ref_num");
                                        Main.logger.debug(String.format("RES_RESULT_CODE: %s", resultCode));
                                        Main.logger.debug(String.format("RES_RESULT_MESSAGE: %s", resultMessage));
                                        Main.logger.debug(String.format("RES_RESULT_ADDITIONAL_DATA: %s", additionalData));
                                        Main.logger.debug(String.format("RES_RESULT_MERCHANT_REFNUM: %s", merchantRefNum));
                                        Main.logger.debug(String.format("RES_RESULT_USER_REFNUM: %s", userRefNum));
                                        // Code "0" calls onSuccess directly inside this handler;
                                        // unlike the error dialog it is not posted to the main
                                        // handler.
                                        if (TextUtils.equals(resultCode, "0")) {
                                            callback.onSuccess();
                                        } else if (!TextUtils.equals(resultCode, "23005")) {

                                            // Every code other than "0" and "23005" shows an error
                                            // dialog with the service's message; "23005" shows
                                            // nothing but is still logged below.
                                            Main.mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AlertDialog builder = new AlertDialog.Builder(context).create();
                                                    builder.setTitle(context.getString(R.string.error));
                                                    builder.setMessage(resultMessage);
                                                    // -3 is the neutral button slot; pressing it only
                                                    // dismisses the dialog.
                                                    builder.setButton(-3, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    builder.show();

                                                }
                                            });
                                        }

                                        // A log entry goes to the server for every result, success
                                        // included, with the result code parsed to an int and the
                                        // payment id from the config.
                                        final Log logEntry = new Log(config.paymentID, Integer.valueOf(Integer.parseInt(resultCode)), resultMessage, userRefNum, merchantRefNum);
                                        final PaymentLog paymentLog = new PaymentLog(logEntry);

                                        // The log is queued on the background pool with no reply
                                        // handler, so its outcome is not observed.
                                        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
                                            @Override
                                            public Object call() throws Exception {
                                                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(paymentLog, MessageTypeRegistry.getTypeCode(PaymentLog.class).shortValue()));
                                                return null;
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                                // Only the binder is cleared; paymentBound keeps its value until
                                // handleResult unbinds.
                                paymentBinder = null;
                            }
                        };
                        try {
                            // Any exception from binding is printed and paymentBound stays as it
                            // was; the progress dialog then stays until the user cancels it.
                            context.bindService(intent, paymentConnection, Context.BIND_AUTO_CREATE);
                            paymentBound = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
                return null;
            }
        });


    }
}
