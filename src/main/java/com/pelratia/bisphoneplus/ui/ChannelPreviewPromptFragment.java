/*
 * Builds a confirmation dialog from a LookupResult passed in the fragment arguments. newInstance
 * stores the result and the openPeer flag in a Bundle, onCreate reads them back, and
 * onCreateDialog shows either a not-found message or the name and public id with OK and Cancel.
 * Keeping both values in the arguments lets them come back when the system recreates the fragment.
 */
package com.pelratia.bisphoneplus.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.pelratia.bisphoneplus.R;

/**
 * Asks before opening what a looked-up public id stands for. Confirming looks the id up again in
 * MainActivity without the prompt, which opens the group, channel or chat; a lookup that found
 * nothing only says so.
 */
public class ChannelPreviewPromptFragment extends BaseDialogFragment {
    private LookupResult lookupResult;
    private boolean openPeer;

    public static ChannelPreviewPromptFragment newInstance(LookupResult lookupResult, boolean openPeer) {
        ChannelPreviewPromptFragment fragment = new ChannelPreviewPromptFragment();
        Bundle args = new Bundle();
        args.putParcelable("lookupResult", lookupResult);
        args.putBoolean("openPeer", openPeer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments lookupResult stays null and the dialog shows the not-found message.
        if (getArguments() != null) {
            lookupResult = getArguments().getParcelable("lookupResult");
            openPeer = getArguments().getBoolean("openPeer", false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
        // A null result gets a single OK button whose null listener only closes the dialog.
        if (lookupResult == null) {
            builder.setMessage(R.string.conversation_pid_not_exist);
            builder.setPositiveButton(R.string.group_ok_upper_case, null);
            return builder.create();
        }
        builder.setTitle(lookupResult.name);
        // The message is the id with an @ in front, e.g. publicId "news" shows "@news".
        builder.setMessage("@" + lookupResult.publicId);
        builder.setPositiveButton(R.string.group_ok_upper_case, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Under any other host activity, OK only closes the dialog.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).lookupConversation(lookupResult.publicId, false, openPeer);
                }
            }
        });
        builder.setNegativeButton(R.string.group_cancel_upper_case, null);
        return builder.create();
    }
}
