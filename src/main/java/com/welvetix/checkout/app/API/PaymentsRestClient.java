/*
 * Wraps an AsyncHttpClient to send asynchronous POST requests to paths under one fixed base URL,
 * as form parameters or a JSON string body. Results go to the caller's handler.
 */
package com.welvetix.checkout.app.API;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.entity.StringEntity;

public class PaymentsRestClient {
    private static final String BASE_URL = "https://api.payments.example/v1";
    private AsyncHttpClient client = new AsyncHttpClient();

    public PaymentsRestClient(){ }

    /**
     * The API key becomes the basic-auth user name, with an empty password, on every request from
     * this client. The no-argument constructor sets no credentials.
     */
    public PaymentsRestClient(String apiKey) {
        client.setBasicAuth(apiKey, "");
    }
    
    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public void post(Context context, String url, StringEntity entity, ResponseHandlerInterface responseHandler) {
        client.post(context, getAbsoluteUrl(url), entity, "application/json", responseHandler);
    }

    /**
     * This is plain concatenation, so "/transactions" gives BASE_URL followed by "/transactions".
     * A path without a leading slash is joined with no separator.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
