/*
 * Base for chat rows that only carry a text line: bind adjusts the root layout's top margin, and
 * the row lifecycle hooks are final no-ops so subclasses cannot add behavior to them.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.util.AppUtils;

public abstract class BaseRowHolder extends BaseChatViewHolder {

    /**
     * Assigned by subclasses such as NewMessageHolder; this class never sets it.
     */
    TextView textView;
    LinearLayout rootLayout;

    public BaseRowHolder(View itemView) {
        super(itemView);
        rootLayout = (LinearLayout) itemView.findViewById(R.id.row_chat_mine_text_root);
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {

        // Rows grouped with the previous one get a 2dp top margin, and others get 4dp.
        int topMargin;
        topMargin = groupedWithPrevious ? 2 : 4;
        // A layout without the root id yields null and skips the margin change; the cast requires
        // the root's params to be RecyclerView.LayoutParams.
        if (rootLayout != null) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rootLayout.getLayoutParams();
            params.topMargin = (int) AppUtils.dpToPx(topMargin);
            rootLayout.setLayoutParams(params);
        }
    }

    @Override
    public final void refreshContent() {

    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onDestroyRow() {
    }

    @Override
    public final void onAttachRow() {
    }

    @Override
    public final void onPauseRow() {
    }

    @Override
    public final void onResumeRow() {
    }


    @Override
    public final void setTalkingState(boolean talking) {
    }
}
