package com.welvetix.zoopandroidsdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.ZLog;
import com.welvetix.zoopandroidsdk.commons.ZoopAPIDBOpenHelper;
import com.welvetix.zoopandroidsdk.commons.ZoopCommons;

/**
 * Process-wide static configuration. Every SDK entry point reads from these fields.
 */
public class ZoopAPI {


	public static String ip;
	public static String macAddress;
	public static int port;

	
	// this is to check if the API was initialized
	static Boolean initialized = false;

	public static String sMarketplaceId = null;
	public static String sPublishableKey = null;
	public static String sSellerId = null;

	public static Context context = null;
	
	private static byte applicationId = -1;


	public static void initialize(Context appContext) throws Exception {
		ZLog.t("Acme initialized");

		// The flag is set after the commons and parameter setup run, so if that setup throws,
		// check() still fails.
		context = appContext;
		ZoopAPI.setApplicationContext(appContext);

		// inicializacao de commons
		ZoopCommons.initialize(getApplicationContext());

		ZLog.setLoggingDB(ZoopAPIDBOpenHelper.getInstance());

		// Recupera os parametros defaults
		APIParameters.getInstance().processAPIParametersInitialization(null);

		// Starts the log store and its upload queue.
		ZLog.getInstance();

		initialized = true;
	}

	public static Context getApplicationContext() {
		return context;
	}

	public static void setApplicationContext(Context context) {
		ZoopAPI.context = context;
	}

	public static String getVersion() {
		return "Acme Android SDK 1.9.1_b75_api5";
	}

	/**
	 * Verifica se a API foi inicializada. Em não tendo sido, lança uma exceção.
	 */
	public static void check() throws Exception {
		ZLog.t("Acme checking...");


		// Guards entry points that need initialize or basicInitialize to have run first.
		if (!initialized) {
			ZLog.t("could not check. Not initialized yet.");
			throw new Exception("ZoopAPI not properly initialized");
		}

		ZLog.t("checked!");

	}

	public static void basicInitialize(Context appContext, byte appId)  throws Exception {

		// This path sets the application id used to build the client id, whereas initialize never
		// changes it.
		context = appContext;

		applicationId = appId;

		String uniqueId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// inicializacao de commons
		ZoopCommons.initialize(getApplicationContext());

		ZLog.setLoggingDB(ZoopAPIDBOpenHelper.getInstance());


		// Recupera os parametros defaults
		APIParameters.getInstance().processAPIParametersInitialization(null);

		// Starts the log store and its upload queue.
		ZLog.getInstance();

		Long lClientId = APIParameters.getInstance().getLongParameter("clientId");

		if (lClientId == null) {
			// Se não existe um id do cliente, então é um cliente novo.
			lClientId = ((long)applicationId << 56) + System.currentTimeMillis();

			APIParameters.getInstance().putLongParameter("clientId", lClientId);
			// Device details are logged only on the first run, when the client id is created.
			ZLog.setLoggingUniqueId(uniqueId);

			ZLog.t(677356, Long.toString(lClientId));
			ZLog.t(677350, Build.VERSION.INCREMENTAL, Build.VERSION.SDK_INT);
			ZLog.t(677358, Build.VERSION.CODENAME);
			ZLog.t(677360, Build.MANUFACTURER);
			ZLog.t(677359, Build.MODEL);

			ZLog.t(677351, Build.HARDWARE);
			ZLog.t(677352, Build.BRAND);
			ZLog.t(677353, Build.DEVICE);
			ZLog.t(677354, Build.FINGERPRINT);
			ZLog.t(677355, Build.ID);

			ZLog.t(677382,uniqueId);

		} else {
			ZLog.setLoggingUniqueId(uniqueId);
		}

		initialized = true;
	}

    public static void resetApplicationContext(Context context) {
        ZoopAPI.context = context;
    }

}
