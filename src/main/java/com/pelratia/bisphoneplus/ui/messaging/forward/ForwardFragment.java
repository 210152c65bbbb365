/*
 * Presents a four-tab dialog (chats, contacts, groups, channels) in which the user picks where to
 * send either in-app messages or content shared from another app. Each tab is a child fragment
 * that reports a selection back through one of the listener interfaces this class implements. The
 * class then routes that selection, by mode, to the host activity's ForwardListener. In DIRECT
 * mode the ForwardData is handed over as soon as the dialogs close; in OTHER_APP mode a Yes/No
 * confirmation comes first and the ShareIntentData origin is passed instead. One toolbar
 * SearchView filters whichever tab is selected.
 */
package com.pelratia.bisphoneplus.ui.messaging.forward;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.GroupParcel;
import com.pelratia.bisphoneplus.model.ShareIntentData;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.CustomViewPager;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactForwardData;

import core.bord.type.BoardType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * GroupForwardFragment finds its listener as its parent fragment, which is this class.
 */
public final class ForwardFragment extends BaseDialogFragment implements
        ContactFragment.ForwardListener,
        ChannelForwardFragment.OnChannelForwardListener,
        ChatForwardFragment.OnChatForwardListener,
        GroupForwardFragment.GroupForwardListener {

    /**
     * Its current item also decides which listener method the chat/contact confirmation uses.
     */
    CustomViewPager viewPager;
    private ForwardData forwardData;
    ChatForwardFragment chatFragment;
    ContactFragment contactFragment;
    GroupForwardFragment groupFragment;
    ChannelForwardFragment channelFragment;
    /**
     * Holds ForwardMode.DIRECT or OTHER_APP after onCreate; stays 0, matching neither branch in
     * the selection callbacks, if no arguments were given.
     */
    private int mode;
    private ShareIntentData origin;

    /**
     * Plain int constants; the order in values() must match the index newInstance stores.
     */
    public static final class ForwardMode {
        public static final int DIRECT = 1;
        public static final int OTHER_APP = 2;
        private static final int[] modes = new int[]{DIRECT, OTHER_APP};

        public static int[] values() {
            // Returns a copy so callers cannot change the shared array.
            return modes.clone();
        }
    }

    public static ForwardFragment newInstance(ForwardData forwardData, int mode, ShareIntentData origin) {
        ForwardFragment fragment = new ForwardFragment();
        Bundle args = new Bundle();
        args.putParcelable("param1", forwardData);
        // Stores the mode as a zero-based index into ForwardMode.values(): DIRECT (1) is stored as
        // 0 and read back in onCreate as values()[0], which is 1 again.
        args.putInt("param2", mode - 1);
        args.putParcelable("param3", origin);
        fragment.setArguments(args);
        return fragment;
    }

    public ForwardFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            forwardData = args.getParcelable("param1");
            // Maps the stored index back to its constant; an index outside 0..1 throws
            // ArrayIndexOutOfBoundsException.
            mode = ForwardMode.values()[getArguments().getInt("param2")];
            origin = getArguments().getParcelable("param3");
        }
    }

    private ForwardListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ForwardListener; any other host fails at attach time.
        if (context instanceof ForwardListener) {
            this.listener = (ForwardListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ForwardFragmentInteraction");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so callbacks arriving after detach skip the listener calls guarded by null
        // checks.
        this.listener = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forward, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    private AppBarLayout appBarLayout;
    public SearchView searchView;
    /**
     * Index of the tab the search box currently filters, kept in step with the pager by the
     * page-change listener; starts at 0, the chats tab.
     */
    private int searchPage;

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (CustomViewPager) view.findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appBarLayout);
        // After recreation the children are looked up under the keys onSaveInstanceState wrote, so
        // the pager gets back the same instances.
        if (null != savedInstanceState) {
            chatFragment = (ChatForwardFragment) getChildFragmentManager().getFragment(savedInstanceState, "mChatFragment");
            contactFragment = (ContactFragment) getChildFragmentManager().getFragment(savedInstanceState, "mContactFragment");
            groupFragment = (GroupForwardFragment) getChildFragmentManager().getFragment(savedInstanceState, "mGroupsFragment");
            channelFragment = (ChannelForwardFragment) getChildFragmentManager().getFragment(savedInstanceState, "mChannelsFragment");
        }
        // Only chatFragment is checked: when it was not restored, all four children are created
        // afresh, replacing any that were restored.
        if (savedInstanceState == null || chatFragment == null) {
            chatFragment = new ChatForwardFragment();
            contactFragment = ContactFragment.newInstance(true, false);
            groupFragment = new GroupForwardFragment();
            channelFragment = new ChannelForwardFragment();
        }
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.fragment_forward_menu);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle(getString(R.string.contacts_select));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ForwardFragment.this.dismiss();
            }
        });
        Menu menu = toolbar.getMenu();
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        // Search settings come from the activity's searchable metadata; without a SearchManager
        // the SearchView gets no query listener at all.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
            if (searchView != null) {
                // Lets the expanded search field span the whole toolbar width.
                searchView.setMaxWidth(Integer.MAX_VALUE);
                searchView.setSearchableInfo(searchableInfo);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public final boolean onQueryTextSubmit(String query) {
                        // Filtering already happens on every text change, so submit adds nothing;
                        // false leaves submission to the SearchView's default handling.
                        return false;
                    }

                    @Override
                    public final boolean onQueryTextChange(String newName) {
                        // Routes the query to the tab recorded in searchPage, using the same 0 to
                        // 3 order as ForwardPagerAdapter.
                        switch (ForwardFragment.this.searchPage) {
                            case 0:
                                ForwardFragment.this.chatFragment.filter(newName);
                                break;
                            case 1:
                                ForwardFragment.this.contactFragment.filterContacts(newName);
                                break;
                            case 2:
                                // Group filtering works directly on the group fragment's fields:
                                // groups is the full list, and filteredGroups is the list the
                                // adapter shows while a query is active.
                                GroupForwardFragment groupFragment = ForwardFragment.this.groupFragment;
                                // An empty query restores the full group list and drops the
                                // filtered copy.
                                if (newName == null || newName.length() == 0) {
                                    groupFragment.filteredGroups = null;
                                    groupFragment.adapter.updateItems(groupFragment.groups);
                                    groupFragment.recyclerView.setEmptyViewVisibility(View.GONE);
                                    if (groupFragment.groups.size() == 0) {
                                        groupFragment.emptyView.setText(groupFragment.getString(R.string.group_no_groups));
                                        groupFragment.recyclerView.setEmptyViewVisibility(View.VISIBLE);
                                    }
                                    break;
                                } else {
                                    // Case-insensitive substring match on the title, keeping the
                                    // order of groups.
                                    List<SubscriberInfo> matches = new ArrayList<>();
                                    for (SubscriberInfo info : groupFragment.groups) {
                                        if (info.getTitle().toLowerCase().contains(newName.toLowerCase())) {
                                            matches.add(info);
                                        }
                                    }
                                    // With no match, the shown list is emptied and the adapter
                                    // gets the empty result, so the empty view is shown further
                                    // down.
                                    if (matches.size() == 0) {
                                        if (groupFragment.filteredGroups != null) {
                                            groupFragment.filteredGroups.clear();
                                        }
                                        groupFragment.adapter.updateItems(matches);
                                    } else if (groupFragment.filteredGroups == null || groupFragment.filteredGroups.size() == 0) {
                                        // The first non-empty result after none, or after a reset,
                                        // is copied into a fresh list instead of being merged.
                                        groupFragment.filteredGroups = new ArrayList<>(matches);
                                        groupFragment.adapter.updateItems(groupFragment.filteredGroups);
                                    } else {
                                        // Merge the new matches into the shown list, notifying the adapter of each change
                                        int m_idx = 0;
                                        int n_idx = 0;
                                        // m_idx walks matches and n_idx walks filteredGroups; the
                                        // loop ends only when both reach their ends.
                                        while (!(m_idx == matches.size() && n_idx == groupFragment.filteredGroups.size())) {
                                            // Matches are used up, so every remaining shown item
                                            // is stale. Items are removed from the end so earlier
                                            // indices stay valid. Example: shown [A,B] and matches
                                            // [A]; A pairs up, then B at index 1 is removed.
                                            if (m_idx == matches.size()) {
                                                for (int c = groupFragment.filteredGroups.size() - 1; c >= n_idx; c--) {
                                                    groupFragment.filteredGroups.remove(c);
                                                    groupFragment.adapter.notifyItemRemoved(c);
                                                }
                                            } else if (n_idx == groupFragment.filteredGroups.size()) {
                                                // The shown list is used up, so the remaining
                                                // matches are appended, each announced at the new
                                                // last index.
                                                for (int c = m_idx; c < matches.size(); c++) {
                                                    groupFragment.filteredGroups.add(matches.get(c));
                                                    groupFragment.adapter.notifyItemInserted(groupFragment.filteredGroups.size() - 1);
                                                }
                                            } else {
                                                // Same board id means the item is already shown in
                                                // place, so both cursors advance.
                                                if (matches.get(m_idx).subscriber.boardId == groupFragment.filteredGroups.get(n_idx).subscriber.boardId) {
                                                    m_idx++;
                                                    n_idx++;
                                                } else {
                                                    // Different boards: a match at least as new (by
                                                    // createdAt) as the shown item is inserted before
                                                    // it. Otherwise the shown item is dropped, and the
                                                    // same match is then compared with the next shown
                                                    // item.
                                                    if (matches.get(m_idx).subscriberStatus.createdAt >= groupFragment.filteredGroups.get(n_idx).subscriberStatus.createdAt) {
                                                        groupFragment.filteredGroups.add(n_idx, matches.get(m_idx));
                                                        groupFragment.adapter.notifyItemInserted(n_idx);
                                                        m_idx++;
                                                        n_idx++;
                                                    } else if (matches.get(m_idx).subscriberStatus.createdAt < groupFragment.filteredGroups.get(n_idx).subscriberStatus.createdAt) {
                                                        groupFragment.filteredGroups.remove(n_idx);
                                                        groupFragment.adapter.notifyItemRemoved(n_idx);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The empty view appears only when nothing is left to show.
                                    if (groupFragment.filteredGroups != null && groupFragment.filteredGroups.size() != 0) {
                                        groupFragment.recyclerView.setEmptyViewVisibility(View.GONE);
                                        break;
                                    } else {
                                        // Re-attaches emptyView before making it visible.
                                        groupFragment.recyclerView.setEmptyView(groupFragment.emptyView);
                                        groupFragment.recyclerView.setEmptyViewVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                            case 3:
                                ForwardFragment.this.channelFragment.filter(newName);//filter channels
                                break;
                        }
                        // false keeps the SearchView's default behaviour for text changes, such as
                        // showing suggestions.
                        return false;
                    }
                });
            }
        }
        final ForwardPagerAdapter mAdapter = new ForwardPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);
        // With four tabs, a limit of 4 keeps every child page alive, so each child keeps its view
        // while another tab is shown.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(this.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                // Re-expands the app bar on every tab switch.
                ForwardFragment.this.appBarLayout.setExpanded(true);
                if (ForwardFragment.this.searchView != null) {
                    // If the query was not empty, clearing it fires onQueryTextChange with an
                    // empty string while searchPage still points at the tab being left. That
                    // resets the old tab's filter before searchPage moves on.
                    ForwardFragment.this.searchView.setQuery("", true);
                    ForwardFragment.this.searchView.setIconified(true);
                }
                ForwardFragment.this.searchPage = position;
            }
        });
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // putFragment only accepts fragments currently in the child manager, hence the isAdded
        // checks.
        super.onSaveInstanceState(outState);
        // Each child is saved under the key that onViewCreated reads back. A child that is not
        // saved comes back null.
        if (this.chatFragment.isAdded())
            getChildFragmentManager().putFragment(outState, "mChatFragment", this.chatFragment);
        if (this.groupFragment.isAdded())
            getChildFragmentManager().putFragment(outState, "mGroupsFragment", this.groupFragment);
        if (this.contactFragment.isAdded())
            getChildFragmentManager().putFragment(outState, "mContactFragment", this.contactFragment);
        if (this.channelFragment.isAdded())
            getChildFragmentManager().putFragment(outState, "mChannelsFragment", this.channelFragment);
    }

    /**
     * Serves the four child fragments held in the fields, so the pager and the search code use the
     * same instances; FragmentPagerAdapter calls getItem only for positions it has not already
     * added.
     */
    final class ForwardPagerAdapter extends FragmentPagerAdapter {
        ForwardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ForwardFragment.this.chatFragment;
                case 1:
                    return ForwardFragment.this.contactFragment;
                case 2:
                    return ForwardFragment.this.groupFragment;
                case 3:
                    return ForwardFragment.this.channelFragment;
                // Positions beyond 3 fall back to the contacts tab.
                default:
                    return ForwardFragment.this.contactFragment;
            }
        }

        @Override
        public final int getCount() {
            // Must stay in step with the getItem and getPageTitle cases, the searchPage cases and
            // the offscreen limit.
            return 4;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return ForwardFragment.this.getString(R.string.conversation_chats);
                case 1:
                    return ForwardFragment.this.getString(R.string.conversation_contacts);
                case 2:
                    return ForwardFragment.this.getString(R.string.groups);
                case 3:
                    return ForwardFragment.this.getString(R.string.channel_channels);
            }
            return ForwardFragment.this.getString(R.string.conversation_contacts);
        }
    }

    /**
     * Implemented by the host activity. Methods taking ForwardData are called in DIRECT mode, and
     * those taking ShareIntentData are called in OTHER_APP mode.
     */
    public interface ForwardListener {
        void forwardMessageDataOther(ContactEntity ce, long chatId, ForwardData forwardData);

        void forwardMessageData(ContactEntity ce, long chatId, ForwardData forwardData);

        void forwardMessageOther(ContactEntity ce, long chatId, ShareIntentData origin);

        void forwardMessage(ContactEntity ce, long chatId, ShareIntentData origin);

        void forwardToBoard(long boardId, BoardType boardType, ShareIntentData origin);

        void forwardToBoardWithData(long boardId, BoardType boardType, GroupParcel groupParcel, ShareIntentData origin);

        void forwardDataToBoard(long boardId, BoardType boardChannel, ForwardData forwardData);

        void forwardDataToBoardWithData(long boardId, BoardType boardChannel, GroupParcel groupParcel, ForwardData forwardData);
    }

    /**
     * Left empty, so this event starts no forward.
     */
    @Override
    public final void onContactForwarded(ContactForwardData data) {
    }

    @Override
    public final String getSearchQuery() {
        // Returns the current search text.
        return this.searchView.getQuery().toString();
    }

    @Override
    public final void onChatSelected(ContactEntity ce, final long chatId) {
        // In DIRECT mode the dialogs close first, then forwardData goes to the host; with a null
        // listener nothing happens. In OTHER_APP mode the user is asked to confirm.
        if (this.mode == ForwardMode.DIRECT && this.listener != null) {
            closeForward();
            this.listener.forwardMessageData(ce, chatId, forwardData);
        } else if (this.mode == ForwardMode.OTHER_APP) {
            // The current pager position decides, inside showForwardConfirm, which listener method
            // is used.
            this.showForwardConfirm(ce.getName(), this.viewPager.getCurrentItem(), chatId, ce);
        }
    }

    // Dismisses every enclosing dialog fragment, then this one
    private void closeForward() {
        Fragment fragment = this;
        while (fragment != null) {
            if (fragment.getParentFragment() instanceof android.support.v4.app.DialogFragment) {
                android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) fragment.getParentFragment();
                dialog.dismiss();
            }
            // Keeps climbing past parents that are not dialogs, so a dialog higher up is still
            // found.
            fragment = fragment.getParentFragment();
        }
        ForwardFragment.this.dismiss();
    }

    /**
     * Builds a Yes/No dialog whose message is the OtherAppForward string formatted with the target
     * name; position, chatId and ce are captured for the Yes handler.
     */
    private void showForwardConfirm(String name, final int position, final long chatId, final ContactEntity ce) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
        builder.setMessage(String.format(Locale.getDefault(), getString(R.string.OtherAppForward), name));
        builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                closeForward();
                // Tab 0 (chats) uses forwardMessage and tab 1 (contacts) uses forwardMessageOther;
                // for any other tab only the dialogs close.
                switch (position) {
                    case 0:
                        if (ForwardFragment.this.listener != null)
                            ForwardFragment.this.listener.forwardMessage(ce, chatId, origin);
                        break;
                    case 1:
                        if (ForwardFragment.this.listener != null)
                            ForwardFragment.this.listener.forwardMessageOther(ce, chatId, origin);
                        break;
                }
                dialog.dismiss();
            }

        });
        builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public final void onMessageForwardOther(final ContactEntity ce, final long chatId) {
        ContactEntity contactEntity = ce;
        // Choosing one's own user id swaps in the account's own contact entity, so the name shown
        // and the entity passed on are the current user's.
        if (chatId == UserAccount.getInstance().myContact.userId) {
            contactEntity = UserAccount.getInstance().myContact;
        }

        if (this.mode == ForwardMode.DIRECT && this.listener != null) {
            closeForward();
            this.listener.forwardMessageDataOther(contactEntity, chatId, forwardData);
        } else if (this.mode == ForwardMode.OTHER_APP) {
            this.showForwardConfirm(contactEntity.getNameFor(getContext(), null), this.viewPager.getCurrentItem(), chatId, contactEntity);
        }
    }

    @Override
    public final void onForwardChannel(final long chatId, final BoardType boardChannel) {
        if (this.mode == ForwardMode.DIRECT && this.listener != null) {
            closeForward();
            this.listener.forwardDataToBoard(chatId, boardChannel, forwardData);
        } else if (this.mode == ForwardMode.OTHER_APP) {
            // Falls back to the generic group label when BoardManager has no board for this id.
            String name = getString(R.string.group);
            SubscriberInfo subscriberInfo = BoardManager.getInstance().getBoard(chatId);
            if (subscriberInfo != null) {
                name = subscriberInfo.getTitle();
            }
            // Same confirmation flow as showForwardConfirm, but Yes always calls forwardToBoard
            // with origin.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
            builder.setMessage(String.format(Locale.getDefault(), getString(R.string.OtherAppForward), name));
            builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Here the dialogs close only when a listener is present.
                    if (ForwardFragment.this.listener != null) {
                        closeForward();
                        ForwardFragment.this.listener.forwardToBoard(chatId, boardChannel, origin);
                    }
                    dialog.dismiss();
                }

            });
            builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public final void onGroupForward(final long boardId, final BoardType boardGroup, final GroupParcel groupParcel) {
        // Mirrors onForwardChannel for groups and also passes the GroupParcel through to the host.
        if (this.mode == ForwardMode.DIRECT && this.listener != null) {
            closeForward();
            this.listener.forwardDataToBoardWithData(boardId, boardGroup, groupParcel, forwardData);
        } else if (this.mode == ForwardMode.OTHER_APP) {
            // Falls back to the generic group label when the board is unknown to BoardManager.
            String name = getString(R.string.group);
            SubscriberInfo subscriberInfo = BoardManager.getInstance().getBoard(boardId);
            if (subscriberInfo != null) {
                name = subscriberInfo.getTitle();
            }
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleInfo);
            builder.setMessage(String.format(Locale.getDefault(), getString(R.string.OtherAppForward), name));
            builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    if (ForwardFragment.this.listener != null) {
                        closeForward();
                        ForwardFragment.this.listener.forwardToBoardWithData(boardId, boardGroup, groupParcel, origin);
                    }
                    dialog.dismiss();
                }

            });
            builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
