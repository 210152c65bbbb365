/*
 * Shows channel categories in a RecyclerView, one row per category displaying its title, and
 * reports taps to an optional listener. setItems replaces the backing list and redraws every row.
 * Until setItems is first called the list is null, so the adapter reports zero rows. Each view
 * holder is its own row's click handler. On a tap it looks up the category by the holder's current
 * adapter position and passes it to the listener.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatInfoModel;

import java.util.List;

public final class CategoryAdapter extends RecyclerView.Adapter {
    private List<ChannelCatInfoModel> items;
    private LayoutInflater inflater;
    public CategoryClickListener listener;

    public CategoryAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows before data arrives.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryAdapter.CategoryViewHolder(inflater
                .inflate(R.layout.row_categories_fragment_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryAdapter.CategoryViewHolder categoryViewHolder = (CategoryAdapter.CategoryViewHolder) holder;
        // Reads the holder's adapter position rather than the position argument.
        categoryViewHolder.titleView.setText(items.get(categoryViewHolder.getAdapterPosition()).title);
    }

    public final void setItems(List<ChannelCatInfoModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;

        CategoryViewHolder(View cell) {
            super(cell);
            cell.setOnClickListener(this);
            titleView = (TextView) cell.findViewById(R.id.category_name);
        }

        @Override
        public void onClick(View v) {
            // A negative adapter position means the row is no longer bound to the adapter, for
            // example while it is being removed, so the tap is ignored.
            if (getAdapterPosition() < 0 || getAdapterPosition() > getItemCount()) {
                return;
            }
            // With no listener set, taps do nothing.
            if (listener != null) {
                listener.onCategorySelected(items.get(getAdapterPosition()));
            }
        }
    }

    public interface CategoryClickListener {
        void onCategorySelected(ChannelCatInfoModel categoryModel);
    }
}
