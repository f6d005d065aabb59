package com.welvetix.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a Bluetooth receipt printer: it keeps every byte it is sent.
 */
public class SimulatedPrinter extends SimulatedDevice {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** What the printer was sent, as text. */
    public String getPrinted() {
        synchronized (printed) {
            return printed.toString(StandardCharsets.ISO_8859_1);
        }
    }

    @Override
    protected void serve(Link link) throws Exception {
        int b;
        while ((b = link.toDevice.read(Long.MAX_VALUE / 2)) >= 0) {
            synchronized (printed) {
                printed.write(b);
            }
        }
    }
}
