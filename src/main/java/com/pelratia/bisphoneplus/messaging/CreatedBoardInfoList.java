/*
 * Holds a one-element list with the board entry taken from a join chain that has already been
 * saved.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;

import java.util.ArrayList;

final class CreatedBoardInfoList extends ArrayList<BoardInfo2> {
    final LeaderJoinCallback.BoardSavedCallback joinChain;

    CreatedBoardInfoList(LeaderJoinCallback.BoardSavedCallback joinChain) {
        this.joinChain = joinChain;
        // Seeds the list with joinChain.boardInfo, the same entry that CreateBoardTask later
        // stores.
        add(joinChain.boardInfo);
    }
}
