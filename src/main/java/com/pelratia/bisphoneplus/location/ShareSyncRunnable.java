package com.pelratia.bisphoneplus.location;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.httpManager.LocationSharingApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Runs on a background thread. It computes which contact ids to add and which to remove, then
 * sends the remove request first and the add request second, waiting for each reply before
 * continuing.
 */
final class ShareSyncRunnable implements Runnable {
    final OutgoingLocationFragment fragment;

    ShareSyncRunnable(OutgoingLocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        List<Long> addList = new ArrayList<>();
        List<Long> removeList = new ArrayList<>();

        // Nothing is selected and no shares exist, so there is nothing to do
        if (fragment.selectedShares.size() == 0 && fragment.baseShares.size() == 0) {
            Main.logger.error("Everything is clear, return");
            return;
        }
        // When current list is empty,  all of the items are unselected
        // so there is no need to check for others.
        else if (fragment.selectedShares.size() == 0) {
            removeList.addAll(fragment.baseShares);
        }
        // When base list is empty, all of the items are newly selected
        // so there is no need to check for others.
        else if (fragment.baseShares.size() == 0) {
            addList.addAll(fragment.selectedShares);
        }
        // All lists are valid and should be compared with each others
        else {
            // check for new additions
            for (Long member : fragment.selectedShares) {
                boolean isNew = true;
                for (Long pinned : fragment.baseShares) {
                    if (member.equals(pinned)) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew)
                    addList.add(member);
            }

            // check for removals
            for (Long member : fragment.baseShares) {
                boolean isNew = true;
                for (Long pinned : fragment.selectedShares) {
                    if (member.equals(pinned)) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew)
                    removeList.add(member);
            }
        }

        Main.logger.error("Base List:    " + Arrays.toString(fragment.baseShares.toArray()));
        Main.logger.error("Current List: " + Arrays.toString(fragment.selectedShares.toArray()));
        Main.logger.error("Adding List:  " + Arrays.toString(addList.toArray()));
        Main.logger.error("Remove List:  " + Arrays.toString(removeList.toArray()));

        // The latch count is 1. When there is nothing to remove it is counted down at once, so
        // await returns immediately.
        CountDownLatch removeLatch = new CountDownLatch(1);
        if (removeList.size() > 0) {
            LocationSharingApi.getInstance().deleteWatchers(removeList, new RemoveSharesCallback(this, removeList, removeLatch));
        } else {
            removeLatch.countDown();
        }
        try {
            // Blocks until the remove callback counts down, so the add request never starts before
            // the remove reply arrives.
            removeLatch.await();
        } catch (InterruptedException e) {
            Main.logger.debug(e);
        }

        CountDownLatch addLatch = new CountDownLatch(1);
        if (addList.size() > 0) {
            LocationSharingApi.getInstance().addWatchers(addList, new AddSharesCallback(this, addList, addLatch));
        } else {
            addLatch.countDown();
        }
        try {
            addLatch.await();
        } catch (InterruptedException e) {
            Main.logger.debug(e);
        }
        fragment.dismiss();
        Main.logger.error("New List:     " + Arrays.toString(fragment.baseShares.toArray()));
    }
}
