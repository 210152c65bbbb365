/*
 * Lets the user pick contacts to invite into a group, inside a parent GroupCreateMainFragment
 * whose toolbar it takes over. onViewCreated wires the views and starts an asynchronous contact
 * load, whose callback fills items and posts the list to the adapter. A text watcher swaps in
 * filtered lists while the user types. Adapter toggles arrive in onMemberToggled, which keeps
 * selectedContacts and the pinned flags on items in step. A view button switches to a mode showing
 * only pinned contacts; the toolbar done item either leaves that mode or sends the invites and
 * dismisses the parent.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BoardSubscriberManager;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.ui.FlaggedFragment;
import com.pelratia.bisphoneplus.ui.component.SlimWrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.component.WrapContentLinearLayoutManager;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactItem;
import com.pelratia.bisphoneplus.util.HeaderSpacingDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GroupInviteFragment extends FlaggedFragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener, GroupInviteAdapter.OnMemberToggleListener {
    GroupInviteAdapter adapter;
    /**
     * Full alphabetical list with header rows, built by ContactsLoadCallback; it stays null until
     * the load completes.
     */
    ArrayList<ContactItem> items;
    /**
     * Pinned rows copied on each entry to selection mode and shown while inSelectionMode is true.
     */
    ArrayList<ContactItem> selectedItems;
    /**
     * Rows shown during a search, edited in place by SearchTextWatcher; it is null whenever the
     * query is empty.
     */
    ArrayList<ContactItem> filteredItems;
    Toolbar toolbar;
    ImageView clearButton;
    TextView counterText;
    ProgressBar progressBar;
    View bottomView;
    RecyclerView recyclerView;
    /**
     * The slim layout shows the sectioned full list; searchLayoutManager shows the flat filtered
     * list.
     */
    SlimWrapContentLinearLayoutManager slimLayoutManager;
    WrapContentLinearLayoutManager searchLayoutManager;
    /**
     * While true, only selected members are shown and onMemberToggled keeps the bottom counter
     * hidden.
     */
    boolean inSelectionMode;
    private View rootView;
    /**
     * Contacts chosen for invitation; they feed both the counter and the user ids sent on done.
     */
    private ArrayList<ContactPhonePair> selectedContacts;
    private EditText searchInput;
    /**
     * Stays null when newInstance got a null boardId, and then done only dismisses without
     * inviting.
     */
    private Long groupId;

    public static GroupInviteFragment newInstance(Long boardId) {
        GroupInviteFragment fragment = new GroupInviteFragment();
        if (boardId != null) {
            Bundle args = new Bundle();
            args.putLong("extra_group_fragment_bid", boardId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view inflated earlier when the fragment's view is created again.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_group_invite_members, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When restoring from saved state it returns before any wiring, so neither the views nor
        // the contact load are set up here.
        if (savedInstanceState != null) {
            return;
        }

        if (getView() != null) {
            selectedContacts = new ArrayList<>();

            // The parent owns the toolbar. Its menu is cleared and replaced with the done menu,
            // and this fragment becomes its item listener.
            toolbar = ((GroupCreateMainFragment) getParentFragment()).toolbar;
            if (toolbar != null) {
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.fragment_board_done_menu);
                toolbar.setOnMenuItemClickListener(this);
                toolbar.setTitle(getString(R.string.group_title_invite_members));
            }

            searchInput = (EditText) getView().findViewById(R.id.group_member_invite_search);
            bottomView = getView().findViewById(R.id.group_member_invite_bottom_view);
            counterText = (TextView) getView().findViewById(R.id.group_member_invite_counter);
            clearButton = (ImageView) getView().findViewById(R.id.group_member_invite_clearBox);
            clearButton.setOnClickListener(this);
            getView().findViewById(R.id.group_member_invite_clear).setOnClickListener(this);
            getView().findViewById(R.id.group_member_invite_view).setOnClickListener(this);

            slimLayoutManager = new SlimWrapContentLinearLayoutManager(getContext());
            searchLayoutManager = new WrapContentLinearLayoutManager(getContext());

            recyclerView = (RecyclerView) getView().findViewById(R.id.group_member_invite_recyclerView);
            progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            recyclerView.setLayoutManager(slimLayoutManager);
            recyclerView.addItemDecoration(new HeaderSpacingDecoration(16));
            adapter = new GroupInviteAdapter(getContext(), false, false);
            adapter.memberSelectListener = this;
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);

        }

        if (getArguments() != null) {
            groupId = getArguments().getLong("extra_group_fragment_bid");
        }

        // The clear button is dimmed while the search box is empty; SearchTextWatcher restores
        // full alpha once there is input.
        if (searchInput.getText() == null || TextUtils.equals(searchInput.getText().toString().trim(), "")) {
            clearButton.setAlpha(0.5f);
        }

        progressBar.setVisibility(View.VISIBLE);
        // ContactsLoadCallback builds items and posts ContactsLoadedRunnable, which hides this
        // progress bar. The watcher ignores input until items is set.
        ContactManager.getInstance().loadContactList(true, new ContactsLoadCallback(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
    }

    /**
     * A pinned toggle adds the contact to selectedContacts and an unpin removes it; removal goes
     * through ContactPhonePair equality. The bottom bar shows the count only with at least one
     * selection outside selection mode, and is hidden otherwise.
     */
    @Override
    public void onMemberToggled(ContactPhonePair contact, boolean full, boolean isPinned) {
        if (getView() == null) {
            return;
        }

        if (isPinned) {
            selectedContacts.add(contact);
        } else {
            selectedContacts.remove(contact);
        }

        int count = selectedContacts.size();
        if (count > 0 && !inSelectionMode) {
            bottomView.setVisibility(View.VISIBLE);
            counterText.setText(String.format(Locale.getDefault(), getString(R.string.group_number_contacts_selected), selectedContacts.size()));
        } else {
            bottomView.setVisibility(View.GONE);
        }

        // With full set, every row of items whose userId matches gets the new pinned flag,
        // including any duplicates.
        if (full) {
            // sync main list
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).contact.contactEntity.userId.longValue() == contact.contactEntity.userId.longValue()) {
                    items.get(i).isPinned = isPinned;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_member_invite_clearBox:
                searchInput.setText("");
                searchInput.clearFocus();
                break;
            // Unpins every row, empties the selection and restores the sectioned list; it does
            // nothing when nothing is selected.
            case R.id.group_member_invite_clear:
                if (selectedContacts != null && selectedContacts.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).isPinned = false;
                    }
                    bottomView.setVisibility(View.GONE);
                    selectedContacts.clear();
                    recyclerView.setLayoutManager(slimLayoutManager);
                    adapter.setMembers(items, false, false);
                }
                break;
            // Copies each pinned non-header row of items into selectedItems as a new pinned item
            // without a letter or section, and shows only those. BackClickListener, set as
            // navigation listener, restores the full list.
            case R.id.group_member_invite_view:
                if (getView() == null) {
                    return;
                }

                if (selectedItems == null) {
                    selectedItems = new ArrayList<>();
                }
                selectedItems.clear();

                inSelectionMode = true;
                for (ContactItem item : items) {
                    if (!item.isHeader) {
                        if (item.isPinned) {
                            selectedItems.add(new ContactItem("", 0, 0, false, true, item.contact));
                        }
                    }
                }

                toolbar.setTitle(getString(R.string.group_title_selected_members));
                toolbar.setNavigationOnClickListener(new BackClickListener(this));
                getView().findViewById(R.id.row_search).setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                adapter.setMembers(selectedItems, false, false);
                break;
        }
    }

    /** toolbar item click */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.fragment_board_menu_done) {
            if (!inSelectionMode) {
                // Invitations go out only when there is a group id, using the user ids of
                // selectedContacts. The parent is dismissed in both cases.
                if (selectedContacts != null && groupId != null) {
                    List<Long> selected = new ArrayList<>();
                    for (ContactPhonePair contact : selectedContacts) {
                        selected.add(contact.contactEntity.userId);
                    }
                    BoardSubscriberManager.getInstance().inviteMembers(groupId, selected, 0);
                }
                ((GroupCreateMainFragment) getParentFragment()).dismiss();
            } else {
                // In selection mode the done item acts as back.
                exitSelectionMode();
            }
        }
        return true;
    }

    /**
     * Works like BackClickListener, but re-pins from selectedContacts instead of selectedItems and
     * does not scroll. All pins are cleared first, then each selected userId pins the first
     * non-header row that matches it.
     */
    private void exitSelectionMode() {
        if (getView() == null) {
            return;
        }

        inSelectionMode = false;
        getView().findViewById(R.id.row_search).setVisibility(View.VISIBLE);
        toolbar.setTitle(getString(R.string.group_title_invite_members));

        int selectedCount = selectedContacts.size();
        if (selectedCount > 0) {
            bottomView.setVisibility(View.VISIBLE);
            counterText.setText(String.format(Locale.getDefault(), getString(R.string.group_number_contacts_selected), selectedCount));
        }

        for (ContactItem item : items) {
            item.isPinned = false;
        }

        for (ContactPhonePair member : selectedContacts) {
            for (ContactItem item : items) {
                if (!item.isHeader) {
                    if (member.contactEntity.userId.equals(item.contact.contactEntity.userId)) {
                        item.isPinned = true;
                        break;
                    }
                }
            }
        }

        adapter.setMembers(items, false, false);
    }
}
