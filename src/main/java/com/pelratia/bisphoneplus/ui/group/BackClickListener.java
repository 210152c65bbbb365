/*
 * Leaves the selected-members view when the toolbar navigation is clicked. It re-pins rows of the
 * fragment's full list whose user ids match the selection, restores the search row, title and
 * counter, shows the full list again and scrolls smoothly to the top. Outside selection mode it
 * dismisses the parent fragment.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactItem;

import java.util.Locale;

final class BackClickListener implements View.OnClickListener {
	final GroupInviteFragment fragment;

	BackClickListener(GroupInviteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.inSelectionMode) {
			fragment.inSelectionMode = false;
			for (ContactItem item : fragment.items) {
				item.isPinned = false;
			}

			// Matching is by userId because selectedItems holds new ContactItem copies built by
			// the fragment, not the objects in items.
			for (ContactItem member : fragment.selectedItems) {
				for (ContactItem item : fragment.items) {
					if (!item.isHeader) {
						if (member.contact.contactEntity.userId.equals(item.contact.contactEntity.userId)) {
							item.isPinned = true;
							break;
						}
					}
				}
			}

			if (fragment.getView() == null) {
				return;
			}

			fragment.getView().findViewById(R.id.row_search).setVisibility(View.VISIBLE);
			fragment.toolbar.setTitle(fragment.getString(R.string.group_title_invite_members));

			int selectedCount = fragment.selectedItems.size();
			if (selectedCount > 0) {
				fragment.bottomView.setVisibility(View.VISIBLE);
				fragment.counterText.setText(String.format(Locale.getDefault(), fragment.getString(R.string.group_number_contacts_selected), selectedCount));
			}

			fragment.adapter.setMembers(fragment.items, false, false);

			fragment.recyclerView.post(new SmoothScrollRunnable(fragment));
		} else {
			((GroupCreateMainFragment) fragment.getParentFragment()).dismiss();
		}
	}
}
