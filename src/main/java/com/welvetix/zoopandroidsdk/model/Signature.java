package com.welvetix.zoopandroidsdk.model;

/**
 * The cardholder signature sent with a receipt, as a base64 string.
 */
public class Signature {

    /**
     * Null until setSignature is called; nothing here checks the base64.
     */
    private String signature;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
