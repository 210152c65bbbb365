/*
 * Finishes a board timeline fetch after its messages are stored. It sorts the stored messages,
 * finds the lowest and highest seq in the received Msgs, and compares the lowest with the board's
 * changeSeq. At or above changeSeq, the board's last message and saved state are updated, and a
 * hole below the batch may be recorded. Below it, the batch falls into an existing hole, which is
 * deleted or shrunk. Afterwards the task posts events, continues fetching, resumes a pending
 * flashback or finishes the sync, and raises notifications.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.ItemListWithCount;
import com.pelratia.bisphoneplus.concurrent.ItemListWithId;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.database.store.HoleTable;
import com.pelratia.bisphoneplus.model.Conversation2.ConversationType;
import com.pelratia.bisphoneplus.model.MessageQuery;
import com.pelratia.bisphoneplus.model.MessageRetriever;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;

import core.bord.func.FlashbackMsgTL;
import core.bord.func.RetrieveMsgTL;
import core.bord.type.BoardType;
import core.bord.type.Msg;
import core.conv.type.TLQuery;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

final class SyncTask implements Callable
{
    final SyncStartCallback syncStart;
    
    SyncTask(final SyncStartCallback syncStart) {
        this.syncStart = syncStart;
    }

    @Override
    public final Object call() throws Exception {
        return this.syncMessages();
    }

    private Void syncMessages() throws Exception {
        // The list is sorted in place by ChatMessage's natural order before it is posted and
        // notified; a null list is skipped here and again at the notification step.
        if (this.syncStart.owner.messages != null) {
            Collections.sort(this.syncStart.owner.messages);
        }

        final MessageRetriever retriever = this.syncStart.owner.retriever;
        final MessageQuery query = this.syncStart.owner.query;
        // resolveBid is the board this fetch belongs to, derived from whichever of retriever and
        // query is set.
        final long resolveBid = MessageQuery.resolveBid(retriever, query);
        long queryLimit;
        // queryLimit is the request's seq when a retriever is present and query.limit otherwise;
        // it is used only to decide whether to save a hole below the batch.
        if (retriever != null) {
            queryLimit = retriever.request.seq;
        }
        else {
            queryLimit = query.limit;
        }
        final SubscriberInfo board = this.syncStart.owner.boardManager.getBoard(resolveBid);
        Msg first;
        Msg last;
        // The items are copied before sorting, so the received Msgs keeps its order. first and
        // last hold the lowest and highest seq, or both stay null for an empty batch, so they are
        // always null or non-null together.
        if (this.syncStart.owner.msgs.items.size() > 0) {
            final ArrayList<Msg> list = new ArrayList<Msg>(this.syncStart.owner.msgs.items);
            Collections.sort(list, new MsgSeqComparator(this));
            last = list.get(list.size() - 1);
            first = list.get(0);
        }
        else {
            last = null;
            first = null;
        }

        // No messages, or a lowest seq at or above changeSeq, takes this branch. The else branch
        // handles a lowest seq below changeSeq, and there first and last are both non-null.
        if (first == null || first.msgInfo.seq >= board.subscriberStatus.changeSeq) {
            // Remember the gap between the known change seq and the oldest received message
            if (first != null && queryLimit > board.subscriberStatus.changeSeq) {
                // Example: changeSeq 100, a lowest received seq of 150 and queryLimit 200 save a
                // hole from 100 to 150; a queryLimit of 100 or less saves none.
                HoleTable.saveHole(new ConversationData(null, resolveBid, board.subscriberStatus.changeSeq, first.msgInfo.seq));
            }
            BoardManager.applyLastMessage(board, retriever, last);

            if (MessageRepository.getInstance().userIid == board.subscriberStatus.boardId) {
                // This applies only to the board matching userIid; sentAt is raised to changeSeq
                // when lower and is never lowered here.
                board.subscriberStatus.sentAt = Math.max(board.subscriberStatus.changeSeq, board.subscriberStatus.sentAt);
            }
            // With a last message, the board update waits for that message's publisher contact in
            // EntryLoadedCallback; with none, the board is updated at once.
            if (last != null) {
                ContactManager.getInstance().loadContact(last.msgInfo.publisherIID, new EntryLoadedCallback(this, board));
            }
            else {
                this.syncStart.owner.boardManager.updateBoard(board, true);
            }
            // saveBoards receives a one-element list holding subscriberStatus and no callback.
            BoardDao.saveBoards(new EntryTargetList(this, board), null);
            this.syncStart.owner.boardManager.updateSubscriberSeq(board.subscriberStatus.boardId, false);
        } else {
            // Received messages fall into a known hole: remove or shrink it
            if (query != null && query.query == TLQuery.FLASHBACK) {
                final FlashbackMsgTL flashbackTL = query.flashbackTL;
                // Without flashback bounds the hole cannot be addressed, so the task returns here
                // and skips the last-message update, events, follow-up fetches and notifications.
                if (flashbackTL == null) {
                    Main.logger.error("WTF!!!");
                    return null;
                }
                if (this.syncStart.owner.msgs.isBOT && this.syncStart.owner.msgs.isEOT) {
                    HoleTable.deleteHole(resolveBid, flashbackTL.topBound, flashbackTL.downBound);
                } else if (this.syncStart.owner.msgs.isBOT) {
                    HoleTable.updateHole(resolveBid, flashbackTL.topBound, flashbackTL.downBound, last.msgInfo.seq, flashbackTL.downBound);
                } else if (this.syncStart.owner.msgs.isEOT) {
                    HoleTable.updateHole(resolveBid, flashbackTL.topBound, flashbackTL.downBound, flashbackTL.topBound, first.msgInfo.seq);
                } else {
                    HoleTable.updateHole(resolveBid, flashbackTL.topBound, flashbackTL.downBound, flashbackTL.topBound, first.msgInfo.seq);
                    HoleTable.saveHole(new ConversationData(null, resolveBid, last.msgInfo.seq, flashbackTL.downBound));
                }
            } else {
                RetrieveMsgTL request;
                // The retriever's request takes precedence over the query's retrieveTL.
                if (retriever != null) {
                    request = retriever.request;
                } else {
                    request = query.retrieveTL;
                }
                // A BACKWARD hole is keyed (bound, seq) and shrinks to end at the lowest received
                // seq. A FORWARD hole is keyed (seq, bound) and restarts at the highest received
                // seq; for example, seq 100 with bound 200 and received seqs up to 140 becomes 140
                // to 200. Both flags delete the hole, and any other query kind leaves holes
                // unchanged.
                if (request.query == core.bord.type.TLQuery.BACKWARD) {
                    if (this.syncStart.owner.msgs.isBOT && this.syncStart.owner.msgs.isEOT) {
                        HoleTable.deleteHole(resolveBid, request.bound, request.seq);
                    } else {
                        HoleTable.updateHole(resolveBid, request.bound, request.seq, request.bound, first.msgInfo.seq);
                    }
                } else if (request.query == core.bord.type.TLQuery.FORWARD) {
                    if (this.syncStart.owner.msgs.isBOT && this.syncStart.owner.msgs.isEOT) {
                        HoleTable.deleteHole(resolveBid, request.seq, request.bound);
                    } else {
                        HoleTable.updateHole(resolveBid, request.seq, request.bound, last.msgInfo.seq, request.bound);
                    }
                }
            }
            BoardManager.applyLastMessage(board, retriever, last);
        }
        // The id-tagged event goes out only for the board matching userIid, while the count event
        // below is posted for every board, typed GROUP for group boards and CHANNEL for all
        // others.
        if (MessageRepository.getInstance().userIid == board.subscriberStatus.boardId) {
            EventBus.getDefault().post(new ItemListWithId(this.syncStart.owner.messages, board.subscriberStatus.boardId));
        }
        EventBus.getDefault().post(new ItemListWithCount(this.syncStart.owner.messages, (board.subscriber.boardType == BoardType.GROUP) ? ConversationType.GROUP.ordinal() : ConversationType.CHANNEL.ordinal()));
        // An empty batch finishes the sync. A retriever-driven fetch (no query) finishes when both
        // flags are set or nextRequest for the received range returns null, and otherwise fetches
        // the next page with the same retriever. A query-driven fetch resumes a pending flashback
        // unless the board matches userIid and refresh is set.
        if (first != null && last != null) {
            if (query == null) {
                if ((this.syncStart.owner.msgs.isBOT && this.syncStart.owner.msgs.isEOT) || retriever.nextRequest(first.msgInfo.seq, last.msgInfo.seq) == null) {
                    this.syncStart.owner.boardManager.finishBoardSync(resolveBid);
                } else {
                    this.syncStart.owner.boardManager.fetchTimeline(retriever, null, this.syncStart.owner.refresh);
                }
            } else if (MessageRepository.getInstance().userIid != resolveBid || !this.syncStart.owner.refresh) {
                this.syncStart.owner.boardManager.resumePendingFlashback(resolveBid);
            }
        } else {
            this.syncStart.owner.boardManager.finishBoardSync(resolveBid);
        }
        if (this.syncStart.owner.messages != null) {
            // A copy is passed, so the notifier does not share the list that was posted in the
            // events above.
            NotificationGenerator.getInstance().notifyNewMessages(new ArrayList(this.syncStart.owner.messages), (board.subscriber.boardType == BoardType.GROUP) ? ConversationType.GROUP : ConversationType.CHANNEL);
        }
        return null;
    }
}
