/*
 * Supplies tag suggestions, each row showing a tag key and its count, to a list or auto-complete
 * view. Typed text runs TagFilter, which asks DiscoveryManager for matching tags in the device
 * language and waits on a shared latch until the callback has filled in the results. The results
 * are then swapped into the tags list and the view is told to redraw.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.httpManager.DiscoveryManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.model.discovery.TagInfoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class TagAdapter extends BaseAdapter implements Filterable {

    public List<TagInfoModel> tags = new ArrayList<>();
    private Context context;
    private TagFilter filter = new TagFilter();

    /**
     * Shared by every filtering pass: the callback releases it and performFiltering acquires it,
     * pairing one release with one acquire per lookup.
     */
    private CountingLatch fetchLatch = new CountingLatch();

    private final class TagFilter extends Filter {
        @Override
        protected final FilterResults performFiltering(CharSequence constraint) {
            final FilterResults results = new FilterResults();
            // For null or empty text no lookup is made and an empty result is returned, which
            // publishResults treats as no matches.
            if (constraint != null && constraint.length() > 0) {

                DiscoveryManager discoveryManager = DiscoveryManager.getInstance();
                discoveryManager.fetchTagInfo(Locale.getDefault().getLanguage(), constraint.toString(), new Callback2() {
                    @Override
                    public void onResult(Object data) {
                        // results is captured from the enclosing method, so the callback writes
                        // straight into the object performFiltering returns; a null list gives
                        // count 0.
                        ArrayList<TagInfoModel> list = (ArrayList<TagInfoModel>) data;
                        results.values = list;
                        results.count = (list == null ? 0 : list.size());
                        fetchLatch.release();
                    }
                });
                // Block the filter thread until the asynchronous lookup has answered
                try {
                    fetchLatch.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return results;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // When nothing matches, the previous tags are kept and the view is only invalidated.
            if (results != null && results.count > 0) {
                TagAdapter.this.tags = (List<TagInfoModel>) results.values;
                TagAdapter.this.notifyDataSetChanged();
            } else {
                TagAdapter.this.notifyDataSetInvalidated();
            }
        }
    }

    TagAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public final Object getItem(int i) {
        return tags.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Positions double as ids, so an id names a different tag once a new result set is swapped
        // in.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses a recycled row when one is passed in and only inflates a new row otherwise.
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.tag_adapter_row, viewGroup, false);
        }
        TextView txtValue = (TextView) view.findViewById(R.id.tag_adapter_row_title);
        txtValue.setText(tags.get(i).key);
        txtValue = (TextView) view.findViewById(R.id.tag_adapter_row_count);
        txtValue.setText(String.valueOf(tags.get(i).count));
        return view;
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }


}
