/*
 * Shows a grid of discovery channels one page at a time, loaded by a tag search or by a general
 * search whose sort order comes from the header key. The factory methods put the list type and
 * filters into arguments, and onCreate reads them back. onViewCreated builds the grid, sets the
 * title and sort order, and starts the first request unless state is being restored. Each request
 * sets loading and runs asynchronously; a callback posts an updater that appends to channels,
 * stores nextIter and clears loading. LoadMoreScrollListener and the retry button continue from
 * nextIter.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.IndexedValue;
import com.pelratia.bisphoneplus.contact.entity.CategoryPage;
import com.pelratia.bisphoneplus.httpManager.DiscoveryManager;
import com.pelratia.bisphoneplus.httpManager.DiscoveryManager$4;
import com.pelratia.bisphoneplus.httpManager.DiscoveryManager$3;
import com.pelratia.bisphoneplus.model.discovery.ChannelSubInfoModel;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.ui.component.WrapContentGridLayoutManager;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.LimitedOffsetDecoration;
import com.pelratia.bisphoneplus.util.persiancalendar.ViewBackgroundUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DiscoveryListFragment extends BaseDialogFragment implements View.OnClickListener, ChannelAdapter.ChannelClickListener
{
    /**
     * Holds a ListType constant (1 or 2), decoded in onCreate from the stored index; stays 0 when
     * no type argument exists.
     */
    private int                        listType;
    /**
     * -1 means no header: the generic title and no sort order; 0, 1 and 2 pick a title and sort
     * order in onViewCreated.
     */
    private int                        headerKey        = -1;
    private String                     tags;
    private final String               iterBundleKey    = "iterKey";
    private final String               dataBundleKey    = "dataKey";
    private final String               loadMoreBundleKey= "loadMoreKey";
    /**
     * Server cursor for the next page, copied from the response's itert; null before the first
     * result and after a result that carries no further cursor.
     */
    String                             nextIter;
    String                             category         = null;
    private String                     searchQuery      = null;
    private OnChannelSelectedListener  listener;
    /**
     * containerWidth is in pixels and feeds both computeSpanCount and the adapter; spanCount is
     * the grid's column count.
     */
    private int                        containerWidth,spanCount;
    /**
     * Set when a request starts and cleared by the result updaters; the scroll listener and
     * searchChannelsByTag send no new request while it is true.
     */
    boolean                            loading = false;
    /**
     * The adapter is given this same list object, so the pages the updaters append are what it
     * shows; on restore it is replaced by the saved list.
     */
    ArrayList<ChannelSubInfoModel>     channels;
    private String sortOrder = null;
    ChannelAdapter                     adapter;
    GridLayoutManager                  layoutManager;
    View                               emptyView, noResultView;
    ProgressBar                        progressBar;
    private Toolbar                    toolbar;
    CustomRecycleView                  recyclerView;
    private LimitedOffsetDecoration    offsetDecoration;

    /**
     * Use this factory method for displaying Channels with header key.
     *
     * @return A new instance of DiscoveryListFragment.
     */
    public static DiscoveryListFragment newInstance(int headerKey, String category)
    {
        DiscoveryListFragment fragment = new DiscoveryListFragment();
        Bundle args = new Bundle();
        args.putInt("discovery_list_fragment_header_key", headerKey);
        // The stored type is always TYPE_TAGGED - 1 (index 0), which onCreate maps back to
        // TYPE_TAGGED; with no tags this leads to a general search sorted by the header key.
        args.putInt("discovery_list_fragment_type",ListType.TYPE_TAGGED - 1);
        if(category!=null)
            args.putString("discovery_list_fragment_cat",category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Non-null tags give a tag search; null tags give a TYPE_CATEGORY list, which hides its
     * toolbar and starts no request by itself. The stored type is the constant minus one, so it
     * can index ListType.values().
     */
    public static DiscoveryListFragment newInstanceByTags(String tags, String category)
    {
        DiscoveryListFragment fragment = new DiscoveryListFragment();
        Bundle args = new Bundle();
        if(tags!=null) {
            args.putString("discovery_list_fragment_tags", tags);
            args.putInt("discovery_list_fragment_type", ListType.TYPE_TAGGED - 1);
        }else
            args.putInt("discovery_list_fragment_type", ListType.TYPE_CATEGORY - 1);
        if(category!=null)
            args.putString("discovery_list_fragment_cat",category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onChannelChangedEvent can fire while
        // the view is gone; the handler checks for that.
        EventBus.getDefault().register(this);
        com.crashlytics.android.answers.Answers.getInstance().logContentView(new com.crashlytics.android.answers.ContentViewEvent().putContentName("DiscoveryListFragment"));
        if ((getArguments() != null) && getArguments().containsKey("discovery_list_fragment_type"))
        {
            int type = getArguments().getInt("discovery_list_fragment_type");
            // The argument is an index: 0 maps to TYPE_TAGGED (1) and 1 maps to TYPE_CATEGORY (2).
            listType = DiscoveryListFragment.ListType.values()[type];
        }
        if ((getArguments() != null) && getArguments().containsKey("discovery_list_fragment_header_key"))
        {
            headerKey = getArguments().getInt("discovery_list_fragment_header_key");
        }
        if ((getArguments() != null) && getArguments().containsKey("discovery_list_fragment_cat"))
        {
            category = getArguments().getString("discovery_list_fragment_cat");
        }
        if ((getArguments() != null) && getArguments().containsKey("discovery_list_fragment_tags"))
        {
            tags = getArguments().getString("discovery_list_fragment_tags");
        }
        containerWidth = (int)AppUtils.getContentWidth();
        // Phones use the full screen width in pixels; tablets use the fixed dialog width
        // dimension, read in pixels.
        if(!AppUtils.isTablet())
            containerWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        else
            containerWidth = (int) Main.appContext.getResources().getDimension(R.dimen.dialog_fragment_width);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.general_custom_recycler_plus_toolbar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A first creation starts with an empty list; on restore the saved list and cursor replace
        // it, so paging resumes where it stopped.
        channels = new ArrayList<>();
        if (savedInstanceState != null)
        {
            nextIter = savedInstanceState.getString(iterBundleKey);
            channels = savedInstanceState.getParcelableArrayList(dataBundleKey);
        }

        emptyView = view.findViewById(R.id.general_recycler_plus_toolbar_disco_empty_view);
        View retryButton = view.findViewById(R.id.disco_empty_view_retry_button);
        retryButton.setOnClickListener(this);

        noResultView = view.findViewById(R.id.general_recycler_plus_toolbar_no_result);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        recyclerView = (CustomRecycleView) view.findViewById(R.id.general_recycler_plus_toolbar_recycler_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.leftMargin  = (int)AppUtils.dpToPx(16F);
        layoutParams.rightMargin = (int)AppUtils.dpToPx(8F);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setHasFixedSize(true);

        toolbar = (Toolbar) view.findViewById(R.id.general_recycler_plus_toolbar_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));

        // Category lists hide their own toolbar and clear the root background.
        if (listType == ListType.TYPE_CATEGORY)
        {
            toolbar.setVisibility(View.GONE);
            ViewBackgroundUtils.setBackground(view.findViewById(R.id.general_recycler_plus_toolbar_main), null);
        }

        spanCount = computeSpanCount();
        // The decoration is built with spanCount - 1, so it must be rebuilt whenever spanCount
        // changes, as onConfigurationChanged does.
        offsetDecoration = new LimitedOffsetDecoration((int) AppUtils.dpToPx(16F), spanCount - 1);
        recyclerView.addItemDecoration(offsetDecoration);
        layoutManager = new WrapContentGridLayoutManager(getActivity(), spanCount);
        // The lookup reads adapter only when the grid asks for a span size, so setting adapter
        // just below is early enough.
        setupSpanSizeLookup();

        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChannelAdapter(getActivity(), containerWidth, spanCount);
        adapter.clickListener = this;
        adapter.channels = channels;
        recyclerView.setAdapter(adapter);

        // headerKey -1 comes from newInstanceByTags. Any value not listed keeps the null sort
        // order and the layout's own title.
        switch (headerKey)
        {
            case -1:
                toolbar.setTitle(getString(R.string.channel_channels));
                sortOrder = null;
                break;
            case 0:
                toolbar.setTitle(getString(R.string.channel_populars));
                sortOrder = "pop";
                break;
            case 1:
                toolbar.setTitle(getString(R.string.channel_new));
                sortOrder = "news";
                break;
            case 2:
                toolbar.setTitle(getString(R.string.channel_trends));
                sortOrder = "trend";
                break;
        }
        // The listener keeps its own copy of sortOrder, so it has to be created after the switch
        // sets it.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this, sortOrder));

        // On restore only the gap flag comes back and no request is sent, because the items came
        // from the bundle.
        if (savedInstanceState != null)
        {
            adapter.showGap = savedInstanceState.getBoolean(loadMoreBundleKey);
        }
        else
        {
            // On a fresh start, a tagged list with tags searches by tag and returns; a tagged list
            // without tags runs a general search with the header's sort order; a category list
            // starts nothing here.
            if(listType == ListType.TYPE_TAGGED && tags!=null)
            {
                searchChannelsByTag(tags, category, nextIter);
                return;
            }
            if(listType==ListType.TYPE_TAGGED)
            {
                searchChannels(null, category, nextIter, sortOrder);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count from containerWidth, then hands the new count to the adapter
        // and swaps in a decoration built for it; skipped when the view was never built.
        spanCount = computeSpanCount();
        if (adapter != null)
        {
            adapter.columns = spanCount;
            recyclerView.removeItemDecoration(offsetDecoration);
            offsetDecoration = new LimitedOffsetDecoration((int) AppUtils.dpToPx(16F), spanCount - 1);
            recyclerView.addItemDecoration(offsetDecoration);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved together, so a restored fragment shows the same items and keeps paging from the
        // same cursor.
        outState.putString(iterBundleKey, nextIter);
        outState.putParcelableArrayList(dataBundleKey, channels);
        outState.putBoolean(loadMoreBundleKey, adapter.showGap);
    }

    @Override
    public void onChannelClick(CategoryPage page)
    {
        // The click is dropped when the parent fragment does not implement
        // OnChannelSelectedListener.
        if (listener != null)
        {
            listener.onChannelClicked(page);
        }
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        // Only a parent fragment can become the listener; the host activity is not checked.
        if (getParentFragment() instanceof OnChannelSelectedListener)
        {
            listener = (OnChannelSelectedListener)getParentFragment();
        }
    }

    /**
     * Starts an asynchronous general search; query, cat and iter may each be null. Unlike
     * searchChannelsByTag, it does not check loading itself, so the scroll listener tests the flag
     * before calling. The query is kept so the retry button can repeat it.
     */
    void searchChannels(String query, String cat, String iter, String sort)
    {
        loading = true;
        searchQuery = query;
        // UI changes are posted to the main handler. The spinner shows only while the list is
        // empty, so later pages load without covering the items already shown.
        Main.mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                recyclerView.setEmptyViewVisibility(View.INVISIBLE);
                if (channels.size() == 0)
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        DiscoveryManager manager = DiscoveryManager.getInstance();
        String language = Locale.getDefault().getLanguage();
        SearchCallback callback = new SearchCallback(this);
        // The device language code goes with every request, and the callback later posts a
        // SearchResultUpdater that applies the response to this fragment.
        manager.api.searchOnDiscovery(language, query, cat, 20, iter, sort).enqueue(new DiscoveryManager$3(manager, callback));
    }

    private void searchChannelsByTag(String tag, String cat, String iter)
    {
        // Returns while a request is running, so repeated retries do not send overlapping tag
        // searches.
        if (loading)
        {
            return;
        }
        loading = true;
        Main.mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                recyclerView.setEmptyViewVisibility(View.INVISIBLE);
                if (channels.size() == 0)
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        DiscoveryManager manager = DiscoveryManager.getInstance();
        String language = Locale.getDefault().getLanguage();
        TagSearchCallback callback = new TagSearchCallback(this);
        // No sort value is passed for tag searches; results come back through TagSearchCallback.
        manager.api.searchOnDiscoveryByTag(language, tag, cat, 20, iter, null).enqueue(new DiscoveryManager$4(manager, callback));
    }

    /**
     * View type 2 fills a whole row by taking spanCount columns; type 1 and any other type take
     * one column. The updaters call this again after each page.
     */
    final void setupSpanSizeLookup()
    {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                switch (adapter.getItemViewType(position))
                {
                    case 1:
                        return 1;
                    case 2:
                        return spanCount;
                    default:
                        return 1;
                }
            }
        });
    }

    public void refresh(String query, String category)
    {
        // A null query resets paging: it clears the cursor, gap flag and loading flag and empties
        // the list, notifying the adapter only if it held items.
        if (query == null)
        {
            nextIter = null;
            adapter.showGap = false;
            loading = false;
            if (channels.size() != 0)
            {
                channels.clear();
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // A non-null query searches from no cursor and with no sort, and the updater appends its
        // results to the current list.
        searchChannels(query, category, null, null);
    }

    private int computeSpanCount()
    {
        int cardWidth = Main.appContext.getResources().getDimensionPixelSize(R.dimen.main_channel_fragment_card_width);
        int margin    = Main.appContext.getResources().getDimensionPixelSize(R.dimen.layout_margin_8dp);

        // Counts how many card-plus-margin slots fit after one leading margin and rounds the
        // result. For example, a width of 1080, card 160 and margin 16 give round(1064 / 176) =
        // round(6.05) = 6 columns.
        int count = Math.round((float) (containerWidth - margin) / (cardWidth + margin));
        return count;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.disco_empty_view_retry_button:
                // Retry repeats the same kind of request as the first load, continuing from
                // nextIter; general searches reuse the last query and sort order.
                if (listType == ListType.TYPE_TAGGED && tags != null)
                {
                    searchChannelsByTag(tags, category, nextIter);
                }
                else
                {
                    searchChannels(searchQuery, category, nextIter, sortOrder);
                }
                break;
        }
    }

    /**
     * Refreshes the item of the channel whose metadata changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelChangedEvent(IndexedValue contactChanged)
    {
        // Nothing is redrawn when there is no list yet, when the fragment is detached or when
        // there is no adapter.
        if(channels==null)
            return;
        if (!isAdded() || adapter == null) return;

        long changedBoardIndex = contactChanged.value;
        int channelsSize = channels.size();
        // Finds the first channel whose internal field equals the event value and notifies only
        // that index, then stops.
        for (int i = 0; i < channelsSize; i++)
        {
            ChannelSubInfoModel channel = channels.get(i);
            if (channel.internal == changedBoardIndex)
            {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Implemented by the parent fragment to receive the channel clicks that the adapter reports.
     */
    public interface OnChannelSelectedListener
    {
        void onChannelClicked(CategoryPage category);
    }

    /**
     * Plain int constants used like an enum. values() returns a copy in index order so callers
     * cannot change TYPES, and a stored argument is a constant minus one.
     */
    public static final class ListType
    {
        public static final int TYPE_TAGGED = 1;
        public static final int TYPE_CATEGORY = 2;

        private static final int[] TYPES = { TYPE_TAGGED, TYPE_CATEGORY };

        public static int[] values()
        {
            return TYPES.clone();
        }

        protected ListType()
        {
            // NOP
        }
    }
}
