/*
 * Back-arrow handler for the outgoing-sharing toolbar. A click dismisses the dialog without
 * syncing any change to the selection.
 */
package com.pelratia.bisphoneplus.location;

import android.view.View;

final class NavigationClickListener implements View.OnClickListener {
    final OutgoingLocationFragment fragment;

    NavigationClickListener(OutgoingLocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
