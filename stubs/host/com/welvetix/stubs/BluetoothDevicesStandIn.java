package com.welvetix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Bluetooth devices around the phone: simulated devices by address, which
 * ShadowStandInBluetoothSocket connects the SDK's sockets to, and the adapter's paired list.
 */
public final class BluetoothDevicesStandIn {

    private static final Map<String, SimulatedDevice> devices = new ConcurrentHashMap<>();

    private BluetoothDevicesStandIn() {
    }

    /** Turns the adapter on and forgets every device. */
    public static void reset() {
        devices.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
    }

    /** A device in range at this address, named as it advertises itself (null: nothing answers). */
    public static BluetoothDevice place(String name, String address, SimulatedDevice device) {
        BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(bluetoothDevice).setName(name);
        if (device != null) {
            devices.put(address, device);
        }
        return bluetoothDevice;
    }

    /** A device in range and paired with the phone. */
    public static BluetoothDevice pair(String name, String address, SimulatedDevice device) {
        BluetoothDevice bluetoothDevice = place(name, address, device);
        shadowOf(bluetoothDevice).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(bluetoothDevice);
        shadowOf(adapter).setBondedDevices(bonded);
        return bluetoothDevice;
    }

    static SimulatedDevice.Link connect(String address) throws IOException {
        SimulatedDevice device = devices.get(address);
        if (device == null) {
            throw new IOException("No device answers at " + address);
        }
        return device.open();
    }
}
