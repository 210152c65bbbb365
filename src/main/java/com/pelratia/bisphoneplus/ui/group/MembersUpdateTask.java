/*
 * Splices the loaded member rows into the fragment's list under listLock and switches on live
 * member edits.
 */
package com.pelratia.bisphoneplus.ui.group;

import com.pelratia.bisphoneplus.ui.messaging.ChatFragment;

import java.util.List;

final class MembersUpdateTask implements Runnable {
  final MembersLoadCallback callback;
  final List items;

  MembersUpdateTask(MembersLoadCallback callback, List items) {
    this.callback = callback;
    this.items = items;
  }

  @Override
  public void run() {
    callback.fragment.listLock.lock();
    try {
      // The list always ends with the row 16 added in onViewCreated, so inserting at size minus
      // one puts the members just above it.
      callback.fragment.items.addAll(callback.fragment.items.size() - 1, items);
      callback.fragment.adapter.setItems(callback.fragment.items);
      // The fragment's member event handlers ignore events until this state is ADD.
      callback.fragment.memberListState = ChatFragment.DisplayMode.ADD;
    } finally {
      callback.fragment.listLock.unlock();
    }
  }
}
