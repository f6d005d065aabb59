/*
 * Retrofit interface that fetches a seller's transactions in a marketplace, filtered by a date
 * range and sorted as the caller asks. The caller supplies the Authorization header.
 */
package com.welvetix.checkout.app.API;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PaymentService {
    /**
     * The date bounds go out as the query keys date_range[gte] and date_range[lte]. The path
     * resolves against the Retrofit base URL.
     */
    @GET("v1/marketplaces/{marketplace_id}/sellers/{seller_id}/transactions")
    Call<Object> getMarketplacesTransactions(@Path("marketplace_id") String marketplace_id,
                                             @Path("seller_id") String seller_id,
                                             @Query("date_range[gte]") String date_range_gte,
                                             @Query("date_range[lte]") String date_range_lte,
                                             @Query("sort") String sort,
                                             @Header("Authorization") String Authorization);
}
