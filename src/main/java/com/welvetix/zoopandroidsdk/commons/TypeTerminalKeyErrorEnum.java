package com.welvetix.zoopandroidsdk.commons;

/**
 * Why a terminal compatibility check ended without a result.
 */
public enum TypeTerminalKeyErrorEnum {
    ERROR_UNEXPECTED,
    CONNECTION_BLUETOOTH_ERROR,
    TERMINAL_NOT_AVAILABLE,
    PROCESS_VALIDATOR_CANCELLED
}
