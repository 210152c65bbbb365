/*
 * Shows a list of contacts loaded through ContactManager and offers a single long-press action
 * that calls setFocused with false for that user and drops them from the list. The users field and
 * the adapter share one list. A load result or a removal replaces the adapter's data and switches
 * the recycler view's empty view on when the list is empty and off otherwise.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;

import java.util.List;

public final class BlockedUsersFragment extends AdjustTrackedFragment implements BlockedUsersAdapter.OnUserLongClickListener {
    CustomRecycleView recyclerView;
    BlockedUsersAdapter adapter;
    List<ContactEntity> users;
    /**
     * Holds the entries of the long-press menu. Index 0 is the only action, and it matches the
     * which == 0 check in onUserLongClick.
     */
    private CharSequence[] actions;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate because getString needs the fragment to be attached.
        actions = new CharSequence[]{getString(R.string.profile_un_block_user)};
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (getParentFragment() instanceof SettingMainFragment)
            ((SettingMainFragment) getParentFragment()).toolbar.setTitle(R.string.setting_blocked_users);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blocked_users, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The posted update reads adapter and recyclerView, which are assigned after this call.
        // Both must be set before the runnable runs.
        ContactManager.loadAllContacts(new Callback2() {
            @Override public final void onResult(Object result) {
                final List<ContactEntity> contactEntities = (List<ContactEntity>) result;

                Main.mainHandler.post(new Runnable() {
                    @Override public void run() {
                        // The field and the adapter now refer to the same list, so later removals
                        // through users are seen by the adapter.
                        BlockedUsersFragment.this.users = contactEntities;
                        adapter.setUsers(contactEntities);

                        // A null result from the load would fail here, because size is called
                        // without a null check.
                        if (BlockedUsersFragment.this.users.size() == 0)
                            recyclerView.setEmptyViewVisibility(View.VISIBLE);
                        else
                            recyclerView.setEmptyViewVisibility(View.GONE);
                    }
                });
            }
        });

        TextView emptyView = (TextView) view.findViewById(R.id.fragment_blocked_users_empty_view_text);

        // The fragment registers itself as the long-press listener, so row positions come back to
        // onUserLongClick.
        adapter = new BlockedUsersAdapter(getActivity());
        adapter.listener = this;
        recyclerView = (CustomRecycleView) view.findViewById(R.id.fragment_blocked_user_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public final void onUserLongClick(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
        // The position is captured when the long press happens. If the list changes before the
        // user picks the action, a different row would be affected.
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if (which == 0) { //unblock
                    if (null != users) {
                        //unblock user
                        ChatManager.getInstance().setFocused(users.get(position).userId, false);
                        //remove from list
                        users.remove(position);
                        // Passing the same list again is done only to trigger
                        // notifyDataSetChanged.
                        adapter.setUsers(users);

                        if (null != users && users.size() == 0)
                            recyclerView.setEmptyViewVisibility(View.VISIBLE);
                        else
                            recyclerView.setEmptyViewVisibility(View.GONE);
                    }
                }
            }
        });
        builder.show();
    }
}
