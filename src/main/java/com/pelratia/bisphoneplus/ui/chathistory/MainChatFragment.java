/*
 * Shows the conversation list in a RecyclerView and keeps it in step with EventBus events, search
 * text, and the pin, delete and open actions that ChatHistoryAdapter reports back. A change event
 * arrives on an async thread and goes through loadConversation to ChatManager.loadConvList. Its
 * callback either replaces the whole list (RELOAD with id -1) or adds, moves or removes one row
 * through addToList, moveInList and removeFromList, each of which posts its list edit to
 * Main.mainHandler. Two lists are shared: conversations holds everything, and
 * filteredConversations is non-null only while search results are shown, and then it receives the
 * visible notify calls. Pin order is stored in PreferenceScope.OTHER under pinnedConversationSets
 * and pinnedConversationNum; the sorting helpers read it and the pin, unpin and delete handlers
 * write it. Most event handlers return early until onViewCreated has created the adapter and
 * layout manager.
 */
package com.pelratia.bisphoneplus.ui.chathistory;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.ChatOpenedEvent;
import com.pelratia.bisphoneplus.concurrent.IndexedTimestamp;
import com.pelratia.bisphoneplus.concurrent.ItemListWithCount;
import com.pelratia.bisphoneplus.concurrent.KeyHolder;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.ConversationLoadTask;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.model.ChannelLoadMode;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.SearchableFragment;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the list's click handler, the network state listener (with an empty body) and the
 * adapter's ChatHistoryListener, so row actions from ChatHistoryAdapter arrive in the
 * onConversation methods below.
 */
public final class MainChatFragment extends SearchableFragment implements View.OnClickListener, NetworkStateListener, ChatHistoryAdapter.ChatHistoryListener {

    ProgressBar progressBar;
    CustomRecycleView recyclerView;
    public ChatHistoryAdapter adapter;
    public WrapContentLinearLayoutManager layoutManager;
    View emptyView;
    TextView emptyViewText;
    ImageView emptyViewImage;
    /**
     * The full list handed to the adapter in onViewCreated. The adapter shares this instance, so
     * an edit followed by a notify call is enough to show it. All edits are made inside runnables
     * posted to Main.mainHandler.
     */
    List<ConversationItem> conversations;
    /**
     * Null while no search is active. Once set, the adapter shows this list, and edits to
     * conversations are made without notify calls.
     */
    List<ConversationItem> filteredConversations;
    /**
     * Seq of the chat that was open when the last ChatOpenedEvent was handled, so that the
     * previous row can be refreshed when another chat opens. It is seeded from
     * MessageRepository.userIid in onCreate.
     */
    private long lastOpenedConversationId;
    /**
     * A fair, reentrant lock held while loadConversation and the event handlers schedule work.
     * Because it is reentrant, loadConversation can take it again inside its own callback, and the
     * nested reload calls can take it too, when they happen on the same thread. The runnables
     * posted to the main handler run outside it.
     */
    final ReentrantLock lock = new ReentrantLock(true);
    /**
     * Set in onAttach and cleared in onDetach. onConversationOpened and onConversationDeleted do
     * nothing while it is null.
     */
    private OnMainChatFragmentInteractionListener listener;

    /**
     * Creates the fragment with an empty argument bundle; no values are passed in.
     */
    public static MainChatFragment newInstance() {
        MainChatFragment fragment = new MainChatFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive before onViewCreated
        // has run. This is why the handlers check adapter or layoutManager for null first.
        EventBus.getDefault().register(this);
        lastOpenedConversationId = MessageRepository.getInstance().userIid;
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_chat, container, false);
    }

    /**
     * Wires the views, binds a new adapter to a fresh conversations list, shows the progress bar
     * and starts a full reload, which hides the progress bar again once the callback has run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (CustomRecycleView) view.findViewById(R.id.fragment_main_chat_recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

            emptyView = view.findViewById(R.id.empty_view);
            emptyViewText = (TextView) view.findViewById(R.id.fragment_main_empty_view_text_view);
            view.findViewById(R.id.empty_view_chat_button).setOnClickListener(this);
        emptyViewImage = (ImageView) view.findViewById(R.id.empty_view_chat_image);
            // The recycler shows emptyView when the list is empty. During a search,
            // onSearchTextChanged replaces it with emptyViewText, and onSearchClosed and
            // loadConversation set emptyView back.
            recyclerView.setEmptyView(emptyView);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(this);
            // The three fab margins are taken from the fab_margin dimension only on API levels
            // above KitKat. On older levels the layout values stay as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams fabParam = (RelativeLayout.LayoutParams) fab.getLayoutParams();
                fabParam.bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
                fabParam.rightMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
                fabParam.leftMargin = (int) Main.appContext.getResources().getDimension(R.dimen.fab_margin);
            }
        }

        conversations = new ArrayList<>();
        adapter = new ChatHistoryAdapter(getActivity(), conversations);
        // Row callbacks from the adapter reach this fragment's ChatHistoryListener methods through
        // this field.
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.VISIBLE);
        // A mode of RELOAD with id -1 is the only combination that replaces the whole list in
        // loadConversation.
        loadConversation(ChannelLoadMode.RELOAD, -1);
    }

    /**
     * Fetches the conversation list from ChatManager and applies it according to mode, one of the
     * ChannelLoadMode constants. RELOAD with conversationId -1 swaps in the whole response.
     * INSERT, UPDATE and DELETE act on the single conversation named by conversationId and do not
     * use the response list. In those cases a missing ChatManager entry or a missing row falls
     * back to a full reload.
     */
    private void loadConversation(final int mode, final long conversationId) {
        lock.lock();
        try {
            ChatManager.getInstance().loadConvList(new Callback2<List<ConversationItem>>() {
                @Override
                public void onResult(List<ConversationItem> response) {
                    lock.lock();
                    try {
                        // Copies the response into a CopyOnWriteArrayList so that the posted
                        // runnable works from a snapshot taken at this point.
                        final CopyOnWriteArrayList<ConversationItem> copy = new CopyOnWriteArrayList<>(response);
                        Main.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                        // For RELOAD with any other id, nothing here or in the switch below edits
                        // the list; only the progress bar and empty-view runnables are posted.
                        if (mode == ChannelLoadMode.RELOAD && conversationId == -1) {
                            Main.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    conversations.clear();
                                    conversations.addAll(copy
                                    );
                                    adapter.notifyDataSetChanged();

                                }
                            });
                        }
                        switch (mode) {
                            case ChannelLoadMode.INSERT:
                                // Looks up the current ChatManager entry by id. When there is
                                // none, a full reload runs instead, and the early return skips the
                                // empty-view update for this call (the nested reload posts its
                                // own). The finally block still releases the lock.
                                final com.pelratia.bisphoneplus.contact.entity.ConversationItem item = ChatManager.getInstance().getMessage(conversationId);
                                if (item == null) {
                                    loadConversation(ChannelLoadMode.RELOAD, -1);
                                    return;
                                }
                                // The new item enters the filtered list only while a search is
                                // active and the contact name contains the query, ignoring case.
                                // For example, a contact named "Sara" matches the query "AR".
                                boolean inFilter = false;
                                if (filteredConversations != null) {
                                    if (item.contact != null && searchView != null && item.contact.getName().toLowerCase().contains(searchView.getQuery().toString().toLowerCase())) {
                                        inFilter = true;
                                    }
                                }

                             // With a search active, the full list is updated without notify
                             // calls, because the adapter is bound to the filtered list at that
                             // point.
                             final boolean notifyInAllList = filteredConversations == null;
                                addToList(conversations, item, notifyInAllList);
                                if (inFilter) {
                                        addToList(filteredConversations, item, true);
                                    }
                                break;

                            case ChannelLoadMode.UPDATE:
                                // Works like INSERT, but moves the row that already exists to its
                                // new sorted place instead of adding one.
                                final com.pelratia.bisphoneplus.contact.entity.ConversationItem itemSeen = ChatManager.getInstance().getMessage(conversationId);
                                if (itemSeen == null) {
                                    loadConversation(ChannelLoadMode.RELOAD, -1);
                                    return;
                                }
                                boolean inFilterSeen = false;
                                if (filteredConversations != null) {
                                    if (searchView != null && itemSeen.contact != null && itemSeen.contact.getName().toLowerCase().contains(searchView.getQuery().toString().toLowerCase())) {
                                        inFilterSeen = true;
                                    }
                                }

                            final boolean notifyInAllListSeen = filteredConversations == null;
                                moveInList(conversations, itemSeen, conversationId, notifyInAllListSeen);
                                if (inFilterSeen) {
                                    moveInList(filteredConversations, itemSeen, conversationId, true);
                                }
                                break;
                            // If the deleted conversation is the chat that is open now
                            // (MessageRepository.userIid), the detail pane of MainActivity is
                            // closed. The row is then taken out of the full list and, while a
                            // search is active, out of the filtered list too.
                            case ChannelLoadMode.DELETE:
                                Main.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ((conversationId == MessageRepository.getInstance().userIid))
                                            ((MainActivity) getActivity()).closeDetail();
                                    }
                                });
                                removeFromList(conversations, conversationId, filteredConversations == null);
                                if (filteredConversations != null) {
                                    removeFromList(filteredConversations, conversationId, true);
                                }
                                break;
                        }
                        // This is posted after the helpers' runnables, and Handler runs posts in
                        // order, so the emptiness check sees their edits. On a tablet, the
                        // empty-view image is hidden, but only while the fragment is added.
                        Main.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (conversations.isEmpty()) {
                                        recyclerView.setEmptyView(emptyView);
                                        recyclerView.setEmptyViewVisibility(View.VISIBLE);
                                        if (isAdded() && AppUtils.isTablet(getActivity())) {
                                            //set main chats empty view visibility invisible
                                            emptyViewImage.setVisibility(View.INVISIBLE);
                                        }
                                } else {
                                    recyclerView.setEmptyViewVisibility(View.GONE);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any exception in the callback is only logged; the finally block releases
                        // the lock that the callback took.
                        Main.logger.error(e);
                    } finally {
                        lock.unlock();
                    }
                }
            });
        } finally {
            lock.unlock();
        }
    }

    /**
     * Refreshes one row. If the row is not laid out, the adapter is told that the item changed.
     * Otherwise the row is rebound in place: labels and avatar are updated through the holder's
     * adapter, and then bindConversation runs. Before that, the holder's adapter position is
     * checked to lie within that adapter's list, and nothing is done if it does not.
     */
    private void refreshItemAt(int index) {
        View itemView = layoutManager.findViewByPosition(index);
        if (itemView == null) {
            adapter.notifyItemChanged(index);
        } else {
            ChatHistoryAdapter.ChatHistoryViewHolder holder = (ChatHistoryAdapter.ChatHistoryViewHolder) recyclerView.getChildViewHolder(itemView);
            int position = holder.getAdapterPosition();
            if (position >= 0 && holder.adapter.conversations != null && position < holder.adapter.conversations.size()) {
                ConversationItem conversation = holder.adapter.conversations.get(position);
                holder.adapter.updateLabelsForConversation(conversation, holder.avatarView);
                holder.bindConversation();
            }
        }
    }

    /**
     * Does nothing unless search results are showing. It drops the filtered list, binds the
     * adapter back to the full list, and shows emptyView again, with the image hidden on tablets,
     * when the full list is empty.
     */
    @Override
    protected void onSearchClosed() {
        if (adapter == null || filteredConversations == null) return;
        filteredConversations = null;
        adapter.updateConversations(conversations);
        adapter.notifyDataSetChanged();
            recyclerView.setEmptyViewVisibility(View.GONE);
        if (conversations.size() == 0) {
            recyclerView.setEmptyView(emptyView);
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
            if (AppUtils.isTablet(getActivity())) {
                //set main chats empty view visibility invisible
                emptyViewImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * An empty or null query is handled the same as closing the search. Any other query runs a
     * ConversationLoadTask on the background pool at priority 2. Its callback labels and joins the
     * results and then swaps them into the adapter on the main thread. Results are ignored once
     * the fragment is no longer added.
     */
    @Override
    protected void onSearchTextChanged(String text) {
        if (text == null || text.length() == 0) {
            onSearchClosed();
            return;
        }
        ChatManager chatManager = ChatManager.getInstance();
        Callback2<ItemListPair> callback = new Callback2<ItemListPair>() {
            @Override
            public void onResult(ItemListPair response) {
                if (isAdded()) {
                    List<ConversationItem> pinned = response.pinnedItems;
                    // The first item of each group carries a header label with that group's size.
                    // For example, three pinned results give the first pinned item
                    // Label(conversation_chat, 3).
                    if (pinned != null && pinned.size() > 0 && pinned.get(0) != null) {
                        pinned.get(0).label = new Label(getString(R.string.conversation_chat), pinned.size());
                    }
                    List<ConversationItem> regular = response.regularItems;
                    if (regular != null && regular.size() > 0 && regular.get(0) != null) {
                        regular.get(0).label = new Label(getString(R.string.conversation_message), regular.size());
                    }
                    // Regular results are appended after the pinned ones, and the joined list
                    // becomes the search result.
                    pinned.addAll(regular);
                    final List<ConversationItem> items = pinned;
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With no results, filteredConversations still ends up non-null and
                            // empty, so the search stays active and later INSERT or UPDATE events
                            // are checked against the query.
                            if (items.size() == 0) {
                                if (filteredConversations != null)
                                    filteredConversations.clear();
                                else
                                    filteredConversations = new ArrayList<>();
                                adapter.updateConversations(filteredConversations);
                                adapter.notifyDataSetChanged();
                            } else {
                                filteredConversations = items;
                                adapter.updateConversations(filteredConversations);
                                adapter.notifyDataSetChanged();
                            }
                            // An empty search result shows emptyViewText in place of the chat
                            // empty view.
                            if (filteredConversations == null || filteredConversations.size() == 0) {
                                recyclerView.setEmptyView(emptyViewText);
                                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setEmptyViewVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        };
        // A new local list, not the conversations field, is what gets handed to the task.
        ArrayList<ConversationItem> conversations = new ArrayList<>();
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new ConversationLoadTask(chatManager, text, conversations, callback));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMainChatFragmentInteractionListener) {
            listener = (OnMainChatFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMainChatFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStateChanged(NetworkStateListener.NetworkState state) {
    }

    @Override
    public void onConversationOpened(ConversationItem conversation) {

        if (listener != null) {

            // Only type 0 conversations open a chat, and the conversation already open is ignored.
            // contact is null when ChatManager has no entry, and the last-seen value is null when
            // the row holds no message.
            if(conversation.type==0){
                ContactEntity contact = null;
                // The subscriber seq is used both as the ChatManager key and as the conversation
                // id passed to openChat.
                com.pelratia.bisphoneplus.contact.entity.ConversationItem chatEntry = ChatManager.getInstance().getMessage(conversation.chatInfo.subscriber.seq);
                if (chatEntry != null) contact = chatEntry.contact;
                if (MessageRepository.getInstance().userIid==conversation.chatInfo.subscriber.seq){
                    return;
                }else {
                    listener.openChat(contact, conversation.chatInfo.subscriber.seq, conversation.message != null ? conversation.message.sequence : null);
                }
            }
        }
    }

    /**
     * Asks for confirmation before deleting, and only for type 0 conversations while a listener is
     * attached. Confirming removes a pinned conversation from the stored pin set and then asks
     * ChatManager to delete it using parentId and sentAt. No list row is removed in this method.
     */
    @Override
    public void onConversationDeleted(final ConversationItem item, final boolean pinned) {
        if (listener != null) {

            if(item.type==0){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),
                        R.style.AppCompatAlertDialogStyleInfo);
                alertDialogBuilder.setTitle(R.string.profile_BisPhone);
                alertDialogBuilder.setMessage(R.string.conversation_delete_chat_dialog);

                alertDialogBuilder.setPositiveButton(R.string.group_delete_upper_case, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (pinned) {
                            // This reads the pin set without a null default, unlike
                            // onConversationPinned.
                            Set<String> pinnedSet = PreferenceScope.OTHER.getStringSet("pinnedConversationSets");
                            int number = PreferenceScope.OTHER.getInt("pinnedConversationNum", 0);
                            pinnedSet.remove(String.valueOf(item.getId()));
                            PreferenceScope.OTHER.putStringSet("pinnedConversationSets", pinnedSet);
                            // The stored count never goes below zero: 2 becomes 1, and 0 stays 0.
                            PreferenceScope.OTHER.putInt("pinnedConversationNum", number > 0 ? number - 1 : 0);
                        }

                        ChatManager.getInstance().deleteConversation(item.chatInfo.subscriber.parentId.longValue(), item.chatInfo.subscriber.sentAt, false);
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.group_cancel_upper_case, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                alertDialogBuilder.show();
            }
        }
    }

    /**
     * Moves the row at index in the full list to the top. The adapter is told about the removal
     * and then the insertion, the new top row is rebound, and the list scrolls to the top. The
     * conversation id is then added to the stored pin set and the count is raised by one.
     */
    @Override
    public void onConversationPinned(final int index, final ConversationItem item) {
        Set<String> pinnedSet = PreferenceScope.OTHER.getStringSet("pinnedConversationSets");
        // When no set is stored yet, a new one is started with this conversation.
        if (pinnedSet == null) {
            pinnedSet = new HashSet<>();
        }
        int number = PreferenceScope.OTHER.getInt("pinnedConversationNum", 0);

        conversations.remove(index);
        adapter.notifyItemRemoved(index);
        conversations.add(0, item);
        adapter.notifyItemInserted(0);
        refreshItemAt(0);
        recyclerView.scrollToPosition(0);
        pinnedSet.add(String.valueOf(item.getId()));
        PreferenceScope.OTHER.putStringSet("pinnedConversationSets", pinnedSet);
        // A stored negative count is replaced by 1; otherwise the count goes up by one.
        PreferenceScope.OTHER.putInt("pinnedConversationNum", number >= 0 ? number + 1 : 1);
    }

    /**
     * Removes the id from the pin set and lowers the count, with zero as the floor.
     * ChatManager.sortConvList then re-sorts the full list, and the whole adapter is refreshed.
     */
    @Override
    public void onConversationUnpinned(ConversationItem item) {
        Set<String> pinnedSet = PreferenceScope.OTHER.getStringSet("pinnedConversationSets");
        int number = PreferenceScope.OTHER.getInt("pinnedConversationNum", 0);
        pinnedSet.remove(String.valueOf(item.getId()));
        PreferenceScope.OTHER.putStringSet("pinnedConversationSets", pinnedSet);
        PreferenceScope.OTHER.putInt("pinnedConversationNum", number > 0 ? number - 1 : 0);
        ChatManager.getInstance().sortConvList(conversations);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on an EventBus background thread. On the main thread, it refreshes the row of the chat
     * that is open now and the row of the chat open before, then records the current one. For
     * example, with chat 7 open before and chat 9 open now, the rows for 9 and 7 are rebound and
     * lastOpenedConversationId becomes 9.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onChatOpenedEvent(ChatOpenedEvent event) {
        if (adapter == null) return;
        lock.lock();
        try {
            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int size = conversations.size();
                    for (int i = 0; i < size; i++) {
                        if (conversations.get(i).chatInfo.subscriber.seq == MessageRepository.getInstance().userIid) {
                            refreshItemAt(i);
                            // This skips the second check, so a row that matches both ids is
                            // refreshed only once.
                            continue;
                        }
                        if (conversations.get(i).chatInfo.subscriber.seq == lastOpenedConversationId) {
                            refreshItemAt(i);
                        }
                    }
                    lastOpenedConversationId = MessageRepository.getInstance().userIid;
                }
            });
        } finally {
            lock.unlock();
        }
    }

    /**
     * The event's index field carries the ChannelLoadMode and its timestamp field carries the
     * conversation id. If the call throws, the error is logged and a full reload follows.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onConversationChangedEvent(IndexedTimestamp globalEvent) {
        if (adapter == null) return;
        try {
            loadConversation(globalEvent.index, globalEvent.timestamp);
        } catch (Exception e) {
            Main.logger.error(e);
            loadConversation(ChannelLoadMode.RELOAD, -1);
        }
    }

    /**
     * Refreshes the typing status of one conversation's row. Only the visible range, widened by
     * four rows on each side and clamped to the list, is searched, so rows far off screen are not
     * checked.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onTypingStatusChangedEvent(KeyHolder chatKeyEvent) {
        if (layoutManager == null) return;
        final long convId = chatKeyEvent.key;
        lock.lock();
        try {
            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    // Worked example with rows 10 to 15 visible and 18 items: first becomes 6, and
                    // last becomes 19 and is then clamped to 18, so indexes 6 to 17 are checked. A
                    // first visible position of 3 widens to 0.
                    if (first > 4) first -= 4;
                    else first = 0;
                    last += 4;
                    if (last > conversations.size()) {
                        last = conversations.size();
                    }
                    for (int i = first; i < last; i++) {
                        if (conversations.get(i).chatInfo.subscriber.seq == convId) {
                            // A row that is no longer laid out is skipped.
                            View view = layoutManager.findViewByPosition(i);
                            if (view != null) {
                                ChatHistoryAdapter.ChatHistoryViewHolder holder = (ChatHistoryAdapter.ChatHistoryViewHolder) recyclerView.getChildViewHolder(view);
                                holder.updateStatus();
                            }
                            // The search stops at the first row with a matching seq, whether or
                            // not that row was laid out.
                            break;
                        }
                    }
                }
            });
        } finally {
            lock.unlock();
        }
    }

    /**
     * Scrolls back to the top of the list for CHAT events whose first item's modifiedTime equals
     * the userId of UserAccount's own contact. A null or empty item list is ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageSendReceivedEvent(final ItemListWithCount event) {
        if (event.items == null) return;
        // Copied first, so the posted runnable reads a list built here and not event.items.
        final List<ChatMessage> items = new ArrayList<>(event.items);
        if (items.size() == 0) return;
        // count is used as an ordinal of Conversation2.ConversationType and must lie within its
        // range; only CHAT events go on.
        if (Conversation2.ConversationType.values()[event.count] != Conversation2.ConversationType.CHAT) return;
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (items.get(0).modifiedTime == UserAccount.getInstance().myContact.userId) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
            case R.id.empty_view_chat_button:
                // Both buttons are forwarded, and only when getActivity() returns a MainActivity.
                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).onClick(view);
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the host activity. The contact is null when ChatManager has no entry, and
     * lastSeenMessage is null when the row holds no message.
     */
    public interface OnMainChatFragmentInteractionListener {
        void openChat(ContactEntity contact, long conversationId, Long lastSeenMessage);
    }

    // Inserts the conversation at its sorted position, pinned conversations first.
    private void addToList(final List<ConversationItem> list, final com.pelratia.bisphoneplus.contact.entity.ConversationItem chatInfo, final boolean notify) {
        // On the main thread, the insertion index is the first row that the new item sorts before,
        // or the end of the list if there is none. comparePinned gives the order while the stored
        // pin count is positive; otherwise compareWith gives it. A new ConversationItem wraps
        // chatInfo as both its chatInfo and its conversation.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final int size = list.size();
                int index = 0;
                if (PreferenceScope.OTHER.getInt("pinnedConversationNum", 0) > 0) {
                    for (; index < size; index++) {
                        // The pin set is read again from preferences for every row compared.
                        if (comparePinned(PreferenceScope.OTHER.getStringSet("pinnedConversationSets"), chatInfo, list.get(index)) < 0) {
                            break;
                        }
                    }
                } else {
                    for (; index < size; index++) {
                        // Ties go in front, so an item that compares equal to a row is inserted
                        // above it.
                        if (chatInfo.compareWith(list.get(index).chatInfo) <= 0) {
                            break;
                        }
                    }
                }
                ConversationItem conversationItem = new ConversationItem();
                conversationItem.chatInfo = chatInfo;
                conversationItem.conversation = chatInfo;
                list.add(index, conversationItem);
                // The adapter is notified only when this list is the one it shows.
                if (notify) {
                    adapter.notifyItemInserted(index);
                }
            }
        });
    }

    // Moves an existing conversation to its new sorted position; reloads everything if it is not in the list.
    private void moveInList(final List<ConversationItem> list, final com.pelratia.bisphoneplus.contact.entity.ConversationItem chatInfo, final long conversationId, final boolean notify) {
        // On the main thread, finds the row with conversationId and reorders it. If the row is
        // absent, a full reload runs instead. The target index is the first row that the item now
        // sorts before, using the same ordering rules as addToList.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final int size = list.size();
                int from = -1;
                for (int i = 0; i < size; i++) {
                    if (list.get(i) != null && list.get(i).getConversationId() == conversationId) {
                        from = i;
                        break;
                    }
                }
                if (from < 0) {
                    loadConversation(ChannelLoadMode.RELOAD, -1);
                    return;
                }
                // Starting from the current index means the row stays where it is when no target
                // row is found.
                int to = from;
                if (PreferenceScope.OTHER.getInt("pinnedConversationNum", 0) > 0) {
                    Set<String> pinnedSet = PreferenceScope.OTHER.getStringSet("pinnedConversationSets");
                    if (pinnedSet.contains(String.valueOf(chatInfo.subscriber.parentId))) {
                        // a pinned conversation keeps its current place
                        for (int i = 0; i < size; i++) {
                            // The target is the first row whose getId equals the subscriber
                            // parentId.
                            if (chatInfo.subscriber.parentId.longValue() == list.get(i).getId()) {
                                to = i;
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < size; i++) {
                            if (comparePinned(pinnedSet, chatInfo, list.get(i)) < 0) {
                                to = i;
                                break;
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < size; i++) {
                        if (chatInfo.compareWith(list.get(i).chatInfo) <= 0) {
                            to = i;
                            break;
                        }
                    }
                }
                if (to >= 0 && from >= 0) {
                    // Adjacent case: with from 5 and to 4, the two rows are swapped, and the
                    // adapter is told about the move and that row 4 changed.
                    if (from == to + 1) {
                        Collections.swap(list, from, to);
                        if (notify) {
                            adapter.notifyItemMoved(from, to);
                            adapter.notifyItemChanged(to);
                        }
                    } else if (to != from) {
                        ConversationItem moved = list.get(from);
                        list.remove(from);
                        if (notify) {
                            adapter.notifyItemRemoved(from);
                        }
                        // Removing the row first shifts every later row up by one. With from 2 and
                        // to 6, the row goes back in at 5, just before the row that was at 6. With
                        // from 6 and to 2, it goes in at 2.
                        int insertAt = from < to ? to - 1 : to;
                        list.add(insertAt, moved);
                        if (notify) {
                            adapter.notifyItemInserted(insertAt);
                        }
                    }
                    if (notify) {
                        // Rebinds whichever row now sits at index to.
                        refreshItemAt(to);
                    }
                    // The list jumps to the top only when it is already at or near the top (first
                    // fully visible row 0 or 1), so a list scrolled further down keeps its
                    // position.
                    int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstVisible == 0 || firstVisible == 1) {
                        recyclerView.scrollToPosition(0);
                    }
                    return;
                }
                loadConversation(ChannelLoadMode.RELOAD, -1);
            }
        });
    }

    private void removeFromList(final List<ConversationItem> list, final long conversationId, final boolean notify) {
        // On the main thread, removes the first row with this conversation id, and the adapter
        // hears about it only when notify is set. An id that is not in the list changes nothing.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int index = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getConversationId() == conversationId) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    return;
                }
                list.remove(index);
                if (notify) {
                    adapter.notifyItemRemoved(index);
                }
            }
        });
    }

    // Negative when first goes before second: pinned conversations first, then newer ones.
    static int comparePinned(Set<String> pinnedSet, com.pelratia.bisphoneplus.contact.entity.ConversationItem first, ConversationItem second) {
        // Compares parentId against the pin set and reads second's id through getId. When both are
        // pinned, first goes ahead only if its subscriber fileSize is greater than second's
        // timestamp; a tie returns 1.
        if (pinnedSet.contains(String.valueOf(first.subscriber.parentId)) && pinnedSet.contains(String.valueOf(second.getId()))) {
            if (first.subscriber.fileSize > second.getTimestamp()) return -1;
            return 1;
        }
        // A pinned first against an unpinned second returns -1. When neither is pinned, fileSize
        // is compared with the timestamp as above. An unpinned first against a pinned second
        // returns 1. For example, with the set {"12"}, a first with parentId 12 against a second
        // with id 30 gives -1.
        if (pinnedSet.contains(String.valueOf(first.subscriber.parentId)) || !pinnedSet.contains(String.valueOf(second.getId()))) {
            if (pinnedSet.contains(String.valueOf(first.subscriber.parentId)) && !pinnedSet.contains(String.valueOf(second.getId())))
                return -1;
            if (first.subscriber.fileSize > second.getTimestamp()) return -1;
        }
        return 1;
    }

}
