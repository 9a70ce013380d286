/*
 * Retrofit interface with one GET call. The URL is supplied per request, and the response body is
 * streamed rather than read into memory.
 */
package com.melvatia.drumpadmachine.redesign.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface IApiCall {
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
