/*
 * Tests the HTTP session singletons against the payments test server, which is set to accept
 * SdkTestSupport.API_KEY before the SDK starts. It creates a buyer with a POST, reads it back with
 * a GET, deletes it, and checks the request lines the server recorded. It also checks that a wrong
 * key fails and that SerializableHttpCookie survives Java serialization.
 */
package com.welvetix.zoopandroidsdk.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.welvetix.stubs.PaymentsServerStandIn;
import com.welvetix.zoopandroidsdk.SdkTestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoopSessionsTest {

    /**
     * The buyer id returned by the POST is appended to this URL for the GET and DELETE calls.
     */
    private static final String BUYERS = "https://api.payments.example/v1/marketplaces/mkt0001/buyers";
    private final PaymentsServerStandIn server = new PaymentsServerStandIn();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Must be called before any request, or the server would refuse the key these tests send.
        server.acceptKey(SdkTestSupport.API_KEY);
        SdkTestSupport.startSdk();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void postGetAndDeleteReachTheServerWithTheKey() throws Exception {
        Map<String, String> fields = new HashMap<>();
        fields.put("first_name", "Ana");
        JSONObject created = ZoopSessionsPayments.getInstance().syncPost(BUYERS, SdkTestSupport.API_KEY, fields, null);
        // The id assigned by the server builds the URL of this buyer, used by every later call in
        // the test.
        String buyer = BUYERS + "/" + created.getString("id");

        assertEquals("Ana", ZoopSessionsPayments.getInstance().syncGet(buyer, SdkTestSupport.API_KEY, null).getString("first_name"));

        JSONObject deleted = ZoopSessionsPayments.getInstance().Delete(buyer, SdkTestSupport.API_KEY, new HashMap<>(), null);
        assertTrue(deleted.getBoolean("deleted"));
        List<String> requests = server.getRequestLines();
        // The last request the server logged must be the DELETE for this buyer's path.
        assertEquals("DELETE /v1/marketplaces/mkt0001/buyers/" + created.getString("id"), requests.get(requests.size() - 1));
        // Once deleted, fetching the same buyer must throw.
        assertThrows(Exception.class, () -> ZoopSessionsPayments.getInstance().syncGet(buyer, SdkTestSupport.API_KEY, null));
    }

    @Test
    public void aWrongKeyIsRefused() {
        // The host is switched to the checkout API so this check goes through ZoopSessionsCheckout
        // with a key the server does not accept.
        assertThrows(Exception.class, () -> ZoopSessionsCheckout.getInstance().syncGet(BUYERS.replace("api.", "checkout-api."), "zpk_wrong", null));
    }

    @Test
    public void aCookieSurvivesBeingStoredTwice() throws Exception {
        HttpCookie cookie = new HttpCookie("checkout_session", "s3ss10n");
        cookie.setDomain("checkout-api.payments.example");
        cookie.setPath("/v1");
        cookie.setMaxAge(3600);
        cookie.setSecure(true);
        // Serialized and read back twice, so the restored cookie itself must serialize again with
        // its domain, path, max age and secure flag intact.
        HttpCookie restored = storedAndRead(storedAndRead(new SerializableHttpCookie(cookie))).getCookie();

        assertEquals("checkout_session", restored.getName());
        assertEquals("s3ss10n", restored.getValue());
        assertEquals("checkout-api.payments.example", restored.getDomain());
        assertEquals("/v1", restored.getPath());
        assertEquals(3600, restored.getMaxAge());
        assertTrue(restored.getSecure());
    }

    /**
     * Writes the cookie with ObjectOutputStream and reads it back from the bytes; the try blocks
     * close each stream once it is used.
     */
    private static SerializableHttpCookie storedAndRead(SerializableHttpCookie cookie) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(cookie);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (SerializableHttpCookie) in.readObject();
        }
    }
}
