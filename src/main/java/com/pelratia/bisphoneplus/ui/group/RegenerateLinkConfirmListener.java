/*
 * OK button of the regeneration confirmation: it sends the request for the stored board id and
 * closes the dialog.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.DialogInterface;

import com.pelratia.bisphoneplus.messaging.BoardManager;

final class RegenerateLinkConfirmListener implements DialogInterface.OnClickListener {
  final GroupProfileFragment fragment;
  final long groupKey;

  RegenerateLinkConfirmListener(GroupProfileFragment fragment, long groupKey) {
    this.fragment = fragment;
    this.groupKey = groupKey;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The callback keeps this listener so it can reach the fragment when the reply arrives.
    BoardManager.getInstance().regenerateGroupLink(groupKey, new RegenerateLinkCallback(this));
    dialog.dismiss();
  }
}
