/*
 * Filters the contact list as the search text changes. A non-empty query shows non-header contacts
 * whose name contains it, ignoring case, in the flat search layout. An empty query restores the
 * sectioned full list. Each later query is merged into the shown filteredItems with per-row
 * adapter notifications instead of replacing the list.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelratia.bisphoneplus.ui.contactprofile.ContactItem;

import java.util.ArrayList;
import java.util.List;

final class SearchTextWatcher implements TextWatcher {
	final GroupInviteFragment fragment;

	SearchTextWatcher(GroupInviteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Typing before the contacts have loaded has no effect.
		if (fragment.items == null) {
			return;
		}
		if (s != null && s.length() != 0) {
			fragment.clearButton.setAlpha(1);
			fragment.recyclerView.setLayoutManager(fragment.searchLayoutManager);
			List<ContactItem> filterItems = new ArrayList<>();

			for (ContactItem item : fragment.items) {
				if (item.isHeader) {
					continue;
				}
				if (item.contact.phoneEntity.name != null && item.contact.phoneEntity.name.toLowerCase().contains(s.toString().toLowerCase())) {
					// Filtered rows are new flat items that keep the pinned flag of their source
					// row.
					filterItems.add(new ContactItem("", 1, 0, false, item.isPinned, item.contact));
				}
			}

			// With no matches the shown list is emptied, so the next non-empty result takes the
			// fresh-list branch.
			if (filterItems.size() == 0) {
				if (fragment.filteredItems != null) {
					fragment.filteredItems.clear();
				}
				fragment.adapter.setMembers(filterItems, false, true);
			} else if (fragment.filteredItems == null || fragment.filteredItems.size() == 0){
				fragment.filteredItems = new ArrayList<>(filterItems);
				fragment.adapter.setMembers(fragment.filteredItems, false, true);
			} else {
				// merge the new matches into the shown list, notifying the adapter of each change
				int matchIndex = 0;
				int shownIndex = 0;

				// A two-pointer walk over lowercase names, so it relies on both lists sharing the
				// name order of items. Shown [Ann, Bob, Dan] with matches [Bob, Cat]: Ann sorts
				// before Bob and is removed, Bob is replaced in place, Cat sorts before Dan and is
				// inserted, and Dan is removed at the end, giving [Bob, Cat].
				while (matchIndex != filterItems.size() || shownIndex != fragment.filteredItems.size()) {
					if (matchIndex == filterItems.size()) {
						 // When the matches run out, the remaining shown rows are removed from the
						 // end so that each notified index is still valid.
						 for (int i = fragment.filteredItems.size() - 1; i >= shownIndex; i--) {
							fragment.filteredItems.remove(i);
							fragment.adapter.notifyItemRemoved(i);
						}
						break;
					} else if (shownIndex == fragment.filteredItems.size()) {
						// When the shown rows run out, the remaining matches are appended, each
						// notified at the new last index.
						for (int i = matchIndex; i < filterItems.size(); i++) {
							fragment.filteredItems.add(filterItems.get(i));
							fragment.adapter.notifyItemInserted(fragment.filteredItems.size() - 1);
						}
						break;
					} else {
						if (filterItems.get(matchIndex).contact.phoneEntity.name.toLowerCase().equals(fragment.filteredItems.get(shownIndex).contact.phoneEntity.name.toLowerCase())) {
							fragment.filteredItems.set(shownIndex, filterItems.get(matchIndex));
							fragment.filteredItems.get(shownIndex).index = 1;
							fragment.filteredItems.get(shownIndex).sectionId = 0;
							fragment.adapter.notifyItemChanged(shownIndex);
							matchIndex++;
							shownIndex++;
						} else {
							if (filterItems.get(matchIndex).contact.phoneEntity.name.toLowerCase().compareTo(fragment.filteredItems.get(shownIndex).contact.phoneEntity.name.toLowerCase()) < 0) {
								fragment.filteredItems.add(shownIndex, filterItems.get(matchIndex));
								fragment.filteredItems.get(shownIndex).index = 1;
								fragment.filteredItems.get(shownIndex).sectionId = 0;
								fragment.adapter.notifyItemInserted(shownIndex);
								matchIndex++;
								shownIndex++;
							} else if (filterItems.get(matchIndex).contact.phoneEntity.name.toLowerCase().compareTo(fragment.filteredItems.get(shownIndex).contact.phoneEntity.name.toLowerCase()) > 0) {
								fragment.filteredItems.remove(shownIndex);
								fragment.adapter.notifyItemRemoved(shownIndex);
							}
						}
					}
				}
			}

			fragment.recyclerView.post(new ScrollToTopRunnable(this));
		} else {
			// Dropping filteredItems makes the next query start from the fresh-list branch.
			fragment.filteredItems = null;
			fragment.recyclerView.setLayoutManager(fragment.slimLayoutManager);
			fragment.clearButton.setAlpha(0.5f);
			fragment.adapter.setMembers(fragment.items, false, false);
		}
	}

	@Override public void afterTextChanged(Editable s) {
	}
}
