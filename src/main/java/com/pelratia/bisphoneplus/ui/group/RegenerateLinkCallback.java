/*
 * Receives the reply to a link regeneration. Success posts RegeneratedLinkDialogTask on the main
 * thread, and failure posts the same group-link failure alert as GroupLinkCallback.
 */
package com.pelratia.bisphoneplus.ui.group;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;
import com.pelratia.bisphoneplus.model.AlertMessage;

import core.bord.type.GroupLink;
import core.comn.type.FailureCode;

final class RegenerateLinkCallback implements Callback2 {
  final RegenerateLinkConfirmListener confirmListener;

  RegenerateLinkCallback(RegenerateLinkConfirmListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  @Override
  public void onSuccess(final Object data) {
    final GroupLink groupLinkGot = (GroupLink) data;
    // Skipped when the fragment is detached or the reply holds no link string.
    if (confirmListener.fragment.isAdded() && groupLinkGot != null && groupLinkGot.groupLink != null) {
      Main.mainHandler.post(new RegeneratedLinkDialogTask(this, groupLinkGot));
    }
  }

  @Override
  public void onFailure(FailureCode failureCode) {
    // Both checks keep the alert from being posted for a detached fragment that has no context.
    if (confirmListener.fragment.isAdded() &&
      confirmListener.fragment.getContext() != null) {
      AlertMessage.postGroupLinkFailure(confirmListener.fragment.getContext());
    }
  }
}
