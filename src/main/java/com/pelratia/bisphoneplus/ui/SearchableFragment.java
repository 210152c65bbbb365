/*
 * Base for fragments that filter their content through the search action view in the host
 * MainActivity's toolbar. After each view is created, it finds the search menu item, applies the
 * system searchable configuration and forwards query changes and closes to two abstract hooks.
 * getSearchQuery and collapseSearchDelayed let subclasses read and reset the query.
 */
package com.pelratia.bisphoneplus.ui;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;

public abstract class SearchableFragment extends AdjustTrackedFragment {
    protected Toolbar toolbar;
    public SearchView searchView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSearchView();
    }

    protected final void setupSearchView() {
        // Returns quietly when detached; the cast below needs a MainActivity host whose toolbar
        // menu holds main_menu_search.
        if (getActivity() == null) return;
        toolbar = ((MainActivity) getActivity()).toolbar;
        if (toolbar != null) {
            searchView = (SearchView) toolbar
                    .getMenu()
                    .findItem(R.id.main_menu_search)
                    .getActionView();

            if (searchView != null) {
                SearchManager searchManager = (SearchManager)
                        getContext().getSystemService(Context.SEARCH_SERVICE);
                if (searchManager != null) {
                    SearchableInfo searchableInfo = searchManager.
                            getSearchableInfo(getActivity().getComponentName());

                    // Override the close button behavior
                    searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                        @Override
                        public boolean onClose() {
                            onSearchClosed();
                            // Returning false lets SearchView run its default close handling after
                            // the subclass hook.
                            return false;
                        }
                    });

                    // An unbounded max width lets the expanded view fill the toolbar.
                    searchView.setMaxWidth(Integer.MAX_VALUE);
                    searchView.setSearchableInfo(searchableInfo);
                    // Submit returns false so the default submit action goes ahead; each text
                    // change runs the hook and is reported as handled, so filtering follows every
                    // keystroke.
                    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            onSearchTextChanged(newText);
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Yields an empty string when no search view was found.
     */
    public final String getSearchQuery() {
        if (searchView != null)
            return searchView.getQuery().toString();
        else return "";
    }

    /**
     * After 100 ms on the main handler, runs the close hook and then iconifies the search view if
     * one exists.
     */
    protected final void collapseSearchDelayed() {
        Main.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onSearchClosed();
                if (searchView != null)
                    searchView.setIconified(true);
            }
        }, 100);
    }

    protected abstract void onSearchClosed();

    protected abstract void onSearchTextChanged(String newText);
}
