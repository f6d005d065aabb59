/*
 * Runs blocking HTTP calls to the payments API and returns each response body as an org.json
 * JSONObject. The public syncGet, syncPost and syncDelete methods forward to one of two syncCall
 * overloads, picked by the static type of the extra map. Each call builds a fresh OkHttpClient and
 * Retrofit instance for the given base URL, so no state is shared between requests. The public key
 * becomes a Basic Authorization header, and any failure, including a non-2xx status, surfaces as a
 * JSONException.
 */
package com.welvetix.zoopandroidsdk.sessions;

import android.app.Activity;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("ALL")
public class Retrofit {
	private static Retrofit instance = null; 
	
	public static Retrofit getInstance() {
		if(instance == null) { instance = new Retrofit(); }
		return instance;
	}
	
	private int ZOOP_GET = 1, ZOOP_POST = 2, ZOOP_DELETE = 3, ZOOP_PUT = 4;
		
	/**
	 * Passes a literal null extra, so overload resolution picks the HashMap syncCall, whose GET
	 * branch runs because sessionId is null.
	 */
	public JSONObject syncGet(String Uri, String bURL, String publicKey, Activity ct) throws Exception 		{	return this.syncCall(ZOOP_GET, Uri, bURL, null, publicKey, null, ct, null);	}
	
	/**
	 * A Map-typed extra routes to the first syncCall, where postJSONt sends it as form fields; a
	 * caller passing a literal null reaches the HashMap overload instead.
	 */
	public JSONObject syncPost(String Uri, String bURL, String publicKey, Map<String, String> params, Activity ct, Map<String, String> extra) throws Exception { return syncCall(ZOOP_POST, Uri, bURL, null, publicKey, params, ct, extra);}

	public JSONObject syncPost(String Uri, String bURL, String publicKey, Map<String, String> params, Activity ct, HashMap<String, String> extra) throws Exception { return syncCall(ZOOP_POST, Uri, bURL, null, publicKey, params, ct, extra);}//sync post with JSON body

	public JSONObject syncDelete(String Uri, String bURL, String publicKey, Map<String, String> params, Activity ct, Map<String, String> extra) throws Exception	{	return syncCall(ZOOP_DELETE, Uri, bURL, null, publicKey, params, ct, extra);	}

	private JSONObject syncCall(final int CALL_TYPE, String Uri, String baseURL, String sessionId, String publicKey, Map<String, String> params, Activity ct, Map<String, String> extra) throws Exception {
		try
		{
			Gson gson = new GsonBuilder().setLenient().create();
			OkHttpClient client = getNewHttpClient();

        	retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
			.client(client)
				.baseUrl(baseURL + "/")
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
			RequestInterface request = retrofit.create(RequestInterface.class);
        	// The credentials are the public key as user name with an empty password, so key pk_x
        	// encodes "pk_x:"; NO_WRAP keeps the Base64 output free of line breaks, which a header
        	// value cannot hold.
        	String auth = "Basic " + Base64.encodeToString(String.format("%s:", publicKey).getBytes(), Base64.NO_WRAP);
        

			retrofit2.Call<JsonElement> call = null;
			retrofit2.Response<JsonElement> response = null;
			
			if(CALL_TYPE == ZOOP_GET)
			{
				Map<String, String> values = new HashMap<String, String>();
			   	String[] uris = Uri.split("\\?");
			   	if (uris.length >1) {
					String[] set = uris[1].split("\\&");
					String[] param = null;

					for (int i = 0; i < set.length; i++) {
						param = set[i].split("\\=", 2);
						values.put(param[0], param[1]);
					}
				}
				// Stripping the base URL leaves /v1/t, and substring(1) drops the leading slash,
				// so getJSONt resolves v1/t against the base URL that ends in /.
				Uri = uris[0].replace(baseURL,"").replace("?","");
				Uri = Uri.substring(1);

				call = request.getJSONt(auth, null, Uri, values);
				response = call.execute();
				
			}
			else if (CALL_TYPE == ZOOP_POST)
			{

				// All public methods pass a null sessionId, so the Cookie header value is null and
				// Retrofit omits the header.
				if(sessionId != null)
				{
					if(params != null)
						response = request.postJSON(auth, "checkout_pubkey=" + publicKey + ";" + sessionId, Uri.replace("https:", ""), params).execute();
					else if (extra != null)
						response = request.postJSONt(auth, "checkout_pubkey=" + publicKey + ";" + sessionId, Uri.replace("https:", ""), extra).execute();
				}
				else
				{
					// Removing https: leaves a scheme-relative //host/path URL, which Retrofit
					// resolves against the https base URL. If params is set it is used even when
					// extra is also set; with neither, response stays null and the check below
					// throws.
					if(params != null)
						response = request.postJSON(auth, null, Uri.replace("https:",""), params).execute();
					else if (extra != null)
						response = request.postJSONt(auth, null, Uri.replace("https:",""), extra).execute();
				}
			}
			else if (CALL_TYPE == ZOOP_PUT)
			{

			}
			else if (CALL_TYPE == ZOOP_DELETE)
			{
				if(sessionId != null)
					response = request.delete(auth, "checkout_pubkey="+ publicKey + ";" + sessionId, Uri.replace("https:",""), params).execute();
				else
					response = request.delete(auth, null, Uri.replace("https:",""), params).execute();
			}


			// A non-2xx status throws with the HTTP reason phrase. The catch below rewraps every
			// exception, this one included, so callers get a JSONException whose message starts
			// with the inner exception's class name.
			if(response.isSuccessful() == false)
				throw new JSONException(response.message());
			else
			{
				if(response.errorBody() != null)
				{
					throw new JSONException(response.message());
				}
				else
				{
					JsonElement responseString = response.body();
					// If the body is a JSON array or a primitive, the JSONObject constructor
					// throws, and that is also reported as a JSONException.
					return new JSONObject(responseString.toString());
				}
			}
		}
		catch(Exception ex)
		{
			throw new JSONException(ex.toString());
		}
	}

	/**
	 * Follows the same flow as the Map overload, except that GET runs only when sessionId is null
	 * and a HashMap extra binds to the JSON-body postJSONt.
	 */
	private JSONObject syncCall(final int CALL_TYPE,String Uri, String baseURL, String sessionId, String publicKey, Map<String, String> params, Activity ct, HashMap<String, String> extra) throws Exception
	{
		try
		{
			Gson gson = new GsonBuilder().setLenient().create();
			OkHttpClient client = getNewHttpClient();

			retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
					.client(client)
					.baseUrl(baseURL + "/")
					.addConverterFactory(GsonConverterFactory.create(gson))
					.build();
			RequestInterface request = retrofit.create(RequestInterface.class);
			String auth = "Basic " + Base64.encodeToString(String.format("%s:", publicKey).getBytes(), Base64.NO_WRAP);


			retrofit2.Call<JsonElement> call = null;
			retrofit2.Response<JsonElement> response = null;

			if(CALL_TYPE == ZOOP_GET)
			{
				if(sessionId == null)
				{
					Map<String, String> values = new HashMap<String, String>();
					String[] uris = Uri.split("\\?");
					if (uris.length >1) {
						String[] set = uris[1].split("\\&");
						String[] param = null;

						for (int i = 0; i < set.length; i++) {
							param = set[i].split("\\=", 2);
							values.put(param[0], param[1]);
						}
					}
					Uri = uris[0].replace(baseURL,"").replace("?","");
					Uri = Uri.substring(1);

					call = request.getJSONt(auth, null, Uri, values);
					response = call.execute();
				}
			}
			else if (CALL_TYPE == ZOOP_POST)
			{

				if(sessionId != null)
				{
					if(params != null)
						response = request.postJSON(auth, "checkout_pubkey=" + publicKey + ";" + sessionId, Uri.replace("https:", ""), params).execute();
					else if (extra != null)
						response = request.postJSONt(auth, "checkout_pubkey=" + publicKey + ";" + sessionId, Uri.replace("https:", ""), extra).execute();
				}
				else
				{
					if(params != null)
						response = request.postJSON(auth, null, Uri.replace("https:",""), params).execute();
					else if (extra != null)
						response = request.postJSONt(auth, null, Uri.replace("https:",""), extra).execute();
				}
			}
			else if (CALL_TYPE == ZOOP_PUT)
			{

			}
			else if (CALL_TYPE == ZOOP_DELETE)
			{
				if(sessionId != null)
					response = request.delete(auth, "checkout_pubkey="+ publicKey + ";" + sessionId, Uri.replace("https:",""), params).execute();
				else
					response = request.delete(auth, null, Uri.replace("https:",""), params).execute();
			}


			if(response.isSuccessful() == false)
				throw new JSONException(response.message());
			else
			{
				if(response.errorBody() != null)
				{
					throw new JSONException(response.message());
				}
				else
				{
					JsonElement responseString = response.body();
					return new JSONObject(responseString.toString());
				}
			}
		}
		catch(Exception ex)
		{
			throw new JSONException(ex.toString());
		}
	}

	 private static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
	        // API levels 16 to 21 get an explicit TLS 1.2 socket factory; other levels keep
	        // OkHttp's defaults.
	        if (android.os.Build.VERSION.SDK_INT >= 16 && android.os.Build.VERSION.SDK_INT < 22) {
	            try {
	                SSLContext sc = SSLContext.getInstance("TLSv1.2");
	                sc.init(null, null, null);
	                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

	                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
	                        .tlsVersions(TlsVersion.TLS_1_2)
	                        .build();

	                // The order of the specs sets preference: TLS 1.2 with modern ciphers first,
	                // then the compatible set, then plain HTTP.
	                List<ConnectionSpec> specs = new ArrayList<>();
	                specs.add(cs);
	                specs.add(ConnectionSpec.COMPATIBLE_TLS);
	                specs.add(ConnectionSpec.CLEARTEXT);

	                client.connectionSpecs(specs);
	            } catch (Exception exc) {
	                // Failures are only logged, and the builder is returned with whatever settings
	                // were applied before the error.
	                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
	            }
	        }

	        return client;
	    }
	 
	 public OkHttpClient getNewHttpClient() {

		 // Each client follows redirects, including between http and https, retries on connection
		 // failure, keeps no response cache, and allows 10 seconds each to connect, write and
		 // read.
		 OkHttpClient.Builder client = enableTls12OnPreLollipop(new OkHttpClient.Builder().followRedirects(true).followSslRedirects(true).retryOnConnectionFailure(true).cache(null).connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS));

		 return client.build();

	 }
}
