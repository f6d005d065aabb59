package com.welvetix.zoopandroidsdk;

import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.APISettingsConstants;
import com.welvetix.zoopandroidsdk.commons.ZLog;
import com.welvetix.zoopandroidsdk.commons.ZoopAPIDBOpenHelper;
import com.welvetix.zoopandroidsdk.commons.ZoopParameters;
import com.welvetix.zoopandroidsdk.commons.ZoopQueue;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK on the test's application as a fresh install would: the SDK keeps its state in
 * statics, which outlive the application Robolectric makes for each test.
 */
public final class SdkTestSupport {

    /**
     * Fixed values, so tests can compare against the same ids and key.
     */
    public static final String API_KEY = "zpk_test_0123456789";
    public static final String MARKETPLACE_ID = "mkt0001";
    public static final String SELLER_ID = "sel0001";
    public static final String LOG_UPLOAD_URL = "https://api.payments.example/l/r.php";

    private SdkTestSupport() {
    }

    /** Forgets the SDK state of earlier tests; ZoopAPI is then not initialized. */
    public static void resetSdk() throws Exception {
        set(ZoopAPI.class, "initialized", false);
        set(ZoopAPI.class, "context", null);
        set(ZoopAPIDBOpenHelper.class, "instance", null);
        set(APIParameters.class, "instance", null);
        set(ZoopParameters.class, "parameterSetId", null);
        set(ZLog.class, "instance", null);
        set(ZLog.class, "_db", null);
        set(ZLog.class, "_sqliteOpenHelper", null);
        set(ZLog.class, "logsToServer", 0);
        set(ZoopQueue.class, "instance", null);
    }

    /** Starts the SDK with the seller's ids and key, and log uploads pointed at the stand-in. */
    public static APIParameters startSdk() throws Exception {
        // Resets first so that initialize runs on this test's application and not on state left by
        // another test.
        resetSdk();
        ZoopAPI.initialize(RuntimeEnvironment.getApplication());
        APIParameters parameters = APIParameters.getInstance();
        // The parameter key is the constant's number as a string.
        parameters.putStringParameter(Integer.toString(APISettingsConstants.ZoopURL_LoggingURL), LOG_UPLOAD_URL);
        parameters.putStringParameter("marketplaceId", MARKETPLACE_ID);
        parameters.putStringParameter("sellerId", SELLER_ID);
        parameters.putStringParameter("publishableKey", API_KEY);
        return parameters;
    }

    /**
     * Works only for static fields, because the null target makes an instance field throw. Boxed
     * values such as false and 0 are unboxed for primitive fields, and setAccessible reaches
     * private ones.
     */
    public static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
