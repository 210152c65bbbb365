/*
 * Handles the reply to the invite-link request from GroupProfileFragment.openAdminSettings. On
 * success it queues GroupLinkDialogTask on the main thread; on failure it posts the group-link
 * failure alert.
 */
package com.pelratia.bisphoneplus.ui.group;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;
import com.pelratia.bisphoneplus.model.AlertMessage;

import core.bord.type.GroupLink;
import core.comn.type.FailureCode;

final class GroupLinkCallback implements Callback2 {
  final GroupProfileFragment fragment;

  GroupLinkCallback(GroupProfileFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(final Object data) {
    final GroupLink groupLinkGot = (GroupLink) data;
    // Nothing is shown if the fragment has been detached or if the reply holds no link string.
    if (fragment.isAdded() && groupLinkGot != null && groupLinkGot.groupLink != null) {
      Main.mainHandler.post(new GroupLinkDialogTask(this, groupLinkGot));
    }
  }

  @Override
  public void onFailure(FailureCode failureCode) {
    if (fragment.isAdded() && fragment.getContext() != null) {
      AlertMessage.postGroupLinkFailure(fragment.getContext());
    }
  }
}
