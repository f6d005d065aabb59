/*
 * Fetches a seller's transactions by reference id from a REST endpoint in two ways:
 * asynchronously, with the result pushed to a static listener, or synchronously, returning the
 * parsed JSON. Each call builds a new Retrofit instance on an HTTP client from the Retrofit
 * helper, using a lenient Gson converter. Each request also sends HTTP Basic auth with the API key
 * as the user name and an empty password. The listener setter requires ZoopAPI to be initialized
 * first, but the static fetch methods never check this.
 */
package com.welvetix.zoopandroidsdk;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.welvetix.zoopandroidsdk.sessions.RequestInterface;
import com.welvetix.zoopandroidsdk.sessions.Retrofit;
import com.welvetix.zoopandroidsdk.terminal.ZoopAPIWrapperListener;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZoopAPIWrapper {
	/**
	 * A static listener, so the most recent setter receives every async result; with none set,
	 * the results are dropped.
	 */
	public static ZoopAPIWrapperListener apiWrapperListener;
    
	/**
	 * Throws before storing l when ZoopAPI was not initialized, so a failed check keeps the
	 * previous listener.
	 */
	public void setZoopAPIWrapperListener(ZoopAPIWrapperListener l) throws Exception {
		ZoopAPI.check();

		apiWrapperListener = l;
	}

	public static void getTransactionsByReferenceId(String sellerId, String apiKey, String referenceId) {

		// A null referenceId returns without sending a request or calling the listener.
		if (referenceId == null)
			return;

		final Gson gson = new GsonBuilder().setLenient().create();

		OkHttpClient client = Retrofit.getInstance().getNewHttpClient();

		retrofit2.Retrofit newRetrofit = new retrofit2.Retrofit.Builder().client(client).baseUrl("https://api.acme.example" + "/").addConverterFactory(GsonConverterFactory.create(gson)).build();
		
		RequestInterface requestInterface = newRetrofit.create(RequestInterface.class);
		
		// The header value is "Basic " plus base64 of "apiKey:". For example, key "k" gives "k:",
		// which encodes to "azo=". NO_WRAP keeps the encoded value on one line.
		Call<JsonElement> call = requestInterface.getJSONList("Basic " + Base64.encodeToString(String.format("%s:", apiKey).getBytes(), Base64.NO_WRAP), sellerId, referenceId);

		call.enqueue(new Callback<JsonElement>() {

			@Override
			public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
				// The static listener is read again when the response arrives, so a later setter
				// receives this result.
				if (ZoopAPIWrapper.apiWrapperListener == null) {
					return;
				}
				if (response.isSuccessful()) {

					JSONObject joResponse;
					try {
						// A JSON parse failure is logged and reported as a failure.
						joResponse = new JSONObject(response.body().toString());
						ZoopAPIWrapper.apiWrapperListener.requestSuccessful(joResponse);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.d("Error", "parsing JSON Obj");
						ZoopAPIWrapper.apiWrapperListener.requestFailed("parsing JSON Obj");
					}

				} else {
					// Any non-2xx status reaches this branch without reading the error body.
					Log.d("Error", "error response, no access to resource?");
					ZoopAPIWrapper.apiWrapperListener.requestFailed("error response, no access to resource?");
				}
			}

			@Override
			public void onFailure(Call<JsonElement> call, Throwable t) {
				Log.d("Error", String.valueOf(t.getMessage()));
				if (ZoopAPIWrapper.apiWrapperListener != null) {
					ZoopAPIWrapper.apiWrapperListener.requestFailed(t.getMessage());
				}
			}
		});

	}


	public static JSONObject getTransactionsByReferenceIdSync(String sellerId, String apiKey, String referenceId) {

		// A null referenceId gives an empty JSONObject, while every failure below gives null.
		if (referenceId == null)
			return new JSONObject();

		final Gson gson = new GsonBuilder().setLenient().create();

		OkHttpClient client = Retrofit.getInstance().getNewHttpClient();

		retrofit2.Retrofit newRetrofit = new retrofit2.Retrofit.Builder().client(client).baseUrl("https://api.acme.example" + "/").addConverterFactory(GsonConverterFactory.create(gson)).build();


		RequestInterface requestInterface = newRetrofit.create(RequestInterface.class);


		Call<JsonElement> call = requestInterface.getJSONList("Basic " + Base64.encodeToString(String.format("%s:", apiKey).getBytes(), Base64.NO_WRAP), sellerId, referenceId);

		Response<JsonElement> response = null;

		try {
			response = call.execute();
		} catch (IOException e) {
			e.printStackTrace();
		}

		JSONObject joResponse = null;
		// A network IOException leaves response null, and an unsuccessful status has a null body,
		// so both return null.
		if (response == null || response.body() == null) {
			return joResponse;
		}
		try {
			joResponse = new JSONObject(response.body().toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("Error", "parsing JSON Obj");
		}

		return joResponse;

	}
}
