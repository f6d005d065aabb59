/*
 * Plugs a simulated device into Robolectric's UsbManager as a CDC device with two interfaces, and
 * carries each connection's bulk transfers to it, opening the link on the first transfer; attached
 * and lineCoding are static, so every connection shares them.
 */
package com.welvetix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for a USB pinpad: attach() plugs a simulated pinpad in as a CDC device (a control
 * interface and a data interface with bulk IN and OUT endpoints), and this shadow of
 * UsbDeviceConnection (registered in robolectric.properties) carries the bulk transfers to it.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbDeviceConnection extends ShadowUsbDeviceConnection {

    private static volatile SimulatedDevice attached;
    private static volatile String lineCoding;
    private volatile SimulatedDevice.Link link;

    /** The request type and data of the last CDC SET_LINE_CODING request, in hex. */
    public static String getLineCoding() {
        return lineCoding;
    }

    /** Plugs the pinpad in with these ids; without permission the app has to ask for it. */
    public static UsbDevice attach(SimulatedDevice device, int vendorId, int productId, boolean permission) {
        UsbInterface control = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 10)});
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbDevice usbDevice = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(usbDevice, "mName", "/dev/bus/usb/001/" + vendorId + "-" + productId);
        ReflectionHelpers.setField(usbDevice, "mVendorId", vendorId);
        ReflectionHelpers.setField(usbDevice, "mProductId", productId);
        ReflectionHelpers.setField(usbDevice, "mInterfaces", new UsbInterface[]{control, data});
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice, permission);
        attached = device;
        return usbDevice;
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        // Any interface is claimed, unlike Android, where claiming can fail.
        return true;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        if (request == 0x20) {
            StringBuilder hex = new StringBuilder(String.format("%02x:", requestType));
            for (int i = 0; i < length; i++) {
                hex.append(String.format("%02x", buffer[i]));
            }
            lineCoding = hex.toString();
        }
        // Nothing is sent: every control request reports its full length as transferred, and only
        // request 0x20 is recorded.
        return length;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        try {
            SimulatedDevice.Link link = link();
            if (link == null) {
                return -1;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                link.toDevice.write(buffer, offset, length);
                return length;
            }
            int n = 0;
            int b = link.toApp.read(timeout);
            while (b >= 0) {
                buffer[offset + n++] = (byte) b;
                b = n < length && link.toApp.available() > 0 ? link.toApp.read(0) : -1;
            }
            return b == -1 && n == 0 ? -1 : n;
        } catch (IOException | InterruptedException e) {
            return -1;
        }
    }

    private synchronized SimulatedDevice.Link link() throws IOException {
        if (link == null && attached != null) {
            link = attached.open();
        }
        return link;
    }

    @Implementation
    protected synchronized void close() {
        if (link != null) {
            link.close();
            link = null;
        }
    }
}
