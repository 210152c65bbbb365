/*
 * Copy button of the dialog that shows a newly regenerated invite link; it copies that link to the
 * clipboard.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.DialogInterface;

import com.pelratia.bisphoneplus.util.ClipboardUtil;

final class CopyRegeneratedLinkListener implements DialogInterface.OnClickListener {
  final RegeneratedLinkDialogTask task;
  final String groupLink;

  CopyRegeneratedLinkListener(RegeneratedLinkDialogTask task, String groupLink) {
    this.task = task;
    this.groupLink = groupLink;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The context is reached through callback, then confirm listener, then fragment, and it is
    // read when the button is pressed.
    ClipboardUtil.copyToClipboard(task.callback.confirmListener.fragment.getContext(), groupLink);
  }
}
