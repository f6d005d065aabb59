package com.welvetix.zoopandroidsdk.api;

/**
 * Version of the SDK, as ZoopAPI.getVersion() reports it ("1.9.1_b75").
 */
public class Version {

    /**
     * ZoopAPI.getVersion() joins these two as "1.9.1_b75", so changing either changes that string.
     */
    private static final String VERSION = "1.9.1";
    private static final int BUILD_NUMBER = 75;

    public static String getVersion() {
        return VERSION;
    }

    public static int getBuildNumber() {
        return BUILD_NUMBER;
    }
}
