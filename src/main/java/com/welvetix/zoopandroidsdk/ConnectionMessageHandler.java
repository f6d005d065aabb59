package com.welvetix.zoopandroidsdk;

import com.welvetix.zoopandroidsdk.commons.ZLog;
import com.welvetix.zoopandroidsdk.commons.ZoopSessionHTTPJSONResponseException;
import com.welvetix.zoopandroidsdk.terminal.ApplicationDisplayListener;
import com.welvetix.zoopandroidsdk.terminal.ExtraCardInformationListener;
import com.welvetix.zoopandroidsdk.terminal.TerminalMessageType;
import com.welvetix.zoopandroidsdk.terminal.TerminalPaymentListener;
import com.welvetix.zoopandroidsdk.terminal.VoidTransactionListener;

import org.json.JSONObject;

/**
 * Carries out what the gateway sends on a Connection. Each message is a three-letter code
 * followed by its data:
 * PPC (a pinpad command, "1" + command when it waits for the cardholder, "0" + command
 * otherwise; the answer goes back as PPR + 3-digit return code + data), MSG (type#text for the
 * display listener), L4D, EXP and CVC (card data requests), CHS and CHF (charge succeeded or
 * failed, with its JSON), VOS and VOF (void succeeded or failed) and END (the operation is over).
 */
public class ConnectionMessageHandler {

    static final String PINPAD_COMMAND = "PPC";
    static final String PINPAD_RESPONSE = "PPR";
    private static final long POLL_INTERVAL_MILLIS = 100;

    private final Connection connection;
    private final TerminalProtocolChannel channel;
    /**
     * volatile because stop() can run on another thread than the polling loop, which must see the
     * change.
     */
    private volatile boolean stopped = false;
    private ApplicationDisplayListener applicationDisplayListener;
    private TerminalPaymentListener terminalPaymentListener;
    private VoidTransactionListener voidTransactionListener;
    private ExtraCardInformationListener extraCardInformationListener;

    ConnectionMessageHandler(Connection connection, TerminalProtocolChannel channel) {
        this.connection = connection;
        this.channel = channel;
    }

    public void setTerminalPaymentListener(TerminalPaymentListener terminalPaymentListener) {
        this.terminalPaymentListener = terminalPaymentListener;
    }

    public void setVoidTransactionListener(VoidTransactionListener voidTransactionListener) {
        this.voidTransactionListener = voidTransactionListener;
    }

    public void setExtraCardInformationListener(ExtraCardInformationListener extraCardInformationListener) {
        this.extraCardInformationListener = extraCardInformationListener;
    }

    void setApplicationDisplayListener(ApplicationDisplayListener applicationDisplayListener) {
        this.applicationDisplayListener = applicationDisplayListener;
    }

    /**
     * Stops a pinpad command that is waiting for the cardholder.
     */
    void stop() {
        // Nothing here clears this flag, so a stopped handler ignores every later message. Each
        // Connection owns exactly one handler.
        stopped = true;
    }

    void handleMessage(String message) {
        // Shorter messages have no full code and are dropped.
        if (stopped || message.length() < 3) {
            return;
        }
        String code = message.substring(0, 3);
        String data = message.substring(3);
        try {
            switch (code) {
                case PINPAD_COMMAND:
                    // The first character of the data is the wait flag and the rest is the
                    // command. For example, "PPC0" + cmd runs cmd without waiting. Empty data
                    // throws here and is logged.
                    runPinpadCommand(data.substring(1), data.charAt(0) == '1');
                    break;
                case "MSG":
                    // The data is "type#text", and type must be a TerminalMessageType name.
                    // Without '#', hash is -1 and substring(0, -1) throws.
                    int hash = data.indexOf('#');
                    applicationDisplayListener.showMessage(data.substring(hash + 1), TerminalMessageType.valueOf(data.substring(0, hash)));
                    break;
                case "L4D":
                    extraCardInformationListener.cardLast4DigitsRequested();
                    break;
                case "EXP":
                    extraCardInformationListener.cardExpirationDateRequested();
                    break;
                case "CVC":
                    extraCardInformationListener.cardCVCRequested();
                    break;
                case "CHS":
                    terminalPaymentListener.paymentSuccessful(new JSONObject(data));
                    break;
                case "CHF":
                    terminalPaymentListener.paymentFailed(normalizedError(data));
                    break;
                case "VOS":
                    voidTransactionListener.voidTransactionSuccessful(new JSONObject(data));
                    break;
                case "VOF":
                    voidTransactionListener.voidTransactionFailed(normalizedError(data));
                    break;
                case "END":
                    // Closing the connection also stops this handler.
                    connection.closeConnection();
                    break;
                default:
                    // Unknown codes are only logged.
                    ZLog.warning(677903, message);
            }
        } catch (Exception e) {
            // Any failure is logged and the message is dropped, with nothing sent back to the
            // gateway. This covers an unset listener, bad JSON and an unknown message type.
            ZLog.exception(677904, e);
        }
    }

    private JSONObject normalizedError(String data) throws Exception {
        // The gateway's error JSON goes through ZoopSessionHTTPJSONResponseException with status
        // 402. The listener gets that exception's output JSON, not the raw data.
        return new ZoopSessionHTTPJSONResponseException(677905, 402, new JSONObject(data)).getJSONOutputObject();
    }

    /**
     * Relays a command to the pinpad; one that waits for the cardholder is polled until the
     * pinpad answers or the operation is stopped.
     */
    private void runPinpadCommand(String command, boolean waitsForCardholder) throws Exception {
        StringBuilder sbData = new StringBuilder();
        int result = channel.sendACommand(command, sbData, waitsForCardholder);
        // Polling only happens for a waiting command whose send returned PP_OK. Any other result
        // is sent back as it is.
        if (waitsForCardholder && result == PP.PP_OK) {
            StringBuilder sbOut = new StringBuilder();
            result = PP.PP_PROCESSING;
            while (!stopped && result == PP.PP_PROCESSING) {
                result = channel.tryRead(sbOut, true, 0, 0);
                if (result == PP.PP_PROCESSING) {
                    // Polls every 100 ms with no upper limit. The loop ends only on a result other
                    // than PP_PROCESSING, or on stop().
                    Thread.sleep(POLL_INTERVAL_MILLIS);
                }
            }
            if (stopped) {
                // After stop(), no PPR goes back to the gateway.
                return;
            }
            // The answer is 3 skipped characters, a 3-digit return code, a 3-digit length, then
            // the data. For example, "???061000" gives result 61 and no data. Data shorter than
            // the length is taken as far as it goes.
            if (result == PP.PP_OK && sbOut.length() >= 9) {
                int length = Integer.parseInt(sbOut.substring(6, 9));
                result = Integer.parseInt(sbOut.substring(3, 6));
                sbData.append(sbOut.substring(9, Math.min(sbOut.length(), 9 + length)));
            }
        }
        // The return code is padded to 3 digits: 0 gives "PPR000", and 61 gives "PPR061" followed
        // by the data.
        connection.sendCommandToServer(PINPAD_RESPONSE + String.format("%03d", result) + sbData);
    }
}
