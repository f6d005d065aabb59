/*
 * Tests how IOConnectionManager opens the terminal selected through TerminalListManager, over
 * Bluetooth SPP or USB, using pinpad and device simulators. select runs a whole discovery round so
 * that the manager has a current terminal. assertTheTerminalShows then drives a real
 * TerminalProtocolChannel over the connection and compares the commands the simulated pinpad
 * received. Other tests cover cancelling a pending connect wait and a USB device that has no
 * permission.
 */
package com.welvetix.zoopandroidsdk.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welvetix.stubs.BluetoothDevicesStandIn;
import com.welvetix.stubs.ShadowStandInUsbDeviceConnection;
import com.welvetix.stubs.SimulatedPinpad;
import com.welvetix.zoopandroidsdk.PP;
import com.welvetix.zoopandroidsdk.SdkTestSupport;
import com.welvetix.zoopandroidsdk.TerminalListManager;
import com.welvetix.zoopandroidsdk.TerminalListManagerTest;
import com.welvetix.zoopandroidsdk.TerminalProtocolChannel;
import com.welvetix.zoopandroidsdk.commons.Extras;
import com.welvetix.zoopandroidsdk.commons.ZoopCancelManager;
import com.welvetix.zoopandroidsdk.commons.ZoopCancellableMutex;
import com.welvetix.zoopandroidsdk.terminal.ApplicationDisplayListener;
import com.welvetix.zoopandroidsdk.terminal.TerminalMessageType;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IOConnectionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Discards every terminal message, because these tests check the pinpad's commands and not the
     * texts shown to the user.
     */
    private final ApplicationDisplayListener display = new ApplicationDisplayListener() {
        @Override
        public void showMessage(String message, TerminalMessageType messageType) {
        }

        @Override
        public void showMessage(String message, TerminalMessageType messageType, String param) {
        }
    };
    private TerminalListManager manager;

    @Before
    public void setUp() throws Exception {
        // Clears paired Bluetooth devices from earlier tests before the SDK starts.
        BluetoothDevicesStandIn.reset();
        SdkTestSupport.startSdk();
        manager = new TerminalListManager(new TerminalListManagerTest.RecordingSelectionListener(), app);
    }

    /**
     * Starting discovery, selecting and then finishing is the order in which the selection becomes
     * the current terminal that getZoopTerminalIOConnection opens.
     */
    private void select(JSONObject terminal) {
        manager.startTerminalsDiscovery();
        manager.requestZoopDeviceSelection(terminal);
        manager.finishTerminalDiscovery();
    }

    private static void assertTheTerminalShows(IOConnection connection, SimulatedPinpad pinpad) throws Exception {
        TerminalProtocolChannel channel = new TerminalProtocolChannel(connection);
        assertEquals(PP.PP_OK, channel.terminalOpen());
        assertEquals(PP.PP_OK, channel.terminalDisplay("Bem-vindo"));
        assertEquals(List.of("Bem-vindo"), pinpad.getDisplayed());
        channel.terminalDisplay("Conexão");
        // The display command carries a three-digit length: "Bem-vindo" has 9 characters, giving
        // "DSP009Bem-vindo".
        assertEquals(List.of("OPN", "DSP009Bem-vindo"), pinpad.getCommands().subList(0, 2));
        // "Conexão" has 7 characters, so only the prefix "DSP007Conex" is compared and the bytes
        // sent for the accented letter are left unchecked.
        assertTrue(pinpad.getCommands().toString(), pinpad.getCommands().get(2).startsWith("DSP007Conex"));
        channel.terminalClose("");
    }

    @Test
    public void aCancelReleasesTheWaitingConnectAndIsReported() throws Exception {
        ZoopCancelManager.resetCancelManager();
        // The mutex is created before the cancel, so the test checks that a cancel reaches a
        // waiter that already exists.
        ZoopCancellableMutex connectTimeout = new ZoopCancellableMutex(1);

        assertTrue(ZoopCancelManager.getInstance().cancelHit());

        // await returns true within the one-second limit only because the cancel released it;
        // wasCancelled tells that release apart from a normal countdown.
        assertTrue(connectTimeout.await(1, TimeUnit.SECONDS));
        assertTrue(connectTimeout.wasCancelled());
        assertTrue(ZoopCancelManager.getInstance().isCancelled());
    }

    @Test
    public void theSelectedBluetoothTerminalIsOpened() throws Exception {
        SimulatedPinpad pinpad = new SimulatedPinpad();
        // Pairs the simulated pinpad under the same address and name that the selected terminal
        // JSON uses.
        BluetoothDevicesStandIn.pair("PAX-D150", "00:11:22:33:44:55", pinpad);
        select(Extras.getZoopTerminalJSONObjectForBluetoothPinpad("00:11:22:33:44:55", "PAX-D150", "hoje"));

        IOConnection connection = IOConnectionManager.getInstance().getZoopTerminalIOConnection(app, display);

        assertTrue(connection instanceof BluetoothSPPIOConnection);
        assertTheTerminalShows(connection, pinpad);
    }

    @Test
    public void aUsbTerminalWithoutPermissionIsNotOpenedAndClosesQuietly() throws Exception {
        // The final false attaches the USB device without permission; 4660 and 258 are the ids
        // also given to the terminal JSON below.
        ShadowStandInUsbDeviceConnection.attach(new SimulatedPinpad(), 4660, 258, false);
        USBIOConnection connection = new USBIOConnection(app);

        assertThrows(Exception.class, () -> connection.openConnection(Extras.getZoopTerminalJSONObjectForUSBPinpad("Pax D180", "Pax D180", 4660, 258, "hoje"), display));
        // Closing a connection that never opened must not throw.
        connection.closeConnection();
    }

    @Test
    public void theSelectedUsbTerminalIsOpened() throws Exception {
        SimulatedPinpad pinpad = new SimulatedPinpad();
        ShadowStandInUsbDeviceConnection.attach(pinpad, 4660, 257, true);
        JSONObject terminal = Extras.getZoopTerminalJSONObjectForUSBPinpad("Pax D180", "Pax D180", 4660, 257, "hoje");
        select(terminal);

        IOConnection connection = IOConnectionManager.getInstance().getZoopTerminalIOConnection(app, display);

        assertTrue(connection instanceof USBIOConnection);
        // The serial line settings sent to the USB device are checked as one exact string.
        assertEquals("21:004b0000000008", ShadowStandInUsbDeviceConnection.getLineCoding());
        assertTheTerminalShows(connection, pinpad);

        // A second connection is fetched after the first one was closed, and 400 displays check
        // that it keeps answering over many round trips.
        connection = IOConnectionManager.getInstance().getZoopTerminalIOConnection(app, display);
        TerminalProtocolChannel channel = new TerminalProtocolChannel(connection);
        for (int i = 0; i < 400; i++) {
            assertEquals("display " + i, PP.PP_OK, channel.terminalDisplay("Linha " + i));
        }
        channel.terminalClose("");
    }
}
