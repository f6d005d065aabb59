package com.welvetix.zoopandroidsdk.commons;

import android.content.Context;

/**
 * Holds the process-wide Android context; getContext returns null until initialize has been
 * called.
 */
public class ZoopCommons {
	// Context to bind and retrieve resources
	public static Context applicationContext;

	/**
	 * Initializes the application context.
	 *
	 * @param context the application context.
	 */
	public static void initialize(Context context) {
		ZoopCommons.applicationContext = context;
	}

	/**
	 * Gets the instance of the application context
	 *
	 * @return the application context.
	 */
	public static Context getContext() {
		return applicationContext;
	}

	public static String getCardholderSignature(String prefix) {
		// The signature parameter name is the prefix followed by "SD".
		return APIParameters.getInstance().getStringParameter(prefix + "SD");
	}
}
