/*
 * Holds the terminal plumbing that the payment and void classes share: the listeners, the current
 * Connection and a static port. openSerialPort opens a Bluetooth or USB port according to the
 * selected terminal's "communication" value. openTerminalProtocolChannel wraps that port, and the
 * subclasses build and connect a Connection on the channel. Once conn exists, the addCard methods
 * send single card fields over it. addCardholderSignature stores the signature locally and uploads
 * it asynchronously, and abort tears the link down on a background thread.
 */
package com.welvetix.zoopandroidsdk;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.Extras;
import com.welvetix.zoopandroidsdk.commons.ZLog;
import com.welvetix.zoopandroidsdk.devices.BluetoothSPPIOConnection;
import com.welvetix.zoopandroidsdk.devices.IOConnection;
import com.welvetix.zoopandroidsdk.devices.USBIOConnection;
import com.welvetix.zoopandroidsdk.model.Signature;
import com.welvetix.zoopandroidsdk.sessions.RequestInterface;
import com.welvetix.zoopandroidsdk.sessions.Retrofit;
import com.welvetix.zoopandroidsdk.terminal.ApplicationDisplayListener;
import com.welvetix.zoopandroidsdk.terminal.DeviceSelectionListener;
import com.welvetix.zoopandroidsdk.terminal.ExtraCardInformationListener;
import com.welvetix.zoopandroidsdk.terminal.TerminalMessageType;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base class for operations on a payment terminal. It opens the connection to the
 * selected terminal and sends card data entered by the user.
 */
public class ZoopTerminalTransaction {

    /**
     * openSerialPort and openTerminalProtocolChannel call this without a null check, so it must be
     * set before any transaction.
     */
    protected ApplicationDisplayListener applicationDisplayListener = null;
    protected ExtraCardInformationListener extraCardInformationListener = null;
    protected DeviceSelectionListener deviceSelectionListener = null;
    /**
     * Created by the subclasses during a transaction. The addCard methods and abort use it, and
     * the addCard methods need it to be non-null.
     */
    protected Connection conn;

    /**
     * Static and package-visible, so it is the port most recently opened by any instance, and
     * closeSerialPort on any instance closes it.
     */
    static IOConnection serialPort;

    public ZoopTerminalTransaction() {
    }

    /**
     * Sets the listener to events from the device display
     *
     * @param applicationDisplayListener
     * @throws ZoopNotInitializedException if the API was not previously
     *                                     initialized
     */
    public void setApplicationDisplayListener(ApplicationDisplayListener applicationDisplayListener) throws Exception {
        // The same check-then-assign order applies to all three setters: a failed check leaves the
        // previous listener in place.
        ZoopAPI.check();

        this.applicationDisplayListener = applicationDisplayListener;
    }

    /**
     * Sets the listener to for extra information about the card
     *
     * @param extraCardInformationListener
     * @throws ZoopNotInitializedException if the API was not previously
     *                                     initialized
     */
    public void setExtraCardInformationListener(ExtraCardInformationListener extraCardInformationListener) throws Exception {
        ZoopAPI.check();

        this.extraCardInformationListener = extraCardInformationListener;
    }

    /**
     * Sets the listener for the device selection process
     *
     * @param deviceSelectionListener
     * @throws ZoopNotInitializedException if the API was not previously
     *                                     initialized
     */
    public void setDeviceSelectionListener(DeviceSelectionListener deviceSelectionListener) throws Exception {
        ZoopAPI.check();

        this.deviceSelectionListener = deviceSelectionListener;
    }


    protected IOConnection openSerialPort() {
        // This runs outside the try, so a missing display listener throws out of the method
        // instead of returning null.
        applicationDisplayListener.showMessage("Conectando ao terminal. Aguarde.", TerminalMessageType.WAIT_INITIALIZING);

        try {
            JSONObject terminal = TerminalListManager.getCurrentSelectedZoopTerminal();

            // The match is exact and case-sensitive. For any other value neither branch runs, and
            // the method returns whatever the static field already holds, which is null if no port
            // has been opened.
            if (terminal.getString("communication").compareTo("Bluetooth") == 0) {

                serialPort = new BluetoothSPPIOConnection();

                serialPort.openConnection(terminal, applicationDisplayListener);

            } else if (terminal.getString("communication").compareTo("USB") == 0) {

                serialPort = new USBIOConnection(ZoopAPI.getApplicationContext());

                serialPort.openConnection(terminal, applicationDisplayListener);

            }

            return serialPort;

        } catch (IOException e) {
            applicationDisplayListener.showMessage("Terminal não encontrado. Tente selecionar novamente, por favor.", TerminalMessageType.WAIT_INITIALIZING);

            // maybe info level is more adequate
            ZLog.error("Pinpad not found. Error {0}. call startterminaldiscovery and set " +
                    "another one ", e);

            return null;
        } catch (Exception e) {
            ZLog.error("exception ", e);
            return null;
        }
    }

    /**
     * The static field is not cleared, so a later call cancels the same port again.
     */
    public void closeSerialPort() {
        if (serialPort != null) {
            serialPort.cancelConnection();
        }
    }

    /**
     * The parameter hides the static field; the channel is built on the port passed in. Errors
     * from opening the channel or from the display call propagate to the caller.
     */
    public TerminalProtocolChannel openTerminalProtocolChannel(
            IOConnection serialPort) throws Exception {

        TerminalProtocolChannel paymentTerminal;
        paymentTerminal = new TerminalProtocolChannel(serialPort);

        paymentTerminal.terminalOpen();

        paymentTerminal.terminalDisplay("Conectando...");

        applicationDisplayListener.showMessage("Conectando...", TerminalMessageType
                .WAIT_INITIALIZING);

        return paymentTerminal;
    }

    /**
     * This method will send the last 4 digits of the credit card.
     * Example: "7698".
     *
     * @param last4Digits last 4 digits of the card
     */
    public void addCardLast4Digits(String last4Digits) throws Exception {
        ZoopAPI.check();

        try {
            // The "S" placeholder gives a first byte that is then replaced by 0x00, so "7698" is
            // sent as 0x00 followed by '7', '6', '9', '8'. The expiration date and CVC methods
            // build their frames the same way.
            String last4DigitsString = "S" + last4Digits;
            byte[] last4DigitsData = last4DigitsString.getBytes();
            last4DigitsData[0] = 0x00; //command not started
            conn.sendData(ByteString.of(last4DigitsData));
        } catch (Exception e) {
            // A send failure closes the connection and is not rethrown; only the check above
            // throws to the caller.
            ZLog.error("error addCardLast4Digits method ", e);
            conn.closeConnection();
        }
    }

    /**
     * This method will send the expiration date of the credit card.
     *
     * @param expirationDate expiration date of the card
     */
    public void addCardExpirationDate(String expirationDate) throws Exception {
        ZoopAPI.check();

        try {
            String expirationDateString = "S" + expirationDate;
            byte[] expirationDateData = expirationDateString.getBytes();
            expirationDateData[0] = 0x00; //command not started
            conn.sendData(ByteString.of(expirationDateData));
        } catch (Exception e) {
            ZLog.error("error addCardExpirationDate method ", e);
            conn.closeConnection();
        }
    }

    /**
     * This method will send the cvc code of the credit card.
     *
     * @param cvc must be the credit card CVC code
     */
    public void addCardCVC(String cvc) throws Exception {

        ZoopAPI.check();

       try {
            String cvcString = "S" + cvc;
            byte[] cvcData = cvcString.getBytes();
            cvcData[0] = 0x00; //command not started
            conn.sendData(ByteString.of(cvcData));
        } catch (Exception e) {
            ZLog.error("error addCardCVC method ", e);
           conn.closeConnection();
        }
    }

    /**
     * This method will send the signature base64 string to server
     * and store it locally under the transaction id
     * @param signatureString signature from cardholder in a base64 string format
     * @param chargeTransaction charge transaction object returned from charge
     */
    public void addCardholderSignature(String signatureString,
                                       JSONObject chargeTransaction) throws Exception {
        // The endpoint's MARKETPLACE_ID and RECEIPT_ID placeholders are replaced. A
        // chargeTransaction without "sales_receipt" or "id" throws JSONException before anything
        // is stored.
        String zoopAddSignatureToReceiptEndpoint = Extras.getURL("zoopAddSignatureToReceiptEndpoint");
        String zoopAddSignatureToReceiptEndpointReplaced = zoopAddSignatureToReceiptEndpoint.replace("MARKETPLACE_ID", APIParameters.getInstance().getStringParameter("marketplaceId"));
        String receiptId = chargeTransaction.getString("sales_receipt");
        String zoopAddSignatureToReceiptEndpointReplaced2 = zoopAddSignatureToReceiptEndpointReplaced.replace("RECEIPT_ID", receiptId);
        Signature signatureToSend = new Signature();
        signatureToSend.setSignature(signatureString);

        String transaction_id = chargeTransaction.getString("id");

        // The signature is stored under the transaction id plus "SD" before any network call, so
        // it stays stored even if the upload fails.
        APIParameters.getInstance().putStringParameter(transaction_id + "SD", signatureString);

        Gson gson = new GsonBuilder().setLenient().create();
        // Each call builds its own HTTP client and Retrofit instance.
        OkHttpClient okHttpClient = Retrofit.getInstance().getNewHttpClient();
        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder().client(okHttpClient).baseUrl("https://api.gateway.example" + "/").addConverterFactory(GsonConverterFactory.create(gson)).build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        JSONObject joSignature = new JSONObject();

        try {
            joSignature.put("signature",signatureString);

        } catch (JSONException e) {

            e.printStackTrace();
        }
        String signatureJson = joSignature.toString();

        RequestBody body =  RequestBody.create(MediaType.parse("application/json; charset=utf-8"), signatureJson);


        // Basic auth uses the stored publishable key as the user name with an empty password
        // ("key:"), Base64-encoded without line wrapping.
        Call<JsonElement> callSendReceipt = requestInterface.putJSONt("Basic " + Base64.encodeToString(String.format("%s:", APIParameters.getInstance().getStringParameter("publishableKey")).getBytes(), Base64.NO_WRAP),APIParameters.getInstance().getStringParameter("marketplaceId"),receiptId,signatureToSend.getSignature());


        // The method returns before the request completes. The outcome is only logged on failure
        // and is never reported to the caller.
        callSendReceipt.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    call.toString();
                }

            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {

                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * The teardown runs on a new thread, so this returns at once. If connected is true and conn
     * exists, the connection is cancelled. If conn exists but was not connected, a set
     * checkConnection cancels the websocket and stops; otherwise the connection and the static
     * port are closed. With no conn, only the port is closed.
     */
    public void abort(Boolean connected,Connection conn) throws Exception{
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        if (connected != null && connected && conn != null) {
                            conn.cancelConnection();
                        }
                        else if (conn != null){
                            if (conn != null && conn.checkConnection) {
                                conn.cancelConnectionWebsocket();
                                return;
                            }

                            if (conn != null) {
                                conn.closeConnection();
                            }

                            closeSerialPort();
                        }else {
                            closeSerialPort();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };
            thread.start();
        }catch (Exception e) {
            e.printStackTrace();
        }


    }
}
