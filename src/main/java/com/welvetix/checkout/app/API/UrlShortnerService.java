/*
 * Retrofit interface that POSTs a FirebaseDynamicLink body to a URL supplied per call and returns
 * the untyped response.
 */
package com.welvetix.checkout.app.API;

import com.welvetix.checkout.app.Model.FirebaseDynamicLink;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface UrlShortnerService {

    @POST
    Call<Object> shortnerUrl(@Url String dynamicUrl, @Body FirebaseDynamicLink firebaseDynamicLink);
}
