package com.welvetix.zoopandroidsdk.commons;

/**
 * Result of the terminal compatibility check. The ordinal is what ZoopSharedPreferences stores,
 * and 3, its value for a terminal never checked, is UNKNOWN: keep this order.
 */
public enum TypeTerminalKeyEnum {
    /**
     * New constants go after UNKNOWN so ordinals already stored keep their meaning.
     */
    KEY_COMPATIBLE,
    KEY_PARTIALLY_COMPATIBLE,
    KEY_INCOMPATIBLE,
    UNKNOWN
}
