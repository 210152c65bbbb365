/*
 * Feeds a RecyclerView with the rows of a channel profile screen, picking one of six holders by
 * each ChannelProfileItem's type. Every holder reads the shared ConversationInfo and the items
 * list, which are set from outside the adapter. Clicks become listener callbacks, dialogs, or
 * direct follow, leave, mute and demote requests to BoardManager and BoardSubscriberManager.
 * onBindViewHolder only calls each holder's bind, so each row type decides for itself what to draw
 * from its item and the channel. items must be assigned before rows can show; until then
 * getItemCount reports 0.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ContactBundle;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.BoardSubscriberManager;
import com.pelratia.bisphoneplus.messaging.ChannelCatCache;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.ConversationInfo;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.gallery.browser.SharedMediaFragment2;
import com.pelratia.bisphoneplus.ui.component.FlatButton;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;
import com.pelratia.bisphoneplus.ui.messaging.emojiandSticker.MentionParser;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.ClipboardUtil;
import com.pelratia.bisphoneplus.util.UrlUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import core.bord.type.BoardType;
import core.bord.type.SubscriberRole;
import core.comn.type.MutePolicy;

import java.util.List;
import java.util.Locale;

public final class ChannelProfileAdapter extends RecyclerView.Adapter {
    /**
     * Receives user intents from every row; the constructor leaves it null, so the host assigns it
     * afterwards.
     */
    ChannelProfileListener listener;
    /**
     * Rows in display order; null counts as an empty list in getItemCount.
     */
    List<ChannelProfileItem> items;
    /**
     * Channel being shown; rows read it at bind and click time, so changes appear after the
     * adapter is notified.
     */
    ConversationInfo channel;
    private Context context;
    private LayoutInflater inflater;
    private FragmentManager fragmentManager;

    /**
     * Keeps the context for strings, colours and dialogs, and fetches the inflater from it once so
     * onCreateViewHolder can reuse it for every row.
     */
    ChannelProfileAdapter(ConversationInfo channel, Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.channel = channel;
        this.fragmentManager = fragmentManager;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getItemViewType(int position) {
        // The item's type field is the view type, so each value stored there must be one that
        // onCreateViewHolder handles.
        return items.get(position).type;
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 5 and 6 inflate the same row_profile_setting layout but get different holders: one
        // shows a value and handles settings, the other handles report and leave.
        switch (viewType) {
            case 1:
                return new ChannelHeaderHolder(inflater.inflate(R.layout.row_channel_profile_header, parent, false));
            case 2:
                return new AdminHeaderHolder(inflater.inflate(R.layout.row_channel_profile_admin_header, parent, false));
            case 3:
                return new AddAdminHolder(inflater.inflate(R.layout.row_channel_profile_add_admin, parent, false));
            case 4:
                return new AdminHolder(inflater.inflate(R.layout.row_channel_profile_admin, parent, false));
            case 5:
                return new ProfileSettingHolder(inflater.inflate(R.layout.row_profile_setting, parent, false));
            case 6:
                return new ProfileActionHolder(inflater.inflate(R.layout.row_profile_setting, parent, false));
        }
        // Any other type, including an unset type of 0, ends here with an exception.
        throw new RuntimeException("Invalid Type");
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created above extends BaseProfileHolder, so the cast holds; position is
        // unused because holders read getAdapterPosition themselves.
        BaseProfileHolder baseHolder = (BaseProfileHolder) holder;
        baseHolder.bind();
    }

    // Asks for confirmation before unfollowing the channel.
    private void showUnfollowDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
        dialogBuilder.setMessage(R.string.channel_dialog_unfollow_channel_message);
        // Confirming tells the listener first and then asks BoardManager to leave; the listener is
        // not null-checked here, so it must be set before this dialog can be confirmed.
        dialogBuilder.setPositiveButton(R.string.channel_unfollow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onUnfollow();
                BoardManager.getInstance().leaveBoard(channel.getId(), false);
            }
        });
        // Cancel only closes the dialog; nothing is sent.
        dialogBuilder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Common base so onBindViewHolder can call bind on any row without knowing its type.
     */
    abstract class BaseProfileHolder extends RecyclerView.ViewHolder {
        BaseProfileHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind();
    }

    /**
     * Top row with avatar, name, link, counts, description, category, follow button and clickable
     * tags; it handles clicks on the avatar, the view-channel button, the follow button and the
     * link.
     */
    final class ChannelHeaderHolder extends BaseProfileHolder implements View.OnClickListener {
        ImageView avatar, verifiedIcon;
        TextView nameView, categoryView, publicIdView, followersView, descriptionView, linkView, tagsView;
        FlatButton followButton;

        ChannelHeaderHolder(View itemView) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.fragment_channel_profile_avatar);
            avatar.setOnClickListener(this);
            verifiedIcon = (ImageView) itemView.findViewById(R.id.fragment_channel_profile_verified);
            nameView = (TextView) itemView.findViewById(R.id.fragment_channel_profile_name);
            categoryView = (TextView) itemView.findViewById(R.id.fragment_channel_profile_category);
            publicIdView = (TextView) itemView.findViewById(R.id.fragment_channel_profile_public_id);
            followersView = (TextView) itemView.findViewById(R.id.fragment_channel_profile_followers);
            followButton = (FlatButton) itemView.findViewById(R.id.fragment_channel_profile_following);
            descriptionView = (TextView) itemView.findViewById(R.id.fragment_channel_profile_description);
            linkView = (TextView) itemView.findViewById(R.id.fragment_channel_profile_link_textView);
            tagsView = (TextView) itemView.findViewById(R.id.fragment_channel_profile_tags_textView);

            itemView.findViewById(R.id.fragment_channel_profile_view_channel).setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        @Override
        public void bind() {
            updateViews();
            // Text is refreshed first, then the avatar loads from channel.getSubtitle() at 72dp
            // square, falling back to the default channel drawable.
            ImageLoader2.getInstance().loadContact(avatar, channel.getSubtitle(), null, R.drawable.avatar_channel_default, channel.getId()
                , (int) AppUtils.dpToPx(72f), (int) AppUtils.dpToPx(72f));
        }

        /**
         * Fills the text views from the channel; data comes from channel.dialog when present,
         * otherwise from channel.contact, and hasData false blanks the name and zeroes the
         * follower count.
         */
        final void updateViews() {
            nameView.setText(!channel.hasData() ? null
                : channel.dialog == null ? channel.contact.name : channel.dialog.getTitle());

            // With a non-empty address, the link shows the short link underlined in cyan and the
            // public id line is formatted from the same address.
            if (channel.getAddress() != null && !channel.getAddress().equals("")) {
                linkView.setVisibility(View.VISIBLE);
                // The copy-link listener is attached only in this branch; the verified fallback
                // below sets text without it.
                linkView.setOnClickListener(this);
                String userName = channel.getAddress();
                SpannableString link = new SpannableString(UrlUtils.buildShortLink(userName));
                link.setSpan(new UnderlineSpan(), 0, link.length(), 0);
                linkView.setTextColor(ContextCompat.getColor(Main.appContext, R.color.cyan_500));
                linkView.setText(link);

                publicIdView.setVisibility(View.VISIBLE);
                publicIdView.setText(String.format(Locale.getDefault(), context.getString(R.string.channel_channel_pid), channel.getAddress()));
            } else {
                // Without an address the public id hides; a verified channel still shows the
                // preview-link text in grey, any other channel hides the link.
                publicIdView.setVisibility(View.GONE);
                if (channel.isVerified()) {
                    linkView.setVisibility(View.VISIBLE);
                    linkView.setText(context.getString(R.string.channel_preview_link));
                    linkView.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_300));
                } else {
                    linkView.setVisibility(View.GONE);
                }
            }

            // The tick depends on a verification value inside the dialog's subscriber status, not
            // on isVerified, so a channel without a dialog never shows it.
            if (channel.dialog != null && channel.dialog.subscriberStatus.verification != null) {
                verifiedIcon.setVisibility(View.VISIBLE);
            } else {
                verifiedIcon.setVisibility(View.GONE);
            }

            // The number comes from contact.followerCount without a dialog and from
            // dialog.subscriber.pendingCount with one, then AppUtils.formatCount shapes it for the
            // string template.
            followersView.setText(String.format(Locale.getDefault(), context.getString(R.string.channel_count_followers),
                AppUtils.formatCount(!channel.hasData() ? 0L
                    : channel.dialog == null ? channel.contact.followerCount : channel.dialog.subscriber.pendingCount)));
            // Description text is taken from getAvatarUrl and handed to MentionParser, which puts
            // it into descriptionView; null or empty hides the view.
            if (channel.getAvatarUrl() != null && !channel.getAvatarUrl().equals("")) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.getTextSize();
                MentionParser.getInstance().applyMentions(channel.getAvatarUrl(), descriptionView, true);
            } else {
                descriptionView.setVisibility(View.GONE);
            }

            // The id (contact.categoryId or dialog.subscriber.tagsText) is turned into a title by
            // ChannelCatCache; without data the cache is asked for null.
            categoryView.setText(ChannelCatCache.getInstance().getTitle(channel.hasData()
                ? channel.dialog == null ? channel.contact.categoryId : channel.dialog.subscriber.tagsText
                : null));

            // isBlocked selects the followed state: the leader gets no button, anyone else sees
            // the green following label; channel.dialog is read without a null check, so this
            // branch needs a dialog.
            if (channel.isBlocked()) {
                if (channel.dialog.subscriber.role == SubscriberRole.LEADER) {
                    followButton.setVisibility(View.GONE);
                } else {
                    followButton.setText(context.getString(R.string.channel_following));
                    followButton.setTextColor(ContextCompat.getColor(Main.appContext, R.color.light_green_400));
                }
            } else {
                // Not followed: the button shows in cyan with the follow label.
                followButton.setVisibility(View.VISIBLE);
                followButton.setText(context.getString(R.string.channel_follow));
                followButton.setTextColor(ContextCompat.getColor(Main.appContext, R.color.cyan_500));
            }

            // Each member string becomes one clickable tag in a shared builder; LinkMovementMethod
            // is set afterwards so the spans receive taps.
            if (channel.getMembers() != null && channel.getMembers().size() != 0) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                for (final String s : channel.getMembers()) {
                    // The tap handler drops the first character and trims; if the formatted text
                    // were "#news ", the listener would receive "news". Texts of one character or
                    // less send nothing.
                    final String text = String.format(context.getString(R.string.channel_channel_tag_with_space), s);
                    ClickableSpan span = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (text.length() > 1 && listener != null) {
                                listener.selectTag(text.substring(1).trim());
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Set before super because ClickableSpan.updateDrawState colours the
                            // text with ds.linkColor, so tags draw in cyan rather than the theme
                            // link colour.
                            ds.linkColor = ContextCompat.getColor(Main.appContext, R.color.cyan_500);
                            super.updateDrawState(ds);
                        }
                    };
                    // The span runs from this tag's start to two characters before its end; a
                    // 6-character text appended at offset 10 is linked from 10 to 14.
                    int postTextLength = sb.length();
                    sb.append(text);
                    sb.setSpan(span, postTextLength, sb.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                tagsView.setText(sb);
                tagsView.setMovementMethod(LinkMovementMethod.getInstance());
                tagsView.setVisibility(View.VISIBLE);
            } else {
                tagsView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Dispatch by view id; the follow button toggles on isBlocked, confirming before
            // leaving when followed and joining directly as a CHANNEL board otherwise.
            switch (v.getId()) {
                case R.id.fragment_channel_profile_view_channel:
                    listener.onViewChannel();
                    break;
                case R.id.fragment_channel_profile_avatar:
                    if (listener != null) {
                        listener.onAvatarClick();
                    }
                    break;
                case R.id.fragment_channel_profile_following:
                    if (channel.isBlocked()) {
                        showUnfollowDialog();
                    } else {
                        BoardManager.getInstance().joinBoard(channel.getId(), BoardType.CHANNEL, false);
                    }
                    break;
                case R.id.fragment_channel_profile_link_textView:
                    // Copies the same short link shown in linkView and confirms with a toast.
                    ClipboardUtil.copyToClipboard(context, UrlUtils.buildShortLink(channel.getAddress()));
                    Main.showToast(context.getString(R.string.channel_preview_link_toast), false);
            }
        }
    }

    /**
     * Static label row; bind has nothing to refresh.
     */
    private final class AdminHeaderHolder extends BaseProfileHolder {

        AdminHeaderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind() {

        }
    }

    /**
     * The whole row is clickable and forwards to onAddAdminClick; there is nothing to bind.
     */
    private final class AddAdminHolder extends BaseProfileHolder implements View.OnClickListener {

        AddAdminHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAddAdminClick();
            }
        }

        @Override
        public void bind() {
        }
    }

    /**
     * Row for REPORT and LEAVE actions; it draws an icon and title but no value.
     */
    private final class ProfileActionHolder extends BaseProfileHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;

        ProfileActionHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            icon = (ImageView) itemView.findViewById(R.id.row_profile_icon);
            title = (TextView) itemView.findViewById(R.id.row_profile_title);
        }

        @Override
        public void bind() {
            // Icon and title come from the item's setting at the current adapter position.
            icon.setImageResource(items.get(getAdapterPosition()).setting.icon);
            title.setText(items.get(getAdapterPosition()).setting.title);
        }

        @Override
        public void onClick(View v) {
            // A click can arrive after the row left the adapter, when getAdapterPosition returns
            // NO_POSITION (-1), so out-of-range positions are ignored.
            if (getAdapterPosition() < 0 || getAdapterPosition() >= items.size()) {
                return;
            }

            // REPORT goes to onPrivacyClick and LEAVE reuses the unfollow confirmation; any other
            // action does nothing.
            switch (items.get(getAdapterPosition()).setting.action) {
                case REPORT:
                    if (listener != null) {
                        listener.onPrivacyClick();
                    }
                    break;
                case LEAVE:
                    showUnfollowDialog();
                    break;
            }
        }
    }

    /**
     * Setting row that shows a value beside the title and handles channel settings, shared media
     * and notifications.
     */
    private final class ProfileSettingHolder extends BaseProfileHolder implements View.OnClickListener {
        ImageView icon;
        TextView titleView, valueView;

        ProfileSettingHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            icon = (ImageView) itemView.findViewById(R.id.row_profile_icon);
            titleView = (TextView) itemView.findViewById(R.id.row_profile_title);
            valueView = (TextView) itemView.findViewById(R.id.row_profile_value);
        }

        @Override
        public void bind() {
            // Binding may run while the position is unresolved, so invalid positions leave the row
            // as it was.
            if (getAdapterPosition() < 0 || getAdapterPosition() >= items.size()) {
                return;
            }

            icon.setImageResource(items.get(getAdapterPosition()).setting.icon);
            titleView.setText(items.get(getAdapterPosition()).setting.title);
            valueView.setText(items.get(getAdapterPosition()).setting.value);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() < 0 || getAdapterPosition() >= items.size()) {
                return;
            }

            // Each action is read from the setting at click time, so a row whose item changed acts
            // on the new action.
            switch (items.get(getAdapterPosition()).setting.action) {
                case CHANNEL_SETTINGS:
                    if (listener != null) {
                        listener.onSettingClick();
                    }
                    break;
                case SHARED_MEDIA:
                    // Shared media opens as a dialog fragment for this channel; the mode argument
                    // is 2 when dialog.subscriber.open is true and 4 otherwise, and channel.dialog
                    // must exist.
                    final SharedMediaFragment2 sharedMediaFragment2 = SharedMediaFragment2.newInstance(Conversation2.ConversationType.CHANNEL, channel.getId(), 0, 0L, channel.dialog.subscriber.open ? 2 : 4, null);
                    sharedMediaFragment2.show(fragmentManager, "");
                    break;
                case NOTIFICATIONS:
                    // Index 0 mutes and index 1 unmutes, matching the order the dialog lists them
                    // in.
                    final CharSequence[] muteLabels = {
                        context.getString(R.string.profile_mute),
                        context.getString(R.string.profile_un_mute)
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                    builder.setTitle(R.string.profile_notifications);
                    builder.setItems(muteLabels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    BoardManager.getInstance().setMutePolicy(channel.getId(), MutePolicy.MUTE);
                                    // The chosen label is stored in the setting's value so the
                                    // next bind shows it.
                                    items.get(getAdapterPosition()).setting.value = context.getString(R.string.profile_mute);
                                    break;
                                case 1:
                                    BoardManager.getInstance().setMutePolicy(channel.getId(), MutePolicy.UNMUTE);
                                    items.get(getAdapterPosition()).setting.value = context.getString(R.string.profile_un_mute);
                                    break;
                            }
                            dialog.dismiss();
                            // Rebinds this row so bind copies the new value into valueView.
                            notifyItemChanged(getAdapterPosition());
                        }
                    }).show();
                    break;
            }
        }
    }

    /**
     * Admin row showing avatar, name and role icon; a tap opens options for another admin, a long
     * press lets a leader demote one.
     */
    private final class AdminHolder extends BaseProfileHolder implements View.OnClickListener, View.OnLongClickListener {
        RoundedImageView avatar;
        TextView nameView;
        ImageView roleIcon;
        View divider;

        AdminHolder(View itemView) {
            super(itemView);
            avatar = (RoundedImageView) itemView.findViewById(R.id.fragment_channel_profile_admin_avatar);
            nameView = (TextView) itemView.findViewById(R.id.fragment_channel_profile_admin_name);
            divider = itemView.findViewById(R.id.fragment_channel_profile_admin_divider);
            roleIcon = (ImageView) itemView.findViewById(R.id.fragment_channel_profile_admin_role);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void bind() {
            if (getAdapterPosition() < 0) {
                return;
            }

            final ContactBundle bundle = items.get(getAdapterPosition()).admin;
            // Avatar loads at 40dp square from the contact's remote URL and local id, keyed by
            // userId.
            ImageLoader2.getInstance().loadContact(avatar, bundle.contact.avatarUrl, bundle.contact.localAvatarId,
                R.drawable.avatar_contact_default, bundle.contact.userId, (int) AppUtils.dpToPx(40f), (int) AppUtils.dpToPx(40f));
            nameView.setText(bundle.contact.getName());

            // Only LEADER gets the leader icon; every other role shows the admin icon.
            if (bundle.callInfo.role == SubscriberRole.LEADER) {
                roleIcon.setImageResource(R.drawable.ic_board_leader);
            } else {
                roleIcon.setImageResource(R.drawable.ic_board_admin);
            }

            // The last admin row shows the divider.
            if (items.get(getAdapterPosition() + 1).admin == null) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping your own row does nothing; for anyone else a ContactFragment2 is built for
            // that contact and passed to the listener to show.
            if (!items.get(getAdapterPosition()).admin.contact.userId.equals(UserAccount.getInstance().myContact.userId)) {
                if (listener != null) {
                    ContactFragment2 contactFragment = ContactFragment2.newInstance(true, items.get(getAdapterPosition()).admin.contact);
                    listener.showAdminOptions(contactFragment);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false only for a stale or empty position, leaving the long press unconsumed;
            // otherwise it is consumed even when no dialog opens.
            int index = getAdapterPosition();

            if (items == null || items.size() == 0 || index < 0 || items.size() <= index) {
                return false;
            }

            final ContactEntity entity = items.get(index).admin.contact;
            // Demotion is offered only when the target is not the current user and the current
            // user's subscriber role is LEADER, and only with a listener present.
            if (!entity.userId.equals(UserAccount.getInstance().myContact.userId) && channel.dialog.subscriber.role == SubscriberRole.LEADER) {
                if (listener != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo);
                    builder.setTitle(R.string.profile_BisPhone);
                    builder.setMessage(String.format(Locale.getDefault(), context.getString(R.string.channel_demote_admin_dialog), items.get(index).admin.contact.name));
                    builder.setPositiveButton(R.string.group_ok_upper_case, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming sends the demote request; the items list is not changed
                            // here.
                            BoardSubscriberManager.getInstance().demoteMember(channel.getId(), entity.userId);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
            return true;
        }
    }

    /**
     * Callbacks the host implements for navigation and confirmations that the adapter doesn't
     * handle itself.
     */
    interface ChannelProfileListener {
        void onAvatarClick();

        void onAddAdminClick();

        void selectTag(String tag);

        void onViewChannel();

        void onUnfollow();

        void showAdminOptions(ContactFragment2 contactFragment);

        void onSettingClick();

        void onPrivacyClick();
    }
}
