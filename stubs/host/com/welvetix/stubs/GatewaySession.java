/*
 * Runs one gateway conversation as a state machine inside the synchronized onMessage. Frames are
 * read as ISO-8859-1: a leading NUL marks cardholder data, and otherwise the first three
 * characters pick the command. CHR keeps the parsed charge and has the pinpad display the amount.
 * Each PPR with status 0 then moves DISPLAY to CARD by sending a GCR with the amount as
 * twelve-digit cents. It moves CARD either to success, for entry data starting with 03, or through
 * the LAST4, EXPIRY and CVC prompts. Each success, failure, void or caught exception sends its
 * result frame followed by END, and transactions are stored and looked up in the shared server.
 */
package com.welvetix.stubs;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.json.JSONObject;

/**
 * Stand-in for one WebSocket of the payments gateway, which commands the pinpad through the app
 * (a plain stand-in: the real gateway is not rebuilt). On CHR it shows the amount (DSP) and reads
 * the card (GCR), whose payment type a charge of any type takes; for a magstripe card it asks the app for the last 4 digits, the expiry and the
 * CVC, refusing digits that are not the card's; then it answers the transaction made from the
 * frame and stores it, or the failure. VOI and VOV void a stored transaction; GTK is kept.
 */
class GatewaySession extends WebSocketListener {

    private enum State { IDLE, DISPLAY, CARD, LAST4, EXPIRY, CVC, DONE }

    private final PaymentsServerStandIn server;
    private WebSocket socket;
    private State state = State.IDLE;
    private JSONObject charge;
    private String cardNumber;
    private String cardExpiry;

    GatewaySession(PaymentsServerStandIn server) {
        this.server = server;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
    }

    @Override
    public synchronized void onMessage(WebSocket webSocket, ByteString bytes) {
        String frame = bytes.string(StandardCharsets.ISO_8859_1);
        try {
            if (frame.startsWith("\0")) {
                cardData(frame.substring(1));
                return;
            }
            String code = frame.substring(0, 3);
            switch (code) {
                case "GTK":
                    server.keyFrames.add(frame);
                    break;
                case "CHR":
                    charge(frame);
                    break;
                case "PPR":
                    pinpadResponse(Integer.parseInt(frame.substring(3, 6)), frame.substring(6));
                    break;
                case "VOI":
                    voidTransaction(server.findTransaction(frame.substring(6), null));
                    break;
                case "VOV":
                    voidTransaction(server.findTransaction(frame.substring(18), new BigDecimal(frame.substring(6, 18)).movePointLeft(2)));
                    break;
                default:
                    fail("Comando desconhecido", "12");
            }
        } catch (Exception e) {
            fail("Erro no gateway: " + e, "96");
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        state = State.DONE;
        webSocket.close(1000, null);
    }

    /** CHR + length digits + 0x08 (0x09 with a reference id) + the charge body. */
    private void charge(String frame) throws Exception {
        int marker = 3;
        while (Character.isDigit(frame.charAt(marker))) {
            marker++;
        }
        charge = server.parseCharge(frame.substring(marker + 1), frame.charAt(marker) == 0x09);
        String amount = new BigDecimal(charge.getString("amount")).toPlainString().replace('.', ',');
        send("MSGWAIT_INSERT_CARD#Insira ou passe o cartão");
        pinpad(false, "DSP", "VALOR R$ " + amount);
        state = State.DISPLAY;
    }

    private void pinpadResponse(int status, String data) throws Exception {
        if (status != 0) {
            fail("Erro na maquininha (" + status + ")", "677810");
        } else if (state == State.DISPLAY) {
            pinpad(true, "GCR", String.format("%012d", new BigDecimal(charge.getString("amount")).movePointRight(2).longValueExact()));
            state = State.CARD;
        } else if (state == State.CARD) {
            int equals = data.indexOf('=');
            cardNumber = data.substring(2, equals);
            cardExpiry = data.substring(equals + 1, equals + 5);
            if (!charge.has("payment_type")) {
                charge.put("payment_type", data.substring(equals + 5));
            }
            boolean chip = data.startsWith("03");
            charge.put("entry_mode", chip ? "chip" : "magstripe");
            if (chip) {
                succeed();
            } else {
                send("L4D");
                state = State.LAST4;
            }
        }
    }

    private void cardData(String value) throws Exception {
        switch (state) {
            case LAST4:
                if (!cardNumber.endsWith(value) || value.length() != 4) {
                    fail("Últimos 4 dígitos do cartão estão incorretos", "14");
                    return;
                }
                send("EXP");
                state = State.EXPIRY;
                break;
            case EXPIRY:
                if (!cardExpiry.equals(value.replace("/", ""))) {
                    fail("Data de expiração do cartão incorreta", "54");
                    return;
                }
                send("CVC");
                state = State.CVC;
                break;
            case CVC:
                if (!value.matches("\\d{3,4}")) {
                    fail("Código de verificação do cartão (CVC) incorreto", "14");
                    return;
                }
                succeed();
                break;
            default:
                fail("Dados do cartão fora de ordem", "12");
        }
    }

    private void succeed() throws Exception {
        JSONObject transaction = server.storeTransaction(charge, cardNumber, cardExpiry);
        send("CHS" + transaction);
        end();
    }

    private void voidTransaction(JSONObject transaction) throws Exception {
        if (transaction == null || !"succeeded".equals(transaction.getString("status"))) {
            send("VOF" + error("Transação não encontrada", "12"));
        } else {
            transaction.put("status", "canceled");
            send("VOS" + transaction);
        }
        end();
    }

    private void fail(String message, String responseCode) {
        send("CHF" + error(message, responseCode));
        end();
    }

    private static JSONObject error(String message, String responseCode) {
        try {
            return new JSONObject().put("message", message).put("response_code", responseCode);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void pinpad(boolean waitsForCardholder, String command, String data) {
        send("PPC" + (waitsForCardholder ? "1" : "0") + command + String.format("%03d", data.length()) + data);
    }

    private void end() {
        state = State.DONE;
        send("END");
    }

    private void send(String message) {
        socket.send(message);
    }
}
