/*
 * Retrofit service for file metadata and streamed downloads, each sending the session token in
 * X-Authz. @Streaming keeps Retrofit from buffering the whole body in memory. The Range variant
 * takes a complete header value such as bytes=500- to resume.
 */
package com.pelratia.bisphoneplus.httpManager.httpConfiguration;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileDownloadService {

    @GET("{profileOrAttachment}/v1/{oId}/info")
    Call<ResponseBody> getFileInfo(@Path("profileOrAttachment") String type,@Path("oId") String oId, @Header("X-Authz") String authorization);

    @GET
    @Streaming
    Call<ResponseBody> downloadFileWithDynamicUrlSyncWithRange(@Header("Range") String range,@Header("X-Authz") String authorization, @Url String fileUrl);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Header("X-Authz") String authorization,@Url String fileUrl);

}
