package com.welvetix.zoopandroidsdk.printer;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.welvetix.zoopandroidsdk.ZoopAPI;
import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.APISettingsConstants;
import com.welvetix.zoopandroidsdk.commons.Extras;
import com.welvetix.zoopandroidsdk.commons.ZLog;
import com.welvetix.zoopandroidsdk.terminal.DeviceSelectionListener;
import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalException;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONObject;

public class PrinterListManager {
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    // Interface types for the connections to devices to be discovered in the search for Pinpads.
    public static final int INTERFACE_TYPE_BLUETOOTH = 0x01;
    /**
     * The interface types are bit flags, so they can be combined with OR.
     * INTERFACE_TYPE_ALL_AVAILABLE (0x07) is 0x01 | 0x02 | 0x04.
     */
    public static final int INTERFACE_TYPE_USB       = 0x02;
    public static final int INTERFACE_TYPE_WIFI      = 0x04;
    public static final int INTERFACE_TYPE_ALL_AVAILABLE = 0x07;

    Vector<JSONObject> vectorZoopPrinters = null;// Array of all found Zoop terminals nearby.
    IntentFilter filterUSB = null;
    BroadcastReceiver mBluetoothReceiver = null; // Catches bluetooth devices found by Bluetooth Discovery process.
    BroadcastReceiver mUsbReceiver = null; // Catches USB Pinpads connections.

    // What device connections do we will look for Pinpads ? [BLUETOOTH/USB/WiFi].
    int iDefaultInterfaceTypes = 0;
    /**
     * Bits set here are always removed from a new interface mask in startPrintersDiscovery(int).
     * This defaults to 0x00, which denies nothing.
     */
    int iDeniedInterfaceTypes = 0;
    TimerTask timerRestartBluetoothDiscoveryToFixAndroidSlowDiscovery = null;
    boolean bBluetoothDiscoveryIsOn = false;
    /**
     * Limits how many times a started discovery schedules its own cancel. It counts down once for
     * each ACTION_DISCOVERY_STARTED and stops scheduling at 0.
     */
    int iNumberOfDiscoveryOnOffAttempts = -1;// Used to fix android delay on getting new bluetooth devices nearby.
    long lMillisecondsBetweenDiscoveryOnOffAttempts; // Used to fix android delay on getting new bluetooth devices nearby.
    JSONObject joSelectedZoopDevice = null;// Keeps the current selected zoop device.
    private Context mContext;// For registering receivers and accessing system services.
    DeviceSelectionListener deviceSelectionListener;// For getting the List Drawn on the screen.

    public PrinterListManager(DeviceSelectionListener deviceSelectionListener, Context mContext)
    {
        this.mContext = mContext;// Get the mContext to work.
        this.deviceSelectionListener = deviceSelectionListener;// Get the list for displaying and a deviceSelectionListener after a device has been selected.

        migratePreviousDeviceListAndSelectionStorageToNewZPTerm2(APIParameters.getInstance());// One or more previously stored Zoop Devices if any, will be migrated to the new storage format.

        iDefaultInterfaceTypes  =   APIParameters.getInstance().getIntParameter(APISettingsConstants.TerminalListManager_DefaultInterfaceTypes, INTERFACE_TYPE_ALL_AVAILABLE);
        iDeniedInterfaceTypes       =   APIParameters.getInstance().getIntParameter(APISettingsConstants.TerminalListManager_DeniedInterfaceTypes, 0x00);
        iNumberOfDiscoveryOnOffAttempts = APIParameters.getInstance().getIntParameter(APISettingsConstants.TerminalListManager_NumberOfOnOffDiscoveryAttempts, 15);
        // The parameter is stored in seconds. The default of 8 gives 8000 ms between forced
        // discovery stops.
        lMillisecondsBetweenDiscoveryOnOffAttempts = ((APIParameters.getInstance().getIntParameter(APISettingsConstants.TerminalListManager_secondsBetweenDiscoveryOnOffAttempts, 8)) * 1000);// Seconds to milliseconds.

    }


    // Checks the device name against the accepted terminals pattern.
    private boolean checkIfTerminalNameIsAZoopTerminal(String sTerminalNameFound)
    {
        return sTerminalNameFound.matches(APIParameters.getInstance().getStringParameter("AS.regexTerminalsAccepted"));
    }


    /**
     *
     * This method is used to change the search options set currently by the payment app developer.
     * Can be used after APP has been initiated to change( set it back as it originally was or change it to satisfy a
     * need during the app function.
     *
     */
    public void startPrintersDiscovery(int iNewInterfaceTypeOptions){// Important method Redefines the search for Pinpads on the nearby environment.
        // Any requested interface type that is also in the denied mask is dropped. For example a
        // request of 0x07 with denied 0x04 becomes 0x03, so only Bluetooth and USB are kept.
        if ((iDeniedInterfaceTypes & iNewInterfaceTypeOptions) != 0x00) {
            ZLog.warning(677587, iNewInterfaceTypeOptions);
            iNewInterfaceTypeOptions = iNewInterfaceTypeOptions & ~iDeniedInterfaceTypes;
        }

        // This only stores the mask. Nothing starts until the no-argument startPrintersDiscovery()
        // is called, and that call reads iDefaultInterfaceTypes.
        iDefaultInterfaceTypes = iNewInterfaceTypeOptions;
    }

    /**
     * This function initiates the connection types within iDefaultInterfaceTypes [default search of devices is bluetooth/usb/wifi].
     */
    public void startPrintersDiscovery() {// Important method Initiate the search for Pinpads on the nearby environment.

        // A new vector replaces the list, but initializeArrayListWithAvailableTerminals may
        // replace it again with the paired-device vector. Receivers then add to whichever vector
        // is current. Receivers of an earlier start are unregistered first.
        if (null != mBluetoothReceiver || null != mUsbReceiver)
            finishTerminalDiscovery();
        mBluetoothReceiver = null;
        vectorZoopPrinters = new Vector<JSONObject>();// Array of all found Zoop terminals nearby.

        APIParameters oApi = APIParameters.getInstance();
        // This must run before the receivers are registered so that the paired and stored devices
        // fill the list first. Discovered devices are appended after them.
        initializeArrayListWithAvailableTerminals();

        if ((iDefaultInterfaceTypes & INTERFACE_TYPE_BLUETOOTH) != 0x00) {// INTERFACE_TYPE_BLUETOOTH=1

            mBluetoothReceiver = (new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String action = intent.getAction();

                        if (BluetoothDevice.ACTION_FOUND.equals(action)) {// Catched a bluetooth device when bluetooth discovery was on.
                            // Discovery has found a device. Get the BluetoothDevice
                            // object from the intent.
                            BluetoothDevice device = intent
                                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                            if (device.getName() != null)// Just to be sure that this device has a registered name.
                                if (checkIfTerminalNameIsAZoopTerminal(device.getName())) {
                                    // Devices are compared by the MAC address taken from their
                                    // uri, so the same device found again during repeated
                                    // discovery cycles is not added twice.
                                    if (!isBluetoothDeviceByMACAddressAlreadyInTheDevicesList(device.getAddress())) {// If device MAC address not registered on the devices list.
                                        JSONObject joBluetoothDevice = Extras.getZoopTerminalJSONObjectFromBluetoothDevice(device, DateFormat.getDateTimeInstance().format(new Date()));// Get all info for the Bluetooth Device on a JSONOBJECT.
                                        // The device is stored under the key "ZPL#" + uri.
                                        // getKnownZoopTerminalDevices lists these keys on the next
                                        // start, so the device shows up again even when it is not
                                        // nearby.
                                        APIParameters.getInstance().putGlobalStringParameter("ZPL#" + joBluetoothDevice.getString("uri"), joBluetoothDevice.toString());// Store the complete Pinpad as a String in Zoop parametric setup for future use.

                                        vectorZoopPrinters.add(joBluetoothDevice);// Keep this newly found device in the buffer of found BT devices.
                                        ZLog.t(677543, joBluetoothDevice.toString(3));
                                        {
                                            // The index passed is the position of the device just
                                            // appended, which is always the last element.
                                            deviceSelectionListener.updateDeviceListForUserSelection(joBluetoothDevice, vectorZoopPrinters, vectorZoopPrinters.size() - 1);// Add the device to the list shown for selection.
                                        }
                                    }
                                }
                        }
                        else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {// When the state of the adapter changes (Broadcast Action: The local Bluetooth adapter state has changed.)
                            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                            if (BluetoothAdapter.STATE_ON == state) {// Android BT Adapter went to state ON
                                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                                btAdapter.startDiscovery();// Turn bluetooth discovery again ON after BT Adapter went ON again.
                                bBluetoothDiscoveryIsOn = true;
                            }
                        }
                        else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {// Bluetooth discovery started.
                            // Every discovery start within the budget schedules a cancel after
                            // lMillisecondsBetweenDiscoveryOnOffAttempts. The cancel fires
                            // DISCOVERY_FINISHED, and that handler starts discovery again. This
                            // keeps the on/off cycle going until the counter reaches 0.
                            if (iNumberOfDiscoveryOnOffAttempts > 0) {// Restart the Discovery Process a limited number of times, as nearby devices may stop being discovered.
                                iNumberOfDiscoveryOnOffAttempts--;
                                ZLog.t(300054, iNumberOfDiscoveryOnOffAttempts);
                                timerRestartBluetoothDiscoveryToFixAndroidSlowDiscovery = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // The cancel only happens while discovery is flagged on.
                                        // The task also cancels itself so it does not run again.
                                        if (true == bBluetoothDiscoveryIsOn) {
                                            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                                            btAdapter.cancelDiscovery();// Discovery is started again when it finishes.
                                            cancel();
                                        }
                                    }
                                };
                                Timer timerToStopBluetoothDiscoveryForAndroidBugSolution = new Timer();// Trying to fix the android slow finding of BT devices problem ......
                                timerToStopBluetoothDiscoveryForAndroidBugSolution.schedule(timerRestartBluetoothDiscoveryToFixAndroidSlowDiscovery, lMillisecondsBetweenDiscoveryOnOffAttempts);// Stop the discovery after the configured delay.
                            }

                        }
                        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {// Bluetooth discovery finished.
                            ZLog.t(300055, iNumberOfDiscoveryOnOffAttempts);
                            // bBluetoothDiscoveryIsOn is never set back to false here, so
                            // discovery restarts after every finish until the receiver is
                            // unregistered.
                            if (bBluetoothDiscoveryIsOn) {                // Restart the discovery to keep finding devices.
                                // This waits 1 s on the receiver thread before restarting
                                // discovery. The thread is blocked for that time.
                                Thread.sleep(1000);
                                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                                btAdapter.startDiscovery();// Again.
                            }
                        }
                    }
                    catch(Exception exception)
                    {
                        ZLog.exception(677537, exception);
                    }
                }
            });
            // Register the BroadcastReceiver

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);// When discovery finds a device
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);// When discovery finishes
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);// When discovery starts
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// When BT state changes.

            // The Bluetooth receiver is registered on the application context, and
            // finishTerminalDiscovery unregisters it there.
            ZoopAPI.getApplicationContext().registerReceiver(mBluetoothReceiver, filter);

            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();// Check/Retrieve btAdapter current state in android.

            if (btAdapter.isEnabled()) {// Bluetooth adapter is ON.
                btAdapter.startDiscovery();// Let's discover Bluetooth devices nearby.
                bBluetoothDiscoveryIsOn = true;
            }
            else
                deviceSelectionListener.bluetoothIsNotEnabledNotification();// Inform the Payment app user UI that bluetooth is disabled.

        }

        if ((iDefaultInterfaceTypes & INTERFACE_TYPE_USB) != 0x00) {// INTERFACE_TYPE_USB
            // 0x00000002
            /*
                Check if the USB Device Reader is plugged in.
            */
            mUsbReceiver = (new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {

                        String action = intent.getAction();
                        APIParameters oApi = APIParameters.getInstance();
                        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

                            ZLog.t("Zoop ACTION_USB_DEVICE_ATTACHED");

                            UsbDevice foundDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                            ZLog.t("Found USB Device: " + foundDevice.describeContents());

                            String sVendorName = getVendorNameForVendorId(foundDevice.getVendorId());
                            String sProductName = getProductNameForVendorIdAndProductId(foundDevice.getVendorId(), foundDevice.getProductId());

                            String sConnectedOnNow =    DateFormat.getDateTimeInstance().format(new Date());

                            // A USB device is listed only when both the vendor name and the
                            // product name are configured under the USBV keys. Unknown devices are
                            // silently ignored.
                            if (((sProductName != null)&&(sVendorName != null))) {// Known vendor and product got connected.
                                JSONObject joUSBPinpad = Extras.getZoopTerminalJSONObjectForUSBPinpad(sVendorName, sProductName, foundDevice.getVendorId(), foundDevice.getProductId(), sConnectedOnNow);

                                // Unlike the Bluetooth path, there is no duplicate check here.
                                // Attaching the same USB device again adds another entry.
                                vectorZoopPrinters.add(joUSBPinpad);// Keep this newly found device in the buffer of found devices.

                                    deviceSelectionListener.updateDeviceListForUserSelection(joUSBPinpad, vectorZoopPrinters, vectorZoopPrinters.size() - 1);// Add the device to the list shown for selection.
                                APIParameters.getInstance().putGlobalStringParameter("ZPL#" + joUSBPinpad.getString("uri"), joUSBPinpad.toString());// Store the complete Pinpad as a String in Zoop parametric setup for future use.

                            }
                        }
                        else if (ACTION_USB_PERMISSION.equals(action)) {

                            synchronized (this) {
                                UsbDevice foundDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                    if (foundDevice != null) {
                                        // This relies on joSelectedZoopDevice having been set by
                                        // requestZoopDeviceSelection before the permission request
                                        // was made. The result is -1 if the device is no longer in
                                        // the list.
                                        int iIndexAtUSBDeviceList = getIndexForZoopDevice(joSelectedZoopDevice);// Get index of selected device at the List of Zoop Devices.
                                        APIParameters.getInstance().putGlobalStringParameter("ZPL#" + joSelectedZoopDevice.getString("uri"), joSelectedZoopDevice.toString());
                                        APIParameters.getInstance().putGlobalStringParameter("szp", "ZPL#" + joSelectedZoopDevice.getString("uri"));// Save the selected device on global api parameters.
                                        deviceSelectionListener.deviceSelectedResult(joSelectedZoopDevice, vectorZoopPrinters, iIndexAtUSBDeviceList);// Fire deviceSelectionListener after the USB permission was granted.
                                    }
                                }
                            }
                        }
                        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                            ZLog.t("Zoop ACTION_USB_DEVICE_DETACHED");
                        }
                    }
                    catch(Exception exception)
                    {
                        ZLog.exception(677592, exception);
                    }
                }
            });
            // The filter is shared with requestZoopDeviceSelection, which adds
            // ACTION_USB_PERMISSION to it and registers mUsbReceiver again with that filter.
            if (filterUSB == null)
                filterUSB = new IntentFilter();
            filterUSB.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filterUSB.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            mContext.registerReceiver(mUsbReceiver, filterUSB);
        }
    }


    /*
        If the Bluetooth of the Device is not enabled then enable it.
    */

    public void enableDeviceBluetoothAdapter() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();// Check/Retrieve btAdapter current state in android.

        if (false == btAdapter.isEnabled())// Enable Bluetooth Adapter if disabled.
            btAdapter.enable();
    }

    public String getVendorNameForVendorId(int iVendorIdentifier)
    {
        // The lookup key is "USBV" + vendor id, for example "USBV1234". It returns null when that
        // vendor is not configured.
        return APIParameters.getInstance().getGlobalStringParameter("USBV" + iVendorIdentifier);
    }


    public String getProductNameForVendorIdAndProductId(int iVendor, int iProduct)
    {
        // The lookup key is "USBV" + vendor + "P" + product, for example "USBV1234P5678".
        return APIParameters.getInstance().getGlobalStringParameter("USBV" + iVendor + "P" + iProduct);
    }



    /*
      Check whether a device with the MAC address of sBTUri is already in the devices list.
    */
    private boolean isBluetoothDeviceByMACAddressAlreadyInTheDevicesList(String sBTUri) throws Exception
    {
        for(JSONObject joPreviouslyPairedBTDevice : vectorZoopPrinters)// Compare the MAC address against all devices in the list.
        {
            // This value does not depend on the loop variable, so it is the same on every
            // iteration. An empty list returns false.
            String sMACOfBluetoothDeviceABToComparedAgainsList = Extras.getMACAddressFromURI(sBTUri);
            String sMACOfBluetoothDeviceToComparedAgainsList = Extras.getMACAddressFromURI(joPreviouslyPairedBTDevice.getString("uri"));

            // The lookup returns true on the first list entry whose uri MAC equals the given MAC
            // exactly, with case counted.
            if (0 == sMACOfBluetoothDeviceToComparedAgainsList.compareTo(sMACOfBluetoothDeviceABToComparedAgainsList))// Device already in the list.
                return true;
        }

        return false;
    }


    /*
      Best Practice Recommendations during Bluetooth discovery ...
    */
    public void finishTerminalDiscovery() {

        if (null != mBluetoothReceiver)
            ZoopAPI.getApplicationContext().unregisterReceiver(mBluetoothReceiver);
        mBluetoothReceiver = null;

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Cancelling discovery does not clear bBluetoothDiscoveryIsOn. The restart loop stops only
        // because the receiver is unregistered first.
        btAdapter.cancelDiscovery();// After the discovery results were catched through the BroadcastReceiver Instance.
        try {
            // The unregister sits in a try block because mUsbReceiver is null or unregistered when
            // USB was not in the interface mask, and that case throws.
            mContext.unregisterReceiver(mUsbReceiver);
            mUsbReceiver = null;
        }
        catch(Exception exception)
        {
            ZLog.exception(677602, exception);
        }
    }



    public void migratePreviousDeviceListAndSelectionStorageToNewZPTerm2(APIParameters api)
    {

        try {
            // The old format stores each device under "ZPTerm" + name, with a value of
            // manufacturer#MAC. Each one is saved again as JSON under "ZPL#" + uri. The old keys
            // are not deleted, so this runs again on every construction.
            String[] sPairedBluetoothDevicesPreviousVersion = api.getParameterNamesByString("ZPTerm", true);

            for (int i = 0; i < sPairedBluetoothDevicesPreviousVersion.length; i++) {
                String sExistentBluetoothDevice = api.getStringParameter(sPairedBluetoothDevicesPreviousVersion[i]);
                String sBluetoothDeviceName = sPairedBluetoothDevicesPreviousVersion[i].replace("ZPTerm", "");
                // A value with no '#' makes indexOf return -1, so substring throws. The catch
                // block then ends the whole migration.
                String sDeviceManufacturer = sExistentBluetoothDevice.substring(0, sExistentBluetoothDevice.indexOf('#'));
                String sDeviceMAC = sExistentBluetoothDevice.substring(sExistentBluetoothDevice.indexOf('#') + 1);
                saveZoopTerminal(Extras.getZoopTerminalJSONObjectForBluetoothPinpad(sDeviceMAC, sBluetoothDeviceName, DateFormat.getDateTimeInstance().format(new Date())));
            }

            String sCurrentTerminal = api.getStringParameter("sbta" + ZoopAPI.sSellerId);

            if (null != sCurrentTerminal)
            {
                // The old selection under "sbta" + seller id holds a uri, which is looked up as
                // "ZPL#" + uri. If that entry is missing, the JSONObject construction fails and
                // the exception is only logged.
                JSONObject joSelectedTerminal = new JSONObject(api.getStringParameter("ZPL#" + sCurrentTerminal));
                setSelectedTerminal(joSelectedTerminal);
                ZLog.t(677554, joSelectedTerminal.toString(3));
            }
        }
        catch(Exception exception)
        {
            ZLog.exception(677539, exception);
        }
     }



    /*
        Get all the Zoop BT Devices already Paired on the OS.
    */

    public static Vector<JSONObject> getAvailableZoopTerminalDevices() throws Exception {

        Vector<JSONObject> vectorZoopTerminals = new Vector<JSONObject>();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        // Bonded devices are read before the enabled check. When the adapter is off, this method
        // throws and returns nothing.
        if (!bluetoothAdapter.isEnabled())
            throw new ZoopTerminalException(677001, 8781022, 0, APIParameters.getInstance().getStringParameter(9659479));// Bluetooth device disabled.


        ZLog.t(677169);

        for (BluetoothDevice pairedDevice : pairedDevices) {// Check if you may have non zoop devices paired on the OS.
            ZLog.t(677170, pairedDevice.getName() + "/ " + pairedDevice.getAddress(), pairedDevice.getBondState());
            String sPatternForZoopTerminals = APIParameters.getInstance().getStringParameter("AS.regexTerminalsAccepted");

            if (pairedDevice.getName() != null && pairedDevice.getName().matches(sPatternForZoopTerminals)) {// Only Zoop Pinpads matching our Zoop Terminal regex pattern.
                ZLog.t(677276, pairedDevice.getName());
                vectorZoopTerminals.add(Extras.getZoopTerminalJSONObjectFromBluetoothDevice(pairedDevice, DateFormat.getDateTimeInstance().format(new Date())));
            }
        }

        return vectorZoopTerminals;
    }

    /*
        Merge the two Lists of Devices ( already paired BT Devices , new BT, USB, WiFi devices ).

        This list will be defined as a String List of devices for user selection.
    */

    private void initializeArrayListWithAvailableTerminals() {

        // When Bluetooth is off, paired devices are left out, and only a discovery that includes
        // USB fills the list from stored and USB devices and calls showDeviceListForUserSelection.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled() && (iDefaultInterfaceTypes & INTERFACE_TYPE_USB) == 0x00) {
            return;
        }

        APIParameters oApi = APIParameters.getInstance();

        try {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled())
                vectorZoopPrinters = getAvailableZoopTerminalDevices();// Get all already paired devices that are Zoop Pinpads.

            String[] sZoopBTDevicesPreviouslySaved = getKnownZoopTerminalDevices();// Get a list of previous devices stored in the system.

            for (int i = 0; i < sZoopBTDevicesPreviouslySaved.length; ++i) {// For each previously registered Zoop device
                // The stored devices are merged by MAC address, so a device that is both paired
                // and stored appears only once, as the paired entry.
                JSONObject joDeviceAtBuffer = new JSONObject(oApi.getGlobalStringParameter(sZoopBTDevicesPreviouslySaved[i]));

                if (!isBluetoothDeviceByMACAddressAlreadyInTheDevicesList(joDeviceAtBuffer.getString("uri")))
                    vectorZoopPrinters.add(joDeviceAtBuffer);// Add the stored device to the list with all found devices.


            }
            // USB Devices
            UsbManager mUsbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);// Get A List Of USB Devices conected on USB Ports.
            HashMap<String, UsbDevice> usbZoopTerminals = mUsbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = usbZoopTerminals.values().iterator();

            while(deviceIterator.hasNext()){
                UsbDevice foundDevice = deviceIterator.next();

                String sAcceptedVendorIds = oApi.getStringParameter(APISettingsConstants.TerminalListManager_AcceptedUSBVendorIds);
                // A device goes on only when both its vendor id and its product id appear in the
                // comma lists of the accepted USB vendor and product ids.
                if (true == Extras.inStringList(sAcceptedVendorIds, ',', foundDevice.getVendorId()))
                {
                    String sAcceptedProductIds = oApi.getStringParameter(APISettingsConstants.TerminalListManager_AcceptedUSBProductIds);
                    if (true == Extras.inStringList(sAcceptedProductIds, ',', foundDevice.getProductId()))
                    {
                        try {

                            ZLog.t("Found USB Device: " + foundDevice.describeContents());

                            String sVendorName = getVendorNameForVendorId(foundDevice.getVendorId());
                            String sProductName = getProductNameForVendorIdAndProductId(foundDevice.getVendorId(), foundDevice.getProductId());

                            String sConnectedOnNow =    DateFormat.getDateTimeInstance().format(new Date());

                            // This check is the same as the USB attach handler's rule that the
                            // vendor and product names must both be known.
                            if (((sProductName != null)&&(sVendorName != null))) {// Known vendor and product.
                                JSONObject joUSBPinpad = Extras.getZoopTerminalJSONObjectForUSBPinpad(sVendorName, sProductName, foundDevice.getVendorId(), foundDevice.getProductId(), sConnectedOnNow);
                                vectorZoopPrinters.add(joUSBPinpad);// Keep this newly found device in the buffer of found devices.
                            }
                        }
                        catch(Exception exception)
                        {
                            ZLog.exception(677591, exception);// Something failed. USB connection information not complete.
                        }
                    }
                }
            }
            deviceSelectionListener.showDeviceListForUserSelection(vectorZoopPrinters);// Show the list of devices for user selection.
        }
        catch(Exception e)
        {
            ZLog.exception(677538, e);
        }
    }

    public static void resetSelectedTerminal() throws Exception
    {
        APIParameters oApp = APIParameters.getInstance();
        oApp.deleteGlobalParameter("szp");
    }


    public static JSONObject getCurrentSelectedZoopTerminal()  {
        try {
            JSONObject joSelectedDevice = null;
            APIParameters oApi = APIParameters.getInstance();
            try {

                // The selection "szp" holds a key, not the device, so two lookups are needed. When
                // nothing is selected, the inner exception is logged and null is returned.
                String sSelectedZoopDevice = oApi.getGlobalStringParameter(oApi.getGlobalStringParameter("szp"));// Get the Current Selected Zoop Device from Global Parameters.
                joSelectedDevice = new JSONObject(sSelectedZoopDevice);// Found a Selected Zoop terminal.
            }
            catch(Exception exceptionThatWillBeAllowed)
            {
                ZLog.exception(677556, exceptionThatWillBeAllowed);
            }
            return joSelectedDevice;
        }
        catch(Exception exception)
        {
            ZLog.exception(677485, exception);
            return null;
        }
    }



    @Deprecated
    public void setSelectedTerminal(JSONObject joSelectedTerminal) throws Exception
    {
        ZLog.warning(677599, "DEPRECATED METHOD CALLED");
        APIParameters api = APIParameters.getInstance();


        String sManufacturer = Extras.getZoopTerminalManufacturerByTerminalName(joSelectedTerminal.getString("name"));

        if (sManufacturer == null)
        {
            ZLog.warning(677451, joSelectedTerminal.getString("name"));
            // The fallback manufacturer is only assigned to a local variable and is not written
            // into joSelectedTerminal.
            sManufacturer =  api.getGlobalStringParameter(APISettingsConstants.ZoopTerminal_UnidentifiedBrand);
        }
        else
            joSelectedTerminal.put("manufacturer", sManufacturer);

        // A USB terminal is rejected with an exception, so its selection is never persisted
        // through this method.
        if (0 == joSelectedTerminal.getString("communication").compareTo("USB"))
            throw new ZoopTerminalException(677599, 8781033,0);// Do not save this device.

        // The name and manufacturer may be changed on the object, but only "szp" is written here.
        // The device JSON under its ZPL# key is not updated.
        api.putGlobalStringParameter("szp", "ZPL#" + joSelectedTerminal.getString("uri"));// Update current selected Zoop Device.
    }



    public void requestZoopDeviceSelection(JSONObject joNewSelectedDevice) {        // Save the selected device on global api parameters.
        joSelectedZoopDevice = joNewSelectedDevice;// Keep the selected zoop device on global var for future use.
        try {

            APIParameters oApi = APIParameters.getInstance();
            // A USB device without permission is only selected asynchronously, in the
            // ACTION_USB_PERMISSION branch of mUsbReceiver. All other devices are selected
            // immediately.
            if (0 == joSelectedZoopDevice.getString("communication").compareTo("USB")) {
                UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);// Get The Usb Device Com Service.
                UsbDevice usbDevice = Extras.getZoopUSBTerminals(mContext, mUsbManager, joSelectedZoopDevice);// Get the selected device pointer through enumeration of available devices.
                boolean hasPermission = mUsbManager.hasPermission(usbDevice);
                if (false == hasPermission) {// Ask Permission from User to access This USBHost Device.
                    // The explicit intent action must match ACTION_USB_PERMISSION, which
                    // mUsbReceiver compares against.
                    PendingIntent mPermissionIntent =  PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);// Filter or register for this intent.
                    if (filterUSB == null)
                        filterUSB = new IntentFilter();
                    filterUSB.addAction(ACTION_USB_PERMISSION);
                    // If USB was not in the interface mask, mUsbReceiver is still null at this
                    // point.
                    mContext.registerReceiver(mUsbReceiver, filterUSB);// Broadcast ACTION_USB_PERMISSION intent.
                    mUsbManager.requestPermission(usbDevice, mPermissionIntent);// Catch the values on return in the on-receive from mReceiver  ,true=granted.
                }
                else
                {
                    int iIndexAtUSBDeviceList = getIndexForZoopDevice(joSelectedZoopDevice);// Get index of selected device at the List of Zoop Devices.

                    // The device is saved only when it has no ZPL# entry yet, so earlier stored
                    // data for the same uri is not overwritten.
                    if (!isZoopDeviceSaved(joSelectedZoopDevice))// If new device then ... Add it to zoop global parameter configuration file.
                        saveZoopTerminal(joSelectedZoopDevice);

                    APIParameters.getInstance().putGlobalStringParameter("szp", "ZPL#" + joSelectedZoopDevice.getString("uri"));// Save the selected device on global api parameters.
                    deviceSelectionListener.deviceSelectedResult(joSelectedZoopDevice, vectorZoopPrinters, iIndexAtUSBDeviceList);// Fire deviceSelectionListener.
                }
            }
            else {
                int iIndexAtUSBDeviceList = getIndexForZoopDevice(joSelectedZoopDevice);// Get index of selected device at the List of Zoop Devices.

                if (!isZoopDeviceSaved(joSelectedZoopDevice))// If new device then ... Add it to zoop global parameter configuration file.
                    saveZoopTerminal(joSelectedZoopDevice);

                APIParameters.getInstance().putGlobalStringParameter("szp", "ZPL#" + joSelectedZoopDevice.getString("uri"));// Save the selected device on global api parameters.
                deviceSelectionListener.deviceSelectedResult(joSelectedZoopDevice, vectorZoopPrinters, iIndexAtUSBDeviceList);// Fire deviceSelectionListener.
            }
        }
        catch(Exception exception)
        {
            ZLog.exception(677600, exception);
        }
    }


    private String[] getKnownZoopTerminalDevices() {
        // These names are the keys, for example "ZPL#" + uri, not the JSON values. The caller has
        // to look each one up.
        return APIParameters.getInstance().getParameterNamesByString("ZPL#", true);
    }

    private boolean isZoopDeviceSaved(JSONObject joBluetoothDevice)
    {
        try {
            // Any failure, such as a missing "uri", counts as not saved.
            String sDevice = APIParameters.getInstance().getGlobalStringParameter("ZPL#" + joBluetoothDevice.getString("uri"));
            if (sDevice != null)
                return true;
            else
                return false;
        }
        catch(Exception exception)
        {
            return false;
        }
    }


    private int getIndexForZoopDevice(JSONObject joZoopBTDevice)
    {
        for(int i = 0; i < vectorZoopPrinters.size(); ++i)
        {
            JSONObject joDeviceAtArray = vectorZoopPrinters.get(i);

            // JSONObject.equals is the Object identity comparison, so only the same instance that
            // is in the list matches. Copies return -1.
            if (joZoopBTDevice.equals(joDeviceAtArray))
                return i;
        }

        return -1;// Device not in the list.
    }

    public static void saveZoopTerminal(JSONObject joZoopTerminal) throws ZoopTerminalException// put with JSONOBJECT.
    {
        try {
            APIParameters api = APIParameters.getInstance();// Get api to work with.
            // The device is keyed by uri, so saving a device with the same uri overwrites the
            // earlier entry.
            api.putGlobalStringParameter("ZPL#" + joZoopTerminal.getString("uri"), joZoopTerminal.toString());
        }
        catch(Exception exception)
        {
            ZLog.exception(677546, exception);
        }
    }


    public static void deleteTerminalFromList(JSONObject joZoopTerminalDevice) throws Exception {
    }
}
