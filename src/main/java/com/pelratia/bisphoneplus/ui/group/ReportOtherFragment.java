/*
 * Lets the user type a free-text spam report for one id and send it as SpamType.OTHER through
 * BoardManager.reportSpam. The toolbar's done item starts disabled with a dimmed icon, and a text
 * watcher enables it only while the trimmed text is non-empty. The click handler checks the same
 * condition again before sending and dismissing.
 */
package com.pelratia.bisphoneplus.ui.group;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.ui.BaseDialogFragment;

import core.misc.type.SpamType;

public final class ReportOtherFragment extends BaseDialogFragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Taken from the "FragmentReportOther" argument; without that argument it stays 0, and 0 is
     * what gets reported.
     */
    private long reportId;
    private EditText reportDescription;
    MenuItem doneMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null && args.containsKey("FragmentReportOther")) {
            reportId = args.getLong("FragmentReportOther");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_other, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reportDescription = (EditText) view.findViewById(R.id.report_des);
        Toolbar toolbar = ((Toolbar) view.findViewById(R.id.toolbar_channel_report));
        toolbar.setTitle(getString(R.string.channel_report));
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.inflateMenu(R.menu.fragment_board_done_menu);
        if (toolbar.getMenu() != null) {
            // The first item of the done menu is used as the done action; an alpha of 128 out of
            // 255 dims its icon while it is disabled.
            doneMenuItem = toolbar.getMenu().getItem(0);
            doneMenuItem.setEnabled(false);
            doneMenuItem.getIcon().setAlpha(128);
        }
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        reportDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Whitespace-only text counts as empty, so "  " keeps the item disabled.
                if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                    doneMenuItem.setEnabled(true);
                    doneMenuItem.getIcon().setAlpha(255);
                } else {
                    doneMenuItem.setEnabled(false);
                    doneMenuItem.getIcon().setAlpha(128);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.fragment_board_menu_done) {
            // Sends the trimmed text; blank text leaves the dialog open.
            if (!TextUtils.isEmpty(reportDescription.getText().toString().trim())) {
                BoardManager.getInstance().reportSpam(reportId, SpamType.OTHER, reportDescription.getText().toString().trim());
                dismiss();
            }
        }
        // Returns false whether or not the item was handled.
        return false;
    }
}
