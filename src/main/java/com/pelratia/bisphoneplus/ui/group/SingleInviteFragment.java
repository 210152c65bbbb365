/*
 * Shows a dialog that lists the device contacts, grouped under first-letter headers, so that one
 * contact can be chosen for the board given by a key and a type. newInstance stores the key and
 * type as arguments, and onCreate reads them back. onViewCreated sets up the toolbar, search box
 * and list, then loads contacts through ContactManager into allItems. Typing in the search box
 * filters allItems into filteredItems and swaps the list between its sectioned and plain layout
 * managers. When the adapter reports a confirmed invite, each listener that is set is told, and
 * the dialog closes.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;
import com.pelratia.bisphoneplus.ui.component.SlimWrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactItem;
import com.pelratia.bisphoneplus.util.HeaderSpacingDecoration;

import core.bord.type.BoardType;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the clear button and as the adapter's confirm listener. The
 * three listener fields are package-private and are never assigned here, so a caller must set the
 * ones it needs before a confirm arrives.
 */
public final class SingleInviteFragment extends BaseDialogFragment
        implements View.OnClickListener,
        GroupInviteAdapter.OnInviteConfirmListener
{
    GroupInviteAdapter adapter;
    MemberSelectionListener selectionListener;
    MemberInviteListener memberInviteListener;
    InviteResultListener inviteResultListener;

    RecyclerView memberRecycler;

    private EditText      searchField;
    ImageView             clearButton;
    /**
     * Board key read from the arguments. It stays null when the fragment was built without one,
     * and onCreate then dismisses.
     */
    private Long          inviteKey;
    private BoardType     boardType;
    ProgressBar           progressBar;

    /**
     * Full list, with header items, built in the contact callback. It is null until that callback
     * runs, and the search watcher checks for this before filtering.
     */
    ArrayList<ContactItem> allItems;
    /**
     * Items shown while a query is active. It is reset to null when the query is emptied and kept
     * between keystrokes, so the merge can update it in place.
     */
    ArrayList<ContactItem> filteredItems;

    /**
     * The plain manager is used for search results and the slim one for the sectioned full list;
     * the watcher switches between them.
     */
    WrapContentLinearLayoutManager     wrapLayoutManager;
    SlimWrapContentLinearLayoutManager slimLayoutManager;

    /**
     * Arguments are attached only for a non-null key, so a null key gives a fragment that
     * dismisses itself in onCreate. The board type travels as its enum ordinal.
     */
    public static SingleInviteFragment newInstance(Long groupKey, BoardType boardType)
    {
        SingleInviteFragment fragment = new SingleInviteFragment();
        if(groupKey != null)
        {
            Bundle args = new Bundle();
            args.putLong("SingleInviteKey", groupKey);
            args.putInt("SingleInviteType", boardType.ordinal());
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            if (getArguments().containsKey("SingleInviteKey"))
            {
                inviteKey = getArguments().getLong("SingleInviteKey");
            }
            if (getArguments().containsKey("SingleInviteType"))
            {
                // Turns the stored ordinal back into a constant, which relies on BoardType keeping
                // the same constant order.
                boardType = BoardType.values()[getArguments().getInt("SingleInviteType")];
            }
        }
        // A fragment created without a key makes the same dismiss() call as the back
        // arrow and a confirmed invite.
        if(inviteKey == null)
        {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_group_invite_single_member, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null)
        {

            Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar_group_invite_member);
            if (toolbar != null)
            {
                // GROUP boards get the invite-member title; every other board type gets the
                // generic contact-selection title.
                if (boardType == BoardType.GROUP)
                {
                    toolbar.setTitle(R.string.group_title_invite_member);
                }
                else
                {
                    toolbar.setTitle(R.string.contacts_select);
                }
                toolbar.setNavigationIcon(R.drawable.ic_nav_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss();
                    }
                });
            }

            searchField = (EditText) getView().findViewById(R.id.group_member_invite_search);
            memberRecycler = (RecyclerView) getView().findViewById(R.id.group_member_invite_recyclerView);
            // The slim manager is kept in a field so that clearing the search can restore it. The
            // wrap manager is created now for later search results.
            memberRecycler.setLayoutManager(slimLayoutManager = new SlimWrapContentLinearLayoutManager(getActivity()));
            wrapLayoutManager = new WrapContentLinearLayoutManager(getActivity());
            memberRecycler.addItemDecoration(new HeaderSpacingDecoration((int) (16)));
            progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            clearButton = (ImageView) getView().findViewById(R.id.group_member_invite_clearBox);
            clearButton.setOnClickListener(this);
            // The last argument tells the adapter whether the board is a group, matching the
            // toolbar title choice above.
            adapter = new GroupInviteAdapter(getActivity(), true, boardType == BoardType.GROUP);
            adapter.inviteListener = this;
            memberRecycler.setAdapter(adapter);
        }

        // Dims the clear button while the search text is empty; the watcher sets full opacity once
        // text is typed.
        if (searchField.getText() == null || TextUtils.equals(searchField.getText().toString().trim(), ""))
            clearButton.setAlpha(0.5f);
        progressBar.setVisibility(View.VISIBLE);
        ContactManager.getInstance().loadContactList(true, new Callback2<List<ContactPhonePair>>()
        {
            @Override
            public void onResult(final List<ContactPhonePair> contactlist)
            {
                // The result is dropped once the fragment is detached, and a null list gets the
                // same dismiss() call as the back arrow.
                if (contactlist != null && isAdded())
                {
                    allItems = new ArrayList<>();
                    // Example with Ann, Amy, Bob. Ann opens section A: index 0 and sectionId
                    // 0+0=0, so a header goes at position 0 and Ann at 1. Amy joins at position 2.
                    // Bob opens B: index 1 and sectionId 1+2=3, which is the position of B's
                    // header. So sectionId always equals the header's position in allItems.
                    int sectionId = 0, index = -1, firstSectionSize = 0, itemCount = 0;
                    String preKey = "";
                    for (int i = 0, contactlistSize = contactlist.size(); i < contactlistSize; i++)
                    {
                        // Skip the current user and contacts without a display name
                        if ((UserAccount.getInstance().myContact.userId == null || contactlist.get(i).contactEntity.userId.longValue() != UserAccount.getInstance().myContact.userId.longValue())
                            && !TextUtils.isEmpty(contactlist.get(i).phoneEntity.name))
                        {
                            // The section key is the upper-cased first character of the name. A
                            // new header starts whenever it differs from the previous kept
                            // contact's key, so same-letter contacts share a section only when
                            // they are adjacent in the loaded list.
                            String key = contactlist.get(i).phoneEntity.name.substring(0, 1).toUpperCase();
                            if (!TextUtils.equals(preKey, key))
                            {
                                // Alternates 0,1,0,… per section, so neighbouring sections get
                                // different index values.
                                ++index;
                                index %= 2;
                                sectionId = firstSectionSize + itemCount;
                                firstSectionSize++;
                                allItems.add(new ContactItem(
                                        key,
                                        index,
                                        sectionId,
                                        true,
                                        false,
                                        contactlist.get(i)
                                ));
                                preKey = key;
                            }
                            allItems.add(new ContactItem(
                                    key,
                                    index,
                                    sectionId,
                                    false,
                                    false,
                                    contactlist.get(i)
                            ));
                            itemCount++;
                        }
                    }
                    // The list is built inside the callback; the view changes are posted to
                    // Main.mainHandler and applied there.
                    Main.mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressBar.setVisibility(View.INVISIBLE);
                            memberRecycler.setLayoutManager(new SlimWrapContentLinearLayoutManager(getActivity()));
                            adapter.setMembers(allItems, true, false);
                        }
                    });
                }
                else
                {
                    dismiss();
                }
            }
        });

        searchField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count)
            {
                // Typing before the contacts have loaded does nothing, because there is nothing to
                // filter yet.
                if (allItems == null)
                    return;
                // An emptied query restores the sectioned full list and the slim manager, and
                // forgets filteredItems so the next query starts a fresh list.
                if (s == null || s.length() == 0)
                {
                    filteredItems = null;
                    memberRecycler.setLayoutManager(slimLayoutManager);
                    clearButton.setAlpha(0.5f);
                    adapter.setMembers(allItems, true, false);
                    return;
                }

                clearButton.setAlpha(1f);
                memberRecycler.setLayoutManager(wrapLayoutManager);

                // Matching is a case-insensitive substring test on the phone-entity name. Header
                // items are skipped.
                List<ContactItem> result = new ArrayList<>();
                for (ContactItem contact : allItems)
                {
                    if (!contact.isHeader && contact.contact.phoneEntity.name != null)
                    {
                        if (contact.contact.phoneEntity.name.toLowerCase().contains(s.toString().toLowerCase()))
                        {
                            // Each match becomes a flat item with an empty key, index 1 and
                            // sectionId 0, so results show without sections.
                            ContactItem contactItem = new ContactItem(
                                    "",
                                    1,
                                    0,
                                    false,
                                    contact.isPinned,
                                    contact.contact
                            );
                            result.add(contactItem);
                        }
                    }
                }

                // With no matches, filteredItems is emptied, so the next non-empty result takes
                // the fresh-list path. The adapter is given the empty result list.
                if (result.size() == 0)
                {
                    if (filteredItems != null)
                        filteredItems.clear();
                    adapter.setMembers(result, true, true);
                }
                else
                {
                    // The first query, or one following an empty result, simply shows a copy of
                    // the matches without merging.
                    if (filteredItems == null || filteredItems.size() == 0)
                    {
                        filteredItems = new ArrayList<>(result);
                        adapter.setMembers(filteredItems, true, true);
                    }
                    else
                    {
                        // Merge the new matches into the shown list so the adapter can animate each change
                        int i = 0, j = 0;
                        // Example: shown [Amy, Bob], new [Bob, Cat]. Bob sorts after Amy, so Amy
                        // is removed. Bob equals Bob, so both indexes advance. The shown list is
                        // then exhausted, so Cat is appended. The result is [Bob, Cat] with one
                        // removal and one insertion signalled.
                        while (i != result.size() || j != filteredItems.size())
                        {
                            if (i == result.size())
                            {
                                for (int t = filteredItems.size() - 1; t >= j; --t)
                                {
                                    filteredItems.remove(t);
                                    adapter.notifyItemRemoved(t);
                                }
                                break;
                            }
                            if (j == filteredItems.size())
                            {
                                for (int t = i; t < result.size(); t++)
                                {
                                    filteredItems.add(result.get(t));
                                    adapter.notifyItemInserted(filteredItems.size() - 1);
                                }
                                break;
                            }
                            if (result.get(i).contact.phoneEntity.name.equals(filteredItems.get(j).contact.phoneEntity.name))
                            {
                                filteredItems.get(i).index = 1;
                                filteredItems.get(i).sectionId = 0;
                                ++i;
                                ++j;
                                continue;
                            }
                            // Names are compared in lower case, so the merge expects both lists to
                            // follow that order. A result name that sorts earlier is new and is
                            // inserted at j.
                            if (result.get(i).contact.phoneEntity.name.toLowerCase().compareTo(filteredItems.get(j).contact.phoneEntity.name.toLowerCase()) < 0)
                            {
                                filteredItems.add(j, result.get(i));
                                filteredItems.get(j).index = 1;
                                filteredItems.get(j).sectionId = 0;
                                adapter.notifyItemInserted(j);
                                j++;
                                i++;
                                continue;
                            }
                            // A shown name that sorts before the current result no longer matches
                            // and is removed. j stays put, so the next shown item is compared with
                            // the same result.
                            if (result.get(i).contact.phoneEntity.name.toLowerCase().compareTo(filteredItems.get(j).contact.phoneEntity.name.toLowerCase()) > 0)
                            {
                                filteredItems.remove(j);
                                adapter.notifyItemRemoved(j);
                            }
                        }
                    }
                }
                // The scroll to the top is posted so it runs after the adapter changes above have
                // been laid out.
                memberRecycler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        memberRecycler.scrollToPosition(0);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    public void onInviteConfirmed(Long key, Integer value)
    {
        if(memberInviteListener != null)
            memberInviteListener.onInvited(key,value);
        if(inviteResultListener != null)
            inviteResultListener.onInviteResult(key,value);
        if(selectionListener != null)
            selectionListener.onSelected(key);
        dismiss();
    }

    @Override
    public void onClick(View view)
    {
        // Emptying the text fires the watcher with an empty query, which restores the full
        // sectioned list.
        if(view.getId() == R.id.group_member_invite_clearBox)
        {
            searchField.setText("");
            searchField.clearFocus();
        }
    }

    /**
     * Receives only the chosen key after a confirm.
     */
    interface MemberSelectionListener
    {
        void onSelected(Long key);
    }

    /**
     * Receives the confirmed key and value, and is called first.
     */
    interface MemberInviteListener
    {
        void onInvited(Long key, Integer value);
    }

    /**
     * Receives the same key and value as the invite listener, after it.
     */
    interface InviteResultListener
    {
        void onInviteResult(Long key, Integer value);
    }
}
