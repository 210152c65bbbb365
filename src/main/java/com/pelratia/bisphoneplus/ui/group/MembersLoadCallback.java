/*
 * Receives the first member rows loaded for the profile list and, when any exist, passes them to
 * MembersUpdateTask on the main thread.
 */
package com.pelratia.bisphoneplus.ui.group;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.List;

final class MembersLoadCallback implements Callback2 {
  final GroupProfileFragment fragment;

  MembersLoadCallback(GroupProfileFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onResult(Object data) {
    final List<GroupProfileRow> items = (List<GroupProfileRow>) data;
    // A null or empty result posts nothing, so memberListState never reaches ADD.
    if (items == null || items.size() == 0) {
      return;
    }

    Main.mainHandler.post(new MembersUpdateTask(this, items));
  }
}
