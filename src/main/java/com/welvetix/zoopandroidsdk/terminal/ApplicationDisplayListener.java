package com.welvetix.zoopandroidsdk.terminal;

/**
 * Receives the messages the application should show while the terminal works.
 */
public interface ApplicationDisplayListener {

    void showMessage(String message, TerminalMessageType messageType);

    void showMessage(String message, TerminalMessageType messageType, String param);
}
