package com.welvetix.stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a pinpad. It speaks the serial framing of the SDK's terminal protocol (SYN, data,
 * ETB, CRC-16 of data and ETB, most significant byte first): a frame with a bad CRC is answered
 * with NAK, a good one with ACK and then the reply frame, CMD + 3-digit status + 3-digit length +
 * data; NAK asks for the last reply again and CAN is answered with EOT. It carries out OPN, CLO,
 * DSP, GDU (from its key slots) and GCR, which waits for the cardholder: ACK at once, and the
 * card it holds (type "03" chip or "00" magstripe, then number=YYMM and the card's payment type,
 * e.g. "credit" or "debit") once the card is presented,
 * or nothing while it holds none.
 */
public class SimulatedPinpad extends SimulatedDevice {

    static final int SYN = 0x16, ACK = 0x06, NAK = 0x15, ETB = 0x17, CAN = 0x18, EOT = 0x04;
    static final int OK = 0, INVALID_PARAMETER = 11, NO_FUNCTION = 18;
    private static final long BYTE_TIMEOUT_MILLIS = 1000;
    private static final long CARD_PRESENTED_AFTER_MILLIS = 300;

    private final Map<Integer, String> keySlots = new ConcurrentHashMap<>();
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final List<String> displayed = Collections.synchronizedList(new ArrayList<>());
    private volatile String card;
    private volatile String pendingCardReply;
    private volatile long pendingDueMillis;

    /** Puts a key in a slot, as GDU reports it. */
    public SimulatedPinpad withKey(int slot, String value) {
        keySlots.put(slot, value);
        return this;
    }

    /** The card the cardholder presents when GCR asks for one; expiry is YYMM. */
    public SimulatedPinpad withCard(boolean chip, String number, String expiry, String paymentType) {
        card = (chip ? "03" : "00") + number + "=" + expiry + paymentType;
        return this;
    }

    /** Every command received with a good CRC, and each CAN, in order. */
    public List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    /** Every message the pinpad showed (DSP). */
    public List<String> getDisplayed() {
        return new ArrayList<>(displayed);
    }

    @Override
    protected void serve(Link link) throws Exception {
        byte[] lastReply = null;
        while (true) {
            int b = link.toDevice.read(pollMillis());
            if (b == -1) {
                return;
            }
            if (b == BytePipe.TIMEOUT) {
                byte[] due = dueReply();
                if (due != null) {
                    lastReply = send(link, due);
                }
                continue;
            }
            if (b == CAN) {
                commands.add("CAN");
                cancel();
                send(link, new byte[]{EOT});
            } else if (b == NAK && lastReply != null) {
                send(link, lastReply);
            } else if (b == SYN) {
                String command = readFrame(link);
                if (command == null) {
                    send(link, new byte[]{NAK});
                    continue;
                }
                commands.add(command);
                send(link, new byte[]{ACK});
                String reply = execute(command);
                if (reply != null) {
                    lastReply = send(link, frame(reply));
                }
            }
        }
    }

    /** How long to wait for the app before looking for a delayed reply. */
    protected long pollMillis() {
        return 50;
    }

    /** A reply that a command waiting for the cardholder has ready now, or null. */
    protected byte[] dueReply() {
        String reply = pendingCardReply;
        if (reply == null || System.currentTimeMillis() < pendingDueMillis) {
            return null;
        }
        pendingCardReply = null;
        return frame(reply);
    }

    /** CAN stops a command that waits for the cardholder. */
    protected void cancel() {
        pendingCardReply = null;
    }

    /** The reply to a command, or null when it comes later (see dueReply). */
    protected String execute(String command) {
        String name = command.substring(0, Math.min(3, command.length()));
        String data = command.length() >= 6 ? command.substring(6) : "";
        boolean lengthMatches = command.length() >= 6 && command.substring(3, 6).matches("\\d{3}")
                && Integer.parseInt(command.substring(3, 6)) == data.length();
        switch (name) {
            case "OPN":
                return reply(name, OK, "");
            case "CLO":
                return reply(name, lengthMatches ? OK : INVALID_PARAMETER, "");
            case "DSP":
                if (!lengthMatches) {
                    return reply(name, INVALID_PARAMETER, "");
                }
                displayed.add(data);
                return reply(name, OK, "");
            case "GDU":
                if (!lengthMatches || !data.matches("3\\d\\d")) {
                    return reply(name, INVALID_PARAMETER, "");
                }
                String key = keySlots.get(Integer.parseInt(data.substring(1)));
                return key == null ? reply(name, INVALID_PARAMETER, "") : reply(name, OK, key);
            case "GCR":
                if (!lengthMatches) {
                    return reply(name, INVALID_PARAMETER, "");
                }
                if (card != null) {
                    pendingDueMillis = System.currentTimeMillis() + CARD_PRESENTED_AFTER_MILLIS;
                    pendingCardReply = reply(name, OK, card);
                }
                return null;
            default:
                return reply(name, NO_FUNCTION, "");
        }
    }

    protected static String reply(String name, int status, String data) {
        return name + String.format("%03d%03d", status, data.length()) + data;
    }

    /** Reads data up to ETB and the two CRC bytes; null when the CRC does not match or bytes stop. */
    private static String readFrame(Link link) throws InterruptedException {
        StringBuilder data = new StringBuilder();
        int b;
        while ((b = link.toDevice.read(BYTE_TIMEOUT_MILLIS)) != ETB) {
            if (b < 0) {
                return null;
            }
            data.append((char) b);
        }
        int high = link.toDevice.read(BYTE_TIMEOUT_MILLIS);
        int low = link.toDevice.read(BYTE_TIMEOUT_MILLIS);
        if (high < 0 || low < 0) {
            return null;
        }
        byte[] bytes = (data + "\u0017").getBytes(StandardCharsets.ISO_8859_1);
        return crc16(bytes) == ((high << 8) | low) ? data.toString() : null;
    }

    static byte[] frame(String data) {
        byte[] body = (data + "\u0017").getBytes(StandardCharsets.ISO_8859_1);
        int crc = crc16(body);
        byte[] frame = new byte[body.length + 3];
        frame[0] = SYN;
        System.arraycopy(body, 0, frame, 1, body.length);
        frame[frame.length - 2] = (byte) (crc >> 8);
        frame[frame.length - 1] = (byte) crc;
        return frame;
    }

    /** CRC-16 with polynomial 0x1021 and initial value 0, most significant bit first. */
    static int crc16(byte[] bytes) {
        int crc = 0;
        for (byte value : bytes) {
            crc ^= (value & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                crc &= 0xFFFF;
            }
        }
        return crc;
    }

    private static byte[] send(Link link, byte[] bytes) throws Exception {
        link.toApp.write(bytes, 0, bytes.length);
        return bytes;
    }
}
