/*
 * Decides whether a card terminal's key is compatible, partially compatible or incompatible, and
 * reports the outcome through a ZoopTerminalKeyValidatorListener. checkTerminalCompatibility
 * cancels any earlier check and then answers at once from an incompatible mark in APIParameters or
 * an ordinal saved in ZoopSharedPreferences, both keyed by the terminal's "uri". Otherwise a
 * worker thread opens a Bluetooth SPP connection with this object as display listener. The
 * WAIT_BLUETOOTH_CONNECTED message then drives a probe over a TerminalProtocolChannel, and its
 * result is stored and returned. The thread field, cancel flag, port and channel are shared by the
 * caller, the worker and the connection callbacks, and the success path and most error paths close
 * them through interruptCurrentThreadThatCheckTerminalCompatibility.
 */
package com.welvetix.zoopandroidsdk.terminal;

import com.welvetix.zoopandroidsdk.PP;
import com.welvetix.zoopandroidsdk.TerminalProtocolChannel;
import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.TypeTerminalKeyEnum;
import com.welvetix.zoopandroidsdk.commons.TypeTerminalKeyErrorEnum;
import com.welvetix.zoopandroidsdk.commons.ZoopSharedPreferences;
import com.welvetix.zoopandroidsdk.devices.BluetoothSPPIOConnection;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* This class verify if the Zoop Terminal is Compatible, Partially Compatible or Incompatible.
*
* If the same Zoop Terminal is checked again, the class don't calls the terminal again,
* because the status of Zoop Terminal was saved on APIParameters and SharedPreferences.
*/
public class ZoopTerminalKeyValidator implements ApplicationDisplayListener {

    /**
     * Key of the APIParameters entry whose value is the uri of a terminal found incompatible.
     */
    private final static String ZTINCOMPATIBLE = "zoopTerminalIncompatible";
    private final static String URI = "uri";
    private final static String INTERRUPTED = "interrupted";

    /**
     * Slot 33 is probed first, on its own, before the full slot scan.
     */
    private final static String GDU003333 = "GDU003333";
    /**
     * Slot 17 is probed last, and only its OK status is used, not its response.
     */
    private final static String GDU003317 = "GDU003317";
    /**
     * Prefix to which a two-digit slot number is appended in the full scan.
     */
    private final static String GDU0033 = "GDU0033";
    /**
     * A response must start with this text for the slot to count as KEY_COMPATIBLE.
     */
    private final static String BADBAD = "BADBAD";


    private ZoopTerminalKeyValidatorListener listener;
    private JSONObject joZoopTerminal;
    private ZoopSharedPreferences preferences;
    /**
     * Volatile because the caller, the worker and the connection callbacks all read it, and
     * isThreadInterrupted compares the running thread against it.
     */
    private volatile Thread zoopTerminalKeyThread;

    /**
     * Cancel flag, read before each terminal command and by handleException to classify errors as
     * cancellations.
     */
    private volatile Boolean threadInterrupted = false;
    private BluetoothSPPIOConnection serialPort;
    private TerminalProtocolChannel terminalProtocolChannel;

    public ZoopTerminalKeyValidator(ZoopSharedPreferences preferences) {

        this.preferences = preferences;
    }

    /**
     * Each call replaces the listener and terminal for any check still running. Synchronized with
     * handleException, so an error report cannot interleave with the start of a new check.
     */
    public synchronized void checkTerminalCompatibility(JSONObject joZoopTerminal, ZoopTerminalKeyValidatorListener listener) throws NullPointerException {
        this.listener = listener;
        this.joZoopTerminal = joZoopTerminal;

        // Throws NullPointerException before any state is touched when the listener is null.
        checkInputVariables();
        interruptCurrentThreadThatCheckTerminalCompatibility();

        // A cached answer skips Bluetooth entirely, and the callback runs on the caller's thread.
        TypeTerminalKeyEnum ttke = verifyTerminalIncompatibleFromLocalStore();

        if (ttke != TypeTerminalKeyEnum.UNKNOWN) {

            validateTypeTerminalKnownAndSendCallback(ttke);
        }
        else {

            // Only an UNKNOWN terminal reaches the asynchronous probe, whose callback comes from
            // another thread.
            startZoopTerminalKeyThread();
        }
    }

    /**
     * Also called by the worker itself after a successful probe and from handleException, so it
     * must tolerate a port or channel that is already closed or null.
     */
    public void interruptCurrentThreadThatCheckTerminalCompatibility() {

        // Cleared first, so the flag stays false when no thread is running, and is set only while
        // a live check is being cancelled.
        threadInterrupted = false;

        if (zoopTerminalKeyThread != null && !zoopTerminalKeyThread.isInterrupted()) {

            try {

                threadInterrupted = true;

                // Cancels and counts down the connect-timeout controller before the connection is
                // closed.
                if (serialPort != null && serialPort.mutexBTConnectTimeoutController != null) {

                    serialPort.mutexBTConnectTimeoutController.cancelAwait();
                    serialPort.mutexBTConnectTimeoutController.countDown();
                }

                // Closing the channel aborts it and closes the terminal; the port is closed
                // directly only when no channel was created yet.
                if (terminalProtocolChannel != null) {

                    this.closeProtocolConnection();
                }
                else if (serialPort != null) {

                    this.serialPort.closeConnection();
                }

                serialPort = null;
                resetZoopTerminalThread();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null terminal object is reported to the listener as ERROR_UNEXPECTED, but no exception is
     * thrown in that case.
     */
    private void checkInputVariables() throws NullPointerException {
        if (listener == null) {
            throw new NullPointerException();
        }

        if (joZoopTerminal == null || joZoopTerminal.toString() == null || joZoopTerminal.toString().isEmpty()) {

            if (listener == null) {
                throw new NullPointerException();
            }
            else {
                listener.compatibilityError(TypeTerminalKeyErrorEnum.ERROR_UNEXPECTED, "NullPointerException");
            }
        }
    }

    /**
     * APIParameters is consulted first, so an incompatible mark there wins over any type saved in
     * preferences.
     */
    private TypeTerminalKeyEnum verifyTerminalIncompatibleFromLocalStore() {

        TypeTerminalKeyEnum ttke = verifyIfTerminalIsIncompatibleFromAPIParameters();

        if (ttke == TypeTerminalKeyEnum.KEY_INCOMPATIBLE) {

            return ttke;
        }

        return verifyTypeTerminalIsSavedOnSharedPreferences();
    }

    private TypeTerminalKeyEnum verifyIfTerminalIsIncompatibleFromAPIParameters() {
        Boolean paramKey = APIParameters.getInstance().parameterKeyValueExists(ZTINCOMPATIBLE, getTerminalUri());

        if (paramKey) {
            return TypeTerminalKeyEnum.KEY_INCOMPATIBLE;
        }

        return TypeTerminalKeyEnum.UNKNOWN;
    }

    private TypeTerminalKeyEnum verifyTypeTerminalIsSavedOnSharedPreferences() {

        int verifyZoopTerminalTypeKeyIsSavedOnSharedPreferences = preferences.verifyZoopTerminalTypeKeyIsSavedOnSharedPreferences(getTerminalUri());

        // The stored int is used as an index into TypeTerminalKeyEnum.values(), so it must be a
        // valid ordinal; saveStateOnSharedPreferences writes ordinals for this reason.
        return TypeTerminalKeyEnum.values()[verifyZoopTerminalTypeKeyIsSavedOnSharedPreferences];
    }

    /**
     * A failure while building the result JSON becomes an ERROR_UNEXPECTED error callback instead
     * of a result.
     */
    private void validateTypeTerminalKnownAndSendCallback(TypeTerminalKeyEnum ttke) {
        try {

            JSONObject joCard = buildJSONObjectResult(ttke);

            sendCallbackResultToUser(ttke, joCard);
        } catch (JSONException e) {
            e.printStackTrace();
            sendCallbackErrorToUser(TypeTerminalKeyErrorEnum.ERROR_UNEXPECTED, e.getMessage());
        }
    }

    /**
     * For example, KEY_PARTIALLY_COMPATIBLE gives {"cards":["Visa","Master"]}, KEY_COMPATIBLE
     * gives all nine brands, and any other type gives an empty "cards" array.
     */
    private JSONObject buildJSONObjectResult(TypeTerminalKeyEnum ttke) throws JSONException {

        JSONObject joCard = new JSONObject();
        JSONArray ja = new JSONArray();

        switch (ttke) {
            case KEY_COMPATIBLE:
                ja.put("Visa");
                ja.put("Master");
                ja.put("ELO");
                ja.put("Amex");
                ja.put("Diners");
                ja.put("Discover");
                ja.put("Aura");
                ja.put("JCB");
                ja.put("Hipercard");
                break;
            case KEY_PARTIALLY_COMPATIBLE:
                ja.put("Visa");
                ja.put("Master");
                break;
            default:
                break;
        }

        joCard.put("cards", ja);

        return joCard;
    }

    /**
     * A thread that is no longer the current check was cancelled, even when a newer check has
     * cleared the flag.
     */
    private Boolean isThreadInterrupted() {
        return threadInterrupted || Thread.currentThread() != zoopTerminalKeyThread;
    }

    private void startZoopTerminalKeyThread() {

        // The cancel of an earlier check is not this one's.
        threadInterrupted = false;
        // The thread only opens the connection; the probe continues later in showMessage, on the
        // thread the connection calls back on.
        zoopTerminalKeyThread = new Thread() {
            @Override
            public void run() {
                try {

                    openBluetoothSPPIOConnectionWithTerminalJSONObject();
                } catch (Exception e) {

                    handleException(e);
                }
            }
        };

        zoopTerminalKeyThread.start();
    }

    /**
     * The cancel flag is checked first, so any exception raised while cancelling is reported as
     * PROCESS_VALIDATOR_CANCELLED and not as its own cause. Synchronized with
     * checkTerminalCompatibility, so a replaced thread sees the newer one.
     */
    private synchronized void handleException(Exception e) {

        // A cancelled thread whose check was replaced by a newer one reports nothing, and leaves
        // the newer thread and listener alone.
        if (zoopTerminalKeyThread != null && Thread.currentThread() != zoopTerminalKeyThread) {
            return;
        }

        // An empty message after classification means no specific cause matched, and it is
        // replaced by ERROR_UNEXPECTED below.
        String message = "";
        TypeTerminalKeyErrorEnum ttkee = null;

        if (isThreadInterrupted()) {

            e.printStackTrace();

            message = "Thread cancelada.";
            ttkee = TypeTerminalKeyErrorEnum.PROCESS_VALIDATOR_CANCELLED;
        }
        else if (e instanceof InterruptedException && e.getMessage() != null && e.getMessage().equals(INTERRUPTED)) {

            e.printStackTrace();

            message = "Thread cancelada.";
            ttkee = TypeTerminalKeyErrorEnum.PROCESS_VALIDATOR_CANCELLED;
        }
        else if (e instanceof ZoopTerminalException) {

            // Codes 8781001 and 8781022 mean Bluetooth errors, 8781018 is also thrown here when
            // terminalOpen fails, and 8781024 means cancellation; any other code falls through to
            // ERROR_UNEXPECTED.
            int zoopAPIError = ((ZoopTerminalException) e).getZoopAPIError();

            switch (zoopAPIError) {
                case 8781001:
                case 8781022:
                    message = "Bluetooth não acessível.";
                    ttkee = TypeTerminalKeyErrorEnum.CONNECTION_BLUETOOTH_ERROR;
                    break;
                case 8781018:
                    message = "Terminal não acessível.";
                    ttkee = TypeTerminalKeyErrorEnum.TERMINAL_NOT_AVAILABLE;
                    break;
                case 8781024:
                    message = "Thread cancelada.";
                    ttkee = TypeTerminalKeyErrorEnum.PROCESS_VALIDATOR_CANCELLED;
                    break;
                default:
                    break;
            }
        }
        else if (e instanceof InterruptedException) {

            e.printStackTrace();
            return;
        }
        else if (e instanceof IOException) {

            e.printStackTrace();
        }
        else if (e instanceof NullPointerException) {

            e.printStackTrace();
        }

        // Closes the protocol channel or the port that the failed check opened, and resets the
        // thread.
        interruptCurrentThreadThatCheckTerminalCompatibility();

        if (message.isEmpty()) {

            message = "Processo de validação finalizado com erro.";
            ttkee = TypeTerminalKeyErrorEnum.ERROR_UNEXPECTED;
        }

        sendCallbackErrorToUser(ttkee, message);
    }

    /**
     * The result is saved before the callback, so a check started from inside the callback already
     * finds it, and the connection is closed only afterwards.
     */
    private void checkZoopTerminalKeyWithTerminalProtocol() throws Exception {

        TypeTerminalKeyEnum ttke = getTypeTerminalKeyFromProtocolChannel();

        saveStateOnSharedPreferences(ttke);
        validateTypeTerminalKnownAndSendCallback(ttke);

        interruptCurrentThreadThatCheckTerminalCompatibility();
    }

    private void openBluetoothSPPIOConnectionWithTerminalJSONObject() throws Exception {

        // Assigned before openConnection, so a cancel arriving while the connection is opening can
        // reach its timeout controller and close it.
        serialPort = new BluetoothSPPIOConnection();
        serialPort.openConnection(this.joZoopTerminal, this);
    }

    private TypeTerminalKeyEnum getTypeTerminalKeyFromProtocolChannel() throws Exception {

        // The channel is stored in the field, so cancellation and closeProtocolConnection can
        // reach it from another thread.
        terminalProtocolChannel = new TerminalProtocolChannel(serialPort);

        return getTypeTerminalKeyUsingTerminalProtocolChannel(terminalProtocolChannel);
    }

    /**
     * Only a definite result is cached; UNKNOWN is never saved, so that terminal is probed again
     * next time.
     */
    private void saveStateOnSharedPreferences(TypeTerminalKeyEnum ttke) {

        switch (ttke) {
            case KEY_COMPATIBLE:
                saveTypeTerminalOnSharedPreferences(TypeTerminalKeyEnum.KEY_COMPATIBLE.ordinal());
                break;
            case KEY_PARTIALLY_COMPATIBLE:
                saveTypeTerminalOnSharedPreferences(TypeTerminalKeyEnum.KEY_PARTIALLY_COMPATIBLE.ordinal());
                break;
            case KEY_INCOMPATIBLE:
                saveTypeTerminalOnSharedPreferences(TypeTerminalKeyEnum.KEY_INCOMPATIBLE.ordinal());
                saveCodeNumberIncompatibleTerminalOnAPIParameters();
                break;
            default:
                break;
        }
    }

    /**
     * Probe order is slot 33, then slots 01 to 99, then slot 17. For example, a BADBAD response on
     * slot 05 returns KEY_COMPATIBLE after the scan reaches 05, and an OK on slot 17 alone gives
     * KEY_PARTIALLY_COMPATIBLE.
     */
    private TypeTerminalKeyEnum getTypeTerminalKeyUsingTerminalProtocolChannel(TerminalProtocolChannel terminalProtocolChannel) throws Exception {

        TypeTerminalKeyEnum typeTerminalKeyEnum;

        if (terminalProtocolChannel.terminalOpen() != PP.PP_OK) {

            throw new ZoopTerminalException(677001, 8781018);
        }

        if (terminalProtocolChannel == null) {
            throw new InterruptedException(INTERRUPTED);
        }

        typeTerminalKeyEnum = lookingForZoopTerminalKeyOnThirtyThreePosition();

        if (!isIncompatibleTypeKey(typeTerminalKeyEnum)) {

            return typeTerminalKeyEnum;
        }

        typeTerminalKeyEnum = lookingForZoopTerminalKeyOnAllTerminalPositions();

        if (!isIncompatibleTypeKey(typeTerminalKeyEnum)) {

            return typeTerminalKeyEnum;
        }

        typeTerminalKeyEnum = lookingForZoopTerminalKeyOnSeventeenPosition();

        // The flag is cleared before closing, so the final close is not treated as a cancellation.
        threadInterrupted = false;
        closeProtocolConnection();

        return typeTerminalKeyEnum;
    }

    /**
     * Each terminal command checks for cancellation first, so a cancelled probe stops before its
     * next exchange with the terminal.
     */
    private Boolean validateTerminalProtocolReturnOKWhenSendACommandOnPosition(String command, StringBuilder stringBuilder) throws Exception {

        if (isThreadInterrupted()) {
            throw new InterruptedException(INTERRUPTED);
        }

        return PP.PP_OK == terminalProtocolChannel.sendACommand(command, stringBuilder, false);
    }

    private Boolean isIncompatibleTypeKey(TypeTerminalKeyEnum typeTerminalKeyEnum) {
        return typeTerminalKeyEnum == TypeTerminalKeyEnum.KEY_INCOMPATIBLE;
    }

    private TypeTerminalKeyEnum lookingForZoopTerminalKeyOnThirtyThreePosition() throws Exception {

        StringBuilder sb = new StringBuilder();

        if (validateTerminalProtocolReturnOKWhenSendACommandOnPosition(GDU003333, sb)) {

            return validateTypeTerminalKey(sb, GDU003333);
        } else {

            return TypeTerminalKeyEnum.KEY_INCOMPATIBLE;
        }
    }

    /**
     * Reached only after no slot gave a BADBAD response.
     */
    private TypeTerminalKeyEnum lookingForZoopTerminalKeyOnSeventeenPosition() throws Exception {

        StringBuilder sb = new StringBuilder();

        if (validateTerminalProtocolReturnOKWhenSendACommandOnPosition(GDU003317, sb)) {

            return TypeTerminalKeyEnum.KEY_PARTIALLY_COMPATIBLE;
        }
        else {

            return TypeTerminalKeyEnum.KEY_INCOMPATIBLE;
        }
    }

    /**
     * Returns at the first compatible slot and otherwise KEY_INCOMPATIBLE. Slot 33 is sent again
     * as part of this scan.
     */
    private TypeTerminalKeyEnum lookingForZoopTerminalKeyOnAllTerminalPositions() throws Exception {
        StringBuilder sb = new StringBuilder();
        TypeTerminalKeyEnum typeTerminalKeyEnum = TypeTerminalKeyEnum.KEY_INCOMPATIBLE;

        // positions from one to ninety nine
        for (int i = 1; i < 100; i++) {

            if (isThreadInterrupted() || terminalProtocolChannel == null) {
                throw new InterruptedException(INTERRUPTED);
            }

            // The slot is padded to two digits, e.g. i=5 gives "GDU003305" and i=42 gives
            // "GDU003342".
            String cmd = GDU0033 + String.format("%02d", i);

            if (validateTerminalProtocolReturnOKWhenSendACommandOnPosition(cmd, sb)) {

                typeTerminalKeyEnum = validateTypeTerminalKey(sb, cmd);

                if (!isIncompatibleTypeKey(typeTerminalKeyEnum)) {

                    return typeTerminalKeyEnum;
                }
            }
        }

        return typeTerminalKeyEnum;
    }

    private TypeTerminalKeyEnum validateTypeTerminalKey(StringBuilder sb, String cmd) throws Exception {
        // Only a prefix match counts: "BADBAD01" gives KEY_COMPATIBLE, while "XBADBAD" has index 1
        // and gives KEY_INCOMPATIBLE. The builder is cleared so the same builder can be reused for
        // the next slot.
        TypeTerminalKeyEnum typeTerminalKey = sb.toString().indexOf(BADBAD) == 0 ? TypeTerminalKeyEnum.KEY_COMPATIBLE : TypeTerminalKeyEnum.KEY_INCOMPATIBLE;
        sb.setLength(0);

        return typeTerminalKey;
    }

    /**
     * Messages that carry a parameter play no part in the check and are ignored.
     */
    @Override
    public void showMessage(String message, TerminalMessageType messageType, String param) {

    }

    @Override
    public void showMessage(String message, TerminalMessageType messageType) {
        try {

            // Only the connected message starts the probe; other display messages are ignored.
            if (messageType == TerminalMessageType.WAIT_BLUETOOTH_CONNECTED) {
                checkZoopTerminalKeyWithTerminalProtocol();
            }
        } catch (Exception e) {

            handleException(e);
        }
    }

    private void sendCallbackResultToUser(TypeTerminalKeyEnum ttke, JSONObject joCard) {
        this.listener.compatibilityResult(ttke, joCard);
    }

    private void sendCallbackErrorToUser(TypeTerminalKeyErrorEnum ttkee, String message) {
        this.listener.compatibilityError(ttkee, message);
    }

    /**
     * The terminal is closed only when abort succeeds and the port is still connected. An
     * exception thrown by abort or terminalClose is printed and leaves the channel field set.
     */
    private void closeProtocolConnection() {
        try {

            if (terminalProtocolChannel.abort() == PP.PP_OK) {

                if (serialPort != null && serialPort.isConnected()) {

                    terminalProtocolChannel.terminalClose("");
                }
            }

            terminalProtocolChannel = null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveTypeTerminalOnSharedPreferences(int typeTerminal) {

        preferences.saveTypeTerminalOnSharedPreferences(getTerminalUri(), typeTerminal);
    }

    /**
     * Returns an empty string when "uri" is missing, so lookups and saves then use that empty key.
     */
    private String getTerminalUri() {
        String terminalUri = "";

        try {

            terminalUri = this.joZoopTerminal.getString(URI);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return terminalUri;
    }

    /**
     * Only incompatible terminals get this mark, and
     * verifyIfTerminalIsIncompatibleFromAPIParameters reads it back.
     */
    private void saveCodeNumberIncompatibleTerminalOnAPIParameters() {
        APIParameters
                .getInstance()
                .putStringParameter(ZTINCOMPATIBLE, getTerminalUri());
    }

    /**
     * Nulling the field makes isThreadInterrupted true on the old worker, so its next command
     * stops it.
     */
    private void resetZoopTerminalThread() {
        if (zoopTerminalKeyThread != null) {

            zoopTerminalKeyThread.interrupt();
            zoopTerminalKeyThread = null;
        }
    }
}
