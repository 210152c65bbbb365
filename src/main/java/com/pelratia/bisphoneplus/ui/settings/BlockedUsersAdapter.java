/*
 * A RecyclerView adapter that shows one name row per ContactEntity in a list set by the owner. A
 * long press on a row reports its adapter position to a single listener. setUsers replaces the
 * list and redraws every row.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;

import java.util.List;

final class BlockedUsersAdapter extends RecyclerView.Adapter {
    /**
     * Set directly by the owning fragment. When it is null, long presses are still consumed but
     * nothing happens.
     */
    OnUserLongClickListener listener;
    private List<ContactEntity> users = null;
    private Context context;
    private LayoutInflater inflater;

    BlockedUsersAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void setUsers(List<ContactEntity> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // Until setUsers is called, the list is null and no rows are shown.
        return null == users ? 0 : users.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BlockedUserViewHolder(inflater.inflate(R.layout.blocked_users_row_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BlockedUserViewHolder itemViewHolder = (BlockedUserViewHolder) viewHolder;
        // The holder's current adapter position is used instead of the position argument, so the
        // name always matches the row's place in the list.
        itemViewHolder.nameView.setText(users.get(itemViewHolder.getAdapterPosition()).getName());
    }

    interface OnUserLongClickListener {
        void onUserLongClick(int position);
    }

    final class BlockedUserViewHolder extends RecyclerView.ViewHolder implements
            View.OnLongClickListener {
        TextView nameView;

        BlockedUserViewHolder(View view) {
            super(view);

            view.findViewById(R.id.blocked_users_row_item_relative).setOnLongClickListener(this);
            nameView = (TextView) view.findViewById(R.id.blocked_users_row_item_name_textView);
        }

        @Override public final boolean onLongClick(View view) {
            if (listener != null)
                listener.onUserLongClick(this.getAdapterPosition());
            // Returning true consumes the long press whether or not a listener is set.
            return true;
        }
    }
}
