/*
 * Shows the members of a group talking room as rows with a name and a 40 dp avatar, and lets the
 * current user start removing a member with a long press. The owner sets the package-visible
 * members list and kickListener from outside, so whoever changes the list must also call the
 * matching notify method. The adapter only shows a confirmation dialog and passes the chosen
 * position and user id on through MemberKickListener.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public final class GroupMembersAdapter extends RecyclerView.Adapter {

    /**
     * Set by the owning fragment; while it is null, a long press shows no dialog.
     */
    MemberKickListener kickListener;
    /**
     * Null until the owner supplies data, and getItemCount then reports zero, so no row is bound
     * against a null list.
     */
    List<ContactEntity> members;
    /**
     * A long-press removal is offered only when this id equals the signed-in user's own id in
     * onLongClick.
     */
    private long currentUserId;
    private Context context;
    private LayoutInflater inflater;

    GroupMembersAdapter(Context context, long currentUserId) {
        this.context = context;
        this.currentUserId = currentUserId;
        members = null;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MemberViewHolder h = (MemberViewHolder) holder;

        final int pos = h.getAdapterPosition();
        // A row whose adapter position is no longer valid is left untouched, for example -1 during
        // a pending change or past the end after removals.
        if (pos < 0 || h.getAdapterPosition() >= members.size()) {
            return;
        }
        final ContactEntity contact = members.get(pos);
        // The status icon is hidden on every bind, so a recycled row never carries one over.
        h.statusImage.setVisibility(View.INVISIBLE);
        h.nameText.setText(contact.getName());
        // The avatar is requested at 40 by 40 dp converted to pixels, with the default contact
        // drawable given as well.
        ImageLoader2.getInstance().loadContact(h.avatar, contact.avatarUrl, null, R.drawable.avatar_contact_default,
                contact.userId, (int) AppUtils.dpToPx(40), (int) AppUtils.dpToPx(40));
    }

    @Override
    public int getItemCount() {
        if (members == null) {
            return 0;
        }
        return members.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent passed, the row root's own layout_ attributes are not applied.
        return new MemberViewHolder(inflater.inflate(R.layout.row_group_profile_contact, null));
    }

    interface MemberKickListener {
        /**
         * Receives the row position read when OK is pressed and that member's user id.
         */
        void kick(int adapterPosition, long contactId);
    }

    final class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        RoundedImageView avatar;
        TextView nameText;
        ImageView statusImage;

        MemberViewHolder(View view) {
            super(view);

            // The holder itself handles long presses on its row.
            view.setOnLongClickListener(this);
            avatar = (RoundedImageView) view.findViewById(R.id.row_group_profile_contact_avatar);
            nameText = (TextView) view.findViewById(R.id.row_group_profile_contact_name);
            statusImage = (ImageView) view.findViewById(R.id.row_group_profile_contact_status_image);
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getAdapterPosition();
            // The dialog appears only if all of these hold: a listener is set, the position is
            // valid, the signed-in id equals currentUserId, and the pressed member is not the
            // signed-in user. For example, with currentUserId 7 and own id 7, pressing member 9
            // asks, and pressing member 7 does nothing.
            if (kickListener != null && pos >= 0 && getAdapterPosition() < members.size()
                    && UserAccount.getInstance().myContact.userId.equals(currentUserId)
                    && !members.get(pos).userId.equals(UserAccount.getInstance().myContact.userId)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                builder.setTitle(R.string.group_talking);
                // The group_kick_member string is a format string filled with the member's name.
                builder.setMessage(String.format(context.getString(R.string.group_kick_member), members.get(pos).getName()));
                builder.setPositiveButton(R.string.group_ok_upper_case,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is read again at OK time because rows may have
                                // moved or gone while the dialog was open; an invalid position
                                // cancels the kick.
                                int current = getAdapterPosition();
                                if (current >= 0 && current < members.size()) {
                                    kickListener.kick(current, members.get(current).userId);
                                }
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
            }

            // Always consumes the long press, even when no dialog was shown.
            return true;
        }
    }
}
