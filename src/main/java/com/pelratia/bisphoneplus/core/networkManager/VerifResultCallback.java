/*
 * Handles the server's reply to a verification token. A Failure passes its code to the callback;
 * any other reply that is not a VerifResult is ignored. A VerifResult with step DONE stores the
 * AST and appId in preferences and in UserAccount, sets the user id, and reloads the phone number
 * and country code; it then queues a ContactSetSelfTask whose callback starts
 * NetworkManager.enterAuthFlow. Every VerifResult, whether DONE or not, sets the Crashlytics user
 * identity and is posted on the EventBus.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.ContactSetSelfTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.crashlytics.android.Crashlytics;
import com.squareup.wire.Message;

import core.comn.type.Failure;
import core.mems.type.VerifNextStep;
import core.mems.type.VerifResult;

import org.greenrobot.eventbus.EventBus;

public final class VerifResultCallback extends MessageSender {
    final NetworkManager manager;
    final Callback2 callback;

    public VerifResultCallback(NetworkManager manager, Callback2 callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void send(Message object, Runnable doneCallback) {
        if (!(object instanceof VerifResult)) {
            if (object instanceof Failure) {
                Failure failure = (Failure) object;
                if (callback != null) {
                    callback.onResult(failure.code);
                }
            }
            return;
        }

        VerifResult authResult = (VerifResult) object;
        if (authResult.nextStep == VerifNextStep.DONE) {
            // These values are set before the task is queued, because enterAuthFlow reads the ast,
            // appId and userId fields of UserAccount when it builds its request.
            PreferenceScope.ACCOUNT.putString("ast", authResult.AST);
            PreferenceScope.ACCOUNT.putInt("appId", authResult.appId);
            UserAccount.getInstance().ast = authResult.AST;
            UserAccount.getInstance().appId = authResult.appId;
            UserAccount.getInstance().myContact.userId = authResult.IID;
            UserAccount.getInstance().phoneNumber = PreferenceScope.ACCOUNT.getString("phoneNumber", null);
            UserAccount.getInstance().countryCode = PreferenceScope.PROFILE.getString("countryCode", null);


            String phoneNumber = UserAccount.getInstance().phoneNumber;
            long iid = authResult.IID;
            Callback2<Object> cb = new Callback2<Object>() {
                @Override
                public void onResult(Object result) {
                    NetworkManager.getInstance().enterAuthFlow();
                }
            };


            // enterAuthFlow is deferred to the task's callback, so the auth request is sent only
            // after the self contact write completes.
            WriteQueue.queue.putSafely(
                    new ContactSetSelfTask(
                            iid,
                            phoneNumber,
                            cb
                    )
            );
        }
        Crashlytics.setUserIdentifier(UserAccount.getInstance().getFullNumber());
        Crashlytics.setUserName(UserAccount.getInstance().getFullNumber());
        EventBus.getDefault().post(authResult);
    }
}
