package com.welvetix.zoopandroidsdk.terminal;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Receives the device list while terminals or printers are discovered, and the selection result.
 */
public interface DeviceSelectionListener {

    void showDeviceListForUserSelection(Vector<JSONObject> devices);

    /**
     * newDevice is already in devices at index, as TerminalListManagerTest checks.
     */
    void updateDeviceListForUserSelection(JSONObject newDevice, Vector<JSONObject> devices, int index);

    /**
     * USB terminals are still listed when this is called.
     */
    void bluetoothIsNotEnabledNotification();

    void deviceSelectedResult(JSONObject selectedDevice, Vector<JSONObject> devices, int index);
}
