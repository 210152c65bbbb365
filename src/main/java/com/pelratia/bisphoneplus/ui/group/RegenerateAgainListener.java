/*
 * Regenerate button of the regenerated-link dialog. It opens the same OK or cancel confirmation as
 * RegenerateGroupLinkListener, so the link can be regenerated again and again.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.pelratia.bisphoneplus.R;

final class RegenerateAgainListener implements DialogInterface.OnClickListener {
  final RegeneratedLinkDialogTask task;

  RegenerateAgainListener(RegeneratedLinkDialogTask task) {
    this.task = task;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    GroupProfileFragment fragment = task.callback.confirmListener.fragment;
    // The board id is read from the fragment's current group at click time and stored in the
    // confirm listener.
    long groupKey = fragment.group.subscriber.boardId;
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getContext(), R.style.AppCompatAlertDialogStyleInfo);
    alertDialogBuilder.setTitle(R.string.group_regenerate_link_dialog);
    alertDialogBuilder.setMessage(R.string.group_regenerate_link_message_dialog);
    alertDialogBuilder.setPositiveButton(R.string.group_ok_upper_case, new RegenerateLinkConfirmListener(fragment, groupKey));
    alertDialogBuilder.setNegativeButton(R.string.group_cancel_upper_case, new CancelClickListener(fragment));
    alertDialogBuilder.show();
    // The link dialog closes only after the confirmation has been shown.
    dialog.dismiss();
  }
}
