/*
 * Retrofit interface that POSTs a ContentMessage as the request body to a URL given per call, with
 * an authentication token and a username sent as headers.
 */
package com.welvetix.checkout.app.API;

import com.welvetix.checkout.app.Model.ContentMessage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface MessageService {
    @POST
    Call<Object> sendSMS(@Header("authenticationtoken") String authenticationToken,
                         @Header("username") String username,
                         @Url String dynamicUrl,
                         @Body ContentMessage contentMessage);
}
