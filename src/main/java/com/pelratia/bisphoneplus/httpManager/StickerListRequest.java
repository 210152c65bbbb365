/*
 * Once onResult is given the token string, sends the sticker list request for packId with it,
 * along with the fixed value 20, and hands the reply to StickerListCallback.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.httpManager.httpConfiguration.StickerAPIService;
import com.pelratia.bisphoneplus.messaging.StickerManager;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class StickerListRequest implements Callback2 {
    final StickerAPIService service;
    final String packId;
    final Callback2 callback;

    StickerListRequest(StickerAPIService service, String packId, Callback2 callback) {
        this.service = service;
        this.packId = packId;
        this.callback = callback;
    }

    @Override
    public void onResult(Object obj) {
        String token = (String) obj;
        StickerManager.getInstance();
        this.service.getStickersListPack(20, this.packId, token).enqueue(new StickerListCallback(this));
    }
}
