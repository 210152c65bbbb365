/*
 * Hosts the pack list screen. It owns the ArrayList of packs that its adapter shows and that its
 * parent appends to, and it asks the parent for more when the user scrolls near the end. The
 * parent fragment must implement StickerListListener, or onAttach throws. The list and the hasMore
 * flag go into the saved state and are read back in onCreate and onViewCreated, so a recreated
 * fragment shows the same rows without fetching again. Pack clicks from the adapter are passed to
 * the parent as onStickerSelected.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.model.StickerPack;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;

import java.util.ArrayList;

public final class StickerListFragment extends AdjustTrackedFragment implements View.OnClickListener, StickerListAdapter.StickerClickListener {

    /**
     * Bundle keys for the pack list and the hasMore flag.
     */
    private final String dataKey = "dataKey";
    private final String loadMoreKey = "loadmorekey";
    StickerListListener listener;
    StickerListAdapter adapter;
    ArrayList<StickerPack> stickers;
    /**
     * Set by the parent while a page request is in flight; the scroll listener asks for nothing
     * while it is true, so a burst of scroll events asks for one page.
     */
    boolean loading;
    /**
     * hasMore as read in onCreate, written back by onSaveInstanceState when no adapter has been
     * built.
     */
    private boolean savedHasMore;
    private RecyclerView recyclerView;
    WrapContentLinearLayoutManager layoutManager;

    public StickerListFragment() {
        // Required empty public constructor
    }

    public static StickerListFragment newInstance() {
        return new StickerListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stickers = new ArrayList<>();
        if (savedInstanceState != null) {
            // Kept here too, so a state saved again before any view exists does not lose them.
            stickers = savedInstanceState.getParcelableArrayList(dataKey);
            savedHasMore = savedInstanceState.getBoolean(loadMoreKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            stickers = savedInstanceState.getParcelableArrayList(dataKey);
        }
        // The adapter keeps this same list object, so packs the parent appends to stickers show up
        // once the adapter is notified.
        adapter = new StickerListAdapter(getActivity(), stickers, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_sticker_list_recyclerView);
        layoutManager = new WrapContentLinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (loading) return;
                if (adapter.hasMore) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Asks for more once the last visible position passes size minus 5; with 20
                    // packs, seeing position 16 or later calls onLoadMore.
                    if (stickers != null && stickers.size() > 0 && lastVisibleItem > (stickers.size() - 5) && listener != null) {
                        listener.onLoadMore();
                    }
                }
            }
        });

        if (savedInstanceState != null) {
            // Restored after the adapter is set, so the gap row and the load trigger come back as
            // they were.
            adapter.hasMore = savedInstanceState.getBoolean(loadMoreKey);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(dataKey, stickers);
        // Falls back to savedHasMore when no view was ever created, so the flag survives a second
        // save.
        outState.putBoolean(loadMoreKey, adapter != null ? adapter.hasMore : savedHasMore);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the parent fragment, not the activity; attaching under any other
        // parent throws.
        if (getParentFragment() instanceof StickerListFragment.StickerListListener) {
            listener = (StickerListFragment.StickerListListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnStickerListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that scroll or click events arriving after detach reach no listener.
        listener = null;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onStickerClick(StickerPack pack) {
        if (listener != null) listener.onStickerSelected(pack);
    }

    public interface StickerListListener {
        void onLoadMore();

        void onStickerSelected(StickerPack pack);
    }
}
