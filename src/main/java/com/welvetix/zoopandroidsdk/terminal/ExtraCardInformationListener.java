package com.welvetix.zoopandroidsdk.terminal;

/**
 * Asks the application for card data the terminal cannot read; each answer goes back through
 * addCardLast4Digits, addCardExpirationDate or addCardCVC.
 */
public interface ExtraCardInformationListener {

    void cardLast4DigitsRequested();

    void cardExpirationDateRequested();

    void cardCVCRequested();
}
