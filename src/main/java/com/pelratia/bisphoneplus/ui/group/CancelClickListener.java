/*
 * Negative-button handler for the regenerate-link confirmation dialogs; it only closes the dialog
 * it belongs to.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
  final GroupProfileFragment fragment;

  CancelClickListener(GroupProfileFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
