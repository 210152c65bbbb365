/*
 * Handles the reply to a sticker pack info request. A 200 body is parsed as a JSON object and
 * passed to the caller's callback. A 403 logs the X-Error header and fetches the pack info again
 * with retryStatus true; 400, 404 and 500 are only logged. Any other status, a transport failure
 * or an unreadable body leaves the callback uncalled, so callers get no result at all rather than
 * null.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.Main;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class StickerPackInfoCallback implements Callback<ResponseBody> {
    final StickerPackInfoRequest request;

    StickerPackInfoCallback(StickerPackInfoRequest request) {
        this.request = request;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            switch (response.code()) {
                case 200:
                    JSONObject json = new JSONObject(response.body().string());
                    this.request.callback.onResult(json);
                    return;
                case 400:
                    Main.logger.debug(response.headers().get("X-Error"));
                    return;
                case 403:
                    Main.logger.debug(response.headers().get("X-Error"));
                    MediaDownloader.fetchStickerPack(this.request.packId, true, this.request.callback);
                    return;
                case 404:
                    Main.logger.debug(response.headers().get("X-Error"));
                    return;
                case 500:
                    Main.logger.debug("Internal Server Error");
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            Main.logger.error(e);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
    }
}
