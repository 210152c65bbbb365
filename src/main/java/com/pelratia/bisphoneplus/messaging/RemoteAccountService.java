/*
 * Singleton that sends account-related requests to the server through NetworkManager's request
 * queue and turns the replies into callback results. Each request pairs a protocol message with
 * its type code from MessageTypeRegistry and, where the reply matters, with a MessageSender. That
 * sender's send handles the reply and its onFlush handles a dropped request. submitAppState,
 * submitPushToken and revokeApp do nothing unless the user is registered. A public-id lookup
 * starts in the local contact store and continues in RemoteAccountService$7.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;
import android.provider.Settings;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.common.Constants;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.database.store.ContactByPhoneQueryTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.model.PublicIdResult;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.wire.Message;

import core.comn.func.ValidatePublicID;
import core.comn.type.Done;
import core.comn.type.Failure;
import core.mems.func.RevokeApp;
import core.mems.func.SetAppState;
import core.mems.func.SetPushToken;
import core.mems.type.AppState;
import core.mems.type.PushTokenType;

import java.util.Locale;
import java.util.concurrent.Callable;

public class RemoteAccountService {

    private static volatile RemoteAccountService instance;
    /**
     * Double-checked locking: the volatile field lets other threads see a fully constructed
     * instance, and the second null check stops two threads from both creating one.
     */
    public static RemoteAccountService getInstance() {
        if (instance == null) {
            synchronized (RemoteAccountService.class) {
                if (instance == null) {
                    instance = new RemoteAccountService();
                }
            }
        }
        return instance;
    }

    public static String buildStaticMapUrl(float latitude, float longitude, int width, int height, float scaleFactor) {
        // Latitude and longitude appear twice, as center and as marker; zoom is scaleFactor
        // rounded (14.6 gives 15) while scale is fixed at 1.
        String url = String.format(Locale.US, "%smaps/api/staticmap?center=%f,%f&zoom=%d&size=%dx%d&maptype=roadmap&scale=%d&markers=color:red|size:big|%f,%f&sensor=false&key=%s",
                Constants.getStaticMapUrl(), latitude, longitude, Math.round(scaleFactor), width, height, 1, latitude, longitude, Main.appContext.getResources().getString(R.string.google_api_key));
        // the API key is cut off before logging
        Main.logger.debug(url.substring(0, url.lastIndexOf("&key=")));
        return url;
    }

    public final void submitAppState(final AppState appState) {
        if (!UserAccount.getInstance().isRegistered()) return;

        // The queue's put may block, so the message is built and queued on the background pool
        // rather than on the caller's thread.
        BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
            @Override
            public Void call() {
                final SetAppState setAppState = new SetAppState(appState);

                try {
                    NetworkManager.getInstance().requestQueue.put(new OutboundMessage(setAppState, MessageTypeRegistry.getTypeCode(SetAppState.class)));
                } catch (InterruptedException e) {
                    // On interruption the app state message is not queued; the error is only
                    // logged.
                    Main.logger.error(e);
                }
                return null;
            }
        });
    }

    public final void submitPushToken(final String pushToken) {
        if (!UserAccount.getInstance().isRegistered()) return;
        Main.logger.info("Submitting FCM Firebase Push Token");

        BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
            @Override
            public Void call() {
                final SetPushToken setAppState = new SetPushToken(PushTokenType.FCM, pushToken);

                try {

                    // Only a Done reply clears the sendPushToken flag; other replies leave it as
                    // it is, and a flush is left to MessageSender's default handling.
                    MessageSender sender = new MessageSender() {
                        @Override
                        public void send(Message message, Runnable callback) {
                            callback.run();
                            if (message instanceof Done) {
                                PreferenceScope.ACCOUNT.putBoolean("sendPushToken", false);
                            }
                        }
                    };

                    NetworkManager.getInstance().requestQueue.put(new OutboundMessage(setAppState, MessageTypeRegistry.getTypeCode(SetPushToken.class), sender));

                } catch (InterruptedException e) {
                    Main.logger.warn(e);
                }
                return null;
            }
        });
    }

    public static String getDeviceId() {

        try {
            // A result of 0 is ConnectionResult.SUCCESS; any exception from the advertising id
            // call, including the one raised when called on the main thread, falls through to the
            // Android ID.
            if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Main.appContext) == 0) {

                return AdvertisingIdClient.getAdvertisingIdInfo(Main.appContext).getId();
            }
        } catch (Exception e) {
            // fall back to the Android ID
        }
        return Settings.Secure.getString(Main.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The callback may be null. It receives true on Done or on a USER_IS_NOT_AUTHENTICATED
     * failure, and false on other failures, other replies and a flush.
     */
    public final void revokeApp(final int appId, final Callback2<Boolean> callback) {
        if (!UserAccount.getInstance().isRegistered())
            return;

        RevokeApp revokeApp = new RevokeApp(appId);
        MessageSender sender = new MessageSender() {
            @Override
            public void send(Message response, Runnable completion) {
                completion.run();
                if (response instanceof Done) {
                    // After a successful revoke, the current Firebase token is stored under
                    // pushToken.
                    PreferenceScope.ACCOUNT.putString("pushToken", FirebaseInstanceId.getInstance().getToken());
                    if (callback != null)
                        callback.onResult(true);
                } else if (response instanceof Failure) {
                    Failure failure = (Failure) response;
                    switch (failure.code) {
                        case USER_IS_NOT_AUTHENTICATED:
                            if (callback != null)
                                callback.onResult(true);
                            break;
                        default:
                            if (callback != null)
                                callback.onResult(false);
                            break;
                    }

                } else {
                    if (callback != null)
                        callback.onResult(false);
                }
            }

            @Override
            public void onFlush() {
                if (callback != null)
                    callback.onResult(false);
            }
        };

        NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(revokeApp, MessageTypeRegistry.getTypeCode(RevokeApp.class), sender));
    }

    /**
     * Resolves a public id to a contact or a board, asking the local contact store first. The
     * callback is answered once with a MessageBoardPair.
     */
    public final void lookupPublicId(final String publicId, final Callback2 callback) {
        // The contact query runs through WriteQueue; the first contact from the cursor, which may
        // be null, is handed to RemoteAccountService$7 for the fallback steps.
        WriteQueue.queue.putSafely(new ContactByPhoneQueryTask(publicId, new CursorCallback() {
            @Override
            public void onResult(Cursor cursor) {
                new RemoteAccountService$7(RemoteAccountService.this, callback, publicId).onResult(ContactManager.firstContact(cursor));
            }
        }));
    }

    /**
     * The callback is called without a null check here, so it must not be null. Any Done reply
     * counts as a valid id, and every other reply or a flush gives false along with the same
     * publicId.
     */
    public final void validatePublicId(final String publicId, final Callback2<PublicIdResult> callback) {
        ValidatePublicID validatePublicID = new ValidatePublicID(publicId);
        MessageSender messageSender = new MessageSender() {
            @Override
            public void send(Message request, Runnable completion) {
                completion.run();
                callback.onResult(new PublicIdResult(request instanceof Done, publicId));
            }

            @Override
            public void onFlush() {
                callback.onResult(new PublicIdResult(false, publicId));
            }
        };

        NetworkManager.getInstance().requestQueue.enqueue(new OutboundMessage(validatePublicID, MessageTypeRegistry.getTypeCode(ValidatePublicID.class), messageSender));
    }
}
