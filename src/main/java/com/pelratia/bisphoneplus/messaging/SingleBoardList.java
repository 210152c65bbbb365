/*
 * One-element list wrapping a single board info entry, so one entry can go where a list of entries
 * is taken. The manager is kept alongside.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;

import java.util.ArrayList;

public final class SingleBoardList extends ArrayList<BoardInfo2> {
    final BoardManager manager;
    final BoardInfo2 info;

    public SingleBoardList(BoardManager manager, BoardInfo2 info) {
        super();
        this.manager = manager;
        this.info = info;
        add(this.info);
    }
}
