/*
 * Declares the log message offset 677004 and a messages array set to null.
 */
package com.welvetix.zoopandroidsdk.commons;

public interface ZLogMessages {
    static int offset = 677000 + 4;

    final static String[] messages = null;
}
