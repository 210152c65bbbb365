package com.pelratia.bisphoneplus.ui.group;

import android.content.DialogInterface;

import com.pelratia.bisphoneplus.util.ClipboardUtil;

/**
 * Copy button of the invite-link dialog that GroupLinkDialogTask builds; it puts the displayed
 * link on the clipboard.
 */
final class CopyGroupLinkListener implements DialogInterface.OnClickListener {
  final GroupLinkDialogTask task;
  final String groupLink;

  CopyGroupLinkListener(GroupLinkDialogTask task, String groupLink) {
    this.task = task;
    this.groupLink = groupLink;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The context is read through the task's callback fragment when the button is pressed, not
    // when the dialog was built.
    ClipboardUtil.copyToClipboard(task.callback.fragment.getContext(), groupLink);
  }
}
