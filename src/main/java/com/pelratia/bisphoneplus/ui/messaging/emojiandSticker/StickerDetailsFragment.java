/*
 * Shows one sticker pack: its icon, name, sticker count and a grid of its stickers, plus a button
 * that installs or removes the pack locally. The pack comes in either as a full parcelable model
 * StickerPack or as just its key, in which case the name and count come from the server reply.
 * onViewCreated reads the local install state from StickerManager, loads the icon after a session
 * lookup, and fetches the pack JSON. parseStickers turns that JSON into grid entries and fills in
 * the pack's name and count, and a main-thread runnable then hands them to the grid adapter and
 * enables the button. Local storage uses a separate entity StickerPack type, built from the model
 * pack when saving.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.StickerManager;
import com.pelratia.bisphoneplus.contact.entity.ContactEntry;
import com.pelratia.bisphoneplus.model.StickerPack;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.component.FlatButton;
import com.pelratia.bisphoneplus.ui.component.WrapContentGridLayoutManager;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StickerDetailsFragment extends AdjustTrackedFragment implements View.OnClickListener {
    // true when only the pack key was given, so name and count are filled in from the server response
    boolean fromKey;
    StickerPack stickerPack;
    StickerGridAdapter adapter;
    List<ContactEntry> stickers;
    OnStickerDetailsFragmentInteractionListener listener;
    FlatButton addButton;
    TextView nameView;
    TextView countView;
    ImageView iconView;
    /**
     * Whether the pack counts as installed, meaning it is stored and its status is not REMOVED. It
     * decides the button's label and colour and whether a click removes or saves the pack.
     */
    private boolean added = false;

    public static StickerDetailsFragment newInstance(StickerPack pack) {
        StickerDetailsFragment fragment = new StickerDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("sticker_pack_key", pack);
        fragment.setArguments(args);
        return fragment;
    }

    public static StickerDetailsFragment newInstance(String stickerPackKey) {
        StickerDetailsFragment fragment = new StickerDetailsFragment();
        Bundle args = new Bundle();
        args.putString("stringy_key", stickerPackKey);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onViewCreated needs stickerPack to be set, so the fragment must come from one of the two
        // factory methods, each of which puts exactly one of these keys.
        if(getArguments() != null) {
            if(getArguments().containsKey("sticker_pack_key")) {
                this.stickerPack = getArguments().getParcelable("sticker_pack_key");
                this.fromKey = false;
            }
            else if(getArguments().containsKey("stringy_key")) {
                String key = getArguments().getString("stringy_key");
                // Only the key is known here; name and stickerCount stay unset until parseStickers
                // fills them in.
                StickerPack stickerPack = new StickerPack();
                this.stickerPack = stickerPack;
                stickerPack.key = key;
                this.fromKey = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_details_sticker, viewGroup, false);
    }

    // number of grid columns that fit into the dialog width
    static int getSpanCount() {
        // Example: a dialog width of 1000 px, an entry size of 200 px and spacing of 20 px give
        // (1000 - 20) / 220 = 4 columns; integer division drops the remainder.
        int size = Main.appContext.getResources().getDimensionPixelSize(R.dimen.sticker_fragment_grid_view_entry_size);
        int spaceSize = Main.appContext.getResources().getDimensionPixelSize(R.dimen.sticker_fragment_grid_view_spacing);
        return ((int) AppUtils.getDialogWidth() - spaceSize) / (size + spaceSize);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The stored pack is looked up by the last segment of the key, the same id that savePack
        // below stores it under; a missing pack or one marked REMOVED counts as not added.
        com.pelratia.bisphoneplus.contact.entity.StickerPack pack = StickerManager.getInstance().getPack(StickerManager.getInstance().lastSegment(stickerPack.key));
        if (pack != null) {
            if (pack.status == com.pelratia.bisphoneplus.contact.entity.StickerPack.StickerPackStatus.REMOVED) {
                added = false;
            } else {
                added = true;
            }
        } else {
            added = false;
        }

        RecyclerView recyclerView = view.findViewById(R.id.fragment_details_sticker_recyclerView);
        addButton = view.findViewById(R.id.fragment_details_sticker_add_flatButton);
        // Stays disabled until the sticker list arrives, because saving the pack needs that list.
        addButton.setEnabled(false);
        if (added) {
            addButton.setText(getString(R.string.sticker_remove_sticker));
            addButton.setColor(ContextCompat.getColor(Main.appContext, R.color.colorPrimary));
        } else {
            addButton.setText(getString(R.string.sticker_add_sticker));
            addButton.setColor(ContextCompat.getColor(Main.appContext, R.color.cyan_500));
        }
        addButton.setOnClickListener(this);
        iconView = view.findViewById(R.id.fragment_details_sticker_icon);
        nameView = view.findViewById(R.id.fragment_details_sticker_name);
        countView = view.findViewById(R.id.fragment_details_sticker_count);
        this.adapter = new StickerGridAdapter(getActivity(), null);
        recyclerView.setAdapter(this.adapter);
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(getActivity(), getSpanCount());
        recyclerView.setLayoutManager(layoutManager);
        // With a full pack the labels are set now; with only a key they are set once the server
        // reply has been parsed.
        if (!fromKey) {
            nameView.setText(stickerPack.name);
            countView.setText(String.format(Locale.getDefault(), "%d %s", stickerPack.stickerCount, getString(R.string.sticker_stickers)));
        }
        // The icon request is authenticated, so the session id is fetched first and the icon is
        // loaded in its callback at 100 dp square.
        NetworkManager.getInstance().requestSessState(false, o -> {
            String sessid = (String) o;
            ImageLoader2.getInstance().loadWithAuth(iconView, StickerManager.getInstance().buildIconUrl(stickerPack.key, 2), AppUtils.dpToPx(100.0F), AppUtils.dpToPx(100.0F), sessid);
        });
        // Parsing runs in the download callback before posting, and it also writes name and
        // stickerCount into stickerPack for the posted runnable to display.
        MediaDownloader.fetchStickerPack(stickerPack.key, false, result -> {
            JSONObject json = (JSONObject) result;
            StickerDetailsFragment.this.stickers = this.parseStickers(json, StickerDetailsFragment.this.stickerPack.key);
            Main.mainHandler.post(new Runnable() {
                public void run() {
                    if (!StickerDetailsFragment.this.isAdded()) {
                        return;
                    }
                    StickerDetailsFragment.this.addButton.setEnabled(true);
                    if (StickerDetailsFragment.this.fromKey) {
                        StickerDetailsFragment.this.nameView.setText(StickerDetailsFragment.this.stickerPack.name);
                        StickerDetailsFragment.this.countView.setText(String.format(Locale.getDefault(), "%d %s", StickerDetailsFragment.this.stickerPack.stickerCount, StickerDetailsFragment.this.getString(R.string.sticker_stickers)));
                    }

                    // Cell and image sizes both come from the span count: a dialog width of 1000
                    // px and 4 columns give 250 px cells and, with 20 px spacing, 230 px images.
                    int spaceSize = Main.appContext.getResources().getDimensionPixelSize(R.dimen.sticker_fragment_grid_view_spacing);
                    StickerGridAdapter gridAdapter = StickerDetailsFragment.this.adapter;
                    List<ContactEntry> loadedStickers = StickerDetailsFragment.this.stickers;
                    String packKey = StickerDetailsFragment.this.stickerPack.key;
                    int cellSize = (int) (AppUtils.getDialogWidth() / getSpanCount());
                    int imageSize = (int) (AppUtils.getDialogWidth() / getSpanCount()) - spaceSize;
                    gridAdapter.fetchPaused = true;
                    gridAdapter.stickers = loadedStickers;
                    gridAdapter.photoSize = imageSize;
                    gridAdapter.itemSize = cellSize;
                    gridAdapter.packDirectory = packKey;
                    gridAdapter.notifyDataSetChanged();
                }
            });
        });
    }

    /**
     * Builds one grid entry per element of the stickers array from its id, widthx1 and heightx1,
     * all filed under the last segment of the key. A null object gives an empty list and leaves
     * the pack untouched. On a JSON error the entries parsed so far are returned and stickerCount
     * keeps its old value, although the name may already be set. Example: an array of 12 stickers
     * gives 12 entries and stickerCount 12.
     */
    private List<ContactEntry> parseStickers(JSONObject jsonObject, String key) {
        ArrayList<ContactEntry> stickers = new ArrayList<ContactEntry>();
        if(jsonObject == null) {
            return stickers;
        }
        String stringDirectory = StickerManager.getInstance().lastSegment(key);
        try {
            stickerPack.name = jsonObject.getString("name");
            JSONArray jsonArray = jsonObject.getJSONArray("stickers");
            for(int i = 0; i < jsonArray.length(); ++i) {
                stickers.add(new ContactEntry(jsonArray.getJSONObject(i).getInt("id"), stringDirectory, jsonArray.getJSONObject(i).getInt("widthx1"), jsonArray.getJSONObject(i).getInt("heightx1")));
            }
            this.stickerPack.stickerCount = stickers.size();
        } catch (JSONException e) {
            Main.logger.error(e);
            return stickers;
        }
        return stickers;
    }

    @Override
    public void onAttach(Context context)  {
        super.onAttach(context);
        // The parent fragment must implement the listener interface, otherwise attaching throws;
        // this fragment can only be hosted by such a parent.
        if (!(this.getParentFragment() instanceof OnStickerDetailsFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnStickerDetailsFragmentInteractionListener");
        }
        this.listener = (OnStickerDetailsFragmentInteractionListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment no longer holds its former parent.
        this.listener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_details_sticker_add_flatButton: {
                // Clicks that come before the sticker list has arrived are ignored, because saving
                // needs the list.
                if (stickers == null) {
                    return;
                }
                // Toggles the state. Removing deletes the stored pack through StickerManager.
                // Adding saves an INSTALLED entity pack built from the key's last segment, the
                // key, the name and the count, then queues a download of every sticker image in
                // the pack. The button's text and colour switch to match the new state.
                if (added) {
                    added = false;
                    StickerManager.getInstance().removeSticker(this.stickerPack.key, false);
                    this.addButton.setText(this.getString(R.string.sticker_add_sticker));
                    this.addButton.setColor(ContextCompat.getColor(Main.appContext, R.color.cyan_500));
                } else {
                    added = true;
                    StickerManager.getInstance().savePack(stickers, new com.pelratia.bisphoneplus.contact.entity.StickerPack(StickerManager.getInstance().lastSegment(this.stickerPack.key), this.stickerPack.key, this.stickerPack.name, this.stickerPack.stickerCount, false, 0, com.pelratia.bisphoneplus.contact.entity.StickerPack.StickerPackStatus.INSTALLED), false);
                    this.addButton.setText(this.getString(R.string.sticker_remove_sticker));
                    this.addButton.setColor(ContextCompat.getColor(Main.appContext, R.color.colorPrimary));
                    for (ContactEntry sticker : stickers) {
                        // The download callbacks are empty, so the click neither waits for the
                        // downloads nor reports their outcome.
                        MediaDownloader.queueDownload(StickerManager.getInstance().buildImageUrl(stickerPack.key, sticker.stickerId, true), stickerPack.key, sticker.packId, sticker.stickerId, true, false, new DefaultHttpCallback() {
                            @Override
                            public void onDownloaded() throws IOException, PermissionException, StorageException {
                            }
                            @Override
                            public void handleError(Throwable e) {
                            }
                        }, null, o -> {
                        });
                    }
                }
            }
        }
    }

    /**
     * Declares no methods; the parent only has to implement it to host this fragment.
     */
    public interface OnStickerDetailsFragmentInteractionListener {
    }
}
