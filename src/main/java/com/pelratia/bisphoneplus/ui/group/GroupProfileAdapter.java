/*
 * Drives the RecyclerView of a group's profile screen from a list of GroupProfileRow entries. Each
 * row's viewType number picks a holder class, and each holder's bind reads its own row through
 * getAdapterPosition rather than the position argument. Clicks and long presses either open
 * confirmation or choice dialogs, which call BoardManager, BoardSubscriberManager or CallManager,
 * or pass navigation to a GroupProfileListener that the host assigns to the package-visible
 * listener field. All holders share the group SubscriberInfo for board ids, the local user's role
 * and permission bits. Some dialogs edit the row list in place and then notify only the affected
 * position.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.BoardSubscriberManager;
import com.pelratia.bisphoneplus.messaging.CallManager;
import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.BitUtils;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.component.superslim.InputRangeFilter;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;
import com.pelratia.bisphoneplus.util.AppUtils;

import core.bord.type.SubscriberRole;
import core.comn.type.MutePolicy;

import java.util.ArrayList;
import java.util.List;

/**
 * The row list is held by reference, not copied: setItems stores the caller's list, and the kick
 * actions remove entries from that same list, so the caller sees those removals.
 */
public final class GroupProfileAdapter extends RecyclerView.Adapter {
    /**
     * Assigned by the owning screen after construction. The SETTINGS, INVITE_LINK, invite-members
     * and view-all-members clicks do nothing while it is null; the leave, delete and contact-tap
     * paths call it without a check.
     */
    GroupProfileListener listener;
    private Context context;
    private LayoutInflater inflater;
    private List<GroupProfileRow> items;
    /**
     * Shared by every holder: boardId is read from subscriberStatus in some places and from
     * subscriber in others, subscriber.role is the local user's role, and
     * subscriber.maxSubscribers is read as a set of permission bits.
     */
    private SubscriberInfo group;
    /**
     * Used to show the shared media browser as a dialog fragment from the SHARED_MEDIA setting.
     */
    private android.support.v4.app.FragmentManager fragmentManager;

    GroupProfileAdapter(SubscriberInfo group, Context context, android.support.v4.app.FragmentManager fragmentManager) {
        this.context = context;
        this.group = group;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Replaces the whole list and redraws every row. Passing null shows an empty list, because
     * getItemCount treats null as zero rows.
     */
    final void setItems(List<GroupProfileRow> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no types or bindings until
        // setItems supplies rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Only called for positions below getItemCount, so the list is non-null here; the stored
        // number must be one of those handled in onCreateViewHolder.
        return this.items.get(position).viewType;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps each row's viewType number to a holder. Types 4 and 8 inflate the same contact
        // layout but get different holders, pending invitee and member, so click behaviour
        // differs. Numbers 10 to 15, and any others not listed, fall through to the exception.
        switch (viewType) {
            case 1: {
                return new DescriptionHolder(inflater.inflate(R.layout.row_group_profile_description, parent, false));
            }
            case 2: {
                return new ProfileSettingHolder(inflater.inflate(R.layout.row_profile_setting, parent, false));
            }
            case 3: {
                return new PendingInvitationHolder(inflater.inflate(R.layout.row_group_profile_pending_invitation_status_bar, parent, false));
            }
            case 4: {
                return new PendingContactHolder(inflater.inflate(R.layout.row_group_profile_contact, parent, false));
            }
            case 5: {
                return new ViewAllInvitationHolder(inflater.inflate(R.layout.row_group_profile_view_all_invitation, parent, false));
            }
            case 6: {
                return new MemberStatusHolder(inflater.inflate(R.layout.row_group_profile_member_status_bar, parent, false));
            }
            case 7: {
                return new InviteMembersHolder(inflater.inflate(R.layout.row_group_profile_invite_members, parent, false));
            }
            case 8: {
                // Shares the pending-contact layout. MemberContactHolder shows or hides the status
                // image depending on the member's role, instead of always showing the pending
                // icon.
                return new MemberContactHolder(inflater.inflate(R.layout.row_group_profile_contact, parent, false));
            }
            case 9: {
                return new ViewAllMembersHolder(inflater.inflate(R.layout.row_group_profile_view_all_members, parent, false));
            }
            case 16: {
                return new LeaveGroupHolder(inflater.inflate(R.layout.row_group_profile_leave_group, parent, false));
            }
        }
        // An unlisted viewType fails immediately when the view is created, not later during
        // binding.
        throw new RuntimeException("invalid type");
    }

    /**
     * The position argument is ignored; each holder looks up its own row. The cast holds because
     * every holder that onCreateViewHolder returns extends GroupViewHolder.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GroupViewHolder) holder).bind();
    }

    /**
     * Base for all rows. Subclasses fill their views from the outer items list at
     * getAdapterPosition(), so bind must run only after the holder is attached to a position.
     */
    abstract class GroupViewHolder extends RecyclerView.ViewHolder {
        public abstract void bind();

        GroupViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final class DescriptionHolder extends GroupViewHolder {
        TextView text;

        DescriptionHolder(View v) {
            super(v);
            text = (TextView) v.findViewById(R.id.row_group_profile_description_text_view);
        }

        @Override
        public final void bind() {
            // Description rows use only the row's text field.
            this.text.setText(items.get(getAdapterPosition()).text);
        }
    }

    private final class ProfileSettingHolder extends GroupViewHolder implements OnClickListener {
        ImageView icon;
        TextView title;
        TextView value;

        ProfileSettingHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            icon = (ImageView) v.findViewById(R.id.row_profile_icon);
            title = (TextView) v.findViewById(R.id.row_profile_title);
            value = (TextView) v.findViewById(R.id.row_profile_value);
        }

        @Override
        public final void bind() {
            int position = this.getAdapterPosition();

            // getAdapterPosition returns a negative value while the holder has no position, and
            // the list may have shrunk or been replaced since then. Skipping keeps the old
            // contents instead of reading out of range.
            if (position < 0 || items == null || position >= items.size()) {
                return;
            }

            icon.setImageResource(items.get(position).profileSetting.icon);
            title.setText(items.get(position).profileSetting.title);
            value.setText(items.get(position).profileSetting.value);
        }

        @Override
        public final void onClick(View v) {
            int position = getAdapterPosition();

            if (position < 0 || items == null || position >= items.size()) {
                return;
            }

            // Copied into a final local so the dialog callback can use it. The mute choice is
            // written to the row that was tapped, even if the dialog stays open while the list
            // changes.
            final int itemPosition = position;

            // Allocated on every click but filled only in the NOTIFICATION branch.
            final CharSequence[] muteLabels = new CharSequence[2];
            android.support.v7.app.AlertDialog.Builder dialogBuilder;

            switch (items.get(position).profileSetting.action) {

                case SHARED_MEDIA: {
                    // Opens the shared media browser for this group's board as a dialog through
                    // the adapter's fragment manager.
                    SharedMediaFragment2 fragment = SharedMediaFragment2.newInstance(Conversation2.ConversationType.GROUP, group.subscriberStatus.boardId, 0, 0L, 4, null);
                    fragment.show(fragmentManager, "");
                }
                break;

                case NOTIFICATION: {
                    muteLabels[0] = context.getString(R.string.profile_mute);
                    muteLabels[1] = context.getString(R.string.profile_un_mute);

                    dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                    dialogBuilder.setTitle(R.string.profile_notifications);
                    dialogBuilder.setItems(muteLabels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Item 0 mutes and item 1 unmutes, matching the order of muteLabels.
                            switch (item) {

                                case 0: {
                                    BoardManager.getInstance().setMutePolicy(group.subscriberStatus.boardId, MutePolicy.MUTE);
                                    // Updates the row's displayed value locally, so the setting
                                    // row shows the new mute state without reloading the list;
                                    // notifyItemChanged below redraws it.
                                    items.get(itemPosition).profileSetting.value = context.getString(R.string.profile_mute);
                                }
                                break;

                                case 1: {
                                    BoardManager.getInstance().setMutePolicy(group.subscriberStatus.boardId, MutePolicy.UNMUTE);
                                    items.get(itemPosition).profileSetting.value = context.getString(R.string.profile_un_mute);
                                }
                                break;
                            }

                            // Dismisses the dialog and then redraws the setting row. Both happen
                            // after either choice, so the row always shows the value just set.
                            dialog.dismiss();
                            notifyItemChanged(itemPosition);
                        }
                    });
                    dialogBuilder.show();
                }
                break;

                case SETTINGS: {
                    // Bit 1 of the subscriber flags is passed as isEditAllowed and bit 2 as
                    // isInviteAllowed.
                    if (listener != null)
                        listener.openGroupSettings(BitUtils.isBitSet(group.subscriber.maxSubscribers, 1), BitUtils.isBitSet(group.subscriber.maxSubscribers, 2));
                }
                break;

                case INVITE_LINK: {
                    if (listener != null)
                        listener.openAdminSettings();
                }
                break;
            }
        }
    }

    private final class LeaveGroupHolder extends GroupViewHolder implements OnClickListener {
        TextView title;
        ImageView icon;

        LeaveGroupHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            title = (TextView) v.findViewById(R.id.group_profile_leave_title);
            icon = (ImageView) v.findViewById(R.id.group_profile_leave_icon);
        }

        @Override
        public final void bind() {
            // Leave and delete rows read leaveGroupSetting, not profileSetting. Unlike
            // ProfileSettingHolder, there is no position check before the lookup.
            title.setText(items.get(getAdapterPosition()).leaveGroupSetting.title);
            icon.setImageResource(items.get(getAdapterPosition()).leaveGroupSetting.icon);
        }

        @Override
        public final void onClick(View v) {

            android.support.v7.app.AlertDialog.Builder dialogBuilder;
            // The row's action selects a leave or a delete confirmation. Any other action value
            // makes the click do nothing.
            switch (items.get(getAdapterPosition()).leaveGroupSetting.action) {
                case LEAVE_GROUP:
                    dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                    dialogBuilder.setMessage(R.string.group_leave_group_dialog);
                    dialogBuilder.setPositiveButton(R.string.group_leave_upper_case, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When the current call's local id matches this group's board, the
                            // talking room is cleared before leaving, so call state does not keep
                            // pointing at a board the user has left.
                            if (CallManager.getInstance().getLocalId() != null && CallManager.getInstance().getLocalId() == group.subscriberStatus.boardId) {
                                CallManager.getInstance().setTalkingRoom(null, null, null);
                            }
                            BoardManager.getInstance().leaveBoard(group.subscriberStatus.boardId, false);
                            // Reports the leave row's current adapter position to the host after
                            // the leave request has been issued.
                            listener.onGroupLeft(getAdapterPosition());
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();
                    break;

                case DELETE_GROUP:
                    dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                    dialogBuilder.setMessage(R.string.group_delete_group_dialog);
                    dialogBuilder.setPositiveButton(R.string.group_delete_upper_case, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The host is notified before deleteBoard is called for the group's
                            // board id.
                            listener.deleteGroup();
                            BoardManager.getInstance().deleteBoard(group.subscriberStatus.boardId, false);
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.show();
                    break;
            }
        }
    }

    private final class PendingInvitationHolder extends GroupViewHolder {
        TextView text;

        PendingInvitationHolder(View v) {
            super(v);
            text = (TextView) v.findViewById(R.id.row_group_profile_pending_invitation_text_view);
        }

        @Override
        public final void bind() {
            text.setText(items.get(this.getAdapterPosition()).text);
        }
    }

    private final class PendingContactHolder extends GroupViewHolder implements OnClickListener, OnLongClickListener {
        ImageView statusImage;
        ImageView avatar;
        TextView name;

        PendingContactHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            avatar = (ImageView) v.findViewById(R.id.row_group_profile_contact_avatar);
            statusImage = (ImageView) v.findViewById(R.id.row_group_profile_contact_status_image);
            name = (TextView) v.findViewById(R.id.row_group_profile_contact_name);
        }

        @Override
        public final void bind() {
            if (this.getAdapterPosition() < 0)
                return;
            ContactEntity contact = items.get(this.getAdapterPosition()).member.contact;
            try {
                // The avatar is requested at 40dp converted to pixels for both width and height.
                // Any exception from the loader is logged, so the status icon and name below are
                // still bound.
                ImageLoader2.getInstance().loadContact(avatar, contact.avatarUrl, contact.localAvatarId, R.drawable.avatar_contact_default, contact.userId, (int) AppUtils.dpToPx(40.0F), (int) AppUtils.dpToPx(40.0F));
            } catch (Exception e) {
                Main.logger.error(e);
            }
            // Pending invitees always show the pending icon; this holder never hides the status
            // image.
            statusImage.setImageResource(R.drawable.ic_pending);
            name.setText(contact.name);
        }

        @Override
        public final void onClick(View v) {
            // Tapping a pending invitee opens their contact profile, which the listener shows as a
            // dialog.
            ContactFragment2 fragment = ContactFragment2.newInstance(true, items.get(getAdapterPosition()).member.contact);
            listener.showDialog(fragment);
        }

        @SuppressLint("InflateParams")
        @Override
        public final boolean onLongClick(View v) {
            // Resending is offered when bit 2 of the group flags is set (the bit passed as
            // isInviteAllowed in SETTINGS) or when the local user's role is anything other than
            // MEMBER. Otherwise the long press is consumed without a dialog.
            if (BitUtils.isBitSet(group.subscriber.maxSubscribers, 2) || group.subscriber.role != SubscriberRole.MEMBER) {
                View dialogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_edit_text, null);
                final EditText input = (EditText) dialogView.findViewById(R.id.alert_dialog_edit_text);
                input.setHint(R.string.group_number_of_messages);
                // The typed history count is restricted through InputRangeFilter with the bounds
                // "0" and "300".
                input.setFilters(new InputFilter[]{new InputRangeFilter("0", "300")});

                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                dialogBuilder.setMessage(R.string.group_resend_invitation);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setPositiveButton(R.string.group_resend_upper_case, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This path reads the board id from group.subscriber, while the setting
                        // and leave paths use group.subscriberStatus.
                        Long boardId = group.subscriber.boardId;
                        List<Long> userContactId = new ArrayList<>();
                        userContactId.add(items.get(getAdapterPosition()).member.contact.userId);
                        int limitedHistory;
                        // An empty field sends a history limit of 0. Typing "50" is parsed with
                        // Integer.valueOf and sends 50.
                        if (input.getText() == null || input.getText().toString().equals(""))
                            limitedHistory = 0;
                        else
                            limitedHistory = Integer.valueOf(input.getText().toString());
                        // Re-invites just this one contact, wrapped in a single-element list, with
                        // the chosen history limit.
                        BoardSubscriberManager.getInstance().inviteMembers(boardId, userContactId, limitedHistory);
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
            }

            // Always returns true, so the long press never also triggers the row's normal click,
            // even when no dialog was shown.
            return true;
        }
    }

    private final class ViewAllInvitationHolder extends GroupViewHolder implements OnClickListener {


        ViewAllInvitationHolder(View v) {
            super(v);
            v.setOnClickListener(this);
        }

        /**
         * The row has nothing to bind; its content comes entirely from the layout.
         */
        @Override
        public final void bind() {
        }

        @Override
        public void onClick(View v) {

        }
    }

    private final class MemberStatusHolder extends GroupViewHolder {
        TextView text;

        MemberStatusHolder(View v) {
            super(v);
            text = (TextView) v.findViewById(R.id.row_group_profile_member_status_text_view);
        }

        @Override
        public final void bind() {
            // Member status rows show the row's text field, the same as the description and
            // pending-invitation headers.
            text.setText(items.get(this.getAdapterPosition()).text);
        }
    }

    private final class InviteMembersHolder extends GroupViewHolder implements OnClickListener {

        InviteMembersHolder(View v) {
            super(v);
            v.setOnClickListener(this);
        }

        /**
         * Nothing to bind; the row only forwards clicks to the listener.
         */
        @Override
        public final void bind() {
        }

        @Override
        public final void onClick(View v) {
            if (listener != null)
                listener.openInviteMembers();
        }
    }

    private final class MemberContactHolder extends GroupViewHolder implements OnClickListener, OnLongClickListener {
        ImageView statusImage;
        ImageView avatar;
        TextView name;

        MemberContactHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            avatar = (ImageView) v.findViewById(R.id.row_group_profile_contact_avatar);
            statusImage = (ImageView) v.findViewById(R.id.row_group_profile_contact_status_image);
            name = (TextView) v.findViewById(R.id.row_group_profile_contact_name);
        }

        @Override
        public final void bind() {
            // Skips binding while the holder has no position, which avoids a get(-1) on the list.
            if (this.getAdapterPosition() < 0)
                return;
            ContactEntity contact = items.get(this.getAdapterPosition()).member.contact;
            try {
                ImageLoader2.getInstance().loadContact(avatar, contact.avatarUrl, contact.localAvatarId, R.drawable.avatar_contact_default, contact.userId, (int) AppUtils.dpToPx(40.0F), (int) AppUtils.dpToPx(40.0F));
            } catch (Exception e) {
                Main.logger.error(e);
            }
            name.setText(contact.getName());

            // Any role other than MEMBER, such as ADMIN or LEADER, shows the admin badge. VISIBLE
            // is set explicitly because a recycled holder may still have GONE from an earlier
            // plain-member row.
            if (items.get(getAdapterPosition()).member.callInfo.role != SubscriberRole.MEMBER) {
                statusImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.ic_board_admin);
            } else
                statusImage.setVisibility(View.GONE);
        }

        @Override
        public final void onClick(View v) {
            // Tapping your own row does nothing. The local account's userId is compared with the
            // row's contact userId through equals.
            if (UserAccount.getInstance().myContact.userId.equals(items.get(this.getAdapterPosition()).member.contact.userId)) {
                return;
            }
            ContactFragment2 fragment = ContactFragment2.newInstance(true, items.get(this.getAdapterPosition()).member.contact);
            listener.showDialog(fragment);
        }

        @Override
        public final boolean onLongClick(View v) {
            // Captured once so that the kick, promote and demote callbacks act on this index when
            // they run later.
            final int position = this.getAdapterPosition();

            // Position 0 or below, a null list, or an index past the end consumes the press
            // without showing a dialog.
            if (position <= 0 || items == null || position >= items.size())
                return true;

            final ContactBundle bundle = items.get(position).member;
            // The target member's role. Together with the local user's role in the switch below,
            // it decides which dialog appears.
            SubscriberRole roleInThis = bundle.callInfo.role;

            final Long groupId = group.subscriber.boardId;
            final Long memberId = bundle.contact.userId;

            final String memberDisplayName = bundle.contact.getName();

            final CharSequence[] memberActions = new CharSequence[2];
            android.support.v7.app.AlertDialog.Builder dialogBuilder;

            // An ADMIN may only kick plain members. A LEADER may kick or promote plain members and
            // demote admins. Any other local role, or any other target role, gets no dialog.
            switch (group.subscriber.role) {
                case ADMIN:
                    if (roleInThis == SubscriberRole.MEMBER) {
                        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                        dialogBuilder.setMessage(String.format(context.getString(R.string.group_kick_member), memberDisplayName));
                        dialogBuilder.setPositiveButton(R.string.group_kick_upper_case, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BoardSubscriberManager.getInstance().kickMember(groupId, memberId);
                                // Removes the row from the shared list and animates its removal,
                                // without waiting for any server response.
                                items.remove(position);
                                notifyItemRemoved(position);
                            }
                        });
                        dialogBuilder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                    break;

                case LEADER:
                    if (roleInThis == SubscriberRole.MEMBER) {

                        memberActions[0] = context.getString(R.string.group_kick_camel_case);
                        memberActions[1] = context.getString(R.string.group_promote_camel_case);

                        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                        dialogBuilder.setTitle(R.string.profile_BisPhone);
                        // Item 0 kicks and item 1 promotes, matching the order of memberActions.
                        dialogBuilder.setItems(memberActions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {
                                    case 0:
                                        BoardSubscriberManager.getInstance().kickMember(groupId, memberId);
                                        // Same local removal as the admin kick path. The list
                                        // shrinks, so later rows move up by one index.
                                        items.remove(position);
                                        notifyItemRemoved(position);
                                        dialog.dismiss();
                                        break;

                                    case 1:
                                        BoardSubscriberManager.getInstance().promoteMember(groupId, memberId);
                                        // Sets the role locally so the rebind shows the admin
                                        // badge. For example, promoting the member at position 5
                                        // rebinds row 5, and because the role is no longer MEMBER,
                                        // ic_board_admin becomes visible.
                                        items.get(position).member.callInfo.role = SubscriberRole.ADMIN;
                                        notifyItemChanged(position);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }).show();

                    } else if (roleInThis == SubscriberRole.ADMIN) {

                        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                        dialogBuilder.setMessage(String.format(context.getString(R.string.group_demote_admin), memberDisplayName));
                        dialogBuilder.setPositiveButton(R.string.group_demote_upper_case, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BoardSubscriberManager.getInstance().demoteMember(groupId, memberId);
                                // Setting MEMBER locally makes the rebind hide the status image
                                // for this row.
                                items.get(position).member.callInfo.role = SubscriberRole.MEMBER;
                                notifyItemChanged(position);
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.show();
                    }
                    break;
            }
            // Returns true in every case, including when the switch showed nothing.
            return true;
        }
    }

    private final class ViewAllMembersHolder extends GroupViewHolder implements OnClickListener {


        ViewAllMembersHolder(View v) {
            super(v);

            // Only the inner view with this id receives clicks, not the whole row.
            v.findViewById(R.id.row_group_profile_view_all_member_main).setOnClickListener(this);
        }

        @Override
        public final void bind() {
        }

        @Override
        public final void onClick(View v) {
            if (listener != null)
                listener.openAllMembers();
        }
    }

    /**
     * Implemented by the screen that hosts the adapter. It handles navigation, dialog hosting and
     * the aftermath of leaving or deleting the group.
     */
    interface GroupProfileListener {
        void showDialog(android.support.v4.app.DialogFragment dialogFragment);

        /**
         * Receives the adapter position of the leave row that was confirmed.
         */
        void onGroupLeft(int position);

        void deleteGroup();

        void openInviteMembers();

        void openAdminSettings();

        void openAllMembers();

        /**
         * Both flags come from bits 1 and 2 of the group's maxSubscribers in the SETTINGS click.
         */
        void openGroupSettings(boolean isEditAllowed, boolean isInviteAllowed);
    }
}
