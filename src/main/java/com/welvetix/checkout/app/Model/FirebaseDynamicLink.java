package com.welvetix.checkout.app.Model;

/**
 * Body of a UrlShortnerService request: the long link to shorten.
 */
public class FirebaseDynamicLink {

    /**
     * Set only once, in the constructor: one instance per link.
     */
    private final String longDynamicLink;

    public FirebaseDynamicLink(String longDynamicLink) {
        this.longDynamicLink = longDynamicLink;
    }
}
