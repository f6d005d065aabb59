package com.welvetix.stubs;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A device that the Bluetooth and USB stand-ins connect the SDK to: each connection is a link of
 * two byte pipes, served by the device on a thread of its own.
 */
public abstract class SimulatedDevice {

    private final AtomicInteger connectionsToRefuse = new AtomicInteger();
    private final AtomicInteger openLinks = new AtomicInteger();
    private volatile long answerAfterMillis;

    /** The two directions of one connection. */
    public static final class Link {
        final BytePipe toDevice = new BytePipe();
        final BytePipe toApp = new BytePipe();

        void close() {
            toDevice.close();
            toApp.close();
        }
    }

    /** The next n connection attempts fail, as with a device that is busy or out of range. */
    public void refuseConnections(int n) {
        connectionsToRefuse.set(n);
    }

    /** Each connection attempt takes this long to be answered, as with a device far away. */
    public SimulatedDevice answerAfter(long millis) {
        answerAfterMillis = millis;
        return this;
    }

    Link open() throws IOException {
        try {
            Thread.sleep(answerAfterMillis);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (connectionsToRefuse.getAndDecrement() > 0) {
            throw new IOException("connection refused by " + getClass().getSimpleName());
        }
        Link link = new Link();
        openLinks.incrementAndGet();
        Thread thread = new Thread(() -> {
            try {
                serve(link);
            } catch (Exception e) {
                link.close();
            } finally {
                openLinks.decrementAndGet();
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
        return link;
    }

    /** The connections that the app has not closed yet. */
    public int getOpenLinks() {
        return openLinks.get();
    }

    /** Reads what the app sends on link.toDevice and answers on link.toApp until the link closes. */
    protected abstract void serve(Link link) throws Exception;
}
