/*
 * Loads and shows tags matching a query that DiscoverySearchFragment passes to loadTags. A null
 * query clears the list without a request. Any other query asks DiscoveryManager for tag info in
 * the device language and then, on the main thread, shows the tags. An empty result shows a
 * no-result view instead, and a null result shows an empty view with a retry button that reruns
 * the last query. Loaded tags survive recreation through the saved bundle, and tag taps are passed
 * on to the parent fragment when it implements TagSelectionListener.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.httpManager.DiscoveryManager;
import com.pelratia.bisphoneplus.model.discovery.TagInfoModel;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.LimitedOffsetDecoration;

import java.util.ArrayList;
import java.util.Locale;

public final class DiscoveryTagsFragment extends BaseDialogFragment implements
        View.OnClickListener, DiscoveryTagAdapter.TagClickListener {

    private TagSelectionListener tagSelectionListener;

    DiscoveryTagAdapter tagAdapter;
    CustomRecycleView recyclerView;
    ProgressBar progressBar;
    View emptyView;
    View noResultView;
    /**
     * Bundle key under which the loaded tags are saved and restored.
     */
    private final String tagInfoKey = "tagInfoKey";
    /**
     * Last result: null before any load, after a null query, or when a request returned null.
     */
    ArrayList<TagInfoModel> tags;
    /**
     * Last query given to loadTags, reused by the retry button.
     */
    private String query = null;

    public DiscoveryTagsFragment() {
    }

    interface TagSelectionListener {
        void onTagSelected(String tag);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.crashlytics.android.answers.Answers.getInstance().logContentView(new com.crashlytics.android.answers.ContentViewEvent().putContentName("DiscoveryTagFragment"));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discovery_tags, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restored before the adapter is built, so a recreated fragment shows the earlier tags
        // without a new request.
        if (savedInstanceState != null)
            tags = savedInstanceState.getParcelableArrayList(tagInfoKey);

        emptyView = view.findViewById(R.id.discovery_tags_empty_view);
        view.findViewById(R.id.disco_empty_view_retry_button).setOnClickListener(this);
        noResultView = view.findViewById(R.id.discovery_tags_no_result);
        recyclerView = (CustomRecycleView) view.findViewById(R.id.discovery_tags_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new LimitedOffsetDecoration((int) AppUtils.dpToPx(8), 0));
        recyclerView.setHasFixedSize(true);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        tagAdapter = new DiscoveryTagAdapter(getActivity(), tags);
        tagAdapter.tagClickListener = this;
        recyclerView.setAdapter(tagAdapter);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null tags are not saved, so a restore yields null and an empty list.
        if (tags != null)
            outState.putParcelableArrayList(tagInfoKey, tags);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Assigned only when the parent implements TagSelectionListener; otherwise tag taps go
        // nowhere.
        if (getParentFragment() instanceof TagSelectionListener) {
            tagSelectionListener = (TagSelectionListener) getParentFragment();
        }
    }


    public final void loadTags(final String query) {
        // Stored first so that retry repeats exactly this query, including null.
        this.query = query;

        // All view changes go through Main.mainHandler, so loadTags can be called from the search
        // fragment's timer thread. The spinner is shown and any empty view hidden before the
        // outcome is known.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setEmptyViewVisibility(View.INVISIBLE);
            }
        });

        if (query == null) {
            // Posted after the spinner runnable on the same handler, so the two run in that order
            // and the spinner ends hidden. Both the fragment's and the adapter's lists are cleared
            // without a request.
            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    tags = null;
                    tagAdapter.tags = null;
                    tagAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });
            return;
        }

        DiscoveryManager.getInstance().fetchTagInfo(Locale.getDefault().getLanguage(), query, new Callback2() {
            @Override
            public void onResult(final Object o) {
                // Unchecked cast of the callback result; a null result passes through and is
                // handled below.
                final ArrayList<TagInfoModel> list = (ArrayList<TagInfoModel>) o;

                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive while isAdded() is false are dropped before any view is
                        // touched.
                        if (!isAdded())
                            return;

                        // Only a non-empty list reaches the adapter. An empty list shows
                        // noResultView instead, and null shows emptyView, whose retry button calls
                        // loadTags again.
                        tags = list;

                        if (tags != null) {
                            if (tags.size() != 0) {
                                tagAdapter.tags = tags;
                                tagAdapter.notifyDataSetChanged();
                            } else {
                                recyclerView.setEmptyView(noResultView);
                                recyclerView.setEmptyViewVisibility(View.VISIBLE);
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
    public final void onTagClicked(String tag) {
        if (tagSelectionListener != null) {
            tagSelectionListener.onTagSelected(tag);
        }
    }

    @Override
    public final void onClick(View view) {
        // Only the retry button in the empty view is wired to this listener.
        switch (view.getId()) {
            case R.id.disco_empty_view_retry_button:
                loadTags(query);
                break;
        }
    }
}
