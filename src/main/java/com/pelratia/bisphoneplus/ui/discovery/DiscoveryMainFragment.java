/*
 * Hosts the discovery screens as child fragments stacked in R.id.container and turns each child's
 * callback into a new screen. Every listener method builds the next fragment (categories, category
 * page, channel list, search, web page or channel profile) and passes it to showFragment.
 * showFragment adds the new fragment on top and records a back-stack entry named after its class.
 * The first screen is added without a back-stack entry, and only on first creation.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.CategoryPage;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatInfoModel;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.WebViewFragment;
import com.pelratia.bisphoneplus.ui.group.ChannelProfileFragment;

import org.greenrobot.eventbus.EventBus;

public final class DiscoveryMainFragment extends BaseDialogFragment implements ChannelProfileFragment.ChannelProfileHost, ChannelCategoriesFragment.ChannelSelectionListener,
                                                                               CategoryFragment.CategoryActionListener, DiscoveryFragment.DiscoveryListener,
                                                                               DiscoveryListFragment.OnChannelSelectedListener, DiscoverySearchFragment.SearchListener
{
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        // The child fragment manager is stored once here and used by every showFragment call.
        fragmentManager = getChildFragmentManager();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_discovery_main, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        // On restore the child fragment manager already holds the earlier screens, so adding the
        // first screen again would stack a duplicate.
        if (savedInstanceState == null)
        {
            showFragment(new DiscoveryFragment(), false);
        }
    }

    @Override
    public void onCategoryRequested()
    {
        ChannelCategoriesFragment fragment = new ChannelCategoriesFragment();
        fragment.listener = this;
        showFragment(fragment);
    }

    @Override
    public void onChannelClicked(CategoryPage channel)
    {
        Fragment fragment;

        // A channel with no local board is opened from the page object itself; one that has a
        // board is opened by its id.
        if (BoardManager.getInstance().getBoard(channel.id) == null)
        {
            fragment = ChannelProfileFragment.newInstance(channel, ChannelProfileFragment.OpenType.OPEN_FROM_BOARD);
        }
        else
        {
            fragment = ChannelProfileFragment.newInstance(channel.id, ChannelProfileFragment.OpenType.OPEN_FROM_BOARD);
        }

        showFragment(fragment);
    }

    @Override
    public void onSearchSelected(String url, String title)
    {
        showFragment(WebViewFragment.newInstance(url, title));
    }

    @Override
    public void onChannelSelected(ChannelCatInfoModel model)
    {
        showFragment(CategoryFragment.newInstance(model.value.key, model.title));
    }

    @Override
    public void onQueryChanged(String term)
    {
        // A null term makes newInstanceByTags build a category list instead of a tag search.
        showFragment(DiscoveryListFragment.newInstanceByTags(term, null));
    }

    @Override
    public void onCategoryClicked(int key, String cat)
    {
        // key becomes the list's header key, which picks its title and sort order.
        showFragment(DiscoveryListFragment.newInstance(key, cat));
    }

    @Override
    public void onSearchRequested(String query)
    {
        DiscoverySearchFragment f = new DiscoverySearchFragment();
        // Arguments are set only for a non-null query.
        if(query!=null) {
            Bundle b = new Bundle();
            b.putString("discoverySearchFragmentKey", query);
            f.setArguments(b);
        }
        showFragment(f);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack)
    {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add keeps earlier screens in the container under the new one. commitAllowingStateLoss
        // lets the commit go through after state is saved, though the transaction is then missing
        // from that saved state.
        transaction.add(R.id.container, fragment);
        if(addToBackStack)
            transaction.addToBackStack(fragment.getClass().getName());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showFragment(Fragment fragment)
    {
        showFragment(fragment, true);
    }
}
