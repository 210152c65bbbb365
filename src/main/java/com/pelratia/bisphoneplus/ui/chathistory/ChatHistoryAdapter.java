package com.pelratia.bisphoneplus.ui.chathistory;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.List;
import java.util.Set;

/**
 * Chat list rows: avatar, name, the last message's preview, its time and unread count. A tap
 * opens the conversation; a long press offers pin or unpin and delete. Pinned conversations are
 * the ids in the "pinnedConversationSets" preference.
 */
public final class ChatHistoryAdapter extends RecyclerView.Adapter<ChatHistoryAdapter.ChatHistoryViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    public List<ConversationItem> conversations;
    public ChatHistoryListener listener;

    public ChatHistoryAdapter(Context context, List<ConversationItem> conversations) {
        this.context = context;
        this.conversations = conversations;
        this.inflater = LayoutInflater.from(context);
    }

    public void updateConversations(List<ConversationItem> conversations) {
        this.conversations = conversations;
    }

    @Override
    public int getItemCount() {
        return conversations == null ? 0 : conversations.size();
    }

    @Override
    public ChatHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatHistoryViewHolder(inflater.inflate(R.layout.row_chat_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatHistoryViewHolder holder, int position) {
        updateLabelsForConversation(conversations.get(position), holder.avatarView);
        holder.bindConversation();
    }

    private boolean isSavedMessages(ConversationItem conversation) {
        Long ownId = UserAccount.getInstance().myContact.userId;
        return ownId != null && conversation.getId() == ownId.longValue();
    }

    /**
     * Rows built from a chat entry (chatInfo) count their unread messages there; the others use
     * the row's own getters.
     */
    static int unreadCount(ConversationItem conversation) {
        return conversation.chatInfo != null ? conversation.chatInfo.getUnreadCount() : conversation.getUnreadCount();
    }

    static boolean isPinned(ConversationItem conversation) {
        Set<String> pinned = PreferenceScope.OTHER.getStringSet("pinnedConversationSets");
        return pinned != null && pinned.contains(String.valueOf(conversation.getId()));
    }

    /**
     * The row's caption: the chat's name, or Saved messages for the user's own chat.
     */
    String caption(ConversationItem conversation) {
        if (isSavedMessages(conversation)) return context.getString(R.string.saved_messages);
        ContactEntity contact = conversation.chatInfo == null ? null : conversation.chatInfo.contact;
        return contact == null ? "" : contact.getName();
    }

    /**
     * Loads the row's avatar; the saved-messages row gets the cloud icon.
     */
    public void updateLabelsForConversation(ConversationItem conversation, ImageView avatarView) {
        if (isSavedMessages(conversation)) {
            avatarView.setImageResource(R.drawable.ic_cloud);
            avatarView.setScaleType(ImageView.ScaleType.CENTER);
            ImageLoader2.clear(avatarView);
            return;
        }
        ContactEntity contact = conversation.chatInfo == null ? null : conversation.chatInfo.contact;
        if (contact == null) {
            avatarView.setImageResource(R.drawable.avatar_contact_default);
            return;
        }
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        try {
            ImageLoader2.getInstance().loadContact(avatarView, contact.avatarUrl, contact.userId,
                    R.drawable.avatar_contact_default, contact.userId,
                    (int) AppUtils.dpToPx(48.0F), (int) AppUtils.dpToPx(48.0F));
        } catch (Exception e) {
            Main.logger.error(e);
        }
    }

    public interface ChatHistoryListener {
        void onConversationOpened(ConversationItem conversation);

        void onConversationDeleted(ConversationItem conversation, boolean pinned);

        void onConversationPinned(int index, ConversationItem conversation);

        void onConversationUnpinned(ConversationItem conversation);
    }

    public final class ChatHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final ChatHistoryAdapter adapter = ChatHistoryAdapter.this;
        public final ImageView avatarView;
        final TextView sectionView;
        final TextView titleView;
        final TextView messageView;
        final TextView timeView;
        final TextView unreadView;

        ChatHistoryViewHolder(View itemView) {
            super(itemView);
            sectionView = (TextView) itemView.findViewById(R.id.row_chat_history_section);
            avatarView = (ImageView) itemView.findViewById(R.id.row_chat_history_avatar);
            titleView = (TextView) itemView.findViewById(R.id.row_chat_history_title);
            messageView = (TextView) itemView.findViewById(R.id.row_chat_history_message);
            timeView = (TextView) itemView.findViewById(R.id.row_chat_history_time);
            unreadView = (TextView) itemView.findViewById(R.id.row_chat_history_unread);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private ConversationItem current() {
            int position = getAdapterPosition();
            if (position < 0 || conversations == null || position >= conversations.size()) return null;
            return conversations.get(position);
        }

        public void bindConversation() {
            ConversationItem conversation = current();
            if (conversation == null) return;
            sectionView.setVisibility(conversation.label != null ? View.VISIBLE : View.GONE);
            sectionView.setText(conversation.label == null ? null
                    : context.getString(R.string.conversation_search_section, conversation.label.text, conversation.label.count));
            titleView.setText(caption(conversation));
            messageView.setText(conversation.message != null ? conversation.message.text
                    : conversation.chatInfo != null ? conversation.chatInfo.subscriber.text : null);
            updateStatus();
        }

        /**
         * Refreshes the time and unread count, which change without the row moving.
         */
        public void updateStatus() {
            ConversationItem conversation = current();
            if (conversation == null) return;
            long timestamp = conversation.getTimestamp();
            timeView.setText(timestamp <= 0 ? "" : DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            int unread = unreadCount(conversation);
            unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            unreadView.setText(AppUtils.formatCount(unread));
        }

        @Override
        public void onClick(View v) {
            ConversationItem conversation = current();
            if (conversation != null && listener != null) {
                listener.onConversationOpened(conversation);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            final ConversationItem conversation = current();
            if (conversation == null || listener == null) return false;
            final int index = getAdapterPosition();
            final boolean pinned = isPinned(conversation);
            CharSequence[] options = {
                    context.getString(pinned ? R.string.conversation_unpin : R.string.conversation_pin),
                    context.getString(R.string.group_delete_upper_case)};
            new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyleInfo)
                    .setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener == null) return;
                            if (which == 1) {
                                listener.onConversationDeleted(conversation, pinned);
                            } else if (pinned) {
                                listener.onConversationUnpinned(conversation);
                            } else {
                                listener.onConversationPinned(index, conversation);
                            }
                        }
                    }).show();
            return true;
        }
    }
}
