/*
 * Hosts a ContactFragment in its child fragment manager and passes the contact the user picks on
 * to the activity. The activity is the listener only when it implements AddContactListener; it is
 * set in onAttach and cleared in onDetach. The ContactFragment reports back through the
 * ForwardListener methods, and of these only onMessageForwardOther acts.
 */
package com.pelratia.bisphoneplus.ui.contactprofile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;

/**
 * New chat: the member contacts in ContactFragment's pick mode. A picked contact goes to the host
 * as onContactChatOpened and the panel closes.
 */
public final class AddContactFragment extends BaseDialogFragment implements ContactFragment.ForwardListener {
    private AddContactListener listener;

    public static AddContactFragment newInstance() {
        return new AddContactFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that is not an AddContactListener still gets the panel, but a pick then only
        // closes it.
        if (context instanceof AddContactListener) {
            listener = (AddContactListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a pick arriving after detach does not reach the old activity.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A recreated dialog gets its list back from the child fragment manager.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The list goes into R.id.container of activity_contact, the layout inflated in
            // onCreateView.
            transaction.add(R.id.container, ContactFragment.newInstance(true, false));
            transaction.commit();
        }
    }

    @Override
    public void onMessageForwardOther(ContactEntity contact, long userId) {
        if (listener != null) {
            // The picked user's id is passed as the convId argument. The panel closes whether or
            // not a listener was told.
            listener.onContactChatOpened(userId, contact);
        }
        dismiss();
    }

    @Override
    public void onContactForwarded(ContactForwardData data) {
    }

    public interface AddContactListener {
        void onContactChatOpened(Long convId, ContactEntity contact);
    }
}
