/*
 * Shows a bottom sheet that lists the ProfileItem rows passed in its arguments through a
 * ProfileAdapter, and acts as that adapter's ProfileListener for row clicks. Opening a chat and
 * loading the notification subtitle go to the host-supplied ProfileActions callback. Block
 * toggles, media browsing and calls are handled here. Calls need a synced network state and a
 * permission check, and the pending fields carry a call across the permission request into
 * onRequestPermissionsResult. The row list is shared with the adapter by reference, so titles and
 * subtitles edited here show up after a notify.
 */
package com.pelratia.bisphoneplus.ui.contactprofile;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.voip.CallManager2;

import java.util.ArrayList;

public final class ContactProfileBottomSheet extends BottomSheetDialogFragment implements ProfileListener {

    /**
     * Together with pendingContactId, holds the call target while the permission request is open;
     * only onRequestPermissionsResult reads them back.
     */
    private String pendingNumber = null;
    private Long pendingContactId;
    ProfileAdapter adapter;

    ArrayList<ProfileItem> profileItems;
    public ProfileActions callback;
    ContactPhonePair contactDetail;

    /**
     * Tells onRequestPermissionsResult which call to place: true after onCallNumber (a number
     * call), false after onCall (an in-app call).
     */
    private boolean callPending = false;


    /**
     * Builds the whole sheet in setupDialog, so the arguments must be set before the dialog is
     * created: the item list, the contact pair read by onBlockToggled, and the optional blocked
     * flag.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        final View contentView = View.inflate(getContext(), R.layout.fragment_contact_profile_bottom_sheet, null);
        dialog.setContentView(contentView);
        // Runs on every layout pass and forces the sheet to fully expanded; the isAdded and null
        // checks skip passes that come after the fragment is detached.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BottomSheetDialog sheetDialog = (BottomSheetDialog) ContactProfileBottomSheet.this.getDialog();
                if (isAdded() && sheetDialog != null) {
                    FrameLayout bottomSheet = (FrameLayout) sheetDialog.findViewById(R.id.design_bottom_sheet);
                    // expand the sheet
                    if (bottomSheet != null)
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        RecyclerView list = (RecyclerView) contentView.findViewById(R.id.contact_profile_bottom_sheet_recycler);
        list.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        adapter = new ProfileAdapter(getActivity(), this);
        profileItems = getArguments().getParcelableArrayList("contactProfileBottomSheet");
        contactDetail = getArguments().getParcelable("contactProfileBottomSheetContact");
        boolean isBlock = getArguments().getBoolean("contactProfileBottomSheetBlocked", false);
        // Trace: counter starts at 1, the first type-4 row raises it to 2, and the second type-4
        // row gets the unblock title before the loop breaks. Rows of other types are skipped, and
        // with fewer than two type-4 rows no title changes.
        if (isBlock) {
            // the second setting row is the block entry
            int counter = 1;
            for (ProfileItem profileItem : profileItems) {
                if (profileItem.type == 4) {
                    if (counter == 2) {
                        profileItem.title = getString(R.string.profile_un_block_user);
                        break;
                    }
                    counter++;
                }
            }
        }

        adapter.setItems(profileItems);
        adapter.setBlocked(isBlock);
        list.setAdapter(adapter);

        // The content view's parent is the dialog's bottom sheet container, whose
        // CoordinatorLayout behavior receives the callback below so a swipe-to-hide also dismisses
        // the fragment.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior)
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
    }

    /**
     * With no callback set nothing happens and the sheet stays open; otherwise the sheet dismisses
     * itself after handing off.
     */
    @Override
    public void openChat(long contactId) {
        if (callback != null) {
            callback.openChat(contactId);
            dismiss();
        }
    }

    /**
     * Without the hidden-state dismiss, a sheet swiped away would hide its view while the dialog
     * fragment stayed attached.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // dismiss once the sheet is hidden
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                ContactProfileBottomSheet.this.dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

    };

    /**
     * Uses the userId from the contact pair in the arguments, not the contactId parameter. It then
     * relabels the same row the setup loop picks, the second type-4 row, to match the new state,
     * and refreshes the whole list.
     */
    @Override
    public void onBlockToggled(long contactId, boolean blocked) {
        ChatManager.getInstance().setFocused(contactDetail.contactEntity.userId, blocked);
        int counter = 1;
        for (ProfileItem profileItem : profileItems) {
            if (profileItem.type != 4) continue;
            if (counter == 2) {
                if (blocked)
                    profileItem.title = getString(R.string.profile_un_block_user);
                else
                    profileItem.title = getString(R.string.profile_block_user);
                break;
            }
            counter++;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * When the contact has no conversation yet, 0 is passed in place of the subscriber's parentId.
     * The media browser is shown on this fragment's own manager, not a child manager.
     */
    @Override
    public void onSendMedia(long contactId) {
        ConversationItem conversationItem = ChatManager.getInstance().getMessage(contactId);
        SharedMediaFragment2 galleryFragment = SharedMediaFragment2.newInstance(Conversation2.ConversationType.CHAT,
                conversationItem == null ? 0L : conversationItem.subscriber.parentId,
                0, 0L, 4, null);
        galleryFragment.show(getFragmentManager(), "");

    }

    /**
     * The result comes back through the callback, so the row update may run after the sheet is
     * gone; hence the null guards.
     */
    @Override
    public void onNotificationClick(long contactId) {
        if (callback != null)
            callback.loadNotificationSubtitle(contactId, new Callback2() {
                @Override
                public void onResult(Object object) {
                    String subtitle = (String) object;
                    if (adapter == null || profileItems == null)
                        return;

                    // Updates every type-8 row, not just the first, and notifies each changed
                    // position on its own instead of rebinding the whole list.
                    for (int i = profileItems.size() - 1; i >= 0; i--) {
                        if (profileItems.get(i).type == 8) {
                            profileItems.get(i).subtitle = subtitle;
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            });
    }

    @Override
    public void onEncryptionClick(long contactId) {

    }

    @Override
    public void onAvatarClick(long contactId) {

    }

    /**
     * When the network state is not SYNCED it posts a failure and returns before touching any
     * pending state. Request code 14 is the code onRequestPermissionsResult checks for.
     */
    @Override
    public void onCallNumber(long contactId, String number) {
        if (NetworkManager.getInstance().connState != NetworkStateListener.NetworkState.SYNCED) {
            AlertMessage.postCallFailure("can not connect to server");
            return;
        }
        callPending = true;
        if (!PermissionUtils.isPermissionGranted(2)) {
            pendingNumber = number;
            pendingContactId = contactId;
            PermissionUtils.requestPermission(this, 2, 14);
        } else
            CallManager2.getInstance().startOutgoingCall(contactId, number);
    }

    /**
     * An empty grantResults array returns early, and only the first result is looked at.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0)
            return;
        switch (requestCode) {
            case 14:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Trace: after onCall, callPending is false and pendingContactId is set, so an
                    // in-app call starts. After onCallNumber, callPending is true, so the first
                    // test fails and the stored number is dialed with the stored contact id.
                    if (pendingContactId != null && !callPending)
                        CallManager2.getInstance().startAppCall(pendingContactId);
                    else if (pendingNumber != null)
                        CallManager2.getInstance().startOutgoingCall(pendingContactId, pendingNumber);
                }
                break;
        }
    }

    /**
     * Unlike onCallNumber, this stores only the contact id and clears callPending, which sends a
     * granted permission to startAppCall.
     */
    @Override
    public void onCall(long contactId) {
        if (NetworkManager.getInstance().connState != NetworkStateListener.NetworkState.SYNCED) {
            AlertMessage.postCallFailure("can not connect to server");
            return;
        }
        callPending = false;
        if (!PermissionUtils.isPermissionGranted(2)) {
            pendingContactId = contactId;
            PermissionUtils.requestPermission(this, 2, 14);
        } else
            CallManager2.getInstance().startAppCall(contactId);

    }

    /**
     * Implemented by the host and assigned to the public callback field; loadNotificationSubtitle
     * must deliver a String, since the result is cast to one.
     */
    interface ProfileActions {
        void loadNotificationSubtitle(long contactId, Callback2<String> callback);

        void openChat(long contactId);
    }
}
