/*
 * Binds conversations to rows of avatar and title, and reports taps by adapter position to
 * OnConversationSelectedListener. items is a package-private field that ChatForwardFragment and
 * ChatUpdateRunnable assign directly and then notify, so the adapter shows whichever list they set
 * last. The row whose cachedTime equals the user's own id is drawn as saved messages. Other rows
 * load the contact avatar or fall back to a default tinted by user id.
 */
package com.pelratia.bisphoneplus.ui.messaging.forward;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.chathistory.ConversationItem;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.List;

public final class ConversationForwardAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    OnConversationSelectedListener listener;
    List<ConversationItem> items;
    private Context context;


    public interface OnConversationSelectedListener {
        void onConversationSelected(int position);
    }

    final class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar;
        TextView title;
        /**
         * Captured from the view on creation, these are restored when a recycled row that showed
         * the cloud icon is bound to an ordinary conversation.
         */
        ImageView.ScaleType defaultAvatarScaleType;
        Drawable defaultAvatarBackground;

        ConversationViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            this.avatar = (ImageView) itemView.findViewById(R.id.chat_toolbar_view_avatar);
            this.title = (TextView) itemView.findViewById(R.id.row_conversation_title);
            this.defaultAvatarScaleType = avatar.getScaleType();
            this.defaultAvatarBackground = avatar.getBackground();
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The raw adapter position is passed on; ChatForwardFragment maps it to the search
                // list or the full list.
                listener.onConversationSelected(getAdapterPosition());
            }
        }
    }

    ConversationForwardAdapter(Context context, List<ConversationItem> items) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder(inflater.inflate(R.layout.row_fragment_conversation_forward, parent, false));
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ConversationViewHolder conversationViewHolder = (ConversationViewHolder) holder;
        // Binding uses the holder's adapter position; -1 (no position) leaves the row as it was.
        int pos = holder.getAdapterPosition();
        if (pos < 0) {
            return;
        }
        ConversationItem item = items.get(pos);

        ImageView avatar = conversationViewHolder.avatar;
        try {
            // Every branch below sets both the scale type and the background, so a recycled row
            // keeps nothing from its previous binding.
            if (item.cachedTime == UserAccount.getInstance().myContact.userId.longValue()) {
                // saved messages get the cloud icon instead of an avatar
                avatar.setImageResource(R.drawable.ic_cloud);
                avatar.setScaleType(ImageView.ScaleType.CENTER);
                avatar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                ImageLoader2.clear(avatar);
            } else {
                ContactEntity contact = item.conversation.contact;
                avatar.setScaleType(conversationViewHolder.defaultAvatarScaleType);
                ViewCompat.setBackground(avatar, conversationViewHolder.defaultAvatarBackground);
                // Type 0 rows refresh the contact through ContactManager first and then load its
                // avatar whether or not avatarUrl is set; other types load only when avatarUrl is
                // non-null.
                if (item.type == 0) {
                    ContactManager.getInstance().updateContact(contact, false, null);
                    ImageLoader2.getInstance().loadContact(avatar, contact.avatarUrl, contact.localAvatarId,
                            R.drawable.avatar_contact_default, contact.userId,
                            (int) AppUtils.dpToPx(48.0F), (int) AppUtils.dpToPx(48.0F));
                } else if (item.conversation.contact.avatarUrl != null) {
                    ImageLoader2.getInstance().loadContact(avatar, contact.avatarUrl, contact.localAvatarId,
                            R.drawable.avatar_contact_default, contact.userId,
                            (int) AppUtils.dpToPx(48.0F), (int) AppUtils.dpToPx(48.0F));
                } else {
                    // With no avatar URL, the default image gets a color derived from the user id,
                    // which stays the same across binds.
                    avatar.setImageResource(R.drawable.avatar_contact_default);
                    avatar.setBackgroundColor(ContextCompat.getColor(context, AppUtils.getGroupSenderColor(contact.userId)));
                    ImageLoader2.clear(avatar);
                }
            }
        } catch (Exception e) {
            // An avatar failure is logged, and the title below is still set.
            Main.logger.error(e);
        }

        if(item.cachedTime == UserAccount.getInstance().myContact.userId.longValue()) {
            conversationViewHolder.title.setText(context.getString(R.string.saved_messages));
        } else {
            conversationViewHolder.title.setText(item.conversation.contact.getName());
        }

        holder.itemView.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.white));
    }
}
