/*
 * Robolectric tests that send the app's Retrofit services and PaymentsRestClient to a server
 * object. The server is started with one accepted key before each test and stopped after it. Each
 * test seeds the server, makes the calls, and checks the returned data and that missing or other
 * credentials get 401. Retrofit bodies are read untyped, and post bridges the callback client to a
 * future.
 */
package com.welvetix.checkout.app.API;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welvetix.checkout.app.Model.ContentMessage;
import com.welvetix.checkout.app.Model.FirebaseDynamicLink;
import com.welvetix.stubs.PaymentsServerStandIn;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import cz.msebera.android.httpclient.Header;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class CheckoutServicesTest {

    private static final String KEY = "zpk_checkout_42";
    /**
     * Basic credentials with the key as user name and an empty password. NO_WRAP keeps the base64
     * on one line, as a header value must be.
     */
    private static final String AUTH = "Basic " + Base64.encodeToString((KEY + ":").getBytes(), Base64.NO_WRAP);
    private final PaymentsServerStandIn server = new PaymentsServerStandIn();
    private Retrofit retrofit;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Only this key is accepted, which is why calls with another credential or none expect
        // 401.
        server.acceptKey(KEY);
        retrofit = new Retrofit.Builder().baseUrl("https://api.payments.example/").addConverterFactory(GsonConverterFactory.create()).build();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Every seeded transaction is in marketplace mkt1 and has receipt id rcpt_ plus its id, which
     * the receipt test looks up.
     */
    private void transaction(String id, String seller, long createdAt) throws Exception {
        server.addTransaction(new JSONObject().put("id", id).put("amount", "10.00").put("status", "succeeded")
                .put("marketplace_id", "mkt1").put("on_behalf_of", seller).put("created_at", createdAt).put("sales_receipt", "rcpt_" + id));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> ids(Object body) {
        List<Object> ids = new ArrayList<>();
        // Gson reads an Object-typed body as Maps and Lists, so the items array is walked in
        // server order and the asserted list checks order as well as membership.
        for (Map<String, Object> item : (List<Map<String, Object>>) ((Map<String, Object>) body).get("items")) {
            ids.add(item.get("id"));
        }
        return ids;
    }

    @Test
    public void aSellersTransactionsInADateRange() throws Exception {
        // Worked range: 1699999999 to 1700100000 holds 1700000000 (t1) and 1700086400 (t2).
        // 1700259200 (t3) lies past the end and t4 belongs to sel2, so only t2 then t1 remain
        // under time-descending.
        transaction("t1", "sel1", 1700000000L);
        transaction("t2", "sel1", 1700086400L);
        transaction("t3", "sel1", 1700259200L);
        transaction("t4", "sel2", 1700086400L);
        PaymentService service = retrofit.create(PaymentService.class);

        Response<Object> response = service.getMarketplacesTransactions("mkt1", "sel1", "1699999999", "1700100000", "time-descending", AUTH).execute();

        assertEquals(List.of("t2", "t1"), ids(response.body()));
        // The same call with every filter and the credential null is refused with 401.
        assertEquals(401, service.getMarketplacesTransactions("mkt1", "sel1", null, null, null, null).execute().code());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReceiptAndTheMarketplaceCustomData() throws Exception {
        transaction("t1", "sel1", 1700000000L);
        server.putMarketplaceCustom("mkt1", new JSONObject().put("receipt_logo", "https://cdn.example/logo.png"));
        ReceiptService service = retrofit.create(ReceiptService.class);

        // The receipt is fetched by the sales_receipt id seeded for t1 and must point back to t1.
        Map<String, Object> receipt = (Map<String, Object>) service.getReceipt(AUTH, "mkt1", "rcpt_t1").execute().body();
        Map<String, Object> custom = (Map<String, Object>) service.getImageLogoReceipt("mkt1", AUTH).execute().body();

        assertEquals("t1", receipt.get("transaction_id"));
        assertEquals("https://cdn.example/logo.png", custom.get("receipt_logo"));
        // A credential other than AUTH is refused with 401.
        assertEquals(401, service.getReceipt("Basic eHg6", "mkt1", "rcpt_t1").execute().code());
    }

    @Test
    public void anSmsAndAShortLinkAreKept() throws Exception {
        MessageService messages = retrofit.create(MessageService.class);
        // sendSMS is given the key, a username, the full endpoint URL and the message. The server
        // keeps each accepted message, and the first one is read back below.
        Response<Object> sent = messages.sendSMS(KEY, "loja-centro", "https://api.payments.example/v1/sms",
                new ContentMessage("+5511999990000", "Seu recibo: https://r.example/1")).execute();
        assertEquals(201, sent.code());
        JSONObject kept = server.getMessages().get(0);
        assertEquals("+5511999990000", kept.getString("recipient"));
        assertEquals("Seu recibo: https://r.example/1", kept.getString("text"));
        assertEquals("loja-centro", kept.getString("username"));
        // A wrong key gets 401.
        assertEquals(401, messages.sendSMS("wrong", "loja-centro", "https://api.payments.example/v1/sms",
                new ContentMessage("+5511999990000", "x")).execute().code());

        UrlShortnerService shortener = retrofit.create(UrlShortnerService.class);
        String longLink = "https://checkout.example/recibo?id=rcpt_1&loja=centro";
        @SuppressWarnings("unchecked")
        Map<String, Object> shortened = (Map<String, Object>) shortener.shortnerUrl("https://api.payments.example/v1/shortLinks?key=" + KEY,
                new FirebaseDynamicLink(longLink)).execute().body();
        // Redirects are not followed, so the response is the redirect itself and its Location
        // header can be compared with the long link.
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        try (okhttp3.Response redirect = client.newCall(new Request.Builder().url((String) shortened.get("shortLink")).build()).execute()) {
            assertEquals(longLink, redirect.header("Location"));
        }
    }

    /**
     * Bridges the callback-based client to a future: success completes it with the status and
     * body, failure with the status alone.
     */
    private CompletableFuture<String> post(PaymentsRestClient client, RequestParams params) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        client.post("/marketplaces/mkt1/buyers", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                result.complete(statusCode + " " + new String(body, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                result.complete(String.valueOf(statusCode));
            }
        });
        // AsyncHttpResponseHandler delivers its callbacks through the looper of the thread that
        // made it, here Robolectric's paused main looper. The loop therefore idles that looper
        // every 20 ms until the result arrives or 20 seconds pass. On timeout the future is
        // returned incomplete and get below throws.
        long end = System.currentTimeMillis() + 20000;
        while (!result.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result;
    }

    @Test
    public void aPostedResourceIsKeptAndReturned() throws Exception {
        RequestParams params = new RequestParams();
        params.put("first_name", "Ana");

        // "201 " is four characters, so substring(4) below is the JSON body of the created
        // resource.
        String created = post(new PaymentsRestClient(KEY), params).get(1, TimeUnit.SECONDS);

        assertTrue(created, created.startsWith("201 "));
        assertEquals("Ana", new JSONObject(created.substring(4)).getString("first_name"));
        // A client made without a key goes down the failure path and yields only "401".
        assertEquals("401", post(new PaymentsRestClient(), params).get(1, TimeUnit.SECONDS));
    }
}
