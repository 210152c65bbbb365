/*
 * Hosts the group creation flow as a dialog with a back toolbar and a child container. It starts
 * with NewGroupFragment, and once that child reports a created group it replaces it with the
 * GroupInviteFragment for the new id. The public toolbar is read by the child, so both screens
 * share one bar.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;

public final class GroupCreateMainFragment extends BaseDialogFragment implements NewGroupFragment.CreateGroupInteraction {

    public Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_create_main, container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The child manager restores its own fragments after recreation, so the first screen is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            NewGroupFragment newGroupFragment = new NewGroupFragment();
            showFragment(newGroupFragment);
        }
    }

    private void showFragment(Fragment fragment) {
        // replace swaps out whatever is in the container, so each screen fully takes over from the
        // previous one; the commit runs later, not immediately.
        android.support.v4.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    @Override
    public void onGroupCreated(Long uniqueId) {
        // Called by NewGroupFragment with the new board id.
        GroupInviteFragment inviteFragment = GroupInviteFragment.newInstance(uniqueId);
        showFragment(inviteFragment);
    }
}
