/*
 * Hosts the invite-friends flow as a dialog with its own toolbar and a child fragment container.
 * The first page, InviteFriendsFragment2, is added only on a fresh creation, so a restored dialog
 * keeps the child fragments the manager brings back. The toolbar's back arrow closes the dialog on
 * that first page, and on any later page it steps back through the child back stack.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;

public final class InviteFriendsFragment extends BaseDialogFragment {

    public Toolbar toolbar;

    /**
     * The child manager is captured in onCreate so the navigation listener can use it.
     */
    FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is not retained across configuration changes.
        setRetainInstance(false);

        fragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_friends_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);

        toolbar.setTitle(getString(R.string.setting_invite_your_friends));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first page, back dismisses the dialog unless the activity is finishing. On any
                // later page it only pops one back stack entry.
                Fragment fragment = fragmentManager.findFragmentById(R.id.container);

                if (fragment instanceof InviteFriendsFragment2) {
                    if (!getActivity().isFinishing()) {
                        dismiss();
                    }
                } else {
                    fragmentManager.popBackStack();
                }
            }
        });

        // On recreation the child manager already holds the restored pages, so replacing them
        // would reset the flow to its first page.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container, new InviteFriendsFragment2());
            // The replace is not added to the back stack, so the first page is the base that later
            // pages pop back to.
            transaction.commit();
        }
    }
}
