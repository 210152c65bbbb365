/*
 * Shows a bottom sheet that offers to join or open the group reached through a group link, built
 * from the SubscriberInfo, link and flag passed to newInstance. newInstance hands out one shared
 * sheet kept in a static field, which onDestroyView clears. onCreate reads the arguments and
 * decides membership by looking the board up in BoardManager; setupDialog then inflates the
 * layout, forces the sheet open and fills its texts and avatar from that state. The main button
 * either posts an ItemFlag event on the EventBus for a member or submits a JoinByGroupLinkTask to
 * the background pool, and both buttons end in dismiss().
 */
package com.pelratia.bisphoneplus.ui.group;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.ItemFlag;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.JoinByGroupLinkTask;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

public final class JoinGroupBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set by newInstance and cleared in onDestroyView. isShowing reads it, so it marks a created sheet, not
     * necessarily a visible one.
     */
    private static JoinGroupBottomSheet instance; // Singleton pattern
    private TextView groupNameView;
    private TextView memberCountView;
    private TextView joinButton;
    private TextView descriptionView;
    /**
     * The board taken from the request's subscriber field; its boardId, description, topic and
     * pendingCount feed the views and the join task.
     */
    private BoardInfo2 group;
    private ImageView avatarView;
    private SubscriberInfo joinGroupRequest;
    private String groupLink;

    /**
     * Decided once in onCreate; it picks both the button and description texts and what the main
     * button does.
     */
    private boolean isMember;
    /**
     * Only forwarded to JoinByGroupLinkTask.
     */
    private boolean isLink;

    /**
     * Arguments are applied only when a new sheet is made; if one already exists, the data, link
     * and flag of this call are ignored and the existing sheet is returned. With null data no
     * arguments are set at all, so the link and flag are dropped as well.
     */
    public static JoinGroupBottomSheet newInstance(SubscriberInfo data, String groupLink, boolean isLink) {
        if (instance == null) {
            instance = new JoinGroupBottomSheet();
            if (data != null) {
                Bundle args = new Bundle();
                args.putParcelable("joinGroupBottomSheetKey", data);
                args.putString("joinGroupBottomSheetGroupLink", groupLink);
                args.putBoolean("joinGroupBottomSheetIsLink", isLink);
                instance.setArguments(args);
            }
        }
        return instance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The shared instance is cleared only when the state is not saved. After that, isShowing
        // returns false and the next newInstance builds a fresh sheet.
        if (!isStateSaved()) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.link_bottom_sheet_join:
                if (isMember) {
                    // Already a member: the request is posted on the default EventBus inside an
                    // ItemFlag with true, and no join task is started.
                    EventBus.getDefault().post(new ItemFlag(joinGroupRequest, true));
                } else {
                    BoardManager boardManager = BoardManager.getInstance();
                    // Not yet a member: the join runs on the shared background pool, and the sheet
                    // is dismissed right after submitting without waiting for the result.
                    BackgroundTaskExecutor.backgroundPool.submit(
                            new JoinByGroupLinkTask(boardManager, groupLink, group.boardId, isLink));
                }
                dismiss();
                break;
            case R.id.link_bottom_sheet_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each argument is read only if its key is present; a missing key leaves the field null or
        // false.
        if (getArguments() != null && getArguments().containsKey("joinGroupBottomSheetKey")) {
            joinGroupRequest = getArguments().getParcelable("joinGroupBottomSheetKey");
            if (joinGroupRequest != null) {
                group = joinGroupRequest.subscriber;
            }
        }
        if (getArguments() != null && getArguments().containsKey("joinGroupBottomSheetGroupLink")) {
            groupLink = getArguments().getString("joinGroupBottomSheetGroupLink");
        }

        if (getArguments() != null && getArguments().containsKey("joinGroupBottomSheetIsLink")) {
            isLink = getArguments().getBoolean("joinGroupBottomSheetIsLink");
        }

        // Requires group to be set, which needs the SubscriberInfo argument with a non-null
        // subscriber; the user counts as a member when BoardManager already holds a board with
        // that id.
        isMember = BoardManager.getInstance().getBoard(group.boardId) != null;
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent and installed as the dialog's content.
        final View contentView = View.inflate(getContext(), R.layout.fragment_join_group_link_bottom_sheet, null);
        dialog.setContentView(contentView);

        // The listener stays registered, so the sheet is set to expanded after every layout pass,
        // not only the first, and opens at full height.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                            ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                @Override
                                                                                public void onGlobalLayout() {
                                                                                    // design_bottom_sheet is the sheet container of the
                                                                                    // support library's BottomSheetDialog, which is why
                                                                                    // getDialog is cast to that class.
                                                                                    FrameLayout sheetLayout = (FrameLayout)
                                                                                            ((BottomSheetDialog)
                                                                                                    getDialog()).findViewById(R.id
                                                                                                    .design_bottom_sheet);
                                                                                    if (sheetLayout != null) {
                                                                                        BottomSheetBehavior.from(sheetLayout)
                                                                                                .setState(BottomSheetBehavior.STATE_EXPANDED);
                                                                                    }
                                                                                }
                                                                            });

        // The content's parent is the sheet container inside the CoordinatorLayout, so its layout
        // params carry the BottomSheetBehavior that sheetCallback is attached to.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams)
                ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if (behavior != null && behavior instanceof
                BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
        }


        groupNameView = (TextView) contentView.findViewById(R.id.group_name_link_bottom_sheet);
        memberCountView = (TextView) contentView.findViewById(R.id.group_member_count_link_bottom_sheet);
        avatarView = (ImageView) contentView.findViewById(R.id.group_bottom_sheet_avatar);
        joinButton = (TextView) contentView.findViewById(R.id.link_bottom_sheet_join);
        descriptionView = (TextView) contentView.findViewById(R.id.link_bottom_sheet_desc);


        contentView.findViewById(R.id.link_bottom_sheet_join).setOnClickListener(this);
        contentView.findViewById(R.id.link_bottom_sheet_cancel).setOnClickListener(this);

        // Membership selects the open texts over the join texts, matching what onClick will do.
        if (isMember) {
            joinButton.setText(getString(R.string.group_open_upper_case));
            descriptionView.setText(getString(R.string.group_open_this_group));
        } else {
            joinButton.setText(getString(R.string.group_join_upper_case));
            descriptionView.setText(getString(R.string.group_join_this_group));
        }

        groupNameView.setText(group.description);

        // group_count_members is used as a format string with pendingCount as its only argument,
        // formatted in the default locale.
        memberCountView.setText(String.format(getString(R.string.group_count_members), group.pendingCount));

        // The group avatar is loaded into a 72dp square keyed by group.topic, with no second
        // avatar source and the board id as the id.
        ImageLoader2.getInstance().loadContact(avatarView, group.topic, null, R.drawable.avatar_group_default, group.boardId, (int) AppUtils.dpToPx(72.0F), (int) AppUtils.dpToPx(72.0F));
    }

    /**
     * Hiding the sheet by dragging ends in the same dismiss() call as the cancel button. Other
     * states are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        // Slide progress is not used.
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                    JoinGroupBottomSheet.this.dismiss();
                    break;
            }
        }
    };

    /**
     * True from the first newInstance until onDestroyView clears the instance.
     */
    public static boolean isShowing() {
        return instance != null;
    }
}
