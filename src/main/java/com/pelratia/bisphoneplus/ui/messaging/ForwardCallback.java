/*
 * Receives the local contact, possibly null, for a forwarded message's author and opens its
 * profile in MainActivity. When no contact exists, it builds one from the author id, registers
 * that id with ContactManager and saves the contact before showing it. Nothing happens once the
 * fragment is detached.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;

import core.comn.type.ForwardInfo;

import java.util.ArrayList;

/**
 * Opens the profile of a forwarded message's author, creating a local
 * contact entry first if none exists.
 */
final class ForwardCallback implements Callback2 {
    final ChatFragment fragment;
    final ForwardInfo info;

    ForwardCallback(ChatFragment chatFragment, ForwardInfo info) {
        fragment = chatFragment;
        this.info = info;
    }

    @Override
    public final void onResult(Object o) {
        ContactEntity contact = (ContactEntity) o;
        if (fragment.isAdded()) {
            // The new contact has only userId and type 1 set. addContacts gets a one-element list
            // holding the same author id.
            if (contact == null) {
                contact = new ContactEntity();
                contact.userId = info.author.user.IID;
                contact.type = 1;
                ContactManager.getInstance().addContacts(new ArrayList<Long>() {
                    {
                        add(info.author.user.IID);
                    }
                });
                ContactManager.getInstance().updateContact(contact, true, null);
            }
            // Only MainActivity can host the profile. Any other host logs an error and nothing is
            // shown.
            if (fragment.getActivity() instanceof MainActivity) {
                ((MainActivity) fragment.getActivity())
                        .showFragment(ContactFragment2.newInstance(true, contact));
            } else {
                Main.logger.error("you need handle other activity");
            }
        }
    }
}
