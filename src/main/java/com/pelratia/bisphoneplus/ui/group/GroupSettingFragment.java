/*
 * Provides a dialog screen for a group's settings: two switches for editing group info and
 * inviting others, a done action that reports them, and a button that closes or reopens the group.
 * onViewCreated must run first. It reads the group id and the switch values from the arguments,
 * looks the group up in BoardManager and stores its lifecycle in groupState. groupState then picks
 * both the button's label and what a click on it does, and each confirmed close or reopen re-reads
 * it from the same group object. Switch values leave only through SettingsChangedListener when the
 * done item is tapped.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;

public final class GroupSettingFragment extends BaseDialogFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    /**
     * These argument keys give the starting switch states; a missing key reads as false.
     */
    public static final String SETTING_VALUE_EDIT_INFO = "GroupSettingValueEditInfo";
    public static final String SETTING_VALUE_INVITE_OTHERS = "GroupSettingValueInviteOther";
    /**
     * Argument key for the long group id that is looked up in BoardManager.
     */
    private static final String GROUP_SETTING_ID = "GroupSettingKeyID";
    /**
     * Receives the switch states from the done item; when it is null, tapping done does nothing
     * and the dialog stays open.
     */
    SettingsChangedListener listener;
    private SwitchCompat editInfoSwitch;
    private SwitchCompat inviteOthersSwitch;
    private TextView actionButton;
    private Long groupId;
    private SubscriberInfo group;
    /**
     * Cached lifecycle that decides both the button label and the click action; it is refreshed
     * only after a confirmed close or reopen.
     */
    private BoardInfo2.BoardLifecycle groupState;

    public GroupSettingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            final Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar_group_setting);
            if (toolbar != null) {
                toolbar.setTitle(getString(R.string.group_title_setting));
                toolbar.setNavigationIcon(R.drawable.ic_nav_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                // Clicks on the done menu go to onMenuItemClick.
                toolbar.inflateMenu(R.menu.fragment_board_done_menu);
                toolbar.setOnMenuItemClickListener(this);
            }

            editInfoSwitch = (SwitchCompat) getView().findViewById(R.id.edit_group_info_switch);
            inviteOthersSwitch = (SwitchCompat) getView().findViewById(R.id.invite_others_switch);
            actionButton = (TextView) getView().findViewById(R.id.fragment_group_setting_action);
            actionButton.setOnClickListener(this);

            groupId = getArguments().getLong(GROUP_SETTING_ID);
            group = BoardManager.getInstance().getBoard(groupId);
            // The looked-up group is used directly, so the id passed in must resolve to a board
            // BoardManager holds.
            groupState = group.subscriber.lifecycle;
            // A destroyed group gets no button. A closing or closed group offers reopen, and a
            // subscribed or opening group offers close.
            switch (groupState) {
                case STATE_DESTROYED:
                    actionButton.setVisibility(View.GONE);
                    break;
                case STATE_CLOSING:
                case STATE_CLOSED:
                    actionButton.setText(R.string.group_reopen_group);
                    break;
                case STATE_SUBSCRIBE:
                case STATE_OPENING:
                    actionButton.setText(R.string.group_close_group);
                    break;
            }
        }
        // The switch states come from the arguments, not from the group, so the caller must pass
        // the current values.
        boolean editInfo = getArguments().getBoolean(SETTING_VALUE_EDIT_INFO);
        boolean inviteOthers = getArguments().getBoolean(SETTING_VALUE_INVITE_OTHERS);
        editInfoSwitch.setChecked(editInfo);
        inviteOthersSwitch.setChecked(inviteOthers);
    }

    @Override
    public void onClick(View v) {
        // Uses the same branches as the label setup in onViewCreated, so the label and the action
        // stay in step; a destroyed group ignores the click.
        switch (groupState) {
            case STATE_DESTROYED:
                break;
            case STATE_CLOSING:
            case STATE_CLOSED:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
                builder.setMessage(R.string.group_reopen_group_message_dialog);
                builder.setPositiveButton(R.string.channel_reopen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After reopening, the label flips to close at once. groupState is re-read
                        // from the group object so that the next click follows whatever lifecycle
                        // it now holds.
                        BoardManager.getInstance().reopenBoard(groupId, false);
                        actionButton.setText(R.string.group_close_group);
                        groupState = group.subscriber.lifecycle;
                    }
                });
                builder.setNegativeButton(R.string.group_cancel_upper_case,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                break;
            case STATE_SUBSCRIBE:
            case STATE_OPENING:
                builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
                builder.setMessage(R.string.group_close_group_message_dialog);
                builder.setPositiveButton(R.string.channel_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Mirrors the reopen path: the label flips to reopen and the cached state
                        // is refreshed from the group.
                        BoardManager.getInstance().closeBoard(groupId, false);
                        actionButton.setText(R.string.group_reopen_group);
                        groupState = group.subscriber.lifecycle;
                    }
                });
                builder.setNegativeButton(R.string.group_cancel_upper_case,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Reports both switch states in one call, then dismisses; returning true consumes the menu
        // click in every case.
        if (listener != null) {
            listener.onSettingsChanged(editInfoSwitch.isChecked(),
                    inviteOthersSwitch.isChecked());
            dismiss();
        }
        return true;
    }

    /**
     * Use this interface to get notified about changes, made by user in this
     * fragment.
     */
    interface SettingsChangedListener {
        void onSettingsChanged(boolean editInfo, boolean inviteOthers);
    }
}
