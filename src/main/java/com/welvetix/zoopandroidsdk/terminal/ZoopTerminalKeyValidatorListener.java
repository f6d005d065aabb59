/*
 * Receives the outcome of one compatibility check: either the key type with a "cards" array of
 * supported brands, or an error type with a message.
 */
package com.welvetix.zoopandroidsdk.terminal;

import com.welvetix.zoopandroidsdk.commons.TypeTerminalKeyEnum;
import com.welvetix.zoopandroidsdk.commons.TypeTerminalKeyErrorEnum;

import org.json.JSONObject;

public interface ZoopTerminalKeyValidatorListener {

    public void compatibilityResult(TypeTerminalKeyEnum typeTerminalKey, JSONObject supportedCardBrands);
    public void compatibilityError(TypeTerminalKeyErrorEnum typeTerminalKeyError, String errorMessage);
}
