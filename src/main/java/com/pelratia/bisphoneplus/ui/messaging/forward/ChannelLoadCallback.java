/*
 * Takes the channel list reported by ChannelListTask and hands it to ChannelUpdateRunnable on the
 * fragment's handler, counting the pending update in loadingTracker while the fragment's lock is
 * held.
 */
package com.pelratia.bisphoneplus.ui.messaging.forward;

import android.view.View;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import java.util.List;

final class ChannelLoadCallback implements Callback2 {
    final ChannelForwardFragment fragment;

    ChannelLoadCallback(ChannelForwardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object object) {
        @SuppressWarnings("unchecked")
        List<SubscriberInfo> result = (List<SubscriberInfo>) object;

        fragment.lock.lock();
        try {
            fragment.loadingTracker.acquire();

            fragment.handler.post(new ChannelUpdateRunnable(this, result));
        } catch (Exception e) {
            // If acquiring or posting throws, the tracker count is released again and the spinner
            // is hidden, so the screen does not stay in a loading state.
            Main.logger.error(e);
            fragment.loadingTracker.release();
            fragment.handler.post(new Runnable() {
                @Override
                public final void run() {
                    fragment.progressBar.setVisibility(View.GONE);
                }
            });
        } finally {
            fragment.lock.unlock();
        }
    }
}
