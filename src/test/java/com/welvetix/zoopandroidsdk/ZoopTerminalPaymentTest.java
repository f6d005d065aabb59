package com.welvetix.zoopandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvetix.stubs.BluetoothDevicesStandIn;
import com.welvetix.stubs.PaymentsServerStandIn;
import com.welvetix.stubs.SimulatedPinpad;
import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.Extras;
import com.welvetix.zoopandroidsdk.terminal.ApplicationDisplayListener;
import com.welvetix.zoopandroidsdk.terminal.ExtraCardInformationListener;
import com.welvetix.zoopandroidsdk.terminal.TerminalMessageType;
import com.welvetix.zoopandroidsdk.terminal.TerminalPaymentListener;
import com.welvetix.zoopandroidsdk.terminal.VoidTransactionListener;
import com.welvetix.zoopandroidsdk.terminal.ZoopAPIWrapperListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoopTerminalPaymentTest {

    private static final String MP = SdkTestSupport.MARKETPLACE_ID;
    private static final String SELLER = SdkTestSupport.SELLER_ID;
    private static final String KEY = SdkTestSupport.API_KEY;
    private static final String CARD = "5491001122334455";

    private final PaymentsServerStandIn server = new PaymentsServerStandIn();
    private final Recorder recorder = new Recorder();
    private SimulatedPinpad pinpad;
    private ZoopTerminalPayment payment;

    /** What a charge or a void reports; card data requests are answered with the given values. */
    class Recorder implements TerminalPaymentListener, VoidTransactionListener, ApplicationDisplayListener, ExtraCardInformationListener {
        final CompletableFuture<String> outcome = new CompletableFuture<>();
        final List<String> cardRequests = Collections.synchronizedList(new ArrayList<>());
        final List<String> messages = Collections.synchronizedList(new ArrayList<>());
        String last4 = "4455", expiry = "3012", cvc = "123";
        JSONObject json;

        private void done(String what, JSONObject result) {
            json = result;
            outcome.complete(what);
        }

        String await() throws Exception {
            return outcome.get(30, TimeUnit.SECONDS);
        }

        @Override public void paymentSuccessful(JSONObject transaction) { done("paymentSuccessful", transaction); }
        @Override public void paymentFailed(JSONObject error) { done("paymentFailed", error); }
        @Override public void paymentAborted() { done("paymentAborted", null); }
        @Override public void voidTransactionSuccessful(JSONObject transaction) { done("voidSuccessful", transaction); }
        @Override public void voidTransactionFailed(JSONObject error) { done("voidFailed", error); }
        @Override public void voidAborted() { done("voidAborted", null); }
        @Override public void showMessage(String message, TerminalMessageType messageType) { messages.add(message); }
        @Override public void showMessage(String message, TerminalMessageType messageType, String param) { messages.add(message); }

        @Override
        public void cardLast4DigitsRequested() {
            cardRequests.add("last4");
            answer(() -> payment.addCardLast4Digits(last4));
        }

        @Override
        public void cardExpirationDateRequested() {
            cardRequests.add("expiry");
            answer(() -> payment.addCardExpirationDate(expiry));
        }

        @Override
        public void cardCVCRequested() {
            cardRequests.add("cvc");
            answer(() -> payment.addCardCVC(cvc));
        }

        private void answer(Callable call) {
            try {
                call.run();
            } catch (Exception e) {
                outcome.completeExceptionally(e);
            }
        }
    }

    interface Callable {
        void run() throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        server.registerSeller(MP, SELLER, KEY);
        BluetoothDevicesStandIn.reset();
        SdkTestSupport.startSdk();
        pinpad = new SimulatedPinpad().withKey(33, "BADBAD0011223344").withCard(true, CARD, "3012", "credit");
        BluetoothDevicesStandIn.pair("PAX-D150", "00:11:22:33:44:55", pinpad);
        TerminalListManager manager = new TerminalListManager(new TerminalListManagerTest.RecordingSelectionListener(), RuntimeEnvironment.getApplication());
        manager.startTerminalsDiscovery();
        manager.requestZoopDeviceSelection(Extras.getZoopTerminalJSONObjectForBluetoothPinpad("00:11:22:33:44:55", "PAX-D150", "hoje"));
        manager.finishTerminalDiscovery();
        payment = newPayment(recorder);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private ZoopTerminalPayment newPayment(Recorder listener) throws Exception {
        ZoopTerminalPayment newPayment = new ZoopTerminalPayment();
        newPayment.setTerminalPaymentListener(listener);
        newPayment.setApplicationDisplayListener(listener);
        newPayment.setExtraCardInformationListener(listener);
        return newPayment;
    }

    /** Waits up to 20 s for the condition, running what is posted to the main thread meanwhile. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private JSONObject charge(BigDecimal value, JSONObject metadata, String referenceId) throws Exception {
        payment.charge(value, ZoopTerminalPayment.CHARGE_TYPE_CREDIT_WITH_INSTALLMENTS, 3, MP, SELLER, KEY, metadata, referenceId);
        assertEquals("paymentSuccessful", recorder.await());
        return recorder.json;
    }

    @Test
    public void aChipChargeIsApprovedAndStored() throws Exception {
        JSONObject transaction = charge(new BigDecimal("12.34"), null, null);

        assertEquals("12.34", transaction.getString("amount"));
        assertEquals(3, transaction.getJSONObject("installment_plan").getInt("number_installments"));
        assertEquals(ZoopTerminalPayment.CHARGE_TYPE_CREDIT_WITH_INSTALLMENTS, transaction.getInt("payment_option"));
        assertEquals("credit", transaction.getString("payment_type"));
        assertEquals("chip", transaction.getString("entry_mode"));
        assertTrue(pinpad.getDisplayed().toString(), pinpad.getDisplayed().contains("VALOR R$ 12,34"));
        assertEquals(transaction.getString("id"), server.getTransactions().get(0).getString("id"));
        assertTrue(recorder.cardRequests.isEmpty());
    }

    @Test
    public void aChargeOfAnyTypeTakesTheTypeOfTheCard() throws Exception {
        pinpad.withCard(true, CARD, "3012", "debit");

        payment.charge(new BigDecimal("15.00"), ZoopTerminalPayment.CHARGE_TYPE_ANY_CHARGE, 1, MP, SELLER, KEY);

        assertEquals("paymentSuccessful", recorder.await());
        assertEquals(ZoopTerminalPayment.CHARGE_TYPE_ANY_CHARGE, recorder.json.getInt("payment_option"));
        assertEquals("debit", recorder.json.getString("payment_type"));
        assertEquals("15.00", recorder.json.getString("amount"));
    }

    @Test
    public void aMagstripeChargeAsksForTheCardData() throws Exception {
        pinpad.withCard(false, CARD, "3012", "credit");

        JSONObject transaction = charge(new BigDecimal("50.00"), null, null);

        assertEquals(List.of("last4", "expiry", "cvc"), recorder.cardRequests);
        assertEquals("4455", transaction.getJSONObject("payment_method").getString("last4_digits"));
        assertEquals("magstripe", transaction.getString("entry_mode"));
    }

    @Test
    public void wrongLastDigitsFailTheCharge() throws Exception {
        pinpad.withCard(false, CARD, "3012", "credit");
        recorder.last4 = "9999";

        payment.charge(new BigDecimal("50.00"), ZoopTerminalPayment.CHARGE_TYPE_CREDIT, 1, MP, SELLER, KEY);

        assertEquals("paymentFailed", recorder.await());
        JSONObject error = recorder.json.getJSONObject("error");
        assertEquals("14", error.getString("response_code"));
        assertEquals("CARTAO INVAL.-14", error.getString("i18n_checkout_message"));
        assertTrue(server.getTransactions().isEmpty());
    }

    @Test
    public void aSecondChargeWhileOneRunsIsRefusedAndAnAbortStopsTheTerminal() throws Exception {
        pinpad = new SimulatedPinpad().withKey(33, "BADBAD0011223344");
        BluetoothDevicesStandIn.pair("PAX-D150", "00:11:22:33:44:55", pinpad);
        payment.charge(new BigDecimal("10.00"), ZoopTerminalPayment.CHARGE_TYPE_DEBIT, 1, MP, SELLER, KEY);
        assertThrows(MultipleAttemptsChargeException.class,
                () -> payment.charge(new BigDecimal("10.00"), ZoopTerminalPayment.CHARGE_TYPE_DEBIT, 1, MP, SELLER, KEY));

        waitFor(() -> pinpad.getCommands().stream().anyMatch(c -> c.startsWith("GCR")));
        payment.requestAbortCharge();

        assertEquals("paymentAborted", recorder.await());
        String cancelledThenClosed = ".*GCR.*,CAN,.*CLO.*";
        waitFor(() -> String.join(",", pinpad.getCommands()).matches(cancelledThenClosed));
        assertTrue(pinpad.getCommands().toString(), String.join(",", pinpad.getCommands()).matches(cancelledThenClosed));
        assertTrue(server.getTransactions().isEmpty());

        pinpad.withCard(true, CARD, "3012", "debit");
        Recorder next = new Recorder();
        payment = newPayment(next);
        payment.charge(new BigDecimal("10.00"), ZoopTerminalPayment.CHARGE_TYPE_DEBIT, 1, MP, SELLER, KEY);
        assertEquals("paymentSuccessful", next.await());
    }

    @Test
    public void aChargeWithBluetoothOffTurnsItOn() throws Exception {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);

        payment.charge(new BigDecimal("12.34"), ZoopTerminalPayment.CHARGE_TYPE_CREDIT, 1, MP, SELLER, KEY);
        long end = System.currentTimeMillis() + 10000;
        while (!adapter.isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, android.bluetooth.BluetoothAdapter.STATE_ON));
        while (!recorder.outcome.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("paymentSuccessful", recorder.outcome.getNow("still waiting for Bluetooth"));
    }

    @Test
    public void withNoTerminalSelectedTheChargeFails() throws Exception {
        TerminalListManager.resetSelectedTerminal();

        payment.charge(new BigDecimal("10.00"), ZoopTerminalPayment.CHARGE_TYPE_CREDIT, 1, MP, SELLER, KEY);

        assertEquals("paymentFailed", recorder.await());
        assertEquals("Nenhum terminal configurado", recorder.json.getJSONObject("error").getString("i18n_checkout_message_explanation"));
    }

    @Test
    public void theKeyGoesOncePerTerminalAndLongMetadataWithPercentComesBack() throws Exception {
        String note = "x".repeat(1000);
        JSONObject metadata = new JSONObject().put("pedido", "A-17").put("desconto", "10%").put("observacao", note);
        JSONObject transaction = charge(new BigDecimal("20.00"), metadata, null);
        assertEquals("10%", transaction.getJSONObject("metadata").getString("desconto"));
        assertEquals(note, transaction.getJSONObject("metadata").getString("observacao"));

        long keyReads = pinpad.getCommands().stream().filter(c -> c.startsWith("GDU")).count();
        Recorder second = new Recorder();
        payment = newPayment(second);
        payment.charge(new BigDecimal("21.00"), ZoopTerminalPayment.CHARGE_TYPE_CREDIT, 1, MP, SELLER, KEY);
        assertEquals("paymentSuccessful", second.await());

        assertEquals(keyReads, pinpad.getCommands().stream().filter(c -> c.startsWith("GDU")).count());

        assertEquals(1, server.getKeyFrames().size());
        assertTrue(server.getKeyFrames().get(0).startsWith("GTK002\u000233" + SELLER + MP));

        SimulatedPinpad other = new SimulatedPinpad().withKey(17, "ABCD").withCard(true, CARD, "3012", "credit");
        BluetoothDevicesStandIn.pair("MOBIPIN-10", "00:11:22:33:44:66", other);
        TerminalListManager manager = new TerminalListManager(new TerminalListManagerTest.RecordingSelectionListener(), RuntimeEnvironment.getApplication());
        manager.startTerminalsDiscovery();
        manager.requestZoopDeviceSelection(Extras.getZoopTerminalJSONObjectForBluetoothPinpad("00:11:22:33:44:66", "MOBIPIN-10", "hoje"));
        manager.finishTerminalDiscovery();
        Recorder third = new Recorder();
        payment = newPayment(third);
        payment.charge(new BigDecimal("22.00"), ZoopTerminalPayment.CHARGE_TYPE_CREDIT, 1, MP, SELLER, KEY);
        assertEquals("paymentSuccessful", third.await());
        assertEquals(2, server.getKeyFrames().size());
        assertTrue(server.getKeyFrames().get(1).startsWith("GTK002\u000217" + SELLER + MP));
    }

    @Test
    public void withTheGatewayOutOfReachChargeAndVoidsFailAndFreeTheTerminal() throws Exception {
        APIParameters.getInstance().putStringParameter(Connection.GATEWAY_ENDPOINT, "wss://localhost:1/");

        payment.charge(new BigDecimal("10.00"), ZoopTerminalPayment.CHARGE_TYPE_CREDIT, 1, MP, SELLER, KEY);
        assertEquals("paymentFailed", recorder.await());
        waitFor(() -> pinpad.getOpenLinks() == 0);
        assertEquals(0, pinpad.getOpenLinks());

        Recorder byId = voidTransaction(v -> v.voidTransaction("txn_0001", MP, SELLER, KEY));
        waitFor(() -> byId.messages.contains("Não foi possível conectar. Por favor tente novamente") && pinpad.getOpenLinks() == 0);
        assertEquals(0, pinpad.getOpenLinks());

        voidTransaction(v -> v.voidTransaction(new BigDecimal("10.00")));
        waitFor(() -> pinpad.getOpenLinks() == 0);
        assertEquals(0, pinpad.getOpenLinks());
        assertTrue(server.getTransactions().isEmpty());
    }

    @Test
    public void aChargeIsFoundByItsReferenceId() throws Exception {
        JSONObject transaction = charge(new BigDecimal("30.00"), null, "pedido-8841");

        JSONObject found = ZoopAPIWrapper.getTransactionsByReferenceIdSync(SELLER, KEY, "pedido-8841");
        assertEquals(transaction.getString("id"), found.getJSONArray("items").getJSONObject(0).getString("id"));

        CompletableFuture<JSONObject> async = new CompletableFuture<>();
        new ZoopAPIWrapper().setZoopAPIWrapperListener(new ZoopAPIWrapperListener() {
            @Override public void requestSuccessful(JSONObject response) { async.complete(response); }
            @Override public void requestFailed(String error) { async.completeExceptionally(new AssertionError(error)); }
        });
        ZoopAPIWrapper.getTransactionsByReferenceId(SELLER, KEY, "pedido-8841");
        waitFor(async::isDone);
        assertEquals(transaction.getString("id"), async.get().getJSONArray("items").getJSONObject(0).getString("id"));
        assertEquals(0, ZoopAPIWrapper.getTransactionsByReferenceIdSync(SELLER, KEY, "pedido-0000").getJSONArray("items").length());
    }

    @Test
    public void voidsByIdAndByAmount() throws Exception {
        JSONObject first = charge(new BigDecimal("12.34"), null, null);
        Recorder secondCharge = new Recorder();
        payment = newPayment(secondCharge);
        payment.charge(new BigDecimal("45.60"), ZoopTerminalPayment.CHARGE_TYPE_CREDIT, 1, MP, SELLER, KEY);
        assertEquals("paymentSuccessful", secondCharge.await());

        assertEquals("voidSuccessful", voidTransaction(v -> v.voidTransaction(first.getString("id"), MP, SELLER, KEY)).await());
        assertEquals("voidFailed", voidTransaction(v -> v.voidTransaction("txn_unknown", MP, SELLER, KEY)).await());

        ZoopAPI.sMarketplaceId = MP;
        ZoopAPI.sSellerId = SELLER;
        ZoopAPI.sPublishableKey = KEY;
        Recorder byAmount = voidTransaction(v -> v.voidTransaction(new BigDecimal("45.60")));
        assertEquals("voidSuccessful", byAmount.await());
        assertEquals(secondCharge.json.getString("id"), byAmount.json.getString("id"));
        assertEquals("canceled", server.getTransactions().get(1).getString("status"));
    }

    interface VoidCall {
        void run(ZoopTerminalVoidPayment voidPayment) throws Exception;
    }

    private Recorder voidTransaction(VoidCall call) throws Exception {
        Recorder listener = new Recorder();
        ZoopTerminalVoidPayment voidPayment = new ZoopTerminalVoidPayment();
        voidPayment.setVoidPaymentListener(listener);
        voidPayment.setApplicationDisplayListener(listener);
        call.run(voidPayment);
        return listener;
    }

    @Test
    public void theSignatureIsKeptLocallyAndOnTheReceipt() throws Exception {
        JSONObject transaction = charge(new BigDecimal("12.34"), null, null);

        String signature = "iVBORw0KGgo+AAAA/DUhEUgAA+Z9bar==";
        payment.addCardholderSignature(signature, transaction);

        assertEquals(signature, APIParameters.getInstance().getStringParameter(transaction.getString("id") + "SD"));
        String receiptId = transaction.getString("sales_receipt");
        waitFor(() -> server.getReceipt(receiptId).has("signature"));
        assertEquals(signature, server.getReceipt(receiptId).getString("signature"));
    }
}
