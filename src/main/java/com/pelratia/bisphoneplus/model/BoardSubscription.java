/*
 * Pairs a board with one subscriber's sequence state so MessageRetriever can read both together.
 */
package com.pelratia.bisphoneplus.model;

import core.bord.type.Board;
import core.bord.type.SubscriberSeq;

public   final  class  BoardSubscription{

    public Board board;
    public SubscriberSeq subscriber;
    public BoardSubscription(Board board, SubscriberSeq subscriber) {
        this.board =board;
        this.subscriber = subscriber;
    }
}
