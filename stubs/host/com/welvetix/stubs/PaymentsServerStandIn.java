package com.welvetix.stubs;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the payments servers (api, checkout-api, the gateway and the log collector): one
 * local HTTPS server on 127.0.0.1:443 that the test hosts file maps their fixed names to, with an
 * in-memory store. Every answer is computed from the store and the request; requests whose Basic
 * auth key is not one of the accepted keys are refused.
 */
public class PaymentsServerStandIn extends Dispatcher {

    private static final Pattern API_SETTINGS = Pattern.compile("/v1/marketplaces/([^/]+)/api_settings");
    private static final String LOG_UPLOAD = "/l/r.php";
    private static final String GATEWAY = "/v1/card-present/gateway";
    private static final Pattern TRANSACTIONS = Pattern.compile("/v1/marketplaces/([^/]+)/transactions");
    private static final Pattern RECEIPT = Pattern.compile("/v1/marketplaces/([^/]+)/receipts/([^/]+)");
    private static final Pattern SELLER_TRANSACTIONS = Pattern.compile("/v1/marketplaces/([^/]+)/sellers/([^/]+)/transactions");
    private static final Pattern CUSTOM = Pattern.compile("/v1/marketplaces/([^/]+)/custom");
    private static final String SMS = "/v1/sms";
    private static final String SHORT_LINKS = "/v1/shortLinks";
    private static final String SHORT_LINK_PREFIX = "/s/";
    private static final String[] PAYMENT_TYPES = {"credit", "debit", "credit", "voucher"};

    private final MockWebServer server = new MockWebServer();
    private final Set<String> apiKeys = Collections.synchronizedSet(new HashSet<>());
    private final List<JSONObject> apiSettings = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> uploadedLogs = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, JSONObject> resources = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> requestLines = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, String[]> sellers = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JSONObject> transactions = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JSONObject> receipts = Collections.synchronizedMap(new LinkedHashMap<>());
    final List<String> keyFrames = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JSONObject> marketplaceCustom = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<>());
    private final List<String> longLinks = Collections.synchronizedList(new ArrayList<>());

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        server.useHttps(context.getSocketFactory(), false);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    public void stop() throws Exception {
        server.shutdown();
    }

    /** A key that the servers accept in Basic auth. */
    public void acceptKey(String key) {
        apiKeys.add(key);
    }

    /** A seller of a marketplace that charges with this key; the key is accepted too. */
    public void registerSeller(String marketplaceId, String sellerId, String key) {
        acceptKey(key);
        sellers.put(marketplaceId + sellerId + key, new String[]{marketplaceId, sellerId});
    }

    /** The transactions made by charges, in order. */
    public List<JSONObject> getTransactions() {
        return new ArrayList<>(transactions);
    }

    /** Keeps a transaction (with its created_at, epoch seconds) and its receipt, as a charge does. */
    public void addTransaction(JSONObject transaction) throws Exception {
        transactions.add(transaction);
        String receiptId = transaction.getString("sales_receipt");
        receipts.put(receiptId, new JSONObject().put("id", receiptId).put("transaction_id", transaction.getString("id"))
                .put("amount", transaction.getString("amount")).put("marketplace_id", transaction.getString("marketplace_id")));
    }

    /** The marketplace's custom data (its receipt logo, colours). */
    public void putMarketplaceCustom(String marketplaceId, JSONObject custom) {
        marketplaceCustom.put(marketplaceId, custom);
    }

    /** The SMS messages sent, each with the headers it came with. */
    public List<JSONObject> getMessages() {
        return new ArrayList<>(messages);
    }

    /** A receipt by id, or null. */
    public JSONObject getReceipt(String id) {
        return receipts.get(id);
    }

    /** The key status frames (GTK) that the gateway received. */
    public List<String> getKeyFrames() {
        return new ArrayList<>(keyFrames);
    }

    /** An API setting as the settings endpoint lists it; updatedAt is ISO 8601 with offset. */
    public void putApiSetting(String key, String value, String updatedAt) {
        apiSettings.add(new JSONObject(Map.of("key", key, "value", value, "updated_at", updatedAt)));
    }

    /** Uploaded log files by name. */
    public Map<String, String> getUploadedLogs() {
        return new LinkedHashMap<>(uploadedLogs);
    }

    /** "METHOD path?query" of every request received, in order. */
    public List<String> getRequestLines() {
        return new ArrayList<>(requestLines);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        requestLines.add(request.getMethod() + " " + url.encodedPath() + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery()));
        try {
            if (LOG_UPLOAD.equals(url.encodedPath())) {
                return uploadLog(request);
            }
            if (GATEWAY.equals(url.encodedPath())) {
                return new MockResponse().withWebSocketUpgrade(new GatewaySession(this));
            }
            if (SMS.equals(url.encodedPath())) {
                return sms(request);
            }
            if (SHORT_LINKS.equals(url.encodedPath())) {
                return shortLink(request, url);
            }
            if (url.encodedPath().startsWith(SHORT_LINK_PREFIX)) {
                int n = Integer.parseInt(url.encodedPath().substring(SHORT_LINK_PREFIX.length()));
                return n < longLinks.size() ? new MockResponse().setResponseCode(302).setHeader("Location", longLinks.get(n)) : notFound();
            }
            if (!authorized(request)) {
                return unauthorized();
            }
            Matcher settings = API_SETTINGS.matcher(url.encodedPath());
            if (settings.matches() && "GET".equals(request.getMethod())) {
                return apiSettings(url);
            }
            Matcher byReference = TRANSACTIONS.matcher(url.encodedPath());
            if (byReference.matches() && url.queryParameter("reference_id") != null) {
                return transactionsByReference(byReference.group(1), url.queryParameter("reference_id"));
            }
            Matcher bySeller = SELLER_TRANSACTIONS.matcher(url.encodedPath());
            if (bySeller.matches() && "GET".equals(request.getMethod())) {
                return sellerTransactions(bySeller.group(1), bySeller.group(2), url);
            }
            Matcher custom = CUSTOM.matcher(url.encodedPath());
            if (custom.matches() && marketplaceCustom.containsKey(custom.group(1))) {
                return json(200, marketplaceCustom.get(custom.group(1)));
            }
            Matcher receipt = RECEIPT.matcher(url.encodedPath());
            if (receipt.matches() && receipts.containsKey(receipt.group(2))) {
                return receipt(request, receipt.group(2));
            }
            return resource(request, url.encodedPath());
        } catch (Exception e) {
            return json(500, new JSONObject(Map.of("error", Map.of("message", String.valueOf(e)))));
        }
    }

    private boolean authorized(RecordedRequest request) {
        String header = request.getHeader("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
        return apiKeys.contains(credentials.substring(0, Math.max(0, credentials.indexOf(':'))));
    }

    private MockResponse apiSettings(HttpUrl url) throws Exception {
        String gt = url.queryParameter("date_range[gt]");
        long after = gt == null ? 0 : Long.parseLong(gt);
        JSONArray items = new JSONArray();
        synchronized (apiSettings) {
            for (JSONObject setting : apiSettings) {
                if (epochSeconds(setting.getString("updated_at")) > after) {
                    items.put(setting);
                }
            }
        }
        return json(200, new JSONObject().put("items", items));
    }

    private static long epochSeconds(String isoTimestamp) throws Exception {
        String rfc822 = isoTimestamp.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(rfc822).getTime() / 1000L;
    }

    /**
     * The charge in a CHR body: option (1), installments (2), cents (12), marketplace, seller and
     * key of a registered seller, terminal name (20), time (15), reference id (50, when flagged),
     * then the metadata flag, its length (5) and its JSON.
     */
    JSONObject parseCharge(String body, boolean withReferenceId) throws Exception {
        // The option is written as it is: one digit for 0 to 3, two for 99 (any payment type).
        String option = body.startsWith("99") ? "99" : body.substring(0, 1);
        body = body.substring(option.length());
        JSONObject charge = new JSONObject()
                .put("payment_option", Integer.parseInt(option))
                .put("installment_plan", new JSONObject().put("number_installments", Integer.parseInt(body.substring(0, 2))))
                .put("amount", new BigDecimal(body.substring(2, 14)).movePointLeft(2).toPlainString());
        if (option.length() == 1) {
            charge.put("payment_type", PAYMENT_TYPES[Integer.parseInt(option)]);
        }
        String rest = body.substring(14);
        String sellerKey = sellerKeyAt(rest);
        if (sellerKey == null) {
            throw new IllegalArgumentException("unknown seller");
        }
        String[] seller = sellers.get(sellerKey);
        rest = rest.substring(sellerKey.length());
        charge.put("marketplace_id", seller[0]).put("on_behalf_of", seller[1]);
        charge.put("terminal", rest.substring(0, 20).trim());
        rest = rest.substring(35);
        if (withReferenceId) {
            charge.put("reference_id", rest.substring(0, 50).trim());
            rest = rest.substring(50);
        }
        if (rest.charAt(0) == '1') {
            charge.put("metadata", new JSONObject(rest.substring(6, 6 + Integer.parseInt(rest.substring(1, 6)))));
        }
        return charge;
    }

    JSONObject storeTransaction(JSONObject charge, String cardNumber, String cardExpiry) throws Exception {
        int n = ids.incrementAndGet();
        JSONObject transaction = new JSONObject(charge.toString())
                .put("id", "txn_" + n)
                .put("status", "succeeded")
                .put("sales_receipt", "rcpt_" + n)
                .put("created_at", System.currentTimeMillis() / 1000L)
                .put("payment_method", new JSONObject()
                        .put("first4_digits", cardNumber.substring(0, 4))
                        .put("last4_digits", cardNumber.substring(cardNumber.length() - 4))
                        .put("expiration_date", cardExpiry));
        addTransaction(transaction);
        return transaction;
    }

    /**
     * The transaction that a void frame names: after a registered seller's ids and key, its id
     * (VOI) or, given the amount (VOV), the newest succeeded one of that amount.
     */
    JSONObject findTransaction(String rest, BigDecimal amount) {
        String sellerKey = sellerKeyAt(rest);
        if (sellerKey == null) {
            return null;
        }
        String sellerId = sellers.get(sellerKey)[1];
        String named = rest.substring(sellerKey.length());
        synchronized (transactions) {
            for (int i = transactions.size() - 1; i >= 0; i--) {
                JSONObject transaction = transactions.get(i);
                if (!sellerId.equals(transaction.optString("on_behalf_of"))) {
                    continue;
                }
                if (amount == null ? named.startsWith(transaction.optString("id") + " ") || named.equals(transaction.optString("id"))
                        : amount.compareTo(new BigDecimal(transaction.optString("amount"))) == 0 && "succeeded".equals(transaction.optString("status"))) {
                    return transaction;
                }
            }
        }
        return null;
    }

    /** The registered marketplace + seller + key that the text starts with, or null. */
    private String sellerKeyAt(String text) {
        synchronized (sellers) {
            for (String key : sellers.keySet()) {
                if (text.startsWith(key)) {
                    return key;
                }
            }
        }
        return null;
    }

    private MockResponse transactionsByReference(String owner, String referenceId) throws Exception {
        JSONArray items = new JSONArray();
        synchronized (transactions) {
            for (JSONObject transaction : transactions) {
                boolean owned = owner.equals(transaction.optString("marketplace_id")) || owner.equals(transaction.optString("on_behalf_of"));
                if (owned && referenceId.equals(transaction.optString("reference_id"))) {
                    items.put(transaction);
                }
            }
        }
        return json(200, new JSONObject().put("items", items));
    }

    /** A seller's transactions created within date_range[gte] and [lte] (epoch seconds), by time. */
    private MockResponse sellerTransactions(String marketplaceId, String sellerId, HttpUrl url) throws Exception {
        long from = url.queryParameter("date_range[gte]") == null ? Long.MIN_VALUE : Long.parseLong(url.queryParameter("date_range[gte]"));
        long to = url.queryParameter("date_range[lte]") == null ? Long.MAX_VALUE : Long.parseLong(url.queryParameter("date_range[lte]"));
        List<JSONObject> found = new ArrayList<>();
        synchronized (transactions) {
            for (JSONObject transaction : transactions) {
                long created = transaction.getLong("created_at");
                if (marketplaceId.equals(transaction.optString("marketplace_id")) && sellerId.equals(transaction.optString("on_behalf_of"))
                        && created >= from && created <= to) {
                    found.add(transaction);
                }
            }
        }
        found.sort((a, b) -> Long.compare(a.optLong("created_at"), b.optLong("created_at")));
        if ("time-descending".equals(url.queryParameter("sort"))) {
            Collections.reverse(found);
        }
        return json(200, new JSONObject().put("items", new JSONArray(found)));
    }

    /** Keeps an SMS whose authenticationtoken header is an accepted key. */
    private MockResponse sms(RecordedRequest request) throws Exception {
        if (!apiKeys.contains(String.valueOf(request.getHeader("authenticationtoken")))) {
            return unauthorized();
        }
        JSONObject message = new JSONObject(request.getBody().readUtf8())
                .put("id", "sms_" + ids.incrementAndGet())
                .put("username", request.getHeader("username"))
                .put("status", "queued");
        messages.add(message);
        return json(201, message);
    }

    /** Makes a short link, served under /s/, for the long link of a request with an accepted key. */
    private MockResponse shortLink(RecordedRequest request, HttpUrl url) throws Exception {
        if (!apiKeys.contains(String.valueOf(url.queryParameter("key")))) {
            return unauthorized();
        }
        String longLink = new JSONObject(request.getBody().readUtf8()).getString("longDynamicLink");
        int n;
        synchronized (longLinks) {
            n = longLinks.size();
            longLinks.add(longLink);
        }
        return json(200, new JSONObject().put("shortLink", "https://api.payments.example" + SHORT_LINK_PREFIX + n));
    }

    /** GET answers the receipt; PUT keeps the signature form field in it. */
    private MockResponse receipt(RecordedRequest request, String id) throws Exception {
        JSONObject receipt = receipts.get(id);
        if ("PUT".equals(request.getMethod())) {
            receipt.put("signature", fields(request).getString("signature"));
        }
        return json(200, receipt);
    }

    /** Keeps the file part of a multipart upload under its file name. */
    private MockResponse uploadLog(RecordedRequest request) {
        String contentType = String.valueOf(request.getHeader("Content-Type"));
        int boundaryAt = contentType.indexOf("boundary=");
        if (!"POST".equals(request.getMethod()) || boundaryAt < 0) {
            return new MockResponse().setResponseCode(400);
        }
        String body = request.getBody().readUtf8();
        for (String part : body.split(Pattern.quote("--" + contentType.substring(boundaryAt + 9)))) {
            Matcher fileName = Pattern.compile("filename=\"([^\"]+)\"").matcher(part);
            int contentAt = part.indexOf("\r\n\r\n");
            if (fileName.find() && contentAt >= 0) {
                String content = part.substring(contentAt + 4);
                uploadedLogs.merge(fileName.group(1), content.substring(0, content.length() - 2), String::concat);
                return new MockResponse().setResponseCode(200).setBody("OK");
            }
        }
        return new MockResponse().setResponseCode(400);
    }

    /**
     * Any other path is a resource store: POST creates a resource under the path (fields from the
     * query, a form or a JSON body) and answers it with its new id, GET answers a resource or the
     * list under a path, DELETE removes one.
     */
    private MockResponse resource(RecordedRequest request, String path) throws Exception {
        switch (request.getMethod()) {
            case "POST": {
                JSONObject created = fields(request);
                String id = "res_" + ids.incrementAndGet();
                created.put("id", id);
                resources.put(path + "/" + id, created);
                return json(201, created);
            }
            case "GET": {
                JSONObject found = resources.get(path);
                if (found != null) {
                    return json(200, found);
                }
                JSONArray items = new JSONArray();
                synchronized (resources) {
                    for (Map.Entry<String, JSONObject> entry : resources.entrySet()) {
                        if (entry.getKey().startsWith(path + "/") && entry.getKey().indexOf('/', path.length() + 1) < 0) {
                            items.put(entry.getValue());
                        }
                    }
                }
                return items.length() == 0 ? notFound() : json(200, new JSONObject().put("items", items));
            }
            case "DELETE": {
                JSONObject removed = resources.remove(path);
                return removed == null ? notFound() : json(200, new JSONObject().put("id", removed.get("id")).put("deleted", true));
            }
            default:
                return new MockResponse().setResponseCode(405);
        }
    }

    private static JSONObject fields(RecordedRequest request) throws Exception {
        JSONObject fields = new JSONObject();
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            fields.put(name, url.queryParameter(name));
        }
        String body = request.getBody().readUtf8();
        String contentType = String.valueOf(request.getHeader("Content-Type"));
        if (contentType.startsWith("application/json") && !body.isEmpty()) {
            JSONObject json = new JSONObject(body);
            for (java.util.Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                fields.put(name, json.get(name));
            }
        } else if (contentType.startsWith("application/x-www-form-urlencoded")) {
            HttpUrl form = HttpUrl.get("https://form.invalid/?" + body);
            for (String name : form.queryParameterNames()) {
                fields.put(name, form.queryParameter(name));
            }
        }
        return fields;
    }

    static MockResponse json(int code, JSONObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse unauthorized() throws Exception {
        return json(401, new JSONObject().put("error", new JSONObject().put("message", "Unauthorized").put("status_code", 401)))
                .setHeader("WWW-Authenticate", "Basic realm=\"payments\"");
    }

    private static MockResponse notFound() throws Exception {
        return json(404, new JSONObject().put("error", new JSONObject().put("message", "Not found").put("status_code", 404)));
    }
}
