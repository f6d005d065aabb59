/*
 * Entry point for checkout API calls. Each method picks the checkout host from the URI and
 * forwards to the shared Retrofit singleton, returning its JSONObject or passing on its
 * JSONException.
 */
package com.welvetix.zoopandroidsdk.sessions;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class ZoopSessionsCheckout {

    private static ZoopSessionsCheckout instance = null;
    private String baseUrl;

    public static ZoopSessionsCheckout getInstance() {
        if(instance == null) {
            instance = new ZoopSessionsCheckout();
        }
        return instance;
    }

    public JSONObject syncGet(String uri, String publicKey, Activity ct) throws Exception 		{
        // baseUrl is overwritten on every call and is only passed along.
        baseUrl = getBaseUrl(uri);
        return Retrofit.getInstance().syncGet(uri, baseUrl, publicKey, ct);
    }

    public JSONObject syncPost(String uri, String publicKey, Map<String, String> params, Activity ct) throws Exception
    {
        baseUrl = getBaseUrl(uri);
        return Retrofit.getInstance().syncPost(uri, baseUrl, publicKey, params, ct, null);
    }

    public JSONObject Delete(String uri, String publicKey, Map<String, String> params, Activity ct) throws Exception
    {
        baseUrl = getBaseUrl(uri);
        return Retrofit.getInstance().syncDelete(uri, baseUrl, publicKey, params, ct, null);
    }

    public String getBaseUrl(String uri)
    {
        if (uri.contains("staging"))
            return "https://checkout-api.staging.payments.example";
        return "https://checkout-api.payments.example";
    }
}
