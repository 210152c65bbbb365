/*
 * Retrofit interface for sticker requests; each method returns an unparsed ResponseBody call and
 * sends the caller's token in the X-Authz header.
 */
package com.pelratia.bisphoneplus.httpManager.httpConfiguration;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StickerAPIService {

    /**
     * encoded = true puts the value into the URL as given, so slashes in it address several path
     * segments instead of being escaped.
     */
    @GET("{pack}")
    Call<ResponseBody> getPackInfo(
            @Path(value = "pack", encoded = true) String path
            , @Header("X-Authz") String auth);

    @GET("sticker/v1")
    Call<ResponseBody> getStickersListPack(
            @Query("limit") int limit
            , @Query("itert") String iteratorToken
            , @Header("X-Authz") String auth);

    /**
     * Each part is path-encoded on its own, so a slash inside pack, code or size is escaped rather
     * than adding a segment.
     */
    @GET("sticker/v1/{pack}/{code}/{size}")
    Call<ResponseBody> downloadSticker(
            @Path("pack") String pack
            , @Path("code") String code
            , @Path("size") String size
            , @Header("X-Authz") String auth);


    @GET("sticker/v1/{pack}/icon/{platform}/{name}/{size}")
    Call<ResponseBody> downloadStickerIcon(
            @Path("pack") String packCode
            , @Path("platform") String platform
            , @Path("name") String name
            , @Path("size") String size
            , @Header("X-Authz") String auth);
}
