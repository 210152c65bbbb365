/*
 * Shows the channel listing for one discovery category in a dialog fragment with a toolbar,
 * fetching the page over HTTP and feeding it to a DiscoveryAdapter. newInstance passes the
 * category key and title as fragment arguments. onViewCreated builds the toolbar, empty views and
 * list, then calls loadChannels, whose callback posts to the main thread before touching views.
 * Header taps, channel taps and search go to a parent implementing CategoryActionListener.
 * Channel-change events from the event bus are matched against the loaded items, so only affected
 * rows, or a single cell in a nested row adapter, are redrawn.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.IndexedValue;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.CategoryPage;
import com.pelratia.bisphoneplus.httpManager.DiscoveryManager;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatInfoModel;
import com.pelratia.bisphoneplus.model.discovery.ChannelPageResponseModel;
import com.pelratia.bisphoneplus.model.discovery.DiscoveryItemsModel;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.LimitedOffsetDecoration;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class CategoryFragment extends BaseDialogFragment implements
        Toolbar.OnMenuItemClickListener,
        View.OnClickListener,
        DiscoveryAdapter.DiscoveryListener {

    View emptyView;
    View noResultView;
    /**
     * The view fields are assigned in onViewCreated and are null before it runs.
     */
    CustomRecycleView recyclerView;
    ProgressBar progressBar;
    /**
     * Kept in a field because onChannelChangedEvent uses it to find which rows are on screen.
     */
    LinearLayoutManager layoutManager;

    /**
     * Both stay null when newInstance received a null key or title, because no arguments are set
     * in that case.
     */
    private String categoryKey;
    private String categoryTitle;

    private CategoryActionListener listener;
    DiscoveryAdapter adapter;
    /**
     * Holds the last converted response, which onChannelChangedEvent uses to map a channel id to
     * row positions. It is null until a load completes and also when conversion returns null.
     */
    List<DiscoveryItemsModel> items;

    public static CategoryFragment newInstance(String categoryKey, String categoryTitle) {
        CategoryFragment fragment = new CategoryFragment();
        // Arguments are attached only when both key and title are non-null, so a half-filled pair
        // is never stored.
        if (categoryTitle != null && categoryKey != null) {
            Bundle bundle = new Bundle();
            bundle.putString("category_fragment_key", categoryKey);
            bundle.putString("category_fragment_title", categoryTitle);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes this fragment so onChannelChangedEvent receives channel-change events.
        EventBus.getDefault().register(this);

        com.crashlytics.android.answers.Answers.getInstance()
                .logContentView(new com.crashlytics.android.answers.ContentViewEvent().putContentName("CategoryFragment"));

        // Both keys must be present, otherwise key and title keep their null defaults.
        if (getArguments() != null && getArguments().containsKey("category_fragment_key")
                && getArguments().containsKey("category_fragment_title")) {
            categoryKey = getArguments().getString("category_fragment_key");
            categoryTitle = getArguments().getString("category_fragment_title");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.general_custom_recycler_plus_toolbar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.general_recycler_plus_toolbar_toolbar);
        // Without a title, the toolbar keeps whatever the layout defines.
        if (categoryTitle != null) {
            toolbar.setTitle(categoryTitle);
        }
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);

        toolbar.inflateMenu(R.menu.category_fragment_menu);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTopDialogOrBackStack();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        emptyView = view.findViewById(R.id.general_recycler_plus_toolbar_disco_empty_view);
        view.findViewById(R.id.disco_empty_view_retry_button).setOnClickListener(this);

        noResultView = view.findViewById(R.id.general_recycler_plus_toolbar_no_result);

        adapter = new DiscoveryAdapter(getContext(),getChildFragmentManager(),categoryKey);


        // Header and channel taps from the adapter come back here and are forwarded to the parent
        // listener.
        adapter.listener = this;


        recyclerView = (CustomRecycleView) view.findViewById(R.id.general_recycler_plus_toolbar_recycler_view);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LimitedOffsetDecoration((int) AppUtils.dpToPx(8.0F),0));

        recyclerView.setAdapter(adapter);


        // Loading starts only after the views exist, because loadChannels touches the recycler
        // view and progress bar.
        loadChannels();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHeaderClick(int position, String listTitle) {
        if (listener != null) {
            listener.onCategoryClicked(position, listTitle);
        }
    }

    @Override
    public void onChannelClick(CategoryPage page) {
        if (listener != null) {
            listener.onChannelClicked(page);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a parent fragment implementing CategoryActionListener receives callbacks. Otherwise
        // listener stays null and taps and search requests are ignored.
        if (getParentFragment() instanceof CategoryActionListener) {
            listener = (CategoryActionListener) getParentFragment();
        }
    }

    private void loadChannels() {
        // Hides any empty or no-result view left by an earlier attempt before a retry.
        recyclerView.setEmptyViewVisibility(View.INVISIBLE);

        // With no key nothing is fetched, and the progress bar stays hidden.
        if (categoryKey == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        // The request carries the default locale's language code, such as "en", together with the
        // category key.
        DiscoveryManager.getInstance().fetchChannelPage(Locale.getDefault().getLanguage(), categoryKey, new Callback2() {
            @Override
            public void onResult(final Object o) {
                final ChannelPageResponseModel model = (ChannelPageResponseModel) o;
                // The callback's thread is not guaranteed, so all view work is posted to the main
                // handler.
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment was detached while the request ran, the result is
                        // dropped and only the spinner is hidden.
                        if (!isAdded()) {
                            progressBar.setVisibility(View.INVISIBLE);
                            return;
                        }
                        // The result replaces items even when it is null or empty, so later
                        // channel events see the newest state.
                        items = DiscoveryItemsModel.convertHttpResponseToLineItem(getContext(), null, model);
                        // There are three outcomes: null shows emptyView, an empty list shows
                        // noResultView, and anything else goes to the adapter.
                        if (items != null) {
                            if (items.size() == 0) {
                                recyclerView.setEmptyView(noResultView);
                                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                            } else {
                                adapter.setItems(items);
                            }
                        } else {
                            recyclerView.setEmptyView(emptyView);
                            recyclerView.setEmptyViewVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.category_menu_search) {
            if (listener != null) {
                listener.onSearchRequested(categoryKey);
            }
        }
        // Returning false reports the menu click as not consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Retry reloads the page with the same category key.
        if (v.getId() == R.id.disco_empty_view_retry_button) {
            loadChannels();
        }
    }

    @Override
    public void onChannelSelected(ChannelCatInfoModel categoryModel) {

    }

    /**
     * The event bus delivers this on a background thread, so the scan and all adapter calls are
     * posted to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onChannelChangedEvent(final IndexedValue event) {
        if (items == null) {
            return;
        }

        // Skipped when the fragment is detached or the adapter does not exist yet.
        if (!isAdded() || adapter == null)
            return;

        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // event.value is the changed channel's id, compared against each channel's
                // internal field.
                long channelId = event.value;
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    // A row with neither a channel list nor a sub-info model cannot hold the
                    // channel, so it is skipped.
                    if ((items.get(i).channelInfoModelList == null
                            || items.get(i).channelInfoModelList.list == null)
                            && items.get(i).channelSubInfoModel == null) {
                        continue;
                    }

                    // A row with a sub-info model is refreshed without checking the id.
                    if (items.get(i).channelSubInfoModel!=null){
                        adapter.notifyItemChanged(i);
                        continue;
                    }

                    // For each matching channel in a list row, an on-screen row lets its holder
                    // choose between a whole-row refresh and a refresh of cell j in its nested
                    // adapter, then stops scanning that row. An off-screen row is marked changed
                    // as a whole. For example, a visible match at i=2, j=3 with a nested adapter
                    // redraws only cell 3 of row 2.
                    int cSize = items.get(i).channelInfoModelList.list.size();
                    for (int j = 0; j < cSize; j++) {
                        if (items.get(i).channelInfoModelList.list.get(j).internal == channelId) {
                            //detect it is listAdapter or single item
                            View view = layoutManager.findViewByPosition(i);
                            //if view is null it is not in screen
                            if (view != null) {
                                // A visible row holding a channel list is read as a
                                // ChannelRowHolder, whose nested adapter, when present, allows a
                                // single-cell refresh.
                                DiscoveryAdapter.ChannelRowHolder child = (DiscoveryAdapter.ChannelRowHolder)
                                        recyclerView.getChildViewHolder(view);

                                if (child.adapter == null)
                                    adapter.notifyItemChanged(i);
                                else
                                    child.adapter.notifyItemChanged(j);
                                break;
                            } else {
                                // the row is off screen, so refresh the whole row
                                adapter.notifyItemChanged(i);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * The parent fragment implements this to receive navigation and search requests, wired up in
     * onAttach.
     */
    interface CategoryActionListener {
        void onCategoryClicked(int position, String listTitle);

        void onChannelClicked(CategoryPage page);

        void onSearchRequested(String category);
    }
}
