/*
 * Callbacks that end a void: success with the voided transaction, failure with an error, or abort.
 */
package com.welvetix.zoopandroidsdk.terminal;

import org.json.JSONObject;

/**
 * Result of a void.
 */
public interface VoidTransactionListener {

    void voidTransactionSuccessful(JSONObject transaction);

    void voidTransactionFailed(JSONObject error);

    void voidAborted();
}
