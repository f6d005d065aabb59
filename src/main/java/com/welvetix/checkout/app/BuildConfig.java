package com.welvetix.checkout.app;

/**
 * Build constants of the app, written by hand: the Maven build has no Android Gradle plugin to
 * generate them.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.welvetix.checkout.app";
}
