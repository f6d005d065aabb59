/*
 * Tests PrinterListManager discovery and selection, and printing through ZoopPrinter to the
 * selected printer. Paired and saved devices are listed when discovery starts. Devices found later
 * arrive as Bluetooth ACTION_FOUND broadcasts, which are delivered only when the main looper is
 * idled, and are reported through the listener's updated list. A selected printer becomes the
 * current one, and ZoopPrinter then opens it and sends bytes to the simulated printer.
 */
package com.welvetix.zoopandroidsdk.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.welvetix.stubs.BluetoothDevicesStandIn;
import com.welvetix.stubs.ShadowStandInUsbDeviceConnection;
import com.welvetix.stubs.SimulatedPinpad;
import com.welvetix.stubs.SimulatedPrinter;
import com.welvetix.zoopandroidsdk.SdkTestSupport;
import com.welvetix.zoopandroidsdk.TerminalListManagerTest;
import com.welvetix.zoopandroidsdk.commons.Extras;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrinterListManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TerminalListManagerTest.RecordingSelectionListener listener = new TerminalListManagerTest.RecordingSelectionListener();

    @Before
    public void setUp() throws Exception {
        BluetoothDevicesStandIn.reset();
        SdkTestSupport.startSdk();
    }

    @Test
    public void aFoundPrinterIsListedSelectedAndPrintsWhatItIsSent() throws Exception {
        BluetoothDevicesStandIn.pair("PAX-D150", "00:11:22:33:44:55", new SimulatedPinpad());
        // A terminal saved earlier is listed alongside the paired pinpad when discovery starts.
        PrinterListManager.saveZoopTerminal(Extras.getZoopTerminalJSONObjectForBluetoothPinpad("00:11:22:33:44:88", "Leopardo A7", "ontem"));
        SimulatedPrinter printer = new SimulatedPrinter();
        PrinterListManager manager = new PrinterListManager(listener, app);
        manager.startPrintersDiscovery();

        // Sorted because the listing order of paired and saved devices is not what is being
        // tested.
        listener.shown.sort(null);
        assertEquals(List.of("Leopardo A7", "PAX-D150"), listener.shown);

        BluetoothDevice found = BluetoothDevicesStandIn.place("MP-4200 TH", "00:11:22:33:44:99", printer);
        // A device placed with no simulated printer behind it must not be reported, so only one
        // update is expected.
        BluetoothDevice other = BluetoothDevicesStandIn.place("JBL Flip", "00:11:22:33:44:77", null);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        // Runs the pending main-looper tasks so that the broadcast receivers actually get the two
        // intents before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.updated.size());
        JSONObject foundPrinter = listener.updated.get(0);
        assertEquals("MP-4200 TH", foundPrinter.getString("name"));

        // Selection is made during discovery and confirmed when discovery finishes, after which it
        // is the current selected terminal.
        manager.requestZoopDeviceSelection(foundPrinter);
        manager.finishTerminalDiscovery();
        assertEquals(foundPrinter.getString("uri"), PrinterListManager.getCurrentSelectedZoopTerminal().getString("uri"));

        ZoopPrinter zoopPrinter = new ZoopPrinter();
        zoopPrinter.openPrinter();
        // Sent as ISO-8859-1 bytes, and the simulated printer must give back exactly the same
        // text.
        zoopPrinter.sendTextPrinter("CUPOM 0001\nTOTAL R$ 12,34\n".getBytes(StandardCharsets.ISO_8859_1));
        // Printing completes asynchronously, so the test polls for up to 10 seconds until "TOTAL"
        // arrives.
        long end = System.currentTimeMillis() + 10000;
        while (!printer.getPrinted().contains("TOTAL") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        zoopPrinter.closeSerialPort();
        assertEquals("CUPOM 0001\nTOTAL R$ 12,34\n", printer.getPrinted());
        // The listener must receive the very JSONObject that was found, not a copy of it.
        assertTrue(listener.selected == foundPrinter);
    }

    @Test
    public void discoveryStartedTwiceFromAScreenStopsWhenFinishedAndListsUsbPrintersWithBluetoothOff() throws Exception {
        PrinterListManager manager = new PrinterListManager(listener, Robolectric.buildActivity(Activity.class).setup().get());
        manager.startPrintersDiscovery();
        // Starting discovery twice and finishing once must still stop it: the broadcast that
        // follows must produce no update.
        manager.startPrintersDiscovery();
        manager.finishTerminalDiscovery();
        BluetoothDevice found = BluetoothDevicesStandIn.place("MP-4200 TH", "00:11:22:33:44:99", new SimulatedPrinter());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listener.updated.isEmpty());

        // With Bluetooth turned off, only the attached USB device (ids 5971 and 51457) is
        // expected, under the name the manager gives those ids.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ShadowStandInUsbDeviceConnection.attach(new SimulatedPinpad(), 5971, 51457, true);
        new PrinterListManager(listener, app).startPrintersDiscovery();
        assertEquals(List.of("Gertec PPC910"), listener.shown);
    }
}
