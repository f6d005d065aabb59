package com.welvetix.zoopandroidsdk;

import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.ZLog;
import com.welvetix.zoopandroidsdk.devices.IOConnection;
import com.welvetix.zoopandroidsdk.sessions.Retrofit;
import com.welvetix.zoopandroidsdk.terminal.ApplicationDisplayListener;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The WebSocket between the terminal and the payments gateway. The app sends the operation frames
 * (CHR, VOI, VOV, GTK, card data); the gateway answers with the messages that
 * ConnectionMessageHandler carries out on the terminal and the listeners.
 */
public class Connection {

    static final String GATEWAY_ENDPOINT = "zoopGatewayEndpoint";
    /**
     * 1000 is the WebSocket normal closure code.
     */
    private static final int NORMAL_CLOSURE = 1000;
    /**
     * 4000 lies in the 4000 to 4999 WebSocket range left for applications. It lets the gateway
     * tell a cancel apart from a normal end.
     */
    private static final int CANCELLED_CLOSURE = 4000;

    /**
     * True while the socket is still opening.
     */
    public volatile boolean checkConnection = false;

    private final TerminalProtocolChannel channel;
    private final IOConnection serialPort;
    private final ConnectionMessageHandler messageHandler;
    private ApplicationDisplayListener applicationDisplayListener;
    private volatile WebSocket webSocket;
    private byte[] commandVoid;

    public Connection(TerminalProtocolChannel channel, IOConnection serialPort) {
        this.channel = channel;
        this.serialPort = serialPort;
        this.messageHandler = new ConnectionMessageHandler(this, channel);
    }

    public ConnectionMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setApplicationDisplayListener(ApplicationDisplayListener applicationDisplayListener) {
        this.applicationDisplayListener = applicationDisplayListener;
        messageHandler.setApplicationDisplayListener(applicationDisplayListener);
    }

    /**
     * Opens the socket to the gateway and returns once it is open; a socket already open is closed
     * first, so calling it again reconnects.
     */
    public void connect() throws Exception {
        // Only one socket is kept, so reconnecting closes the previous one first.
        WebSocket previous = webSocket;
        if (previous != null) {
            previous.close(NORMAL_CLOSURE, null);
        }
        final CountDownLatch opened = new CountDownLatch(1);
        // An array, so the listener can hand the failure from OkHttp's thread back to this method.
        final Throwable[] failure = new Throwable[1];
        OkHttpClient client = Retrofit.getInstance().getNewHttpClient().newBuilder()
                .readTimeout(0, TimeUnit.MILLISECONDS).build();
        Request request = new Request.Builder().url(APIParameters.getInstance().getStringParameter(GATEWAY_ENDPOINT)).build();
        // This stays true until the wait ends; the finally block clears it even when connect
        // throws.
        checkConnection = true;
        WebSocket socket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                opened.countDown();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                messageHandler.handleMessage(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // The gateway's close is answered with a normal close.
                webSocket.close(NORMAL_CLOSURE, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                failure[0] = t;
                // Also counted down on failure, so connect() stops waiting at once instead of
                // running out the timeout.
                opened.countDown();
                // Only failures of the current socket are logged; a socket replaced by a reconnect
                // is not.
                if (webSocket == Connection.this.webSocket) {
                    ZLog.exception(677901, t);
                }
            }
        });
        webSocket = socket;
        try {
            // "HTTP Timeout" is in seconds, default 40. On timeout the cause passed on is null; on
            // failure it is the socket's error.
            if (!opened.await(APIParameters.getInstance().getIntParameter("HTTP Timeout", 40), TimeUnit.SECONDS) || failure[0] != null) {
                socket.cancel();
                throw new IOException("Could not connect to the gateway", failure[0]);
            }
        } finally {
            checkConnection = false;
        }
    }

    /**
     * Needs an earlier connect(). Data goes out as a binary frame.
     */
    public void sendData(ByteString data) {
        webSocket.send(data);
    }

    /**
     * The command goes out as its UTF-8 bytes in a binary frame.
     */
    public void sendCommandToServer(String command) {
        sendData(ByteString.encodeUtf8(command));
    }

    public void setCommandVoid(byte[] commandVoid) {
        this.commandVoid = commandVoid;
    }

    /**
     * Ends the operation: closes the terminal and the socket.
     */
    public void closeConnection() {
        // The handler is stopped first, so later gateway messages are dropped and a pinpad command
        // being polled ends.
        messageHandler.stop();
        // The channel is closed when there is one; the serial port only when there is no channel.
        if (channel != null) {
            channel.terminalClose("");
        } else if (serialPort != null) {
            serialPort.closeConnection();
        }
        WebSocket socket = webSocket;
        if (socket != null) {
            socket.close(NORMAL_CLOSURE, null);
        }
    }

    /**
     * Cancels a connected operation: the pinpad command in progress is aborted and the gateway is
     * told that the operation was cancelled.
     */
    public void cancelConnection() {
        // Stopping first makes a pinpad command that waits for the cardholder return without
        // sending a PPR.
        messageHandler.stop();
        try {
            if (channel != null) {
                channel.abort();
            }
        } catch (IOException e) {
            // A failing abort is only logged; the socket and the terminal are still closed.
            ZLog.exception(677902, e);
        }
        WebSocket socket = webSocket;
        if (socket != null) {
            socket.close(CANCELLED_CLOSURE, "cancelled");
        }
        if (channel != null) {
            channel.terminalClose("");
        }
    }

    /**
     * Cancels a socket that is still opening.
     */
    public void cancelConnectionWebsocket() {
        WebSocket socket = webSocket;
        if (socket != null) {
            // cancel() drops the socket at once, with no close handshake.
            socket.cancel();
        }
        checkConnection = false;
    }
}
