/*
 * Multipart PUT used by FileUploadTask, with uploader, hash and file parts and the token in
 * X-Authz. Retrofit omits the thumb query when it is null.
 */
package com.pelratia.bisphoneplus.httpManager.httpConfiguration;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FileUploadService {

    @Multipart
    @PUT("{profileOrAttachment}/v1")
    Call<ResponseBody> uploadFile(@Path("profileOrAttachment") String type, @Query("thumb") String thumb, @Header("X-Authz") String authorization, @Part("uploader") RequestBody uploader, @Part("hash") RequestBody hash, @Part MultipartBody.Part file);
}
