/*
 * Build-wide switches and application ID codes as static finals; every debug and testing flag
 * shown is false.
 */
package com.welvetix.zoopandroidsdk.commons;

public class Configuration
{
    /**
     * Constant booleans, so any test on them is decided at compile time.
     */
    public static final boolean DEBUG_MODE = false;
    public static final boolean DEBUG_BC_LOW_LEVEL_COMMANDS = false;
    
    //When set, this text is logged as device status instead of the location
    public static final String   sTestOutputAllDeviceInfoData = null;
    
    public static final int DEFAULT_LOG_SENDING_STYLE = 1;
    
    public static final boolean DEFAULT_PASS_PLATFORM_TAGS_TO_FINISH_CHIP = false;
    
    public final static boolean TESTING_VERSION_ALLOW_MAGSTRIPE_ALWAYS = false;
    
    //List of defined application IDs
    public final static byte APPLICATION_ID_ZOOP_ANDROID_SDK_GENERIC_ID = 1;
    /**
     * The application IDs are bytes, 1 for the generic SDK and 10 to 17 for the others, all inside
     * the byte range.
     */
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_LITE_EASY = 10;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_TOPPAG = 11;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_RECEBAAKI = 12;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_CLUBEORGANICO = 13;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_QTALPAY = 14;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_ACISA = 15;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_COMPUFACIL = 16;
    public final static byte APPLICATION_ID_ZOOP_CHECKOUT_next = 17;
    
}
