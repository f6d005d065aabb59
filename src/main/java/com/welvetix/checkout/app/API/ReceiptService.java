/*
 * Retrofit interface with two GETs: one reads a marketplace receipt by id, the other reads the
 * marketplace's custom resource. Each takes an Authorization header from the caller.
 */
package com.welvetix.checkout.app.API;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface ReceiptService {

    @GET("v1/marketplaces/{id_marketplace}/receipts/{id_receipt}")
    Call<Object> getReceipt(@Header("Authorization") String Authorization,
                            @Path("id_marketplace") String id_marketplace,
                            @Path("id_receipt") String id_receipt);

    @GET("v1/marketplaces/{id_marketplace}/custom")
    Call<Object> getImageLogoReceipt(@Path("id_marketplace") String id_marketplace,
                                     @Header("Authorization") String Authorization);
}
