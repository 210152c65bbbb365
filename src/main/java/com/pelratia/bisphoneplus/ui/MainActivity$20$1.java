/*
 * Main-thread step for a link or id lookup result. After the progress dialog is handled, a null
 * pair shows a not-found toast and a pair with a message opens a contact panel. A board is routed
 * by whether it matches the user's own id, is a group, or is something else, using the isLink,
 * groupKey and openDirect values held by MainActivity$20.
 */
package com.pelratia.bisphoneplus.ui;

import android.support.v4.app.FragmentTransaction;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.model.GroupParcel;
import com.pelratia.bisphoneplus.model.MessageBoardPair;
import com.pelratia.bisphoneplus.ui.group.JoinGroupBottomSheet;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;

import core.bord.type.BoardType;

final class MainActivity$20$1 implements Runnable {
    final MainActivity$20 parent;

    MainActivity$20$1(MainActivity$20 mainactivitynamespace3, MessageBoardPair messageboardpair) {
        parent = mainactivitynamespace3;
        pair = messageboardpair;
    }

    final MessageBoardPair pair;

    @Override
    public final void run() {
        // The progress dialog is dismissed first, but only when the activity is not finishing and
        // the dialog is still showing.
        if (!parent.activity.isFinishing() && parent.dialog.isShowing()) {
            parent.dialog.dismiss();
        }
        // A null pair means nothing was found; which toast string is shown depends on isLink.
        if (pair == null) {
            if (parent.isLink) {
                Main.showToast(parent.activity.getString(R.string.conversation_link_not_exist), false);
            } else {
                Main.showToast(parent.activity.getString(R.string.conversation_pid_not_exist), false);
            }
        } else {
            // A message takes priority over a board and opens ContactFragment2 in a panel.
            if (pair.message != null) {
                ContactFragment2 contactfragment1 = ContactFragment2.newInstance(true, pair.message);
                parent.activity.showPanel(contactfragment1, "");
            } else if (pair.board != null) {
                // A board whose subscriber boardId equals the repository's userIid only produces a
                // toast.
                if (pair.board.subscriber.boardId == MessageRepository.getInstance().userIid) {
                    Main.showToast(parent.activity.getString(R.string.conversation_pid_current_channel), false);
                } else if (pair.board.subscriber.boardType == BoardType.GROUP) {
                    if (!parent.activity.isFinishing() && !JoinGroupBottomSheet.isShowing()) {
                        MusicPlayer musicplayer = MusicPlayer.getInstance();
                        if (musicplayer.vibrator != null && musicplayer.vibrator.hasVibrator()) {
                            musicplayer.vibrator.vibrate(90L);
                        }
                        JoinGroupBottomSheet joingroupbottomsheet = JoinGroupBottomSheet.newInstance(pair.board, parent.groupKey, parent.isLink);
                        FragmentTransaction fragmenttransaction = parent.activity.fragmentManager.beginTransaction();
                        fragmenttransaction.add(joingroupbottomsheet, "");
                        fragmenttransaction.commit();
                    }
                } else if (parent.openDirect && parent.isLink) {
                    parent.activity.openChannelProfile(pair.board);
                } else {
                    MainActivity mainactivity = parent.activity;
                    long l = pair.board.subscriberStatus.boardId;
                    BoardType boardtype = BoardType.CHANNEL;
                    BoardManager boardmanager = BoardManager.getInstance();
                    GroupParcel groupparcel = null;
                    // A GroupParcel is built only when BoardManager lacks the board, so a known
                    // board opens with a null parcel.
                    if (boardmanager.getBoard(pair.board.subscriberStatus.boardId) == null) {
                        groupparcel = new GroupParcel(pair.board);
                    }
                    mainactivity.openBoardDetail(l, boardtype, groupparcel);
                }
            }
        }
    }
}
