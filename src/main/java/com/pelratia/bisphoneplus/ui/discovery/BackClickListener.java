/*
 * Click handler that calls the fragment's closeTopDialogOrBackStack and dismisses the fragment
 * only when that call returns false.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
    private final DiscoveryListFragment fragment;

    BackClickListener(DiscoveryListFragment discoveryListFragment)
    {
        fragment = discoveryListFragment;
    }

    @Override
    public void onClick(View v)
    {
        if (!fragment.closeTopDialogOrBackStack())
        {
            fragment.dismiss();
        }
    }
}
