/*
 * Feeds a RecyclerView with a flat list of ContactItem rows in which header rows and contact rows
 * are mixed, told apart by each item's isHeader flag. getItemViewType maps headers to 1 and
 * contacts to 0, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills the
 * holder and rewrites its SuperSlim layout params. updateItems swaps the list reference and the
 * search flag but posts no change notification, so the caller must notify the adapter itself.
 * Clicks on a contact row reach the listener field with that row's PhoneEntity.
 */
package com.pelratia.bisphoneplus.ui.call;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactItem;
import com.pelratia.bisphoneplus.ui.component.superslim.LayoutDefaults;
import com.pelratia.bisphoneplus.ui.component.superslim.SuperSlimLayout.SuperSlimLayoutParams;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.ArrayList;

final class ContactsAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Set from outside after construction; while it is null, row clicks are ignored.
     */
    ContactSelectListener listener;
    /**
     * May be null, which shows zero rows; the caller keeps the same list object, so its later
     * edits appear here once the adapter is notified.
     */
    private ArrayList<ContactItem> items;
    /**
     * True while rows come from a search result: onBindViewHolder then gives rows a 16dp left
     * margin and assigns them no section.
     */
    private boolean searchMode;

    ContactsAdapter(Context context, ArrayList<ContactItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the cases in onCreateViewHolder, where any other value throws.
        if (items.get(position).isHeader) return 1;

        return 0;
    }

    /**
     * Only stores the reference and the mode; without a following notifyDataSetChanged or per-item
     * notification, the views keep showing the old rows.
     */
    public void updateItems(ArrayList<ContactItem> items, boolean searchMode) {
        this.items = items;
        this.searchMode = searchMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        BaseViewHolder holder = (BaseViewHolder) baseHolder;
        if (items.get(position).isHeader && holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleView.setText(items.get(position).title);
        } else if (!items.get(position).isHeader && holder instanceof ContactViewHolder) {
            ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
            // Rows whose adapter position is unknown (NO_POSITION, -1) skip content binding; every
            // read below uses that position rather than the position argument.
            if (contactViewHolder.getAdapterPosition() >= 0) {
                ImageLoader2.getInstance().loadContact(contactViewHolder.avatarView, items.get(contactViewHolder.getAdapterPosition()).contact.contactEntity.avatarUrl, items.get(contactViewHolder.getAdapterPosition()).contact.phoneEntity.avatar, R.drawable.avatar_contact_default, items.get(contactViewHolder.getAdapterPosition()).contact.contactEntity.userId, (int) AppUtils.dpToPx(40), (int) AppUtils.dpToPx(40));
                int type = items.get(contactViewHolder.getAdapterPosition()).contact.phoneEntity.type;
                contactViewHolder.bisphoneIndicator.setVisibility(type == 2 || type == 3 ? View.VISIBLE : View.GONE);
                contactViewHolder.nameView.setText(items.get(contactViewHolder.getAdapterPosition()).contact.phoneEntity.name);
                contactViewHolder.phoneView.setText(items.get(contactViewHolder.getAdapterPosition()).contact.phoneEntity.phone);

                // A contact row gets a divider only when the next row is a header, so it closes a
                // section. For [A, Ali, Amir, B, Bob], Amir at 2 shows it because row 3 is a
                // header; Bob at 4 does not, since 5 is past the end.
                int pos = contactViewHolder.getAdapterPosition() + 1;
                if (pos < getItemCount() && items.get(pos).isHeader) {
                    contactViewHolder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    contactViewHolder.dividerView.setVisibility(View.GONE);
                }
            }
        }
        // Override layout params for each row
        SuperSlimLayoutParams lp = SuperSlimLayoutParams
                .from(holder.itemView.getLayoutParams());

        // Section header layout
        if (items.get(position).isHeader) {

            // Headers are centered vertically and fill the width unless they are non-sticky and
            // flagged to wrap; they are never pinned or stacked.
            lp.gravity = Gravity.CENTER_VERTICAL;
            if (!lp.isSticky() && lp.isWrapWidth()) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            lp.pinned = false;
            lp.stacked = false;

        }

        // In search mode rows are indented and their section is left unchanged; in list mode the
        // margin is cleared and each row is put in its item's alternating sectionId.
        if (searchMode) {
            lp.leftMargin = (int) AppUtils.dpToPx(16);
        } else {
            lp.defaults = LayoutDefaults.DEFAULT;
            lp.leftMargin = 0;
            lp.textSize = Main.appContext.getResources().getDimensionPixelSize(R.dimen.list_row_text_size_medium);
            lp.setSection(items.get(position).sectionId);
        }

        holder.itemView.setLayoutParams(lp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ContactViewHolder(inflater.inflate(R.layout.row_new_message_content, parent, false));
            case 1:
                return new HeaderViewHolder(inflater.inflate(R.layout.row_contact_header, parent, false));
        }

        throw new RuntimeException("invalid viewType");
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    interface ContactSelectListener {
        void onContactSelected(PhoneEntity selectedContact);
    }

    private final class HeaderViewHolder extends BaseViewHolder {

        TextView titleView;
        HeaderViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.row_contact_header_title);
        }
    }

    /**
     * Registers itself as the click handler of the row's main view, so only taps on that view
     * select the contact.
     */
    private final class ContactViewHolder extends BaseViewHolder implements View.OnClickListener {
        ImageView avatarView;
        TextView nameView;
        TextView phoneView;
        View dividerView;
        ImageView bisphoneIndicator;

        ContactViewHolder(View v) {
            super(v);

            avatarView = (ImageView) v.findViewById(R.id.row_contact_avatar);
            nameView = (TextView) v.findViewById(R.id.row_contact_name);
            phoneView = (TextView) v.findViewById(R.id.row_contact_phone);
            dividerView = v.findViewById(R.id.contact_content_divider);
            bisphoneIndicator = (ImageView) v.findViewById(R.id.row_contact_bisphoneIndicator);

            v.findViewById(R.id.contact_main_view).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A click can arrive after the row has left the data, when getAdapterPosition returns
            // NO_POSITION; such clicks, and clicks with no listener, are dropped.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onContactSelected(items.get(getAdapterPosition()).contact.phoneEntity);
            }
        }
    }
}
