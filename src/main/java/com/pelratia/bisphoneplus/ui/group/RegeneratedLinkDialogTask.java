/*
 * Main-thread task that shows a regenerated invite link. It follows GroupLinkDialogTask but wires
 * the copy and regenerate-again listeners, so regenerating can loop back through confirmation.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;

import core.bord.type.GroupLink;

final class RegeneratedLinkDialogTask implements Runnable {
  final RegenerateLinkCallback callback;
  final GroupLink link;

  RegeneratedLinkDialogTask(RegenerateLinkCallback callback, GroupLink link) {
    this.callback = callback;
    this.link = link;
  }

  @Override
  public void run() {
    // The fragment may have lost its context by the time the handler runs this task.
    if (callback.confirmListener.fragment.getContext() == null) {
      return;
    }
    final String groupLink = link.groupLink;
    View view = LayoutInflater.from(callback.confirmListener.fragment.getContext()).inflate(R.layout.alert_dialog_text_view, null);
    ((TextView) view.findViewById(R.id.alert_dialog_text_view)).setText(groupLink);
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(callback.confirmListener.fragment.getContext(), R.style.AppCompatAlertDialogStyleInfo);
    alertDialogBuilder.setTitle(R.string.group_invite_link_dialog);
    alertDialogBuilder.setView(view);
    // Unlike GroupLinkDialogTask, the message is passed as a resource id rather than as a resolved
    // string.
    alertDialogBuilder.setMessage(R.string.group_invite_link_message_dialog);
    alertDialogBuilder.setPositiveButton(R.string.group_copy_upper_case, new CopyRegeneratedLinkListener(this, groupLink));
    // Pressing regenerate here starts another confirmation round through RegenerateAgainListener.
    alertDialogBuilder.setNegativeButton(R.string.group_regenerate_upper_case, new RegenerateAgainListener(this));
    alertDialogBuilder.show();
  }
}
