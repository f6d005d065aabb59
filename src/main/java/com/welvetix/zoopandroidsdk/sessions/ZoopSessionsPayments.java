/*
 * Forwards calls in the same way as the checkout class, but against the payments API hosts, and
 * adds a syncPost that submits a parameter map as form fields.
 */
package com.welvetix.zoopandroidsdk.sessions;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class ZoopSessionsPayments {

    private static ZoopSessionsPayments instance = null;
    private String baseUrl;

    public static ZoopSessionsPayments getInstance() {
        if(instance == null) {
            instance = new ZoopSessionsPayments();
        }
        return instance;
    }

    public JSONObject syncGet(String uri, String publicKey, Activity ct) throws Exception 		{
        baseUrl = getBaseUrl(uri);
        return Retrofit.getInstance().syncGet(uri, baseUrl, publicKey, ct);
    }

    public JSONObject syncPost(String uri,  String publicKey, Map<String, String> params, Activity ct) throws Exception
    {
        baseUrl = getBaseUrl(uri);
        // The literal null extra selects the HashMap overload of Retrofit.syncPost, so non-null
        // params go out in the query string through postJSON.
        return Retrofit.getInstance().syncPost(uri, baseUrl, publicKey, params, ct, null);
    }

    public JSONObject Delete(String uri, String publicKey, Map<String, String> params, Activity ct) throws Exception
    {
        baseUrl = getBaseUrl(uri);
        return Retrofit.getInstance().syncDelete(uri, baseUrl, publicKey, params, ct, null);
    }

    /**
     * Only extra is sent: Retrofit receives null params and the Map-typed extra, so the first
     * syncCall sends extra through the form-encoded postJSONt.
     */
    public JSONObject syncPost(String uri, String publicKey, Map<String, String> params, Activity ct, Map<String, String> extra) throws Exception
    {
        baseUrl = getBaseUrl(uri);
        return Retrofit.getInstance().syncPost(uri, baseUrl, publicKey, null, ct, extra);
    }

    public String getBaseUrl(String uri)
    {
    if (uri.contains("staging"))
        return "https://api.staging.payments.example";
    return "https://api.payments.example";
    }
}
