/*
 * Declares the Retrofit endpoints the SDK calls, each yielding a Call whose body is read as a Gson
 * JsonElement. Most take Authorization and Cookie header values, a target URL or path, and a
 * parameter map; Retrofit leaves out a header whose value is null.
 */
package com.welvetix.zoopandroidsdk.sessions;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

@SuppressWarnings("SameParameterValue")
public interface RequestInterface
{
	@GET("/v1/marketplaces/YOUR_MARKETPLACE_ID/sellers/YOUR_SELLER_ID/transactions")
	Call<JsonElement> getSellerTransactions(@Header("Authorization")String SecretKey, @Query("date_range[gte]") String start_date, @Query("date_range[lte]") String end_date);

	@GET
	@Headers({"Accept: application/json", "Content-Type: application/json", "charset=UTF-8"})
	Call<JsonElement> getJSON(@Header("Authorization") String auth, @Header("Cookie") String session, @Url String URL, @QueryMap(encoded = true) Map<String, String> options);
 
	@GET("v1/marketplaces/{marketplaceId}/transactions")
	Call<JsonElement> getJSONList(@Header("Authorization") String auth, @Path("marketplaceId") String marketplaceId, @Query("reference_id") String reference_id);

	/**
	 * Used for GET requests: fullUrl is a path relative to the base URL, and encoded=true keeps
	 * its slashes as path separators; query values are added unescaped, so they must already be
	 * URL-encoded.
	 */
	@GET("{fullUrl}")
	Call<JsonElement> getJSONt(@Header("Authorization") String auth, @Header("Cookie") String session, @Path(value = "fullUrl", encoded = true) String URL, @QueryMap(encoded = true) Map<String, String> options);

	/**
	 * Parameters travel in the query string, and the request carries no body fields.
	 */
	@POST
	Call<JsonElement> postJSON(@Header("Authorization") String auth, @Header("Cookie") String session, @Url String URL, @QueryMap(encoded = true) Map<String, String> options);    

	/**
	 * Chosen when the last argument's static type is HashMap; the converter serializes the map as
	 * a JSON object body.
	 */
	@POST
	Call<JsonElement> postJSONt(@Header("Authorization") String auth, @Header("Cookie") String session, @Url String URL, @Body HashMap<String, String> options);
	
	/**
	 * Chosen for any other Map type; entries are sent as form fields that must already be encoded.
	 */
	@FormUrlEncoded
	@POST
	Call<JsonElement> postJSONt(@Header("Authorization") String auth, @Header("Cookie") String session, @Url String URL, @FieldMap(encoded = true) Map<String, String> options);

	/**
	 * The signature is passed as it is, base64 included; Retrofit form-encodes it.
	 */
	@FormUrlEncoded
	@PUT("/v1/marketplaces/{marketplaceId}/receipts/{receiptId}")
	Call<JsonElement> putJSONt(@Header("Authorization") String auth, @Path("marketplaceId") String marketplaceId, @Path("receiptId") String receiptId, @Field("signature") String signature);

	@DELETE
	Call<JsonElement> delete(@Header("Authorization") String auth, @Header("Cookie") String session, @Url String URL, @QueryMap(encoded = true) Map<String, String> options);

}
