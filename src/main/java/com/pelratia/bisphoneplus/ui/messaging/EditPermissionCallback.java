/*
 * Handles the answer to a message-edit permission request. On success with a non-null permission,
 * it puts the fragment into editing mode for the stored message with that message's text. On
 * success or failure it hides the edit progress bar. All view changes are posted to
 * Main.mainHandler.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import android.view.View;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

import core.comn.type.FailureCode;
import core.comn.type.MessageEditPermission;

/**
 * Callback for checking message editing permissions.
 */
final class EditPermissionCallback implements Callback2 {
    final ChatFragment fragment;
    final ChatMessage message;

    EditPermissionCallback(ChatFragment chatFragment, ChatMessage chatMessage) {
        fragment = chatFragment;
        message = chatMessage;
    }

    @Override
    public final void onSuccess(Object o) {
        // A null result is treated as no permission, so only the progress bar is hidden.
        final MessageEditPermission permission = (MessageEditPermission) o;
        Main.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (permission != null) {
                    fragment.editingMessage = message;
                    ChatFragment.startEditing(fragment, message.text);
                }
                // Hidden with INVISIBLE rather than GONE, so the bar keeps its space in the
                // layout.
                fragment.editProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public final void onFailure(FailureCode code) {
        Main.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                fragment.editProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
