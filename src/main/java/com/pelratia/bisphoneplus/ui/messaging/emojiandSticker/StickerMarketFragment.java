/*
 * Dialog that shows, in its child container, either the paged sticker pack list or one pack's
 * details page, chosen by the newInstance flag. For the list, it fetches pages through
 * MediaDownloader.fetchStickerList and parses each JSON reply into StickerPack objects. It appends
 * them to the list fragment's own list and stores the reply's iteration token for the next
 * request; a null token means the last page has arrived. Choosing a pack replaces the list with
 * its details page on the back stack. The toolbar's back button either pops that entry or closes
 * the dialog.
 */
package com.pelratia.bisphoneplus.ui.messaging.emojiandSticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.model.StickerPack;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StickerMarketFragment extends BaseDialogFragment implements
        StickerDetailsFragment.OnStickerDetailsFragmentInteractionListener, StickerListFragment.StickerListListener {

    public Toolbar toolbar;
    FragmentManager fragmentManager;
    /**
     * Token for the next page, taken from the last parsed reply; null once no pages remain, and
     * kept in the saved state.
     */
    private String iterationToken;
    private boolean showStickerPage;
    /**
     * Every pack received so far, in arrival order; written to the saved state.
     */
    private ArrayList<StickerPack> stickerPacks;
    private String stickerId;
    private StickerListFragment stickerListFragment;

    /**
     * whichFragment true opens the details page for stickerId; false opens the list.
     */
    public static StickerMarketFragment newInstance(boolean whichFragment, String stickerId) {
        StickerMarketFragment fragment = new StickerMarketFragment();
        Bundle args = new Bundle();
        args.putBoolean("whichFragment", whichFragment);
        args.putString("stringId", stickerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            showStickerPage = arguments.getBoolean("whichFragment");
            if (showStickerPage) {
                // The id is read only when the details page is to be shown.
                if (arguments.containsKey("stringId")) {
                    stickerId = arguments.getString("stringId");
                }
            }
        }
        fragmentManager = getChildFragmentManager();
        stickerPacks = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sticker_market, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle(getString(R.string.conversation_sticker_market));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the list this calls dismiss(). Otherwise it pops the back stack if there is
                // one. A details page opened directly has no back stack entry, so it also calls
                // dismiss().
                if (fragmentManager.findFragmentById(R.id.container) instanceof StickerListFragment) {
                    dismiss();
                } else if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else if (fragmentManager.findFragmentById(R.id.container) instanceof StickerDetailsFragment) {
                    dismiss();
                }
            }
        });

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Child fragments are added only on a fresh start; after recreation the child manager
        // restores them, and adding again would put a second one in the container.
        if (savedInstanceState == null) {
            if (showStickerPage) {
                StickerDetailsFragment fragment = StickerDetailsFragment.newInstance(stickerId);
                fragment.listener = this;
                fragmentTransaction.add(R.id.container, fragment);
                fragmentTransaction.commit();
            } else {
                stickerListFragment = StickerListFragment.newInstance();
                stickerListFragment.listener = this;
                fragmentTransaction.add(R.id.container, stickerListFragment);
                fragmentTransaction.commit();
                // The first page is requested with a null token.
                loadStickerPacks(null);
            }
        }else {
            Fragment fragment=fragmentManager.findFragmentById(R.id.container);
            // Restores the next-page token, so a later onLoadMore goes on from where the list
            // stopped.
            iterationToken = savedInstanceState.getString("stickerIterKey");

            if(fragment!=null ){
                if(fragment instanceof StickerListFragment)
                {
                    // Only a restored list fragment is picked up; a restored details page leaves
                    // stickerListFragment null.
                    stickerListFragment=(StickerListFragment)fragment;

                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stickerIterKey", iterationToken);
        outState.putParcelableArrayList("stickerListFragment", stickerPacks);
    }

    private void loadStickerPacks(String iteratoinToken) {
        // If no reference is held yet but the container shows the list, it is looked up, so a
        // restored list also receives results.
        if (stickerListFragment == null && fragmentManager.findFragmentById(R.id.container) instanceof StickerListFragment)
            stickerListFragment = (StickerListFragment) fragmentManager.findFragmentById(R.id.container);
        // Marks a load in flight so the list's scroll listener asks for no further page meanwhile.
        if (stickerListFragment != null) stickerListFragment.loading = true;
        MediaDownloader.fetchStickerList(iteratoinToken, false, new Callback2() {
            @Override
            public void onResult(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                // Replies that arrive after the dialog is removed, or with no list fragment, are
                // dropped; a null reply only ends the loading state so scrolling can ask again.
                if (!isAdded() || stickerListFragment == null) return;
                if (jsonObject == null) {
                    stickerListFragment.loading = false;
                    return;
                }
                List<StickerPack> stickerPacks = parseStickerPacks(jsonObject);
                // parseStickerPacks has already stored this reply's token, so hasMore tells
                // whether another page exists.
                boolean hasMore = !(iterationToken == null);
                StickerListFragment fragmentList = stickerListFragment;
                fragmentList.stickers.addAll(stickerPacks);
                // Notifies just the appended range: with 20 packs before and 10 new, positions 20
                // to 29 are inserted.
                fragmentList.adapter.notifyItemRangeInserted(fragmentList.stickers.size() -
                        stickerPacks.size(), stickerPacks.size());
                if (!hasMore) {
                    // On the last page, the position just past the final pack, where the gap row
                    // stood, is refreshed before hasMore is cleared.
                    fragmentList.adapter.notifyItemChanged(fragmentList.stickers.size());
                }
                fragmentList.adapter.hasMore = hasMore;
                stickerListFragment.loading = false;
                StickerMarketFragment.this.stickerPacks.addAll(stickerPacks);
            }
        });

    }

    private List<StickerPack> parseStickerPacks(JSONObject respObject) {
        List<StickerPack> stickerPackList = new ArrayList<>();

        try {
            // A JSONException at any point stops parsing, and the packs read before it are still
            // returned; a literal "null" string is treated as no further page.
            iterationToken = respObject.getString("iterationToken");

            if (iterationToken == null || TextUtils.equals(iterationToken, "null"))
                iterationToken = null;

            JSONArray stickerArray = respObject.getJSONArray("list");
            StickerPack stickerPack;
            for (int i = 0; i < stickerArray.length(); i++) {
                stickerPack = new StickerPack();
                stickerPack.stickerCount = stickerArray.getJSONObject(i).getInt("count");
                stickerPack.name = stickerArray.getJSONObject(i).getString("name");
                // The pack key comes from the reply's stringy field; the adapter builds the icon
                // URL and the icon file name from it.
                stickerPack.key = stickerArray.getJSONObject(i).getString("stringy");
                stickerPackList.add(stickerPack);
            }
        } catch (JSONException x) {
            Main.logger.error(x);
        }

        return stickerPackList;
    }


    @Override
    public void onStickerSelected(StickerPack pack) {
        // Replaces the list with the details page and records the step on the back stack, so the
        // toolbar back button returns to the list.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        StickerDetailsFragment fragment = StickerDetailsFragment.newInstance(pack);
        fragment.listener = this;
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack("");
        fragmentTransaction.commit();

    }


    @Override
    public void onLoadMore() {
        // Continues from the token of the last parsed reply.
        loadStickerPacks(iterationToken);
    }


}
