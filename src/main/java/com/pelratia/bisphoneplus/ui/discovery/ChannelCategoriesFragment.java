/*
 * Lists discovery channel categories in a dialog fragment through CategoryAdapter and hands a
 * tapped category to the parent fragment. onCreate reads the categories once from ChannelCatCache.
 * If that snapshot holds a non-empty list it is shown directly; otherwise loadCategories fetches
 * the list for the device language and posts the result to the main thread. A null response shows
 * the empty view, whose retry button calls loadCategories again. The fetched result is not written
 * back into categoryModel, so every retry fetches again.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.ChannelCatCache;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.httpManager.DiscoveryManager;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatInfoModel;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatModel;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;

import java.util.Locale;

public final class ChannelCategoriesFragment extends BaseDialogFragment implements View.OnClickListener, CategoryAdapter.CategoryClickListener {

    CustomRecycleView recyclerView;
    CategoryAdapter adapter;
    ProgressBar progressBar;

    ChannelSelectionListener listener;
    /**
     * Cache snapshot taken in onCreate. A null model, null list or empty list sends loadCategories
     * to the network instead.
     */
    private ChannelCatModel categoryModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryModel = ChannelCatCache.getInstance().catModel;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.general_custom_recycler_plus_toolbar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        View emptyView = view.findViewById(R.id.general_recycler_plus_toolbar_disco_empty_view);
        view.findViewById(R.id.disco_empty_view_retry_button).setOnClickListener(this);
        recyclerView = (CustomRecycleView) view.findViewById(R.id.general_recycler_plus_toolbar_recycler_view);
        // The layout is shared with CategoryFragment, and only this screen tints the list
        // background.
        recyclerView.setBackgroundColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_50));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The empty view is attached now, but loadCategories keeps it hidden until a fetch returns
        // null.
        recyclerView.setEmptyView(emptyView);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.general_recycler_plus_toolbar_toolbar);
        toolbar.setTitle(R.string.channel_title_categories);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTopDialogOrBackStack();
            }
        });

        adapter = new CategoryAdapter(getActivity());
        // Taps reach onCategorySelected, which forwards them to the parent listener.
        adapter.listener = this;

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        /*
        use the cached categories if there are any, else fetch them from the server.
         */
        loadCategories();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Selections reach a listener only when the parent fragment implements ChannelSelectionListener; otherwise
        // they are dropped.
        if (getParentFragment() instanceof ChannelSelectionListener) {
            listener = (ChannelSelectionListener) getParentFragment();
        }
    }

    private void loadCategories() {
        // Hides the empty view from an earlier failed attempt before trying again.
        recyclerView.setEmptyViewVisibility(View.INVISIBLE);
        // The network is used in three cases: no cached model, a model with a null list, or an
        // empty list.
        if (categoryModel == null || categoryModel.value == null || categoryModel.value.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);

            DiscoveryManager.getInstance().fetchCategories(Locale.getDefault().getLanguage(), new Callback2() {
                @Override
                public void onResult(final Object o) {
                    final ChannelCatModel model = (ChannelCatModel) o;
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the fragment was detached while waiting, the spinner is hidden
                            // and the result is dropped.
                            if (!isAdded()) {
                                progressBar.setVisibility(View.INVISIBLE);
                                return;
                            }
                            // A non-null model is shown even when its list is null or empty.
                            // CategoryAdapter treats a null list as zero rows, and the empty view
                            // is not shown in that case.
                            if (model != null) {
                                adapter.setItems(model.value);
                            } else {
                                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                            }
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });
        } else {
            // On a cache hit, rows appear at once with no spinner and no request.
            adapter.setItems(categoryModel.value);
        }
    }

    @Override
    public void onCategorySelected(ChannelCatInfoModel categoryModel) {
        // Without a listener, the selection is dropped.
        if (listener != null) {
            listener.onChannelSelected(categoryModel);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.disco_empty_view_retry_button) {
            loadCategories();
        }
    }

    /**
     * The parent fragment implements this to receive the chosen category.
     */
    interface ChannelSelectionListener {
        void onChannelSelected(ChannelCatInfoModel categoryModel);
    }
}
