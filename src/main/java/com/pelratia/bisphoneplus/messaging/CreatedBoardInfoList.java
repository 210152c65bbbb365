package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.messaging.data.entity.BoardInfo;

import java.util.ArrayList;

final class CreatedBoardInfoList extends ArrayList<BoardInfo> {
    final JoinChainCallback joinChain;

    CreatedBoardInfoList(JoinChainCallback joinChain) {
        this.joinChain = joinChain;
        add(joinChain.boardInfo);
    }
}
