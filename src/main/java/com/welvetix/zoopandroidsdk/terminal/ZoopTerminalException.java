/*
 * Unchecked exception that carries three codes. The two shorter constructors chain into the
 * four-argument one, passing 0 for the pinpad code and a null message.
 */
package com.welvetix.zoopandroidsdk.terminal;

/**
 * A terminal error: where it was raised (uniqueId), the SDK error number and the pinpad return
 * code, if any.
 */
public class ZoopTerminalException extends RuntimeException {

    private final int uniqueId;
    private final int zoopAPIError;
    private final int ppResultError;

    public ZoopTerminalException(int uniqueId, int zoopAPIError) {
        this(uniqueId, zoopAPIError, 0);
    }

    public ZoopTerminalException(int uniqueId, int zoopAPIError, int ppResultError) {
        this(uniqueId, zoopAPIError, ppResultError, null);
    }

    public ZoopTerminalException(int uniqueId, int zoopAPIError, int ppResultError, String message) {
        // A null message is replaced by one built from the codes, so new ZoopTerminalException(7,
        // 12) gets "Terminal error 12 (7)" and a pinpad code of 0.
        super(message != null ? message : "Terminal error " + zoopAPIError + " (" + uniqueId + ")");
        this.uniqueId = uniqueId;
        this.zoopAPIError = zoopAPIError;
        this.ppResultError = ppResultError;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public int getZoopAPIError() {
        return zoopAPIError;
    }

    public int getPPResultError() {
        return ppResultError;
    }
}
