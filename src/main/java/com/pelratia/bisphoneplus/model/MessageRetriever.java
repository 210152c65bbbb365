/*
 * Plans successive timeline pages for one subscriber on a board, each a RetrieveMsgTL with a limit
 * of 30. The constructor picks the first request, and callers then call nextRequest until it
 * returns null. The latest request is kept in the request field, and callCount, phase and pivot
 * carry state between calls.
 */
package com.pelratia.bisphoneplus.model;

import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import core.bord.func.RetrieveMsgTL;
import core.bord.type.TLQuery;

public final class  MessageRetriever
{
    public  RetrieveMsgTL request;
    public   SubscriberInfo dialog;
    public   BoardSubscription subscription;
    int callCount = 0;
    private final int firstStep = 3;
    private final int secondStep = 2;
    private int phase;
    private  long pivot;


    public MessageRetriever(SubscriberInfo info , BoardSubscription subscription) {

        this.subscription = subscription;

        this.dialog = info;

        this.phase = FetchPhase.INITIAL;

        // If received equals the board's last sequence, the fetch starts backward from last toward
        // updatedAt. Setting callCount to 4 makes the next call take the second backward branch.
        if (subscription.board.seq.last - subscription.subscriber.received == 0) {
            this.phase = FetchPhase.BACKWARD_PHASE;
            this.callCount = 4;
            pivot = info.subscriberStatus.updatedAt;
            this.buildRequest(TLQuery.BACKWARD, subscription.board.seq.last, info.subscriberStatus.updatedAt);
        }
        else if (subscription.subscriber.received == 0) {
            // With nothing received, the end is 10 before seen or 30 before last, whichever is
            // lower. For example, seen 100 and last 200 give 90, and nextRequest then asks forward
            // from 90 to last.
            nextRequest(0L, Math.min(subscription.subscriber.seen - 10, subscription.board.seq.last - 30));

        }
        else {
            // Starts from the smaller of max(last−30, received) and max(updatedAt, seen), but
            // never below first.
            long from = Math.max(subscription.subscriber.first, Math.min(Math.max(subscription.board.seq.last - 30, subscription.subscriber.received), Math.max(info.subscriberStatus.updatedAt, subscription.subscriber.seen)));
            nextRequest(0L,from);
        }

    }

    // Builds the next timeline page request, or returns null when nothing is left to fetch.
    public RetrieveMsgTL  nextRequest(long from,long to){

        callCount +=1;

        long n = subscription.board.seq.last;
        TLQuery query;
        query = TLQuery.FORWARD;

        // On the fourth call, the fetch finishes forward to last if last is within 60 of
        // updatedAt. Otherwise it turns backward from last and saves the old end as pivot.
        if (callCount == 4) {

            if (subscription.board.seq.last <= this.dialog.subscriberStatus.updatedAt + 60) {
                from = to;
                to = n;
            }
            else {
                this.phase = FetchPhase.BACKWARD_PHASE;
                pivot = to;
                query = TLQuery.BACKWARD;
                from = subscription.board.seq.last;
            }
        }
        else if (callCount > 4 && this.phase == FetchPhase.BACKWARD_PHASE) {
            query = TLQuery.BACKWARD;
            to = pivot;
            this.phase = FetchPhase.FORWARD_PHASE;
        }
        else {
            if (callCount > 5 && this.request.query == TLQuery.BACKWARD) {
                return this.request = null;
            }

            // Stops when the status's changeSeq already equals the board's last sequence.
            if (this.dialog.subscriberStatus.changeSeq == subscription.board.seq.last) {
                return this.request = null;
            }

            from = to;
            to = n;
        }
        return this.buildRequest(query, from, to);
    }


    private RetrieveMsgTL buildRequest(final TLQuery query, final long from, final long to) {
        return this.request = new RetrieveMsgTL(subscription.board.BID, query, from, to, 30);
    }

    static final class FetchPhase {

        public static final int INITIAL = 1;
        public static final int BACKWARD_PHASE = 2;
        public static final int FORWARD_PHASE = 3;
        private static final int[] VALUES;

        static {
            VALUES = new int[] { FetchPhase.INITIAL, FetchPhase.BACKWARD_PHASE, FetchPhase.FORWARD_PHASE };
        }
    }

}
