/*
 * An auto-complete field holding a list of names separated by ", ". Each edit cancels any pending
 * filter request and schedules filtering of the name under the cursor after autoCompleteDelay ms
 * (750 by default). An optional progress bar is shown while a request is pending and hidden when
 * filtering completes or is skipped. The selection action mode is suppressed, and replaceText does
 * nothing.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.pelratia.bisphoneplus.Main;

public class DelayAutoCompleteTextView extends AppCompatAutoCompleteTextView {
	private static final int MESSAGE_TEXT_CHANGED = 100;
	private int autoCompleteDelay = 750;
	
	private ProgressBar loadingIndicator;
	
	/**
	 * Calls the superclass performFiltering directly, so the delayed request bypasses this class's
	 * override instead of scheduling itself again; arg1 is never set by obtainMessage(what, obj),
	 * so the keyCode arrives as 0.
	 */
	private final Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
		}
	};
	
	public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Returning false from onCreateActionMode stops the text-selection action bar from
		// starting.
		this.setCustomSelectionActionModeCallback(new EmptyActionModeCallback());
	}
	
	/**
	 * Left empty, so choosing a suggestion does not rewrite the field's text.
	 */
	@Override
	protected void replaceText(CharSequence text) {
	}
	
	/**
	 * Specify the indicator used to indicate the filtering progress
	 */
	public void setLoadingIndicator(ProgressBar progressBar) {
		loadingIndicator = progressBar;
	}
	
	/**
	 * Specify auto complete delay
	 */
	public void setAutoCompleteDelay(int autoCompleteDelay) {
		this.autoCompleteDelay = autoCompleteDelay;
	}
	
	private final class EmptyActionModeCallback implements ActionMode.Callback
    {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            return false;
        }
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// Only the last edit within the delay window reaches the filter.
		delayHandler.removeMessages(MESSAGE_TEXT_CHANGED);
		
		String[] companyNames = text.toString().split(", ");
		
		// split drops trailing empty strings, so a text made only of separators, such as ", ",
		// yields an empty array; the whole text is then filtered.
		if (companyNames.length == 0) {
			delayHandler.sendMessageDelayed(delayHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text),
					autoCompleteDelay);
			
			return;
		}
		
		boolean skipFiltering = false;
		String lastCompanyName = null;
		int index = 0;
		// Adds each name's length plus 2 for ", " until the running offset reaches the cursor; for
		// "abcd, efgh" with the cursor at 3, the loop stops with index 1, and with the cursor at
		// 10 it stops with index 2.
		for (int i = 0; i < getSelectionEnd(); index++) {
			if (companyNames.length > index) {
				lastCompanyName = companyNames[index];
				i += lastCompanyName.length() + 2;
			} else {
				break;
			}
		}
		
		// index is one past the name holding the cursor, so index - 1 picks "abcd" or "efgh" in
		// the examples above; with the cursor at 0, index stays 0 and the whole text is used.
		if (index > 0 && companyNames.length > index - 1) {
			lastCompanyName = companyNames[index - 1];
		} else if (index > 0 && companyNames.length == index - 1) {
			lastCompanyName = companyNames[companyNames.length - 1];
		} else {
			lastCompanyName = text.toString();
		}
		
		
		// Skips filtering when the cursor is at the start, the current name is shorter than 4
		// characters, or a new entry has just begun after a trailing separator.
		if (index == 0 || lastCompanyName.length() < 4 || text.toString().endsWith(", ")) {
			skipFiltering = true;
		}
		
		if (skipFiltering) {
			if (loadingIndicator != null) {
				loadingIndicator.setVisibility(GONE);
			}
		} else {
			if (loadingIndicator != null) {
				loadingIndicator.setVisibility(VISIBLE);
			}
			
			// Only the name under the cursor is filtered, not the whole list.
			delayHandler.sendMessageDelayed(delayHandler.obtainMessage(MESSAGE_TEXT_CHANGED, lastCompanyName),
					autoCompleteDelay);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onFilterComplete(int count) {
		Main.logger.debug("onFilterComplete");
		// Results have arrived, so the pending indicator is hidden before the superclass shows the
		// list.
		if (loadingIndicator != null) {
			loadingIndicator.setVisibility(GONE);
		}
		
		super.onFilterComplete(count);
	}
}
