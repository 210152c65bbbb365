/*
 * Callbacks that a shared media view uses to ask its host to open a forward dialog or to take the
 * chosen messages.
 */
package com.pelratia.bisphoneplus.gallery.browser;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardData;

import java.util.ArrayList;

public interface SharedMediaCallbacks {

    void showForwardDialog(ForwardData forwardData);

    void onMediaSelected(ArrayList<ChatMessage> selectedMedia);
}
