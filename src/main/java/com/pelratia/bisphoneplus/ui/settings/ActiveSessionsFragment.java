/*
 * Lists the account's active sessions and lets the user end them one by one or all at once.
 * onViewCreated sends a GetApps request through the network request queue. The callback fills the
 * shared sessions list on the main thread: a current-session header, the devices, an "others"
 * header and a footer. terminateSession revokes one app and removes its row. If only the current
 * device is left, it also drops the others header and the footer. onTerminateAll calls
 * terminateSession for each device row after the current one.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService;
import com.pelratia.bisphoneplus.messaging.RemoteAccountService$1;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.DeviceInfo;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;

import core.mems.func.GetApps;

import java.util.ArrayList;
import java.util.List;

public final class ActiveSessionsFragment extends AdjustTrackedFragment implements SessionsAdapter.OnSessionActionListener {
    ProgressBar progressBar;
    /**
     * This is the same list object the adapter holds. Every change here must be followed by an
     * adapter notify call at the matching positions.
     */
    List<SessionItem> sessions;
    SessionsAdapter adapter;

    @Override
    public final void onResume() {
        super.onResume();

        if (getParentFragment() instanceof SettingMainFragment)
            ((SettingMainFragment) getParentFragment()).toolbar.setTitle(R.string.setting_active_sessions);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_sessions, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.setting_active_sessions_recycler_view);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        sessions = new ArrayList<>();
        // The fragment is both the adapter's data owner and its action listener, so long-press and
        // footer clicks come back to terminateSession and onTerminateAll.
        adapter = new SessionsAdapter(getActivity(), sessions, ActiveSessionsFragment.this);
        recyclerView.setAdapter(adapter);

        RemoteAccountService remoteAccountService = RemoteAccountService.getInstance();
        Callback2 callback = new Callback2() {
            @Override public final void onResult(Object result) {
                final List<DeviceInfo> deviceInfos = (List<DeviceInfo>) result;

                // A null result leaves the progress bar showing and the list empty.
                if (null == deviceInfos)
                    return;

                // getString needs an attached fragment. Results that arrive after the fragment is
                // detached are dropped.
                if (ActiveSessionsFragment.this.isAdded()) {
                    // The header strings are read here, while the fragment is known to be
                    // attached, rather than inside the posted runnable.
                    final String currentHeader = getString(R.string.setting_current_session);
                    final String othersHeader = getString(R.string.setting_active_sessions);

                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < deviceInfos.size(); i++)
                                sessions.add(new SessionItem(1, deviceInfos.get(i), null));

                            // The first device returned is treated as the current session; the
                            // header is inserted before it at index 0.
                            sessions.add(0, new SessionItem(0, null, currentHeader));

                            // With three devices the list becomes header, d0, others header, d1,
                            // d2, footer, which is six rows. With a single device it stays as
                            // header, d0.
                            if (deviceInfos.size() > 1) {
                                sessions.add(2, new SessionItem(0, null, othersHeader));
                                sessions.add(new SessionItem(2, null, null));
                            }

                            progressBar.setVisibility(View.GONE);
                            // The adapter already holds this same list, so the assignment changes
                            // nothing. notifyDataSetChanged is what redraws the rows.
                            adapter.sessions = sessions;
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        };

        // request the list of active sessions from the server
        GetApps getApps = new GetApps();
        try {
            // The OutboundMessage carries the GetApps body, its registered type code and a
            // RemoteAccountService$1 that wraps the callback above. put blocks while the queue is
            // full.
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(getApps,
                    MessageTypeRegistry.getTypeCode(GetApps.class).shortValue(),
                    new RemoteAccountService$1(remoteAccountService, callback)));
        } catch (InterruptedException e) {
            // If the put is interrupted, nothing is sent and the progress bar is never hidden.
            Main.logger.error(e);
        }
    }

    @Override
    public final void terminateSession(int position, int appId) {
        // The list row is removed at once, without waiting for revokeApp to report a result.
        RemoteAccountService.getInstance().revokeApp(appId, null);

        sessions.remove(position);
        adapter.notifyItemRemoved(position);

        // A size of 4 means only header, d0, others header and footer remain. For example,
        // removing d1 from [H, d0, H, d1, F] leaves those four rows. Index 3 is removed before
        // index 2 so the second index still points at the header.
        if (sessions.size() == 4) {
            sessions.remove(3);
            sessions.remove(2);
            adapter.notifyItemRangeRemoved(2, 2);
        }
    }

    @Override
    public final void onTerminateAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);

        builder.setMessage(R.string.setting_dialog_terminate_all_session_message);
        builder.setPositiveButton(R.string.group_terminate, new DialogInterface.OnClickListener() {
            @Override public final void onClick(DialogInterface dialog, int which) {
                // Starting at index 2 skips the current-session header and the current device. For
                // [H, d0, H, d1, d2, F], d1 and d2 are revoked, the list shrinks to [H, d0] and
                // the loop ends.
                for (int i = 2; i < sessions.size(); i++) {
                    if (sessions.get(i).type == 1) {
                        terminateSession(i, sessions.get(i).session.type);
                        // the following item has moved into this position
                        i--;
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
            @Override public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
