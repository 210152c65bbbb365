/*
 * Shows the stickers of one pack, or the recent stickers when no pack is given, in a grid whose
 * column count is derived from the width passed to newInstance. A pack's stickers are loaded by a
 * StickerPageLoader on the background pool, and recent ones through StickerManager. Both hand back
 * a list that is applied on the main handler, where the grid gets its column count and cell size
 * and the adapter is attached. A chosen sticker is passed on to the parent fragment if that parent
 * implements StickerPageListener.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.StickerPack;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.StickerManager;
import com.pelratia.bisphoneplus.messaging.StickerPageLoader;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.component.WrapContentGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * show selectedStickerList
 */
public final class StickerPageFragment extends FlaggedFragment implements StickerGridAdapter.StickerSelectListener {


    StickerGridAdapter adapter;
    RecyclerView recyclerView;
    WrapContentGridLayoutManager gridLayoutManager;
    private ArrayList<String> stickerIds = null;
    /**
     * Width in pixels the grid must fill, read from the arguments; every column count and cell
     * size is derived from it.
     */
    int parentWidth;
    private StickerPack packEntity;
    private StickerPageListener listener;

    public static StickerPageFragment newInstance(StickerPack entity, int width) {
        StickerPageFragment fragment = new StickerPageFragment();
        Bundle args = new Bundle();
        args.putParcelable("packentity", entity);
        args.putInt("parentWidth", width);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional; without a matching parent, selections are not passed on.
        if (getParentFragment() instanceof StickerPageListener)
            listener = (StickerPageListener) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            packEntity = args.getParcelable("packentity");
            parentWidth = args.getInt("parentWidth");
        }
        // Built with a column count from the emoji grid dimensions; the count is set again once
        // stickers arrive.
        gridLayoutManager = new WrapContentGridLayoutManager(getContext(),
                calculateSpanCount(Main.appContext.getResources().getDimensionPixelSize(R.dimen.emoji_fragment_grid_view_entry_size),
                        Main.appContext.getResources().getDimensionPixelSize(R.dimen.emoji_fragment_grid_view_spacing)));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sticker_page, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new StickerGridAdapter(getContext(), this);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_sticker_page_recyclerView);

        int width = Main.appContext.getResources().getDimensionPixelSize(R.dimen.emoji_fragment_grid_view_entry_size);
        int spacing = Main.appContext.getResources().getDimensionPixelSize(R.dimen.emoji_fragment_grid_view_spacing);
        int spans = calculateSpanCount(width, spacing);
        gridLayoutManager.setSpanCount(spans);

        recyclerView.setLayoutManager(gridLayoutManager);


        // The adapter is attached only after data arrives, so the grid stays empty until then, and
        // stays empty if the result is empty.
        loadStickers();

    }

    /**
     * Fits as many cells of entry width plus spacing as the width minus one spacing allows; width
     * 1080, entry 150 and spacing 10 give (1080 - 10) / 160 = 6. parentWidth must fit at least one
     * cell, since the result later divides parentWidth.
     */
    private int calculateSpanCount(int entryWidth, int space) {
        return (parentWidth - space) / (entryWidth + space);
    }


    @Override
    public void onStickerSelected(String packId, int stickerId, int width, int height, String stringyId) {
        if (listener != null) {
            listener.onStickerChosen(packId, stickerId, width, height, stringyId);
        }
    }


    public interface StickerPageListener {
        void onStickerChosen(String packId, int stickerId, int width, int height, String stringyId);
    }

    public void loadStickers() {
        if (packEntity != null) {
            StickerPageLoader stickerPageLoader = new StickerPageLoader(StickerManager.getInstance(), new Callback2() {
                @Override
                public void onResult(Object object) {

                    // The raw List is handed to the adapter unchanged; a null or empty result
                    // leaves the grid as it is.
                    final List stickers = (List) object;
                    if (stickers != null && stickers.size() > 0) {
                        // Posted to the main handler because the loader runs on the background
                        // pool and views must be changed on the main thread.
                        Main.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                int spacing = Main.appContext.getResources().getDimensionPixelSize(R.dimen.sticker_fragment_grid_view_spacing);
                                int numColumns = calculateSpanCount(Main.appContext.getResources().getDimensionPixelSize(R.dimen.sticker_fragment_grid_view_entry_size),
                                        Main.appContext.getResources().getDimensionPixelSize(R.dimen.sticker_fragment_grid_view_spacing));

                                gridLayoutManager.setSpanCount(numColumns);
                                // Cell width is parentWidth divided by the columns, and the
                                // content size is that minus spacing; 1080 / 6 = 180 and 180 - 10
                                // = 170.
                                adapter.setStickers(stickers, parentWidth / numColumns, (parentWidth / numColumns) - spacing);

                                // The adapter is attached after setStickers, so the grid lays out
                                // with its data already in place.
                                recyclerView.setAdapter(adapter);


                            }

                        });
                    }
                }
            }, packEntity.packId);

            // Runs the loader on the background pool; its callback is called from there.
            BackgroundTaskExecutor.backgroundPool.submit(stickerPageLoader);
        } else {
            // With no pack, the recently used stickers are shown instead.
            StickerManager.getInstance().getRecentStickers(new Callback2() {
                @Override
                public void onResult(Object object) {

                    List stickers = (List) object;
                    if (stickers != null && stickers.size() > 0) {
                        Main.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                int spacing = Main.appContext.getResources().getDimensionPixelSize(R.dimen.sticker_fragment_grid_view_spacing);
                                int numColumns = calculateSpanCount(Main.appContext.getResources().getDimensionPixelSize(R.dimen.sticker_fragment_grid_view_entry_size),
                                        Main.appContext.getResources().getDimensionPixelSize(R.dimen.sticker_fragment_grid_view_spacing));

                                gridLayoutManager.setSpanCount(numColumns);
                                // Same steps as the pack branch, except that the adapter is
                                // attached before setStickers gives it the list.
                                recyclerView.setAdapter(adapter);
                                adapter.setStickers(stickers, parentWidth / numColumns, (parentWidth / numColumns) - spacing);

                            }

                        });


                    }

                }
            });
        }
    }
}
