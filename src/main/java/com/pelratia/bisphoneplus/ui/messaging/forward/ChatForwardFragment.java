/*
 * Lists recent conversations for choosing a forward target and narrows them by contact name.
 * Loading goes through ChatManager.loadConvList. Its result reaches ChatUpdateRunnable, which
 * refills conversations with a saved-messages row first and then re-applies the parent's current
 * search query through filter. filter either restores the full list or merges the matches into the
 * shown list with per-row notifications. A tap maps the adapter position back to an item and, for
 * type 0 items, reports the contact and chat id to the parent fragment, which must implement
 * OnChatForwardListener.
 */
package com.pelratia.bisphoneplus.ui.messaging.forward;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.chathistory.ConversationItem;
import com.pelratia.bisphoneplus.ui.component.CustomRecycleView;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public final class ChatForwardFragment extends AdjustTrackedFragment
    implements ConversationForwardAdapter.OnConversationSelectedListener {

    /**
     * Set in onAttach and cleared in onDetach; ChatUpdateRunnable also reads it to fetch the
     * current query.
     */
    OnChatForwardListener listener;

    CustomRecycleView recyclerView;
    TextView emptyView;
    ProgressBar progressBar;

    ConversationForwardAdapter adapter;
    List<ConversationItem> conversations;

    /**
     * The search list the adapter shows while a query is active. The merge edits it in place, so
     * it must stay the object assigned to adapter.items.
     */
    private List<ConversationItem> filteredConversations;

    /**
     * supplies the current search query and receives the chosen chat
     */
    public interface OnChatForwardListener {
        String getSearchQuery();
        void onChatSelected(ContactEntity contactId, long sortTime);
    }

    public final void filter(String query) {
        // Filtering before onViewCreated has created the list does nothing.
        if (conversations == null) {
            return;
        }
        if (query == null || query.length() == 0) {
            filteredConversations = null;
            // adapter.items is assigned directly, so every such assignment is followed by a full
            // refresh.
            adapter.items = conversations;
            adapter.notifyDataSetChanged();
            recyclerView.setEmptyViewVisibility(View.GONE);
            if (conversations.size() == 0) {
                emptyView.setText(getString(R.string.conversation_no_chats));
                recyclerView.setEmptyViewVisibility(View.VISIBLE);
                return;
            }
        } else {
            List<ConversationItem> filtered = new ArrayList<>();

            for (ConversationItem item : conversations) {
                // Case-insensitive substring match on the contact name, keeping the order of
                // conversations.
                if (item.conversation.contact.getName().toLowerCase().contains(query.toLowerCase())) {
                    filtered.add(item);
                }
            }

            // With no match, the adapter gets the new empty list and the old search list is
            // emptied, so the next non-empty search copies rather than merges.
            if(filtered.size() == 0) {
                if (filteredConversations != null) {
                    filteredConversations.clear();
                }
                adapter.items = filtered;
                adapter.notifyDataSetChanged();
            } else {
                // merge the new results into the shown list one by one so the adapter can animate the changes
                if(filteredConversations == null || filteredConversations.size() == 0) {
                    filteredConversations = new ArrayList<>(filtered);
                    adapter.items = filteredConversations;
                    adapter.notifyDataSetChanged();
                } else {
                    int newQueryIndex = 0;
                    int oldQueryIndex = 0;

                    // Two-pointer merge. Rows with equal getSortTime() count as the same row.
                    // Otherwise a match with a larger conversation.subscriber.fileSize is inserted
                    // before the shown row; if not, the shown row is removed and the same match is
                    // compared again. Example, with each row's sort time and fileSize both 9, 5,
                    // 2: shown 9, 5, 2 and matches 9, 2. 9 equals 9. 2 is not larger than 5, so 5
                    // is removed. 2 equals 2, and both lists end.
                    while(!(newQueryIndex == filtered.size() && oldQueryIndex == filteredConversations.size())) {
                        if(newQueryIndex == filtered.size()) {
                            // Removes from the end so each reported index is still valid.
                            for(int i = filteredConversations.size() - 1; i >= oldQueryIndex; i--) {
                                filteredConversations.remove(i);
                                adapter.notifyItemRemoved(i);
                            }
                            break;
                        } else if(oldQueryIndex == filteredConversations.size()) {
                            // old list is exhausted
                            // just append the rest
                            for(int i = newQueryIndex; i < filtered.size(); i++) {
                                filteredConversations.add(filtered.get(i));
                                adapter.notifyItemInserted(filteredConversations.size()-1);
                            }
                            break;
                        }

                        if(filtered.get(newQueryIndex).getSortTime() == filteredConversations.get(oldQueryIndex).getSortTime()) {
                            // it's same thing ...
                            newQueryIndex++;
                            oldQueryIndex++;
                        } else {

                            if (filtered.get(newQueryIndex).conversation.subscriber.fileSize > filteredConversations.get(oldQueryIndex).conversation.subscriber.fileSize) {
                                // this item is not in the old query
                                // just insert it
                                filteredConversations.add(oldQueryIndex, filtered.get(newQueryIndex));
                                adapter.notifyItemInserted(oldQueryIndex);

                                // update indices
                                oldQueryIndex++;
                                newQueryIndex++;
                            }
                            else {
                                // remove old one
                                filteredConversations.remove(oldQueryIndex);
                                adapter.notifyItemRemoved(oldQueryIndex);
                                // dont change index of new query
                            }
                        }
                    }
                }
            }

            // Null here means nothing matched before any search list existed.
            if(filteredConversations == null || filteredConversations.size() == 0) {
                emptyView.setText(getString(R.string.conversation_no_results));
                recyclerView.setEmptyViewVisibility(View.VISIBLE);
            } else {
                recyclerView.setEmptyViewVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_forward, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (CustomRecycleView) view.findViewById(R.id.fragment_chat_forward_recyclerView);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        emptyView = (TextView) view.findViewById(R.id.fragment_main_empty_view_text_view);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        recyclerView.setEmptyView(emptyView);

        // The adapter shares this list, which ChatUpdateRunnable refills in place.
        conversations = new ArrayList<>();
        adapter = new ConversationForwardAdapter(getActivity(), conversations);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);

        // Loading starts only once the views and the list exist, because ChatUpdateRunnable writes
        // to them.
        ChatManager.getInstance().loadConvList(new ChatLoadCallback(this));

    }

    @Override
    public final void onConversationSelected(int position) {
        if (listener == null) {
            return;
        }
        ConversationItem item;

        // A non-empty search list means the position refers to it; otherwise it indexes the full
        // list. The adapter holds an empty list only when there are no rows to tap.
        if(filteredConversations != null && filteredConversations.size() > 0) {
            item = filteredConversations.get(position);
        } else {
            item = conversations.get(position);
        }

        // Only type 0 items are reported. The saved-messages row, marked by its cachedTime, is the
        // user's own chat, with the user's own contact while no conversation is kept for it.
        if(item.type == 0) {
            // A non-zero cachedTime marks the saved-messages row, whose chat id is that
            // cachedTime: the user's own id, set by ChatUpdateRunnable.
            long chatId = item.cachedTime != 0 ? item.cachedTime : item.getConversationId();
            com.pelratia.bisphoneplus.contact.entity.ConversationItem conversation = ChatManager.getInstance().getMessage(chatId);
            ContactEntity contact = conversation!=null ? conversation.contact : UserAccount.getInstance().myContact;
            listener.onChatSelected(contact, chatId);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a parent fragment implementing OnChatForwardListener; otherwise
        // attaching fails here.
        if (getParentFragment() instanceof OnChatForwardListener) {
            listener = (OnChatForwardListener) getParentFragment();
        } else {
            throw new RuntimeException(getParentFragment().toString() + " must implement OnForwardFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }
}
