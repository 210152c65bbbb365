/*
 * Binds a list of contact-phone pairs into RecyclerView rows, each showing a display name and a
 * 40dp avatar loaded through ImageLoader2. The owner assigns the items and listener fields
 * directly and then calls notifyDataSetChanged. A null list shows as zero rows. The isGroup flag
 * is fixed at construction and picks one of two row layouts, and both layouts are read through the
 * same view ids. Tapping a row passes the pair at that position to the listener, if one is set.
 */
package com.pelratia.bisphoneplus.location;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * this class is used by ShareLocationFragment to show the contacts of the incoming and the outgoing location shares
 */
final class LocationContactAdapter extends RecyclerView.Adapter {

    /**
     * Obtained from the context's system service in the constructor and reused for every row that
     * is created.
     */
    private LayoutInflater inflater;
    /**
     * The owner replaces this list as a whole, and it may be null, which getItemCount reports as
     * zero rows.
     */
    List<ContactPhonePair> items;
    /**
     * Optional; while it is null, row taps do nothing.
     */
    OnContactClickListener listener;
    private Context context;
    /**
     * Set once in the constructor and read only by onCreateViewHolder to choose the row layout.
     */
    private boolean isGroup;


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder rHolder = (ContactViewHolder) holder;

        rHolder.nameText.setText(items.get(rHolder.getAdapterPosition()).contactEntity.getDisplayName());

        // Any failure while loading the avatar is logged and swallowed, so a failed image load
        // never aborts binding; the name set above stays.
        try {
            ImageLoader2.getInstance().loadContact(
                    rHolder.avatar,
                    items.get(rHolder.getAdapterPosition()).contactEntity.avatarUrl,
                    items.get(rHolder.getAdapterPosition()).contactEntity.localAvatarId,
                    R.drawable.avatar_contact_default,
                    items.get(rHolder.getAdapterPosition()).contactEntity.userId,
                    (int) AppUtils.dpToPx(40),
                    (int) AppUtils.dpToPx(40)
            );
        } catch (Exception e) {
            Main.logger.error(e);
        }
    }

    /**
     * Caches the avatar and name views, looked up once per row, and serves as the row's own click
     * listener.
     */
    final class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        RoundedImageView avatar;

        public ContactViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            // The same two ids are looked up whichever layout was inflated, so both row layouts
            // must define them.
            avatar = (RoundedImageView) itemView.findViewById(R.id.row_group_profile_contact_avatar);
            nameText = (TextView) itemView.findViewById(R.id.row_group_profile_contact_name);
        }

        @Override
        public final void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION when the holder has no valid position, for
            // example after its item was removed, so such taps are ignored instead of indexing the
            // list.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onContactClick(items.get(position));
            }
        }
    }

    interface OnContactClickListener {
        void onContactClick(ContactPhonePair pair);
    }

    LocationContactAdapter(Context context, boolean isGroup) {
        super();
        this.context = context;
        this.isGroup = isGroup;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isGroup) {
            return (new ContactViewHolder(inflater.inflate(R.layout.row_group_profile_contact, parent, false)));
        } else {
            return (new ContactViewHolder(inflater.inflate(R.layout.row_location_contact, parent, false)));
        }

    }
}
