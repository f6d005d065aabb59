/*
 * Keeps one queue of bytes, guarded by the object's lock: write appends and wakes waiting readers,
 * and read waits until a byte arrives, the pipe closes or the timeout passes. Both stream views
 * share that queue. The InputStream waits almost without limit and, after its first byte, copies
 * only bytes already queued. Closing either view closes the pipe: writes then throw, and reads
 * drain what is left and then give -1.
 */
package com.welvetix.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;

/**
 * One direction of a simulated device link: bytes written by any thread, read with or without a
 * timeout (java.io's piped streams break when the writing thread ends, which the SDK's threads do).
 */
final class BytePipe {

    static final int TIMEOUT = -2;

    private final ArrayDeque<Byte> bytes = new ArrayDeque<>();
    private boolean closed = false;

    synchronized void write(byte[] data, int offset, int length) throws IOException {
        if (closed) {
            throw new IOException("link closed");
        }
        for (int i = 0; i < length; i++) {
            bytes.add(data[offset + i]);
        }
        notifyAll();
    }

    /** The next byte, -1 once closed and drained, TIMEOUT when none came in time. */
    synchronized int read(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (bytes.isEmpty() && !closed) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return TIMEOUT;
            }
            wait(left);
        }
        return bytes.isEmpty() ? -1 : bytes.poll() & 0xFF;
    }

    synchronized int available() {
        return bytes.size();
    }

    synchronized void close() {
        closed = true;
        notifyAll();
    }

    InputStream inputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    return BytePipe.this.read(Long.MAX_VALUE / 2);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int first = read();
                if (first < 0 || len == 0) {
                    return first < 0 ? -1 : 0;
                }
                b[off] = (byte) first;
                int n = 1;
                while (n < len && available() > 0) {
                    b[off + n++] = (byte) read();
                }
                return n;
            }

            @Override
            public int available() {
                return BytePipe.this.available();
            }

            @Override
            public void close() {
                BytePipe.this.close();
            }
        };
    }

    OutputStream outputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                BytePipe.this.write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                BytePipe.this.write(b, off, len);
            }

            @Override
            public void close() {
                BytePipe.this.close();
            }
        };
    }
}
