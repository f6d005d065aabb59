/*
 * Starts a card charge on the selected terminal and reports the outcome only through listeners. A
 * public charge call starts a worker thread. The worker checks the API, makes sure Bluetooth is
 * on, opens the port and protocol channel, and connects a Connection wired to the payment, display
 * and card-information listeners. It then builds a "CHR" frame with paymentGatewayCharge, marks it
 * and keeps it as the retry frame. The first time a terminal is used, it sends a "GTK" key frame
 * and reconnects. Finally it sends the charge frame. The static thread, ids and retry frame are
 * shared by every instance, and setApplicationDisplayListener and setTerminalPaymentListener must
 * be called before charge.
 */
package com.welvetix.zoopandroidsdk;

import android.bluetooth.BluetoothAdapter;

import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.ZLog;
import com.welvetix.zoopandroidsdk.devices.IOConnection;
import com.welvetix.zoopandroidsdk.devices.ZoopBluetoothErrorLastResortHandler;
import com.welvetix.zoopandroidsdk.terminal.TerminalMessageType;
import com.welvetix.zoopandroidsdk.terminal.TerminalPaymentListener;

import java.math.BigDecimal;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoopTerminalPayment extends ZoopTerminalTransaction {
    public static final String CVC_NOT_READABLE = "-1";
    public static final String CVC_NOT_AVAILABLE = "-2";

    /**
     * Each result group uses 0 for success and 1 for its failure; 2 is a separate phone-number
     * failure code.
     */
    public static final int RESULT_OK_EMAIL_SENT = 0;
    public static final int RESULT_FAILED_EMAIL_UNEXISTENT = 1;

    public static final int RESULT_OK_SIGNATURE_ADDED_OK = 0;
    public static final int RESULT_FAILED_SIGNATURE_NOT_RECOGNIZED = 1;

    public static final int RESULT_OK_SMS_SENT = 0;
    public static final int RESULT_FAILED_SMS_ERROR = 1;

    public static final int RESULT_FAILED_INVALID_PHONE_NUMBER = 2;

    /**
     * These three ids are static and are overwritten by each charge just before its frame is
     * built, so they hold the values of the most recent charge.
     */
    public static String sPublishableKey;

    public static String sMarketplaceId;

    public static String sSellerId;

    /**
     * Static, so it allows only one charge worker per process, whichever instance started it.
     */
    private static Thread thread;

    /**
     * Starts out null, is set to false when a worker begins and to true only after conn.connect()
     * returns; abort uses it to choose between cancelling and closing.
     */
    private Boolean connected;

    /**
     * These are the values passed as paymentOption; they are public and non-final.
     */
    public static int CHARGE_TYPE_CREDIT = 0;
    public static int CHARGE_TYPE_DEBIT = 1;
    public static int CHARGE_TYPE_CREDIT_WITH_INSTALLMENTS = 2;
    public static int CHARGE_TYPE_VOUCHER = 3;
    public static int CHARGE_TYPE_ANY_CHARGE = 99;

    /**
     * Holds the last marked charge frame from any instance, kept before anything is sent so it
     * exists even if sending fails.
     */
    private static byte[] chargeRetry;

    protected TerminalPaymentListener terminalPaymentListener = null;
    /**
     * This field hides the superclass's static serialPort. openSerialPort assigns the static one
     * and returns it into this field, while closeSerialPort always closes the static one.
     */
    private IOConnection serialPort = null;

    /**
     *
     * @param valueToCharge is the value to be charged
     * @throws MultipleAttemptsChargeException                       if a previous charge is not
     *                                                               finished
     */
    public void charge(final BigDecimal valueToCharge, final int paymentOption,
                       final int iNumberOfInstallments,
                       final String marketplaceId, final String sellerId, final String publishableKey) throws
            Exception {
        // Delegates with neither metadata nor referenceId, so the metadata flag in the body is 0
        // and the header marker becomes 0x08.
        this.charge(valueToCharge, paymentOption, iNumberOfInstallments,
                marketplaceId, sellerId, publishableKey,
                null, null);
    }

    public void charge(final BigDecimal valueToCharge, final int paymentOption,
                       final int iNumberOfInstallments,
                       final String marketplaceId, final String sellerId, final String publishableKey,
                       final String referenceId) throws Exception {
        // Adds a referenceId, which appends a 50-character field to the body and turns the marker
        // into 0x09.
        this.charge(valueToCharge, paymentOption, iNumberOfInstallments,
                marketplaceId, sellerId, publishableKey,
                null, referenceId);
    }

    public void charge(final BigDecimal valueToCharge, final int paymentOption,
                       final int iNumberOfInstallments,
                       final String marketplaceId, final String sellerId, final String publishableKey,
                       final JSONObject joMetadado) throws Exception {
        // Adds metadata only; its JSON text goes at the end of the body after a flag of 1 and a
        // five-digit length.
        this.charge(valueToCharge, paymentOption, iNumberOfInstallments,
                marketplaceId, sellerId, publishableKey,
                joMetadado, null);
    }

    /**
     * Returns as soon as the worker starts; success or failure arrives later through the
     * listeners. A worker in any state other than TERMINATED, including one not yet started,
     * causes MultipleAttemptsChargeException.
     */
    public synchronized void charge(final BigDecimal valueToCharge, final int paymentOption,
                       final int iNumberOfInstallments,
                       final String marketplaceId, final String sellerId, final String publishableKey,
                       final JSONObject joMetadado, final String referenceId) throws Exception {

        if (thread != null && thread.getState() != Thread.State.TERMINATED) {
            throw new MultipleAttemptsChargeException();
        }

        thread = new Thread() {
            @Override
            public void run() {
                try {
                    // If the API is not initialized, the worker only logs and stops; no listener
                    // is told.
                    ZoopAPI.check();
                } catch (Exception e) {
                    ZLog.error("check failed. Return...", e);
                    return;
                }

                try {
                    ZLog.t("method charge called. Value " + paymentOption + " paymentOption" + paymentOption);
                    // On a device without Bluetooth the default adapter is null, and the resulting
                    // exception is handled by the catch block at the end of this method.
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    Boolean bluetoothEnabled = bluetoothAdapter.isEnabled();

                    // Resetting the flag here means an abort during connection setup closes the
                    // port instead of cancelling a Connection from an earlier charge.
                    connected = false;

                    if(bluetoothEnabled) {
                        serialPort = openSerialPort();
                    }else {
                        // This waits for Bluetooth to come back and then opens the port. It runs
                        // whenever Bluetooth is off, whatever communication type the terminal
                        // uses.
                        ZoopBluetoothErrorLastResortHandler bluetoothEnablerLR = new ZoopBluetoothErrorLastResortHandler();
                        bluetoothEnablerLR.waitReconnectBluetooth(bluetoothAdapter);

                        serialPort = openSerialPort();
                    }

                    // With no terminal selected, openSerialPort has already failed inside its own
                    // try and returned null. Checking this first gives the caller the "no terminal
                    // configured" failure instead of the connection error.
                    if (TerminalListManager.getCurrentSelectedZoopTerminal() == null) {
                        try {
                            terminalPaymentListener.paymentFailed(new JSONObject("{error:{i18n_checkout_message_explanation:\"Nenhum terminal configurado\",message:\"Configure sua maquininha e tente novamente\"}}"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    if (serialPort ==  null) {
                        try {
                            terminalPaymentListener.paymentFailed(new JSONObject("{error:{i18n_checkout_message_explanation:\"Tente Novamente\",message:\"Erro ao conectar o terminal\"}}"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    // Opens the terminal protocol and shows a connecting text; any failure from
                    // here on reaches the catch block below.
                    TerminalProtocolChannel channel = openTerminalProtocolChannel(serialPort);

                    sMarketplaceId = marketplaceId;
                    sSellerId = sellerId;
                    sPublishableKey = publishableKey;

                    //READ KEYMPOS
                    String keyMpos = "";
           // The key is read only while the flag named after the terminal is not set. Otherwise
           // keyMpos stays empty.
           if(!APIParameters.getInstance().getBooleanParameter(TerminalListManager.getCurrentSelectedZoopTerminal().getString("name"), false)) {
                        // Reads the key from the terminal over the channel before the Connection
                        // takes over the port.
                        keyMpos = channel.checkKeyMpos();
                    }
                    // The listeners are attached before connect() so that messages arriving during
                    // connection are already dispatched.
                    conn = new Connection(channel, serialPort);
                    conn.getMessageHandler().setTerminalPaymentListener(terminalPaymentListener);
                    conn.setApplicationDisplayListener(applicationDisplayListener);
                    conn.getMessageHandler().setExtraCardInformationListener(extraCardInformationListener);

                    conn.connect();
                    // From here on, abort cancels the Connection instead of only closing the port.
                    connected = true;
                    applicationDisplayListener.showMessage("Terminal conectado. Aguarde...", TerminalMessageType.WAIT_INITIALIZING);

                    byte[] request;
                    ZLog.t("sending data to server");
                    if (joMetadado == null) {
                        // Converts to cents with truncation: 12.34 gives 1234 and 10.005 gives
                        // 1000. intValue keeps only the low 32 bits, so amounts above 21474836.47
                        // do not keep their value.
                        int value = valueToCharge.multiply(new BigDecimal(100)).intValue();
                        String data = paymentGatewayCharge(value, paymentOption,
                                iNumberOfInstallments, sMarketplaceId, sSellerId, sPublishableKey, null, referenceId);

                        request = data.getBytes();
                    } else {
                        int value = valueToCharge.multiply(new BigDecimal(100)).intValue();
                        String data = paymentGatewayCharge(value, paymentOption,
                                iNumberOfInstallments, sMarketplaceId, sSellerId, sPublishableKey, joMetadado, referenceId);

                        request = data.getBytes();
                    }
                    // The frame starts with "CHR", the length digits and "V" (index 6 for three
                    // digits). That 'V' is replaced by 0x08 for a plain charge or 0x09 when a
                    // referenceId is appended.
                    int iMarker = new String(request).indexOf('V');
                    // indexOf finds the header's 'V' because "CHR" and the length digits contain
                    // none.
                    request[iMarker] = 0x08;
                    if (referenceId != null) {
                        request[iMarker] = 0x09;
                    }
                    setChargeRetry(request);
                    if(!APIParameters.getInstance().getBooleanParameter(TerminalListManager.getCurrentSelectedZoopTerminal().getString("name"), false)) {

                        // The frame is "GTK", the key length as three digits, a byte at index 6
                        // that is overwritten, then the key, seller id and marketplace id. For a
                        // 32-character key the header is "GTK032", and the length counts only the
                        // key.
                        String keyStatus = "GTK" + String.format("%03d", keyMpos.length()) + "V" + keyMpos+ sellerId + marketplaceId;
                        byte[] keyStatusBytes = keyStatus.getBytes();
                        keyStatusBytes[6] = 0x02; //STX
                        conn.sendData(ByteString.of(keyStatusBytes));
                        // Both flags are set after the key exchange; the one named after the
                        // terminal makes later charges on this terminal skip it.
                        APIParameters.getInstance().putBooleanParameter("skeyMpos", true);
                        APIParameters.getInstance().putBooleanParameter(TerminalListManager.getCurrentSelectedZoopTerminal().getString("name"), true);
                        // Connects again after the key frame and before the charge frame is sent.
                        conn.connect();
                    }
                    // The terminal's replies are handled by conn's message handler, which calls
                    // the listeners attached above.
                    conn.sendData(ByteString.of(request));
                } catch (Exception e) {
                    // Any failure after the port opens ends here: the user sees a message and
                    // paymentFailed is called.
                    applicationDisplayListener.showMessage("Não foi possível conectar. Por favor tente novamente",
                            TerminalMessageType.WAIT_INITIALIZING);
                    ZLog.error("Exception on charge", e);
                    // Closes the static port from the superclass, which is the one openSerialPort
                    // opened.
                    closeSerialPort();
                    try {
                        terminalPaymentListener.paymentFailed(new JSONObject("{error:{i18n_checkout_message_explanation:\"Tente Novamente\",message:\"Não foi possível conectar\"}}"));
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Builds the charge frame body: option (1 digit, 2 for 99) + installments (2) + cents (12) +
     * marketplace, seller and key, with no separators + terminal name right-padded to 20 + epoch
     * ms (15) + optional referenceId padded to 50 + metadata flag, length (5) and JSON.
     */
    public String paymentGatewayCharge(int valueToCharge, int paymentOption,
                                       int iNumberOfInstallments,
                                       String marketplaceId, String sellerId, String publishableKey, JSONObject joMetadado, String referenceId) {
        StringBuilder command = new StringBuilder();
        command.append(String.format("%01d", paymentOption));
        command.append(String.format("%02d", iNumberOfInstallments));
        // Cents are zero-padded to twelve digits: 1234 becomes "000000001234".
        command.append(String.format("%012d", valueToCharge));
        //PESSOA DE MP
        command.append(marketplaceId);
        //PESSOA SELLER
        command.append(sellerId);
        //PUBLICBLE KEY
        command.append(publishableKey);
        //terminal name
        if (!TerminalListManager.getCurrentSelectedZoopTerminal().isNull("name")) {
            try {
                // "%20s" pads with leading spaces ("T1" becomes 18 spaces followed by "T1") and
                // does not shorten names longer than 20 characters. "%50s" below treats
                // referenceId the same way.
                command.append(String.format("%20s", TerminalListManager.getCurrentSelectedZoopTerminal().getString("name")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        long date = System.currentTimeMillis();
        // Current epoch milliseconds have 13 digits, so this field starts with two zeros.
        command.append(String.format("%015d", date));
        if (referenceId != null) {
            command.append(String.format("%50s", referenceId));
        }

        if (joMetadado != null) {
            command.append(1);
            // The length counts the characters of the JSON text: {"a":1} gives "00007".
            command.append(String.format("%05d", joMetadado.toString().length()));
            command.append(joMetadado.toString());
        } else {
            command.append(0);
            command.append(String.format("%05d", 0));
        }


        String stxCharge = "CHR";
        // The length covers only the body. With "%03d", a body of 1000 characters or more produces
        // a 4-digit field and moves the 'V' to index 7.
        stxCharge = stxCharge + String.format("%03d", command.length());
        stxCharge = stxCharge + "V";
        stxCharge = stxCharge + command.toString();

        return stxCharge;

    }
    public void requestAbortCharge() throws Exception {
        // Passes this instance's flag and connection; the teardown runs on its own thread.
        abort(connected, conn);
        // paymentAborted is called right away, before the abort thread has necessarily finished.
        terminalPaymentListener.paymentAborted();
    }

    /**
     * Sets the listener to events from the payment
     *
     * @param paymentListener listener to dispatch payment events
     * @throws ZoopNotInitializedException if the API was not previously
     *                                     initialized
     */
    public void setTerminalPaymentListener(TerminalPaymentListener paymentListener) throws Exception {
        // check throws before the assignment, so the listener stays as it was when the API is not
        // initialized.
        ZoopAPI.check();

        this.terminalPaymentListener = paymentListener;
    }

    /**
     * Get the minimum payment value configured for this terminal
     *
     * @return the configured value
     */
    public BigDecimal getMinimumChargeValue() {
        // Returns 1 when no minimum has been stored.
        return APIParameters.getInstance().getBigDecimalParameter("Minimum charge amount", new BigDecimal(1));
    }

    /**
     * Get the maximum payment value configured for this terminal
     *
     * @return the configured value
     */
    public BigDecimal getMaximumChargeValue() {
        // Returns 10000 when no maximum has been stored.
        return APIParameters.getInstance().getBigDecimalParameter("Maximum charge amount", new BigDecimal(10000));
    }

    /**
     * Returns the shared array itself, which the next charge from any instance replaces.
     */
    public static byte[] getChargeRetry() {
        return chargeRetry;
    }

    public void setChargeRetry(byte[] chargeRetry) {
        ZoopTerminalPayment.chargeRetry = chargeRetry;
    }
}
