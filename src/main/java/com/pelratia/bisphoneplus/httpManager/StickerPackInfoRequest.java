/*
 * Once onResult is given the token string, requests the info for packId with it and hands the
 * reply to StickerPackInfoCallback, which may call fetchStickerPack again on a 403.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.httpManager.httpConfiguration.StickerAPIService;
import com.pelratia.bisphoneplus.data.board.Callback2;

final class StickerPackInfoRequest implements Callback2 {
    final StickerAPIService service;
    final String packId;
    final Callback2 callback;

    StickerPackInfoRequest(StickerAPIService service, String packId, Callback2 callback) {
        this.service = service;
        this.packId = packId;
        this.callback = callback;
    }

    @Override
    public void onResult(Object obj) {
        String token = (String) obj;
        this.service.getPackInfo(this.packId, token).enqueue(new StickerPackInfoCallback(this));
    }
}
