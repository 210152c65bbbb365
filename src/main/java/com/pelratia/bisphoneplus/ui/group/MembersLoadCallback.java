package com.pelratia.bisphoneplus.ui.group;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.messaging.data.ResultCallback;

import java.util.List;

/**
 * Result of getFirstMemberIds. A null or empty result returns without posting, so memberListState
 * never reaches ADD and member events stay ignored.
 */
final class MembersLoadCallback implements ResultCallback {
  final GroupProfileFragment fragment;

  MembersLoadCallback(GroupProfileFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onResult(Object data) {
    final List<GroupProfileRow> items = (List<GroupProfileRow>) data;
    if (items == null || items.size() == 0) {
      return;
    }

    Main.mainHandler.post(new MembersUpdateTask(this, items));
  }
}
