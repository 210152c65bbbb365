/*
 * Callbacks a profile row list reports taps through, each keyed by contact id; the bottom sheet
 * implements them.
 */
package com.pelratia.bisphoneplus.ui.contactprofile;

public interface ProfileListener {

    void openChat(long contactId);

    void onBlockToggled(long contactId, boolean blocked);

    void onSendMedia(long contactId);

    void onNotificationClick(long contactId);

    void onEncryptionClick(long contactId);

    void onCallNumber(long contactId, String number);

    void onCall(long contactId);

    void onAvatarClick(long contactId);
}
