/*
 * Interface for a chat row's hooks: binding to a message, refreshing its state or content, setting
 * talking state, and attach, resume, pause and destroy.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;

public interface ChatRowCallbacks {

    void setTalkingState(boolean started);

    void bind(Context context, boolean groupedWithPrevious);

    void refresh();

    void onAttachRow();

    void onResumeRow();

    void onPauseRow();

    void onDestroyRow();

    /**
     * Re-applies the message content after the message changed.
     */
    void refreshContent();
}
