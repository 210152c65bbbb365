/*
 * Hosts a search box above a two-page pager, with channels on one page and tags on the other, and
 * drives both child fragments from the typed text. Every change of text clears both pages at once.
 * Text of three or more characters schedules one delayed load of both pages on a Timer, and any
 * further change cancels it, so a query runs only after a 500 ms pause following the last change.
 * The child fragments and the last text survive recreation through the child FragmentManager and
 * the saved bundle. Tag and channel selections from the children are relayed to the parent
 * fragment when it implements SearchListener.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.CategoryPage;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.CustomViewPager;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public final class DiscoverySearchFragment extends BaseDialogFragment implements
        DiscoveryListFragment.OnChannelSelectedListener, DiscoveryTagsFragment.TagSelectionListener {

    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Last text acted on. A text-change event carrying the same string does nothing, so setting
     * identical text again neither clears nor reloads the pages.
     */
    String searchKey;
    /**
     * Read from the arguments in onCreate and passed unchanged as the second argument of every
     * channel list creation and refresh.
     */
    String initialQuery = null;
    private SearchListener searchListener;
    /**
     * Holds at most one pending search task. A cancelled Timer cannot schedule again, so each new
     * search creates a fresh Timer; null means nothing is pending.
     */
    Timer searchTimer = new Timer();
    private final long debounceDelayMs = 500L;

    DiscoveryListFragment channelsFragment;
    DiscoveryTagsFragment tagsFragment;

    private Window window;

    public DiscoverySearchFragment() {
    }

    interface SearchListener {
        void onQueryChanged(String query);

        void onChannelClicked(CategoryPage categoryPage);
    }

    /**
     * Serves the two child fragments held in the outer fields; any position above 1 falls back to
     * the tags page and title.
     */
    private final class SearchPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        SearchPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final int getCount() {
            return 2;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return DiscoverySearchFragment.this.getString(R.string.channel_channels);
                case 1:
                    return DiscoverySearchFragment.this.getString(R.string.channel_tags);
                default:
                    return DiscoverySearchFragment.this.getString(R.string.channel_tags);
            }
        }

        @Override
        public final Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return channelsFragment;
                case 1:
                    return tagsFragment;
                default:
                    return tagsFragment;
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs a content view for analytics, then reads the optional initial query; without the
        // argument key, initialQuery stays null.
        com.crashlytics.android.answers.Answers.getInstance().logContentView(new com.crashlytics.android.answers.ContentViewEvent().putContentName("DiscoverySearchFragment"));
        if (getArguments() != null && getArguments().containsKey("discoverySearchFragmentKey"))
            initialQuery = getArguments().getString("discoverySearchFragmentKey");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.disco_search_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On recreation, the child fragments are taken back from the child FragmentManager under
        // the keys written in onSaveInstanceState, together with the last search text.
        if (savedInstanceState != null) {
            tagsFragment = (DiscoveryTagsFragment) getChildFragmentManager().getFragment(savedInstanceState, "discoveryTagsFragment");
            channelsFragment = (DiscoveryListFragment) getChildFragmentManager().getFragment(savedInstanceState, "discoveryListFragment");
            searchKey = savedInstanceState.getString("searchKey");
        }

        // If no tags fragment was restored, both children are created anew, which also replaces a
        // restored channels fragment; the new channel list starts with null tags and initialQuery.
        if (savedInstanceState == null || tagsFragment == null) {
            tagsFragment = new DiscoveryTagsFragment();
            channelsFragment = DiscoveryListFragment.newInstanceByTags(null, initialQuery);
        }

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.disco_search_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back_900);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                closeTopDialogOrBackStack();
            }
        });

        // A missing dialog window skips the view lookups below.
        setUpViews:
        {
            // The status bar is recolored only on Lollipop and later, and not on tablets. onDetach()
            // restores the color using the same window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!AppUtils.isTablet() && getParentFragment() instanceof android.support.v4.app.DialogFragment) {
                    window = ((android.support.v4.app.DialogFragment) getParentFragment()).getDialog().getWindow();
                    if (window == null) break setUpViews;
                    // setStatusBarColor takes effect only while this flag is set on the window.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(ContextCompat.getColor(Main.appContext, R.color.color_toolbar_dark));
                }
            }

            viewPager = (CustomViewPager) view.findViewById(R.id.disco_search_view_pager);
            tabLayout = (TabLayout) view.findViewById(R.id.disco_search_tab);

            EditText searchEditText = (EditText) view.findViewById(R.id.search_edit_text);
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(final CharSequence sequence, int start, int before, int count) {
                    // Null text, or text equal to searchKey, is ignored. Otherwise the pending
                    // search is cancelled before anything else, so a query scheduled by an earlier
                    // keystroke can no longer run.
                    if (sequence != null && !TextUtils.equals(searchKey, sequence.toString())) {
                        searchKey = sequence.toString();
                        if (searchTimer != null) {
                            searchTimer.cancel();
                            searchTimer.purge();
                            searchTimer = null;
                        }

                        // Both pages are cleared on every change, including text shorter than
                        // three characters. For example, typing "ab" clears both and schedules
                        // nothing, while reaching "abc" schedules a load 500 ms later unless
                        // "abcd" arrives first and cancels it.
                        if (tagsFragment != null) {
                            tagsFragment.loadTags(null);
                        }

                        if (channelsFragment != null) {
                            channelsFragment.refresh(null, initialQuery);
                        }

                        if (sequence.length() >= 3) {
                            // The task runs on the Timer's own background thread; loadTags posts
                            // all of its view work to the main handler, so it can be called from
                            // here.
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public final void run() {
                                    tagsFragment.loadTags(sequence.toString());
                                    channelsFragment.refresh(sequence.toString(), initialQuery);
                                }
                            };

                            searchTimer = new Timer();
                            searchTimer.schedule(timerTask, debounceDelayMs);
                        }
                    }
                }

                @Override
                public final void afterTextChanged(Editable s) {
                }
            });
        }

        SearchPagerAdapter adapter = new SearchPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment accepts only fragments currently held by this manager, hence the isAdded
        // checks. A fragment that is left out yields null from getFragment on restore.
        if (tagsFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, "discoveryTagsFragment", tagsFragment);
        }

        if (channelsFragment.isAdded()) {
            getChildFragmentManager().putFragment(outState, "discoveryListFragment", channelsFragment);
        }

        // Saved so that text restored to the same string is recognized as unchanged by the
        // watcher.
        outState.putString("searchKey", searchKey);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Assigned only when the parent implements SearchListener; otherwise it stays null.
        if (getParentFragment() instanceof SearchListener) {
            searchListener = (SearchListener) getParentFragment();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cancelling here stops a pending task from calling into the child fragments after detach.
        // The status bar returns to colorPrimaryDark only if onViewCreated stored a window.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer.purge();
            searchTimer = null;
        }
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(Main.appContext, R.color.colorPrimaryDark));
    }

    /**
     * Both callbacks are dropped when the parent fragment does not implement SearchListener.
     */
    @Override
    public final void onTagSelected(String tag) {
        if (searchListener != null) {
            searchListener.onQueryChanged(tag);
        }
    }

    @Override
    public final void onChannelClicked(CategoryPage categoryPage) {
        if (searchListener != null) {
            searchListener.onChannelClicked(categoryPage);
        }
    }
}
