/*
 * Shows a settings dialog for one channel with a lock switch and a discoverable switch, seeded
 * from the board that BoardManager returns for the id in the arguments. onCreate loads that board
 * and reads the starting switch values, and onViewCreated wires the toolbar and the switches. The
 * done menu item reports both switch states to the listener and closes the dialog. Turning
 * discovery on shows an alert that turns it back off, unless ignoreDiscoverCheck, computed at the
 * end of onViewCreated, is true.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;

public final class ChannelSettingFragment extends BaseDialogFragment implements Toolbar.OnMenuItemClickListener {
    private long channelId;
    private SwitchCompat lockSwitch;
    SwitchCompat discoverSwitch;
    private TextView languageView;
    private SubscriberInfo channel;
    private boolean locked;
    private boolean discoverable;
    /**
     * Receives the final switch states; while it is null the done item neither reports nor
     * dismisses.
     */
    ChannelSettingListener listener;
    /**
     * When true, turning discovery on is accepted without the alert; onViewCreated replaces this
     * starting value after attaching the listener.
     */
    boolean ignoreDiscoverCheck = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the board is never loaded, so channel stays null, both switches start
        // off, and ignoreDiscoverCheck later becomes false.
        if (args == null)
            return;

        channelId = args.getLong("ChannelSettingKeyID");
        channel = BoardManager.getInstance().getBoard(channelId);
        // A missing board closes the dialog at once.
        if (channel == null) {
            dismiss();
            return;
        }
        // The lock switch starts from subscriber.open and the discover switch from
        // subscriber.archived.
        locked = channel.subscriber.open;
        discoverable = channel.subscriber.archived;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getView() != null) {
            Toolbar toolbar = ((Toolbar) getView().findViewById(R.id.toolbar_channel_setting));
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.group_title_setting));
                toolbar.setNavigationIcon(R.drawable.ic_nav_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

                toolbar.inflateMenu(R.menu.fragment_board_done_menu);
                toolbar.setOnMenuItemClickListener(this);
            }
            languageView = (TextView) getView().findViewById(R.id.fragment_channel_setting_language);
            lockSwitch = (SwitchCompat) getView().findViewById(R.id.fragment_channel_setting_lock_switch);
            discoverSwitch = (SwitchCompat) getView().findViewById(R.id.fragment_channel_setting_discover_switch);
        }

        // Both starting states are set before the listener is attached below, so seeding the
        // discover switch cannot raise the alert.
        lockSwitch.setChecked(locked);
        discoverSwitch.setChecked(discoverable);

        discoverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only a change to checked is tested, and unchecking always passes. The alert
                // cannot be cancelled, and its OK button unchecks the switch again, which
                // re-enters this listener with false and does nothing more.
                if (!ignoreDiscoverCheck && b) {
                    android.support.v7.app.AlertDialog.Builder builder =
                            new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.channel_error));
                    builder.setMessage(getString(R.string.channel_discoverable_alert));
                    builder.setPositiveButton(getString(R.string.group_ok_upper_case), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            discoverSwitch.setChecked(false);
                            dialogInterface.dismiss();
                        }
                    });
                    android.support.v7.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });

        // the channel may only become discoverable once its required info is filled in
        ignoreDiscoverCheck = channel != null && channel.subscriber != null && channel.subscriber.tagsText != null
                && !TextUtils.isEmpty(channel.getTitle()) && !TextUtils.isEmpty(channel.subscriber.title)
                && !TextUtils.isEmpty(channel.getSubtext());
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (listener != null) {
            listener.onSettingsChanged(lockSwitch.isChecked(), discoverSwitch.isChecked());
            dismiss();
        }
        return true;
    }

    interface ChannelSettingListener {
        void onSettingsChanged(boolean locked, boolean discoverable);
    }
}
