/*
 * Runs on the main thread and shows the current invite link in a dialog with copy and regenerate
 * buttons. The regenerate button opens a confirmation, and that confirmation leads to
 * RegenerateLinkConfirmListener and the regenerated-link dialog.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;

import core.bord.type.GroupLink;

final class GroupLinkDialogTask implements Runnable {
  final GroupLinkCallback callback;
  final GroupLink link;

  GroupLinkDialogTask(GroupLinkCallback callback, GroupLink link) {
    this.callback = callback;
    this.link = link;
  }

  @Override
  public void run() {
    // The fragment may have detached between the post and this run, and without a context no
    // dialog can be built.
    if (callback.fragment.getContext() == null) {
      return;
    }
    final String groupLink = link.groupLink;
    // The link text goes into its own inflated text view, separate from the dialog's message
    // string.
    View view = LayoutInflater.from(callback.fragment.getContext()).inflate(R.layout.alert_dialog_text_view, null);
    ((TextView) view.findViewById(R.id.alert_dialog_text_view)).setText(groupLink);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(callback.fragment.getContext(), R.style.AppCompatAlertDialogStyleInfo);
    alertDialogBuilder.setTitle(R.string.group_invite_link_dialog);
    alertDialogBuilder.setView(view);
    alertDialogBuilder.setMessage(callback.fragment.getString(R.string.group_invite_link_message_dialog));
    alertDialogBuilder.setPositiveButton(R.string.group_copy_upper_case, new CopyGroupLinkListener(this, groupLink));
    // Regenerating does not happen at once: the listener first asks for confirmation.
    alertDialogBuilder.setNegativeButton(R.string.group_regenerate_upper_case, new RegenerateGroupLinkListener(this));
    alertDialogBuilder.show();
  }
}
