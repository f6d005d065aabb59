package com.welvetix.zoopandroidsdk;

/**
 * Thrown by ZoopTerminalPayment.charge while an earlier charge is still running.
 */
public class MultipleAttemptsChargeException extends Exception {

    public MultipleAttemptsChargeException() {
        // Fixed message that holds no details of the charge in progress.
        super("A charge is already in progress");
    }
}
