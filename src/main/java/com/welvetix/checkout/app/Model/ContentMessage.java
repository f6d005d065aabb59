package com.welvetix.checkout.app.Model;

/**
 * Body of the SMS sent through MessageService.
 */
public class ContentMessage {

    /**
     * Both fields are final, so a message cannot change once it is built.
     */
    private final String recipient;
    private final String text;

    public ContentMessage(String recipient, String text) {
        this.recipient = recipient;
        this.text = text;
    }
}
