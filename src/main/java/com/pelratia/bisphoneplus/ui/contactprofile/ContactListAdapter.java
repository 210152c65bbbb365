/*
 * Feeds a RecyclerView with a flat list of ContactItem rows, using view type 1 for headers and 0
 * for contacts, each with its own row layout. Binding fills the title of a header, or the name,
 * avatar, indicator and divider of a contact. Without compact mode each row's SuperSlim layout
 * params get a zero left margin and the item's sectionId as first position; with compact mode only
 * a 16dp left margin is set. Taps on a contact row reach a ContactClickListener with the position
 * and the current mode. updateItems swaps the list and mode without calling any notify method, so
 * the RecyclerView keeps its old rows until the caller notifies it.
 */
package com.pelratia.bisphoneplus.ui.contactprofile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.ui.component.superslim.SuperSlimLayout.SuperSlimLayoutParams;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.List;

public final class ContactListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ContactClickListener listener;
    private List<ContactItem> items;
    private LayoutInflater inflater;
    /**
     * Set only through updateItems and false until then; it picks the margin handling in
     * onBindViewHolder and is passed along with every click.
     */
    private boolean compactMode;

    /**
     * items may be null, in which case getItemCount reports zero rows and nothing else reads the
     * list.
     */
    ContactListAdapter(Context context, List<ContactItem> items, ContactClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.listener = clickListener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateItems(List<ContactItem> items, boolean compactMode) {
        this.compactMode = compactMode;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a header and 0 a contact; onCreateViewHolder switches on these same two
        // values.
        if (items.get(position).isHeader)
            return 1;
        return 0;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ContentViewHolder(inflater.inflate(R.layout.row_contact_content, parent, false));
            case 1:
                return new HeaderViewHolder(inflater.inflate(R.layout.row_contact_header, parent, false));
        }
        // Reached only for a view type other than 0 or 1, which getItemViewType never returns.
        throw new RuntimeException("invalid viewType");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        // Both holder classes this adapter creates extend ContactViewHolder, so the cast holds for
        // any holder it gets back.
        ContactViewHolder viewHolder = (ContactViewHolder) rawHolder;

        if (position < 0 || position >= items.size())
            return;

        // Both the item kind and the holder class are checked, so a header item is never bound
        // into a content holder or the reverse.
        if (items.get(position).isHeader && viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            // getAdapterPosition returns a negative value while the holder is not tied to a
            // current adapter position; the title is then left as it was.
            if (holder.getAdapterPosition() >= 0 && items != null)
                holder.titleView.setText(items.get(holder.getAdapterPosition()).title);
        } else if (!items.get(position).isHeader && viewHolder instanceof ContentViewHolder) {
            ((ContentViewHolder) viewHolder).bind();
        }

        // In normal mode the left margin is reset to 0 and the item's sectionId is passed to
        // setFirstPosition on the SuperSlim params.
        if (!compactMode) {
            SuperSlimLayoutParams params = SuperSlimLayoutParams.from(viewHolder.itemView.getLayoutParams());
            params.setMargins((int) AppUtils.dpToPx(0.0F), params.topMargin, params.rightMargin, params.bottomMargin);
            params.setFirstPosition(items.get(position).sectionId);
            viewHolder.itemView.setLayoutParams(params);
        } else {
            // In compact mode only a 16dp left margin is applied; setFirstPosition is not called
            // on this path.
            SuperSlimLayoutParams params = SuperSlimLayoutParams.from(viewHolder.itemView.getLayoutParams());
            params.setMargins((int) AppUtils.dpToPx(16.0F), params.topMargin, params.rightMargin, params.bottomMargin);
            viewHolder.itemView.setLayoutParams(params);
        }
    }

    /**
     * Common base that lets onBindViewHolder handle both row kinds through one type.
     */
    abstract class ContactViewHolder extends RecyclerView.ViewHolder {

        ContactViewHolder(View itemView) {
            super(itemView);
        }
    }

    final class ContentViewHolder extends ContactViewHolder implements View.OnClickListener {

        ImageView avatarView;
        TextView nameView;
        ImageView indicatorView;
        /**
         * Taken from contactEntity.avatarUrl on each bind and passed to the image loader as the
         * avatar key.
         */
        String avatarKey;
        View dividerView;

        ContentViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.row_contact_avatar);
            nameView = (TextView) itemView.findViewById(R.id.row_contact_name);
            indicatorView = (ImageView) itemView.findViewById(R.id.row_contact_bisphoneIndicator);
            dividerView = itemView.findViewById(R.id.contact_content_divider);
            // Only the inner contact_main_view reacts to taps, not the whole row.
            itemView.findViewById(R.id.contact_main_view).setOnClickListener(this);
        }

        /**
         * Reads its item through its own adapter position rather than the position given to
         * onBindViewHolder, and does nothing while that position is negative.
         */
        public void bind() {
            if (getAdapterPosition() < 0)
                return;

            ContactPhonePair pair = items.get(getAdapterPosition()).contact;
            avatarKey = pair.contactEntity.avatarUrl;
            nameView.setText(pair.phoneEntity.name);

            // Types 2 and 3 show the indicator and load the avatar by the contact's id
            int type = pair.phoneEntity.type;
            indicatorView.setVisibility(type == 2 || type == 3 ? View.VISIBLE : View.GONE);

            if (type == 2 || type == 3) {
                // For these types ContactManager.updateContact is also called with the contact
                // entity on every bind of the row.
                ContactManager.getInstance().updateContact(pair.contactEntity, false, null);
            }


            int nextIndex = getAdapterPosition() + 1;

            // The divider is shown only when the following row is a header, so it appears on the
            // last contact of a section; the last row of the list has no following row and gets
            // none. Example: for rows H, C, C, H, C the contact at index 2 shows it, those at 1
            // and 4 do not.
            if (nextIndex < getItemCount() && items.get(nextIndex).isHeader)
                dividerView.setVisibility(View.VISIBLE);
            else
                dividerView.setVisibility(View.GONE);

            // The avatar is loaded into a 40dp square, with -1 passed in place of a user id for
            // types other than 2 and 3.
            ImageLoader2.getInstance().loadContact(avatarView, avatarKey, pair.phoneEntity.avatar,
                    R.drawable.avatar_contact_default, (type == 2 || type == 3) ? pair.contactEntity.userId : -1l,
                    (int) AppUtils.dpToPx(40.0F), (int) AppUtils.dpToPx(40.0F));
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.contact_main_view) {
                int position = getAdapterPosition();
                // The position is checked against the current list, since a tap can come while the
                // holder has no valid position or after the list was replaced.
                if (position >= 0 && position < items.size() && listener != null) {
                    listener.onItemClick(position, compactMode);
                }
            }
        }
    }

    private final class HeaderViewHolder extends ContactViewHolder {

        TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.row_contact_header_title);
        }
    }

    /**
     * position is the index in the adapter's current items list, and compactMode is the mode in
     * force at the time of the tap.
     */
    interface ContactClickListener {
        void onItemClick(int position, boolean compactMode);
    }
}
