/*
 * Blocks the text selection action mode for the country fields of the registration screen.
 * Returning false from onCreateActionMode stops the mode from starting, so no copy or paste
 * toolbar appears. The remaining callbacks then have no work to do.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class DisableActionModeCallback implements ActionMode.Callback {
    final RegisterPhoneFragment fragment;
    
    
    DisableActionModeCallback(RegisterPhoneFragment fragment) {
        this.fragment = fragment;
    }
    
    
    @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    
        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    
        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }
    
        @Override
        public final void onDestroyActionMode(ActionMode mode) {
    
        }
}
