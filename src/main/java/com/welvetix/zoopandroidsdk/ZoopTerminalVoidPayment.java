/*
 * Voids a payment on the selected terminal in one of two ways. voidTransaction with a charge id
 * runs on a background thread: it opens the port and channel, connects a Connection wired to the
 * void listener, then stores and sends a "VOI" frame. voidTransaction with an amount runs on the
 * caller's thread and sends a "VOV" frame through sendCommandToServer, using the ids held
 * statically in ZoopAPI. The display listener from the base class must be set before either call,
 * and setVoidPaymentListener must be called before requestAbortCharge.
 */
package com.welvetix.zoopandroidsdk;

import com.welvetix.zoopandroidsdk.commons.ZLog;
import com.welvetix.zoopandroidsdk.devices.IOConnection;
import com.welvetix.zoopandroidsdk.terminal.TerminalMessageType;
import com.welvetix.zoopandroidsdk.terminal.VoidTransactionListener;

import java.io.IOException;
import java.math.BigDecimal;

import okio.ByteString;

import org.json.JSONException;

/**
 * This class performs operations to void a payment on a payment device
 */
public class ZoopTerminalVoidPayment extends ZoopTerminalTransaction{

    /**
     * Only the background void sets this to true, after connect(); abort uses it to choose between
     * cancelling and closing.
     */
    private Boolean connected = false;

    protected VoidTransactionListener voidTransactionListener = null;
    
    public ZoopTerminalVoidPayment() {
    }
    
    public void voidTransaction(final String chargeObjectID, String marketplaceId,
                                String sellerId, String publishableKey) throws IOException {
        Thread voidThread = new Thread() {
            @Override
            public void run() {
                // A null port ends the thread without notifying the void listener; only
                // openSerialPort's own message is shown.
                IOConnection serialPort = openSerialPort();
                
                try {
                    
                    if (serialPort == null) {
                        return;
                    }

                    //mostrar o texto de conectando
                    TerminalProtocolChannel channel;
                    channel = openTerminalProtocolChannel(serialPort);
                    
                    conn = new Connection(channel, serialPort);
                    conn.getMessageHandler().setVoidTransactionListener(voidTransactionListener);
                    conn.setApplicationDisplayListener(applicationDisplayListener);
                    conn.getMessageHandler().setExtraCardInformationListener(extraCardInformationListener);

                    conn.connect();
                    // Failures before this point show a message, close the static port and end the
                    // thread before any frame is built.
                    connected = true;
                    
                } catch (Exception e) {
                    applicationDisplayListener.showMessage("Não foi possível conectar. Por favor tente novamente", TerminalMessageType.WAIT_INITIALIZING);
                    ZLog.error("Exception on void", e);
                    closeSerialPort();
                    return;
                }
                
                StringBuilder command = new StringBuilder();
                // The ids are joined with no separators or length fields, so the terminal can only
                // split them if each id has the length it expects.
                command.append(marketplaceId);
                command.append(sellerId);
                command.append(publishableKey);
                command.append(chargeObjectID);

                // A terminal name, when present, is left-padded with spaces to 20 characters, as
                // in the charge frame.
                if (!TerminalListManager.getCurrentSelectedZoopTerminal().isNull("name")) {
                    try {
                        command.append(String.format("%20s", TerminalListManager.getCurrentSelectedZoopTerminal().getString("name")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                String stxVoid = "VOI";
                // Unlike "CHR", this header has no marker byte: "VOI" is followed directly by the
                // three-digit body length, for example "VOI120" and then the body.
                stxVoid = stxVoid + String.format("%03d", command.length());
                stxVoid = stxVoid +  command.toString();
                byte[] request = stxVoid.getBytes();
                // The frame is kept on the connection before it is sent.
                conn.setCommandVoid(request);
                conn.sendData(ByteString.of(request));
            }
        };
        voidThread.start();
    }

    public void requestAbortCharge() throws Exception {
        // voidAborted is called right away, while the abort thread may still be running.
        abort(connected, conn);

        voidTransactionListener.voidAborted();
    }

    /**
     * Runs on the caller's thread, so it blocks while the port and channel open. Channel errors
     * are thrown to the caller instead of being shown; either way the port is closed.
     */
    public void voidTransaction(BigDecimal value) throws Exception {
        IOConnection serialPort = openSerialPort();

        if (serialPort == null) {
            return;
        }

        //mostrar o texto de conectando
        TerminalProtocolChannel channel;
        try {
            channel = openTerminalProtocolChannel(serialPort);
        } catch (Exception e) {
            closeSerialPort();
            throw e;
        }

        try {
            conn = new Connection(channel, serialPort);
            conn.getMessageHandler().setVoidTransactionListener(voidTransactionListener);
            conn.setApplicationDisplayListener(applicationDisplayListener);
            conn.getMessageHandler().setExtraCardInformationListener(extraCardInformationListener);
            conn.connect();

        } catch (Exception e) {
            applicationDisplayListener.showMessage("Não foi possível conectar. Por favor tente novamente", TerminalMessageType.WAIT_INITIALIZING);
            ZLog.error("Exception on void", e);
            closeSerialPort();
            return;
        }

        StringBuilder command = new StringBuilder();
        // The amount is truncated to cents: 5.50 becomes 550, sent as "000000000550".
        command.append(String.format("%012d", value.multiply(new BigDecimal(100)).intValue()));
        // These ids come from ZoopAPI's static fields, not from the ones a charge stores in
        // ZoopTerminalPayment.
        command.append(ZoopAPI.sMarketplaceId);
        command.append(ZoopAPI.sSellerId);
        command.append(ZoopAPI.sPublishableKey);

        // For example, a body of 100 characters gives the header "VOV100".
        String stxVoid = "VOV";
        stxVoid = stxVoid + String.format("%03d", command.length());
        stxVoid = stxVoid + command.toString();
        conn.sendCommandToServer(stxVoid);
    }

    /**
     * This function will define the object which will respond to messages from VoidPayment class.
     * Shall be used to inform the merchant of the payment events.
     *
     * @param voidTransactionListener listener to dispatch events
     */
    public void setVoidPaymentListener(VoidTransactionListener voidTransactionListener) {
        // Unlike the base-class setters, this one performs no API check.
        this.voidTransactionListener = voidTransactionListener;
    }

}
