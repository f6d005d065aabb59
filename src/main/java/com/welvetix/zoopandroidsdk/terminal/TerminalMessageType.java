package com.welvetix.zoopandroidsdk.terminal;

/**
 * Kinds of message shown to the user while the terminal works.
 */
public enum TerminalMessageType {
    WAIT_INITIALIZING,
    WAIT_BLUETOOTH_CONNECTED,
    WAIT_INSERT_CARD,
    WAIT_REMOVE_CARD,
    WAIT_PROCESSING,
    TRANSACTION_APPROVED,
    TRANSACTION_DENIED
}
