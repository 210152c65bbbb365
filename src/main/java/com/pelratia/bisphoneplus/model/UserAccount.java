/*
 * Lazily created singleton holding the account's phone number, country code, stored ast and appId,
 * and its own contact. The constructor blocks until the contact lookup calls back, then reads the
 * remaining fields from account and profile preferences. isRegistered waits on the same latch
 * before checking the contact and the stored registration state.
 */
package com.pelratia.bisphoneplus.model;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.preference.PreferenceScope;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class UserAccount {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object.
     */
    private static volatile UserAccount instance;
    private boolean initialized = false;

    public String phoneNumber;
    public String countryCode;
    public String ast;
    public int appId;
    public ContactEntity myContact;

    final CountDownLatch initLatch = new CountDownLatch(1);

    private UserAccount() {

        ContactManager.loadOwnContact(new Callback2<ContactEntity>() {

            @Override
            public void onResult(ContactEntity contact) {
                // A null result is replaced by an empty built contact, so isRegistered's read of
                // myContact.userId has an object to use.
                if (contact == null)
                    myContact = new ContactEntity.ContactBuilder().build();
                else myContact = contact;
                initialized = true;
                initLatch.countDown();
            }
        });

        try {
            initLatch.await();
        } catch (InterruptedException e) {
            // If interrupted, the wait ends early and the preference fields are still read.
            Main.logger.printStackTrace(e);
        }

        ast = PreferenceScope.ACCOUNT.getString("ast", null);
        appId = PreferenceScope.ACCOUNT.getInt("appId", 0);
        phoneNumber = PreferenceScope.ACCOUNT.getString("phoneNumber", null);
        countryCode = PreferenceScope.PROFILE.getString("countryCode", null);
    }

    public static UserAccount getInstance() {
        if (instance == null) {
            synchronized (UserAccount.class) {
                if (instance == null) {
                    instance = new UserAccount();
                }
            }
        }
        return instance;
    }

    public boolean isRegistered() {

        // Keeps waiting through interruptions until the callback has set initialized.
        while (!initialized)
            try {
                initLatch.await();
            } catch (InterruptedException ignore) {
            }

        if (myContact.userId == null)
            return false;

        // -1 is returned when no state was stored, which fails the check below; only states 2 and
        // 3 count as registered.
        final int registerStatus = PreferenceScope.PROFILE.getInt("registerState", -1);

        return registerStatus == 3
                || registerStatus == 2;
    }

    public String getFullNumber() {
        // Example: country "98" and number "9121234567" give "98-9121234567".
        return String.format(Locale.getDefault(), "%s-%s", this.countryCode, this.phoneNumber);
    }

    @Override
    public String toString() {
        return "UserAccount{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", AST='" + ast + '\'' +
                ", appId=" + appId +
                ", myContactEntity=" + myContact +
                ", initializedInfo=" + initialized +
                '}';
    }
}
