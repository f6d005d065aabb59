package com.welvetix.zoopandroidsdk.devices;

import static org.junit.Assert.assertEquals;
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
import com.welvetix.zoopandroidsdk.terminal.ApplicationDisplayListener;
import com.welvetix.zoopandroidsdk.terminal.TerminalMessageType;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IOConnectionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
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
        BluetoothDevicesStandIn.reset();
        SdkTestSupport.startSdk();
        manager = new TerminalListManager(new TerminalListManagerTest.RecordingSelectionListener(), app);
    }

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
        channel.terminalClose("");
    }

    @Test
    public void theSelectedBluetoothTerminalIsOpened() throws Exception {
        SimulatedPinpad pinpad = new SimulatedPinpad();
        BluetoothDevicesStandIn.pair("PAX-D150", "00:11:22:33:44:55", pinpad);
        select(Extras.getZoopTerminalJSONObjectForBluetoothPinpad("00:11:22:33:44:55", "PAX-D150", "hoje"));

        IOConnection connection = IOConnectionManager.getInstance().getZoopTerminalIOConnection(app, display);

        assertTrue(connection instanceof BluetoothSPPIOConnection);
        assertTheTerminalShows(connection, pinpad);
    }

    @Test
    public void theSelectedUsbTerminalIsOpened() throws Exception {
        SimulatedPinpad pinpad = new SimulatedPinpad();
        ShadowStandInUsbDeviceConnection.attach(pinpad, 4660, 257, true);
        JSONObject terminal = Extras.getZoopTerminalJSONObjectForUSBPinpad("Pax D180", "Pax D180", 4660, 257, "hoje");
        select(terminal);

        IOConnection connection = IOConnectionManager.getInstance().getZoopTerminalIOConnection(app, display);

        assertTrue(connection instanceof USBIOConnection);
        assertTheTerminalShows(connection, pinpad);
    }
}
