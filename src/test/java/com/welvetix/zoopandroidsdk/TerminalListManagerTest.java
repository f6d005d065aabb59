/*
 * Robolectric tests of TerminalListManager discovery and selection, each on a freshly started SDK
 * and an empty device set. They check which paired, stored, found and USB terminals are listed,
 * and that each is listed once. They check that a second start followed by a single finish stops
 * discovery and that a disabled adapter is reported. They also check that a chosen terminal is
 * kept until reset and that old-format stored rows and selection migrate.
 * RecordingSelectionListener keeps what the manager reports.
 */
package com.welvetix.zoopandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.Extras;
import com.welvetix.zoopandroidsdk.terminal.DeviceSelectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminalListManagerTest {

    static final String PAX = "00:11:22:33:44:55";
    static final String MOBIPIN = "00:11:22:33:44:66";

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingSelectionListener listener = new RecordingSelectionListener();
    private APIParameters parameters;

    /** Keeps what TerminalListManager reports. */
    public static class RecordingSelectionListener implements DeviceSelectionListener {
        /**
         * Names from every showDeviceListForUserSelection call, added up over calls.
         */
        public final List<String> shown = new ArrayList<>();
        public final List<JSONObject> updated = new ArrayList<>();
        public JSONObject selected;
        boolean bluetoothOff;

        @Override
        public void showDeviceListForUserSelection(Vector<JSONObject> devices) {
            for (JSONObject device : devices) {
                shown.add(device.optString("name"));
            }
        }

        @Override
        public void updateDeviceListForUserSelection(JSONObject newDevice, Vector<JSONObject> devices, int index) {
            // The manager must hand over the index at which the new device sits in the vector.
            assertEquals(newDevice, devices.get(index));
            updated.add(newDevice);
        }

        @Override
        public void bluetoothIsNotEnabledNotification() {
            bluetoothOff = true;
        }

        @Override
        public void deviceSelectedResult(JSONObject selectedDevice, Vector<JSONObject> devices, int index) {
            selected = selectedDevice;
        }
    }

    @Before
    public void setUp() throws Exception {
        BluetoothDevicesStandIn.reset();
        // startSdk clears the SDK statics left by earlier tests before initializing.
        parameters = SdkTestSupport.startSdk();
    }

    @Test
    public void discoveryListsAcceptedPairedStoredAndUsbTerminalsOnce() throws Exception {
        BluetoothDevicesStandIn.pair("PAX-D150", PAX, new SimulatedPinpad());
        BluetoothDevicesStandIn.pair("JBL Flip", "00:11:22:33:44:77", null);
        BluetoothDevicesStandIn.pair("MOBIPIN-10", MOBIPIN, new SimulatedPinpad());
        // PAX is both paired and stored, while PP-OLD is only stored; the expected list holds each
        // once.
        TerminalListManager.saveZoopTerminal(Extras.getZoopTerminalJSONObjectForBluetoothPinpad(PAX, "PAX-D150", "ontem"));
        TerminalListManager.saveZoopTerminal(Extras.getZoopTerminalJSONObjectForBluetoothPinpad("00:11:22:33:44:88", "PP-OLD", "ontem"));
        // Two USB attachments; only one name from them is in the expected list.
        ShadowStandInUsbDeviceConnection.attach(new SimulatedPinpad(), 5971, 51457, true);
        ShadowStandInUsbDeviceConnection.attach(new SimulatedPinpad(), 1234, 1, true);

        TerminalListManager manager = new TerminalListManager(listener, app);
        manager.startTerminalsDiscovery();

        // Sorted because the test does not fix discovery order; sort(null) uses natural String
        // order.
        listener.shown.sort(null);
        // The pairing with no pinpad and one of the USB attachments are absent.
        assertEquals(List.of("Gertec PPC910", "MOBIPIN-10", "PAX-D150", "PP-OLD"), listener.shown);

        BluetoothDevice found = BluetoothDevicesStandIn.place("PP-352 NEW", "00:11:22:33:44:99", new SimulatedPinpad());
        // The same found device is broadcast twice, and only one update is expected, so the repeat
        // is dropped.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // Robolectric delivers the broadcasts on the main looper, so receivers run only once it
        // idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listener.updated.size());
        assertEquals("Datecs", listener.updated.get(0).getString("manufacturer"));
        // A found terminal is also saved under ZTL# plus its uri.
        assertNotNull(parameters.getGlobalStringParameter("ZTL#btspp://00:11:22:33:44:99"));
        // Stops the discovery started above.
        manager.finishTerminalDiscovery();
    }

    @Test
    public void discoveryStartedTwiceFromAScreenStopsWhenFinished() throws Exception {
        // Discovery is started twice from an activity and finished once. A later found device must
        // bring no update, so one finish ends both starts.
        TerminalListManager manager = new TerminalListManager(listener, Robolectric.buildActivity(Activity.class).setup().get());
        manager.startTerminalsDiscovery();
        manager.startTerminalsDiscovery();
        manager.finishTerminalDiscovery();

        BluetoothDevice found = BluetoothDevicesStandIn.place("PP-352 NEW", "00:11:22:33:44:99", new SimulatedPinpad());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(listener.updated.isEmpty());
    }

    @Test
    public void discoveryWithBluetoothOffTellsTheListenerAndListsUsbTerminals() {
        // With the adapter disabled, the listener is told and only the USB terminal is listed, not
        // the paired PAX.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothDevicesStandIn.pair("PAX-D150", PAX, new SimulatedPinpad());
        ShadowStandInUsbDeviceConnection.attach(new SimulatedPinpad(), 5971, 51457, true);

        new TerminalListManager(listener, app).startTerminalsDiscovery();

        assertTrue(listener.bluetoothOff);
        assertEquals(List.of("Gertec PPC910"), listener.shown);
    }

    @Test
    public void theChosenTerminalIsKeptUntilReset() throws Exception {
        BluetoothDevicesStandIn.pair("PAX-D150", PAX, new SimulatedPinpad());
        List<JSONObject> devices = new ArrayList<>();
        // Captures the shown list so its first entry can be selected.
        TerminalListManager manager = new TerminalListManager(new RecordingSelectionListener() {
            @Override
            public void showDeviceListForUserSelection(Vector<JSONObject> list) {
                devices.addAll(list);
            }
        }, app);
        manager.startTerminalsDiscovery();

        manager.requestZoopDeviceSelection(devices.get(0));

        assertEquals("btspp://" + PAX, TerminalListManager.getCurrentSelectedZoopTerminal().getString("uri"));
        TerminalListManager.resetSelectedTerminal();
        assertNull(TerminalListManager.getCurrentSelectedZoopTerminal());
    }

    @Test
    public void oldZPTermRowsAndSelectionMigrate() throws Exception {
        // Old-format rows: key ZPTerm plus a number with value name#address, and the selection
        // under sbta plus the seller id, which sSellerId must match.
        parameters.putStringParameter("ZPTerm8000123", "PAX-D150#" + PAX);
        ZoopAPI.sSellerId = SdkTestSupport.SELLER_ID;
        parameters.putStringParameter("sbta" + SdkTestSupport.SELLER_ID, "btspp://" + PAX);

        // Construction alone migrates the old rows. The new ZTL# row takes 8000123, the text after
        // ZPTerm, as its name rather than PAX-D150, and the old selection becomes current.
        new TerminalListManager(listener, app);

        JSONObject migrated = new JSONObject(parameters.getGlobalStringParameter("ZTL#btspp://" + PAX));
        assertEquals("8000123", migrated.getString("name"));
        assertEquals("Bluetooth", migrated.getString("communication"));
        assertEquals("btspp://" + PAX, TerminalListManager.getCurrentSelectedZoopTerminal().getString("uri"));

        TerminalListManager manager = new TerminalListManager(listener, app);
        manager.startTerminalsDiscovery();
        // After a newer choice is made, a later construction keeps it rather than restoring the
        // old selection.
        manager.requestZoopDeviceSelection(Extras.getZoopTerminalJSONObjectForBluetoothPinpad(MOBIPIN, "MOBIPIN-10", "hoje"));
        manager.finishTerminalDiscovery();
        new TerminalListManager(listener, app);
        assertEquals("btspp://" + MOBIPIN, TerminalListManager.getCurrentSelectedZoopTerminal().getString("uri"));
    }
}
