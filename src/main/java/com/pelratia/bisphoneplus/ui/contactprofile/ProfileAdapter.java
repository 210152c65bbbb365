/*
 * Turns a list of ProfileItem rows into RecyclerView rows, choosing a view holder and layout from
 * each item's type, and sends taps on buttons and rows to a ProfileListener. The list is stored as
 * given, so the owner can change item fields in place and then call a notify method. The block
 * state lives in this adapter: a tap on a type-7 row flips it and reports the new value to the
 * listener. That tap waits on a latch that opens only once setBlocked has run, so setBlocked must
 * be called before block taps can finish.
 */
package com.pelratia.bisphoneplus.ui.contactprofile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.ui.settings.ChatLauncher;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

final class ProfileAdapter extends RecyclerView.Adapter {
    /**
     * Null until setItems is called; getItemCount then reports 0, so no rows are bound.
     */
    private List<ProfileItem> items = null;
    private Context context;
    private LayoutInflater inflater;
    private ProfileListener listener;
    /**
     * The current block state; it is flipped on each type-7 tap and passed on to onBlockToggled.
     */
    private boolean blocked;
    /**
     * Starts at one count, and only setBlocked counts it down. Any type-7 tap before that blocks
     * inside await().
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);

    ProfileAdapter(Context context, ProfileListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Also opens the latch; later calls still set the flag, but the latch stays open after the
     * first.
     */
    final void setBlocked(boolean blocked) {
        this.blocked = blocked;
        readyLatch.countDown();
    }

    /**
     * Stores the caller's list as is and rebinds everything.
     */
    final void setItems(List<ProfileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    /**
     * The item's type is the view type, so it must be one of 0 to 9 or onCreateViewHolder throws.
     */
    @Override
    public final int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * Types 4, 6 and 7 share the plain setting layout and holder; types 8 and 9 use
     * DescriptionViewHolder with different layouts. Which click action runs for these rows is
     * decided later from the item type, not from the holder class.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new ContactViewHolder(inflater.inflate(R.layout.row_profile_single_local_register, parent, false));
                break;
            case 1:
                holder = new BisphoneRegisterViewHolder(inflater.inflate(R.layout.row_profile_single_bisphone_register, parent, false));
                break;
            case 2:
                holder = new AvatarViewHolder(inflater.inflate(R.layout.row_profile_multipleregister, parent, false));
                break;
            case 3:
                holder = new CalloutViewHolder(inflater.inflate(R.layout.row_profile_unregister, parent, false));
                break;
            case 4:
                holder = new SettingViewHolder(inflater.inflate(R.layout.row_profile_setting, parent, false));
                break;
            case 5:
                holder = new InviteViewHolder(inflater.inflate(R.layout.row_profile_invite, parent, false));
                break;
            case 6:
                holder = new SettingViewHolder(inflater.inflate(R.layout.row_profile_setting, parent, false));
                break;
            case 7:
                holder = new SettingViewHolder(inflater.inflate(R.layout.row_profile_setting, parent, false));
                break;
            case 8:
                holder = new DescriptionViewHolder(inflater.inflate(R.layout.row_profile_notification, parent, false));
                break;
            case 9:
                holder = new DescriptionViewHolder(inflater.inflate(R.layout.row_profile_encryption, parent, false));
                break;
        }
        // Any view type outside 0 to 9 ends here with an exception instead of returning a null
        // holder.
        if (holder == null)
            throw new RuntimeException("invalid type");
        return holder;
    }

    /**
     * Each holder reads its item through its own adapter position, so the position argument is not
     * used.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind();
    }

    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind();
    }

    /**
     * Registered for type 0 and subclassed by AvatarViewHolder for type 2, so one click handler
     * serves both.
     */
    class ContactViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView titleText;
        TextView subtitleText;
        View messageButton;
        View callButton;

        ContactViewHolder(View itemView) {
            super(itemView);
            messageButton = itemView.findViewById(R.id.row_profile_message);
            callButton = itemView.findViewById(R.id.row_profile_call);
            titleText = (TextView) itemView.findViewById(R.id.row_profile_title);
            subtitleText = (TextView) itemView.findViewById(R.id.row_profile_subtitle);
        }

        /**
         * The listeners are set again on each bind; the subtitle view is made visible first so a
         * recycled row whose subtitle was hidden can show one again.
         */
        @Override
        public void bind() {
            messageButton.setOnClickListener(this);
            callButton.setOnClickListener(this);
            titleText.setText(items.get(getAdapterPosition()).title);
            subtitleText.setVisibility(View.VISIBLE);
            // A null or empty subtitle hides the view, so the title stands alone.
            if (items.get(getAdapterPosition()).subtitle != null && !items.get(getAdapterPosition()).subtitle.equals("")) {
                subtitleText.setText(items.get(getAdapterPosition()).subtitle);
            } else
                subtitleText.setVisibility(View.GONE);
        }

        /**
         * The call button calls listener.onCall for the row's contact; the message button checks
         * for a listener before opening a chat.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.row_profile_call:
                    listener.onCall(items.get(getAdapterPosition()).contactId);
                    break;
                case R.id.row_profile_message:
                    if (listener != null) {
                        listener.openChat(items.get(getAdapterPosition()).contactId);
                    }
                    break;
            }
        }
    }

    /**
     * Only the invite view in the row is clickable; it hands the adapter's context to
     * ChatLauncher.sendInvite.
     */
    private final class InviteViewHolder extends BaseViewHolder implements View.OnClickListener {

        View inviteView;

        InviteViewHolder(View itemView) {
            super(itemView);
            inviteView = itemView.findViewById(R.id.row_profile_inviteToBisphone);
        }

        @Override
        public final void bind() {
            inviteView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.row_profile_inviteToBisphone:
                    ChatLauncher.sendInvite(context);
                    break;
            }
        }
    }

    /**
     * Inherits the setting row's icon, title and type-based click routing, and adds the item's
     * subtitle, which is where a notification subtitle updated by the bottom sheet shows up.
     */
    private final class DescriptionViewHolder extends SettingViewHolder {

        TextView descText;

        DescriptionViewHolder(View itemView) {
            super(itemView);
            descText = (TextView) itemView.findViewById(R.id.
                    row_profile_desc);
        }

        @Override
        public final void bind() {
            super.bind();
            descText.setText(items.get(getAdapterPosition()).subtitle);
        }
    }

    /**
     * Adds an avatar and a whole-row click to the contact row; the row click is registered once in
     * the constructor.
     */
    private final class AvatarViewHolder extends ContactViewHolder {
        ImageView avatar;
        LinearLayout parentLayout;

        AvatarViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.row_profile_avatar);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parent);
            parentLayout.setOnClickListener(this);
        }

        /**
         * Loads the avatar at 40 by 40 dp using the item's URL, version and contact id, with a
         * default drawable. Any exception is logged so the row still shows its text.
         */
        @Override
        public final void bind() {
            super.bind();
            try {
                ImageLoader2.getInstance().loadContact(avatar, items.get(getAdapterPosition()).avatarUrl,
                        items.get(getAdapterPosition()).avatarVersion, R.drawable.avatar_contact_default, items.get(getAdapterPosition()).contactId,
                        (int) AppUtils.dpToPx(40), (int) AppUtils.dpToPx(40));
            } catch (Exception e) {
                Main.logger.error(e);
            }
        }

        /**
         * Calls super first so the message and call buttons keep working, then reports a tap on
         * the parent layout as an avatar click.
         */
        @Override
        public final void onClick(View v) {
            super.onClick(v);
            if (v.getId() == R.id.parent) {
                if (listener == null) return;
                listener.onAvatarClick(items.get(getAdapterPosition()).contactId);
            }
        }
    }

    /**
     * Like the contact row but without a subtitle; only the message button leads to a listener
     * call.
     */
    private final class BisphoneRegisterViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView titleText;
        View messageButton, callButton;

        BisphoneRegisterViewHolder(View itemView) {
            super(itemView);
            messageButton = itemView.findViewById(R.id.row_profile_message);
            callButton = itemView.findViewById(R.id.row_profile_call);
            titleText = (TextView) itemView.findViewById(R.id.row_profile_title);
        }

        @Override
        public final void bind() {
            messageButton.setOnClickListener(this);
            callButton.setOnClickListener(this);
            titleText.setText(items.get(getAdapterPosition()).title);
        }

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.row_profile_message:
                    if (listener == null) return;
                    listener.openChat(items.get(getAdapterPosition()).contactId);
                    break;
                case R.id.row_profile_call:
                    break;
            }
        }
    }

    /**
     * Shows one row with a tappable callout view; its title is the text the tap passes on as the
     * number to call.
     */
    private final class CalloutViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView title;
        View calloutView;

        CalloutViewHolder(View itemView) {
            super(itemView);
            calloutView = itemView.findViewById(R.id.row_profile_callout);
            title = (TextView) itemView.findViewById(R.id.row_profile_title);
        }

        @Override
        public final void bind() {
            calloutView.setOnClickListener(this);
            title.setText(items.get(getAdapterPosition()).title);
        }

        /**
         * The row's title is passed as the number argument of onCallNumber.
         */
        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.row_profile_callout:
                    listener.onCallNumber(items.get(getAdapterPosition()).contactId, items.get(getAdapterPosition()).title);
                    break;
            }
        }
    }

    /**
     * Setting row whose click action depends on the item type, not the layout: 6 opens media, 7
     * toggles block, 8 notification, 9 encryption, and any other type, such as 4, does nothing.
     */
    class SettingViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView title;
        ImageView icon;

        SettingViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.row_profile_icon);
            title = (TextView) itemView.findViewById(R.id.row_profile_title);
            itemView.setOnClickListener(this);
        }

        /**
         * Reads the item at the current adapter position and skips binding when that position is
         * -1 or outside the list.
         */
        @Override
        public void bind() {
            int position = getAdapterPosition();
            if (position < 0 || items == null || position >= items.size() )
                return;
            // The cast to int keeps the low 32 bits of the long. A failure to set the icon is
            // swallowed, and the title is set anyway.
            try {
                // setting rows keep their icon resource id in avatarVersion
                icon.setImageResource((int) items.get(position).avatarVersion);
            } catch (Exception e) {

            }
            title.setText(items.get(position).title);
        }

        /**
         * Re-checks the position because a tap can arrive while the list is changing; a position
         * of -1 or past the end ignores the tap.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position < 0 || position >= getItemCount() || position >= items.size())
                return;
            if (listener == null) return;
            switch (items.get(position).type) {
                case 6:
                    listener.onSendMedia(items.get(position).contactId);
                    break;
                case 7:
                    try {
                        // Example: setBlocked(false) has run, so await returns at once; the tap
                        // makes blocked true, and onBlockToggled(id, true) lets the bottom sheet
                        // switch the row to the unblock title.
                        readyLatch.await();
                    } catch (InterruptedException e) {
                        Main.logger.error(e);
                    }
                    blocked = !blocked;
                    listener.onBlockToggled(items.get(position).contactId, blocked);
                    break;
                case 8:
                    listener.onNotificationClick(items.get(position).contactId);
                    break;
                case 9:
                    listener.onEncryptionClick(items.get(position).contactId);
                    break;
            }
        }
    }

}
