/*
 * Routes a BluetoothSocket to the simulated device at its remote address: connect opens the link,
 * the streams and isConnected use it, and close releases it.
 */
package com.welvetix.stubs;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Shadow of BluetoothSocket (registered in robolectric.properties) that connects the socket to
 * the simulated device at the remote address; connect fails where no device answers.
 */
@Implements(BluetoothSocket.class)
public class ShadowStandInBluetoothSocket extends ShadowBluetoothSocket {

    @RealObject
    private BluetoothSocket realSocket;
    private volatile SimulatedDevice.Link link;

    @Implementation
    @Override
    protected void connect() throws IOException {
        link = BluetoothDevicesStandIn.connect(realSocket.getRemoteDevice().getAddress());
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return link != null ? link.toApp.inputStream() : super.getInputStream();
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return link != null ? link.toDevice.outputStream() : super.getOutputStream();
    }

    @Implementation
    @Override
    protected boolean isConnected() {
        return link != null || super.isConnected();
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        if (link != null) {
            link.close();
            link = null;
        }
        super.close();
    }
}
