/*
 * Callbacks that end a charge: success with the transaction, failure with an error, or abort.
 */
package com.welvetix.zoopandroidsdk.terminal;

import org.json.JSONObject;

/**
 * Result of a charge.
 */
public interface TerminalPaymentListener {

    void paymentSuccessful(JSONObject transaction);

    void paymentFailed(JSONObject error);

    void paymentAborted();
}
