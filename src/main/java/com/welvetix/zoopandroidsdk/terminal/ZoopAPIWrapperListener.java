package com.welvetix.zoopandroidsdk.terminal;

import org.json.JSONObject;

/**
 * Result of an asynchronous ZoopAPIWrapper request.
 */
public interface ZoopAPIWrapperListener {

    void requestSuccessful(JSONObject response);

    /**
     * The error arrives as a string, not as the JSONObject the payment listeners get.
     */
    void requestFailed(String error);
}
