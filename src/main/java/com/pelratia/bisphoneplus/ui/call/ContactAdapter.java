/*
 * RecyclerView adapter that shows a list of PhoneEntity contacts as rows, each with an avatar, a
 * name and a phone number, and reports row taps as positions to a ContactClickListener. The caller
 * owns both the list and the listener, which are package-visible fields. The list is read on every
 * bind and every count, so changes to it appear only after RecyclerView is notified.
 */
package com.pelratia.bisphoneplus.ui.call;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.List;

final class ContactAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; getItemCount then reports zero rows.
     */
    List<PhoneEntity> contacts;

    /**
     * Optional; while it is null, taps are ignored.
     */
    ContactClickListener listener;

    interface ContactClickListener {

        void onItemClick(int position);
    }

    ContactAdapter(Context context, List<PhoneEntity> contacts) {
        this.context = context;
        this.contacts = contacts;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_fragment_enter_number_contact, parent, false);

        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ContactViewHolder viewHolder = (ContactViewHolder) holder;

        PhoneEntity entity = this.contacts.get(position);

        // When avatar is 0 the loader also receives the entity's second avatar field; for any
        // other value that argument is null. Both calls use the default contact drawable and a 40
        // dp square converted to pixels.
        if(entity.avatar.longValue() == 0L) {
            ImageLoader2.getInstance().loadContact(viewHolder.avatar, entity.bisphoneAvatar, entity.avatar, R.drawable.avatar_contact_default, entity.defaultContactId, (int) AppUtils.dpToPx(40.0F), (int) AppUtils.dpToPx(40.0F));
        }
        else {
            ImageLoader2.getInstance().loadContact(viewHolder.avatar, null, entity.avatar, R.drawable.avatar_contact_default, entity.defaultContactId, (int) AppUtils.dpToPx(40.0F), (int) AppUtils.dpToPx(40.0F));
        }
        viewHolder.name.setText(entity.name);
        viewHolder.phone.setText(entity.phone);
    }

    @Override
    public int getItemCount() {
        if (this.contacts == null) return 0;
        return this.contacts.size();
    }

    final class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView avatar;
        TextView name;
        TextView phone;

        /**
         * Child views are looked up once per holder and reused each time it is rebound.
         */
        ContactViewHolder(View view) {
            super(view);

            avatar = (ImageView) view.findViewById(R.id.row_contact_avatar);
            name = (TextView) view.findViewById(R.id.row_contact_name);
            phone = (TextView) view.findViewById(R.id.row_contact_phone);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // RecyclerView reports NO_POSITION (-1) for a holder not currently bound; such clicks
            // are dropped.
            if (ContactAdapter.this.listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) ContactAdapter.this.listener.onItemClick(getAdapterPosition());
        }
    }

}
