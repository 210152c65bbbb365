/*
 * Fills a RecyclerView with LocationItem rows, optionally preceded by one header row at position
 * 0, so item lookups subtract one from the holder's adapter position when the header is shown. The
 * header displays part of the address text and forwards its button clicks to the listener. Tapping
 * an item row sends that item's address, name and coordinates to the listener, then signals done.
 */
package com.pelratia.bisphoneplus.location;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class LocationAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<LocationItem> locations;
    private boolean headerDisabled;
    /**
     * These are the view type codes. onCreateViewHolder tests against the literal 1, which matches
     * viewTypeHeader, so the two must stay in step.
     */
    private final int viewTypeHeader = 1;
    private final int viewTypeItem = 2;


    /**
     * Weak reference so the adapter does not keep the listener alive; row clicks check for a
     * cleared reference before calling it.
     */
    private WeakReference<LocationPickerListener> listener;

    private LayoutInflater inflater;
    /**
     * Read by the header's bind: only the text before the first "/-/" marker is displayed, and
     * null or empty hides the detail view.
     */
    String address;

    LocationAdapter(Context context, ArrayList<LocationItem> locations, LocationPickerListener listener, boolean headerDisabled) {
        this.context = context;
        this.locations = locations;
        this.listener = new WeakReference<>(listener);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.headerDisabled = headerDisabled;

    }

    /**
     * Stores the caller's list itself, not a copy, and redraws every row; later edits to that list
     * need another notify call.
     */
    public void setLocations(ArrayList<LocationItem> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With no list the header row still counts, so an enabled header yields 1 and a disabled
        // one 0.
        if (locations == null)
            return !headerDisabled ? 1 : 0;

        return !headerDisabled ? locations.size() + 1 : locations.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with the header enabled: position 0 is the header and position 3 is an item
        // showing locations.get(2).
        return (!headerDisabled && position == 0) ? viewTypeHeader : viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets an item row.
        if (viewType != 1) {
            return new ItemViewHolder(inflater.inflate(R.layout.row_map_four_square_adapter, parent, false));
        } else
            return new HeaderViewHolder(inflater.inflate(R.layout.layout_map_header, parent, false));
    }

    /**
     * Holders compute their own list index from getAdapterPosition, so the position argument is
     * not used here.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bind();
    }

    /**
     * Common base giving both holder types a bind() that onBindViewHolder can call without knowing
     * the concrete type.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void bind() {
        }
    }

    private final class ItemViewHolder extends BaseViewHolder implements View.OnClickListener {

        TextView nameView, detailView;
        ImageView categoryImage;
        View rowView;

        ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.position_name);
            detailView = itemView.findViewById(R.id.position_detail);
            categoryImage = itemView.findViewById(R.id.category_image);
            rowView = itemView.findViewById(R.id.row_main);
            rowView.setOnClickListener(this);
        }

        @Override
        public void bind() {
            int position;
            if (!headerDisabled)
                position = getAdapterPosition() - 1;
            else
                position = getAdapterPosition();
            detailView.setText(locations.get(position).address);
            nameView.setText(locations.get(position).name);
            ImageLoader.getInstance().loadUrl(categoryImage, locations.get(position).iconUrl);

        }

        @Override
        public void onClick(View view) {
            int position;
            if (!headerDisabled)
                position = getAdapterPosition() - 1;
            else
                position = getAdapterPosition();
            // getAdapterPosition returns -1 when the holder is no longer bound, which becomes -2
            // after the header shift; either way the click is dropped.
            if (position < 0)
                return;
            switch (view.getId()) {
                case R.id.row_main:
                    if (listener.get() != null) {
                        // Calls run in a fixed order: address and name first, then the
                        // coordinates, then the done signal.
                        listener.get().onAddressChanged(locations.get(position).address, locations.get(position).name);
                        listener.get().onLocationChanged(new LatLng(locations.get(position).latitude, locations.get(position).longitude), true, true);
                        listener.get().onDoneClicked();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private final class HeaderViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView sendDetailView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // Both buttons share one handler, so the listener must tell them apart by the clicked
            // view.
            itemView.findViewById(R.id.refresh_foursquare).setOnClickListener(this);
            itemView.findViewById(R.id.send_map).setOnClickListener(this);
            sendDetailView = itemView.findViewById(R.id.position_detail_send);
        }

        @Override
        public void bind() {
            if (address != null && !address.equals("")) {
                sendDetailView.setVisibility(View.VISIBLE);
                // Example: an address of "Main St/-/extra" displays "Main St".
                sendDetailView.setText(address.substring(0, address.indexOf("/-/")));
            } else
                sendDetailView.setVisibility(View.GONE);
            if (address == null || address.equals("")) {
                sendDetailView.setVisibility(View.GONE);
            }

        }


        @Override
        public void onClick(View view) {
            // Passes the clicked view to the listener unchanged; the listener picks the action
            // from the view it receives.
            listener.get().onClick(view);
        }
    }
}
