/*
 * Builds and keeps a list of terminal descriptors as JSON objects with keys such as "uri", "name",
 * "communication" and "typeTerminal", gathered from paired Bluetooth devices, records stored under
 * "ZTL#" keys in APIParameters, attached USB devices and live Bluetooth and USB broadcasts. The
 * constructor migrates older "ZPTerm" records and reads the interface masks.
 * startTerminalsDiscovery(int) narrows the mask, and startTerminalsDiscovery() rebuilds the shared
 * vector and registers receivers that append to it. requestZoopDeviceSelection stores the chosen
 * record's key under "szt" and reports to the DeviceSelectionListener, and finishTerminalDiscovery
 * unregisters the receivers. The static helpers read the preferences field that the constructor
 * assigns, so an instance must exist before they run.
 */
package com.welvetix.zoopandroidsdk;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.APISettingsConstants;
import com.welvetix.zoopandroidsdk.commons.Extras;
import com.welvetix.zoopandroidsdk.commons.ZLog;
import com.welvetix.zoopandroidsdk.commons.ZoopSharedPreferences;
import com.welvetix.zoopandroidsdk.devices.BluetoothSPPIOConnection;
import com.welvetix.zoopandroidsdk.terminal.DeviceSelectionListener;
import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalException;
import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalKeyValidator;
import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalKeyValidatorListener;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Each instance owns its two receivers and its terminal vector. The listener gets the whole vector
 * along with an index into it, so every add must happen before the listener is called with
 * size()-1.
 */
public class TerminalListManager {
	/**
	 * Null until startTerminalsDiscovery() runs; it is replaced on each discovery and shared with
	 * the broadcast receivers.
	 */
	Vector<JSONObject> vectorZoopTerminals = null;
	DeviceSelectionListener deviceSelectionListener;
	/**
	 * Kept across discoveries and also extended with ACTION_USB_PERMISSION by
	 * requestZoopDeviceSelection, so one USB receiver handles attach, detach and permission
	 * results.
	 */
	IntentFilter filterUSB = null;
	private Context mContext;	
	BroadcastReceiver mBluetoothReceiver = null;
	BroadcastReceiver mUsbReceiver = null;
	
	/**
	 * Static and overwritten by every constructor, so all instances and the static helpers read
	 * the preferences of the most recently built instance.
	 */
	private static ZoopSharedPreferences preferences;
	private static BluetoothSPPIOConnection serialPort;
	private static final String PREFIXBTSPP = "btspp://";
	/**
	 * The same string is used for the PendingIntent and the receiver filter; both must match or
	 * the permission result is never delivered.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	/**
	 * Bit flags: ALL_AVAILABLE is 1|2|4 = 7, so masks combine and test with & and ~.
	 */
	public static final int INTERFACE_TYPE_ALL_AVAILABLE = 7;
	public static final int INTERFACE_TYPE_BLUETOOTH = 1;
	public static final int INTERFACE_TYPE_USB = 2;
	public static final int INTERFACE_TYPE_WIFI = 4;		
	/**
	 * Interface mask used by startTerminalsDiscovery(); starts as the configured default (7 unless
	 * overridden) and may be narrowed by startTerminalsDiscovery(int).
	 */
	int iDefaultInterfaceTypes = 0;
	/**
	 * Interface bits that are always removed when a new mask is requested.
	 */
	int iDeniedInterfaceTypes = 0;

	TimerTask timerRestartBluetoothDiscoveryToFixAndroidSlowDiscovery = null;
	/**
	 * It is only ever set to true here, so after the first start every ACTION_DISCOVERY_FINISHED
	 * restarts discovery.
	 */
	boolean bBluetoothDiscoveryIsOn = false;
	/**
	 * Remaining number of times a started discovery is cut short by the timer; the -1 is replaced
	 * by the constructor (default 15).
	 */
	int iNumberOfDiscoveryOnOffAttempts = -1;
	/**
	 * Delay before the timer cancels a running discovery; the default of 8 seconds becomes 8000
	 * ms.
	 */
	long lMillisecondsBetweenDiscoveryOnOffAttempts;
	/**
	 * Remembered by requestZoopDeviceSelection so the asynchronous USB permission broadcast can
	 * complete that same selection.
	 */
	JSONObject joSelectedZoopDevice = null;
	private ZoopTerminalKeyValidator zoopTerminalKeyValidator;
	
	/**
	 * Migration runs first so that records converted from "ZPTerm" keys exist before any discovery
	 * reads "ZTL#" keys.
	 */
	public TerminalListManager(DeviceSelectionListener deviceSelectionListener, Context context) {
		mContext = context;
		this.deviceSelectionListener = deviceSelectionListener;
		//migrate previous ZPTerm parameters to new ZTL#
		migratePreviousDeviceListAndSelectionStorageToNewZPTerm2(APIParameters.getInstance());
		
		//Set maximum desired interfaces
		iDefaultInterfaceTypes = APIParameters.getInstance().getIntParameter(APISettingsConstants.TerminalListManager_DefaultInterfaceTypes, INTERFACE_TYPE_ALL_AVAILABLE);
		
		//Deactivated device interface feature
		iDeniedInterfaceTypes = APIParameters.getInstance().getIntParameter(APISettingsConstants.TerminalListManager_DeniedInterfaceTypes, 0);
		
		iNumberOfDiscoveryOnOffAttempts=APIParameters.getInstance().getIntParameter(APISettingsConstants.TerminalListManager_NumberOfOnOffDiscoveryAttempts,15);
		// The int seconds value is multiplied by 1000 before widening to long, e.g. 8 becomes
		// 8000.
		lMillisecondsBetweenDiscoveryOnOffAttempts=APIParameters.getInstance().getIntParameter(APISettingsConstants.TerminalListManager_secondsBetweenDiscoveryOnOffAttempts,8)*1000;
		
		preferences = new ZoopSharedPreferences(context);
		// The validator shares the preferences object that also supplies terminal types to the
		// list.
		zoopTerminalKeyValidator = new ZoopTerminalKeyValidator(preferences);
	}

	/**
	 * Checks whether the terminal name matches the accepted terminals regex.
	 * @param name terminal name
	 * @return true if the name is accepted
	 */
	private boolean checkIfTerminalNameIsAZoopTerminal(String name){
		boolean bValid=false;
		// String.matches needs the whole name to match, e.g. "T-.*" accepts "T-100" but not
		// "XT-100".
		String regexTerminalsAccepted = APIParameters.getInstance().getStringParameter("AS.regexTerminalsAccepted");
		ZLog.t("pinpad" + name);
		ZLog.t("regex" + regexTerminalsAccepted);
		//Terminal name comparation
		if(name.matches(regexTerminalsAccepted)){
			bValid=true;
		}					
		return bValid;
	}
	
	/**
	 * Stores a mask for the next startTerminalsDiscovery() call and starts nothing itself.
	 */
	public void startTerminalsDiscovery(int iDefaultInterfaceTypes)
	{
		// Example: requesting 7 with denied 2 gives 7 & ~2 = 5, leaving Bluetooth and Wi-Fi.
		if( 0 != (iDeniedInterfaceTypes & iDefaultInterfaceTypes) )
		{
			ZLog.warning(677587, iDefaultInterfaceTypes);
			//Remove possible devices interface types...
			//All Denied will be zero because bitwise operation, and the rest of the interfaces will be saved...
			iDefaultInterfaceTypes =  (iDefaultInterfaceTypes & ~iDeniedInterfaceTypes);
		}
		this.iDefaultInterfaceTypes = iDefaultInterfaceTypes;
	}
	
	/**
	 * Rebuilds the terminal list from paired, stored and attached USB devices, then registers
	 * receivers for each enabled interface. Receivers of an earlier start are unregistered first.
	 */
	public void startTerminalsDiscovery() {
		// Calling it again replaces the earlier receivers instead of stacking a second
		// registration.
		if(mBluetoothReceiver != null || mUsbReceiver != null) finishTerminalDiscovery();
		//Bluetooth						
		mBluetoothReceiver = null;
		// initializeArrayListWithAvailableTerminals may replace this vector with the paired-device
		// list, so receivers must be created after it returns.
		vectorZoopTerminals =  new Vector<JSONObject>();		
		//**********GET INFO FROM THE DB*******************
		APIParameters parameters = APIParameters.getInstance();
		// The list the user first sees is built here, before receivers are registered; broadcasts
		// then only append to it.
		initializeArrayListWithAvailableTerminals();
		if( 0 != (iDefaultInterfaceTypes & INTERFACE_TYPE_BLUETOOTH) ){
			// Handles four actions: device found, adapter state change, discovery started and
			// discovery finished.
			mBluetoothReceiver = new BroadcastReceiver() {				
				@Override
				public void onReceive(Context context, Intent intent) {
					try{
						
			          	String action = intent.getAction();
			        	JSONObject newTerminal=null;
			        	// When discovery finds a device
			        	if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			        		// Get the BluetoothDevice object from the Intent
			        		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			        		// Devices with no cached name are skipped, because the accepted-name
			        		// regex has nothing to test.
			        		if(device.getName()!=null){
			        			//verify if the terminal is a supported 
			        			if(checkIfTerminalNameIsAZoopTerminal(device.getName())){		    	
									// When discovery finds a device, verify if is already on the devices list
									if(isBluetoothDeviceByMACAddressAlreadyInTheDevicesList(device.getAddress())==false)
									{
										newTerminal=getZoopTerminalJSONObjectFromExtras(device);				
									}
	    		        		}
			        		}
    		        		
    		        		//DB save and update arraylist
			        		if(newTerminal != null)
    		        		{
    		        			// The record is stored, appended and only then announced, so the
    		        			// index size()-1 passed to the listener points at this new entry.
    		        			putGlobalStringParameterWithTerminalUri(newTerminal);
    		        			
    		        			addTerminalJSONObjectOnVectorZoopTerminal(newTerminal);
    		        			setZLogInformation(677543, newTerminal.toString(3));    		        	
    		        			updateDeviceListForUserSelection(newTerminal);
    		        		}
			        	//Bluetooth discovery is periodically cancelled and restarted to work around slow discovery
			        	} else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			        		// ERROR is the default when the extra is missing, which never equals
			        		// STATE_ON.
			        		final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			        		// Lets discovery begin once Bluetooth is switched on, for example
			        		// after enableDeviceBluetoothAdapter or after the listener was told
			        		// Bluetooth is off.
			        		if (state == BluetoothAdapter.STATE_ON) {
			        			BluetoothAdapter.getDefaultAdapter().startDiscovery();
			        			bBluetoothDiscoveryIsOn=true;
			        		}
			        	}		        	
			        	else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			        		// With the defaults, the first 15 discovery starts each schedule a
			        		// cancel 8 seconds later; after that, discovery runs its full length.
			        		if(iNumberOfDiscoveryOnOffAttempts>0){
			        			iNumberOfDiscoveryOnOffAttempts--;
			        			ZLog.t(300054, iNumberOfDiscoveryOnOffAttempts);
			        			
			        			// Cancelling discovery raises ACTION_DISCOVERY_FINISHED, whose
			        			// handler waits one second and starts discovery again, which
			        			// raises ACTION_DISCOVERY_STARTED and repeats the cycle.
			        			timerRestartBluetoothDiscoveryToFixAndroidSlowDiscovery=new TimerTask() {									
									@Override
									public void run() {
										if(true==bBluetoothDiscoveryIsOn){
											BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
											this.cancel();
										}										
									}
								};									
								// A new Timer is created for each attempt.
								Timer timer = new Timer();
								timer.schedule(timerRestartBluetoothDiscoveryToFixAndroidSlowDiscovery,lMillisecondsBetweenDiscoveryOnOffAttempts);
			        		}
			        	}
			        	else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			        		ZLog.t(300055, iNumberOfDiscoveryOnOffAttempts);
			        		if(bBluetoothDiscoveryIsOn==true){
			        			// onReceive runs on the main thread by default, so this pauses
			        			// that thread for one second before restarting.
			        			Thread.sleep(1000);
			        			BluetoothAdapter.getDefaultAdapter().startDiscovery();
			        		}
			        	} 
			        	} catch (Exception e) {
			        		ZLog.exception(677537, e);
			        	}
				}
			};
			// Register the BroadcastReceiver
	        IntentFilter filter = new IntentFilter();
	        		        
	        filter.addAction(BluetoothDevice.ACTION_FOUND);
	        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
	        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	        // Registered on ZoopAPI's application context, not mContext; finishTerminalDiscovery
	        // unregisters it from the same context.
	        ZoopAPI.getApplicationContext().registerReceiver(mBluetoothReceiver, filter);											
			//Start discovery if Bluetooth is enabled, otherwise notify the listener
			try
			{		
				// Get the local Bluetooth adapter
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();					
				// getDefaultAdapter returns null on hardware without Bluetooth; the resulting
				// exception is caught below.
				if(mBluetoothAdapter.isEnabled()) 
				{
					mBluetoothAdapter.startDiscovery();
					bBluetoothDiscoveryIsOn=true;
				}
				else  
				{
					// When Bluetooth is off, discovery begins later only through the
					// ACTION_STATE_CHANGED branch.
					deviceSelectionListener.bluetoothIsNotEnabledNotification();				
				}
			} 
			catch (Exception e) {			
				e.printStackTrace();
			}		
		}
		if( 0 != (iDefaultInterfaceTypes & INTERFACE_TYPE_USB) ){
			//USB					
			mUsbReceiver = new BroadcastReceiver() {								
				@Override
				public void onReceive(Context context, Intent intent) {	
					try{
						String action = intent.getAction();
						UsbDevice device;
						APIParameters parameters = APIParameters.getInstance();
						
						// A device attached during discovery is added when both names are found in
						// global parameters. Unlike the initial scan, this path checks neither the
						// accepted vendor and product ID lists nor whether the device is already
						// listed.
						if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
							
							ZLog.t("Zoop ACTION_USB_DEVICE_ATTACHED");
							device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

							ZLog.t("Found USB Device: " + device.describeContents());

							String vendor   = getVendorNameForVendorId(device.getVendorId());
							String product   = getProductNameForVendorIdAndProductId(device.getVendorId(), device.getProductId());
							
							JSONObject device_obj = null;
						
				    	    String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());

				    	    if((product != null)&&(vendor != null)){    		    	    
					    	    device_obj = Extras.getZoopTerminalJSONObjectForUSBPinpad(vendor,product,device.getVendorId(), device.getProductId(),  currentDateTimeString);
					    	    
					    	    vectorZoopTerminals.add(device_obj);
					    	    deviceSelectionListener.updateDeviceListForUserSelection(device_obj, vectorZoopTerminals,vectorZoopTerminals.size()-1);
					    	    // Stored under "ZTL#" plus its uri, so the next discovery lists it
					    	    // from storage.
					    	    parameters.putGlobalStringParameter("ZTL#"+device_obj.getString("uri"), device_obj.toString());
				    	    }    		    	    
							
						}
						else if (ACTION_USB_PERMISSION.equals(action)) {
							// Completes the selection that requestZoopDeviceSelection started when
							// the device lacked permission.
							synchronized (this) {
								device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

								// When permission is refused, nothing is stored and the listener
								// gets no result.
								if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
									if(device != null){
							
										int iIndexSelectedDevice=getIndexForZoopDevice(joSelectedZoopDevice);
										// The record and the "szt" pointer are written before the
										// listener is told, so getCurrentSelectedZoopTerminal
										// already returns this terminal.
										parameters.putGlobalStringParameter("ZTL#"+joSelectedZoopDevice.getString("uri"), joSelectedZoopDevice.toString());
										parameters.putGlobalStringParameter("szt","ZTL#"+joSelectedZoopDevice.getString("uri"));							
										deviceSelectionListener.deviceSelectedResult( joSelectedZoopDevice, vectorZoopTerminals, iIndexSelectedDevice);
							
									} 
								}
							}
						}
						
						// Detach is only logged; the terminal stays in the vector and in storage.
						if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
							ZLog.t("Zoop ACTION_USB_DEVICE_DETACHED");
	
						}
					} catch(Exception e){
						ZLog.exception(677592, e);
					}	
				}
			};
			
			// Reused if requestZoopDeviceSelection created it first, so the permission action it
			// added stays in the filter.
			if(filterUSB == null){
				filterUSB = new IntentFilter();
			}		
			filterUSB.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			filterUSB.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			registerUsbReceiver();
		}
	}

	/**
	 * Registers mUsbReceiver with filterUSB; it is never exported to other apps.
	 */
	private void registerUsbReceiver() {
		// RECEIVER_NOT_EXPORTED exists from API 33; older releases use the two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) mContext.registerReceiver(mUsbReceiver, filterUSB, Context.RECEIVER_NOT_EXPORTED);
		else mContext.registerReceiver(mUsbReceiver, filterUSB);
	}

	/**
	 * Delegates to the validator, which was built with the shared preferences.
	 */
	public void checkTerminalCompatibility(JSONObject zoopTerminal,
			ZoopTerminalKeyValidatorListener zoopTerminalKeyValidatorListener) throws NullPointerException{
		zoopTerminalKeyValidator.checkTerminalCompatibility(zoopTerminal, zoopTerminalKeyValidatorListener);
	}
	
	public void interruptCurrentThreadThatCheckTerminalCompatibility(){
		zoopTerminalKeyValidator.interruptCurrentThreadThatCheckTerminalCompatibility();
	}

	private static JSONObject getZoopTerminalJSONObjectFromExtras(BluetoothDevice pairedDevice) throws Exception{
		return Extras.getZoopTerminalJSONObjectFromBluetoothDevice(pairedDevice, getCurrentStringDate(),
				getTypeTerminalIntFromPreferences(PREFIXBTSPP+pairedDevice.getAddress()));
	}

	/**
	 * Returns whatever value the preferences hold for that address key.
	 */
	private static int getTypeTerminalIntFromPreferences(String terminalAddress){
		return preferences.verifyZoopTerminalTypeKeyIsSavedOnSharedPreferences(terminalAddress);
	}

	/**
	 * The key is "ZTL#" plus the uri, the same scheme used by saveZoopTerminal and read back by
	 * getKnownZoopTerminalDevices.
	 */
	private void putGlobalStringParameterWithTerminalUri(JSONObject newTerminal) throws Exception{
		APIParameters.getInstance().putGlobalStringParameter("ZTL#"+newTerminal.getString("uri"), newTerminal.toString());
	}

	private void addTerminalJSONObjectOnVectorZoopTerminal(JSONObject newTerminal){
		vectorZoopTerminals.add(newTerminal);
	}

	private void setZLogInformation(int infoLevel, String terminalString){
		ZLog.t(infoLevel, terminalString);
	}

	private static String getCurrentStringDate(){
		return DateFormat.getDateTimeInstance().format(new Date());
	}

	/**
	 * The index is the last element, so this must be called right after the terminal is appended.
	 */
	private void updateDeviceListForUserSelection(JSONObject newTerminal){
		deviceSelectionListener.updateDeviceListForUserSelection(newTerminal, vectorZoopTerminals,vectorZoopTerminals.size()-1);
	}

	/**
	 * enable() does not wait; completion arrives as ACTION_STATE_CHANGED, which a registered
	 * Bluetooth receiver uses to start discovery.
	 */
	public void enableDeviceBluetoothAdapter(){
		try {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(!mBluetoothAdapter.isEnabled())
				mBluetoothAdapter.enable();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Looks up a stored display name under "USBV" plus the ID, e.g. vendor 1234 gives "USBV1234".
	 * A null result makes callers skip the device.
	 */
	public String getVendorNameForVendorId(int idVendor){
		APIParameters parameters = APIParameters.getInstance();
		String vendorName;

		vendorName=parameters.getGlobalStringParameter("USBV"+idVendor);		
		
		return vendorName;
	}
	/**
	 * Key combines both IDs, e.g. vendor 1234 and product 5678 give "USBV1234P5678".
	 */
	public String getProductNameForVendorIdAndProductId(int idVendor, int idProduct){
		APIParameters parameters = APIParameters.getInstance();
		String productName;

		productName=parameters.getGlobalStringParameter("USBV"+idVendor+"P"+idProduct);	
		
		return productName;
	}
	/**
	 * Both the argument and each stored uri go through getMACAddressFromURI, so a raw MAC and a
	 * uri for the same device compare equal. An empty vector returns false.
	 */
	private boolean isBluetoothDeviceByMACAddressAlreadyInTheDevicesList(String MACAddress) throws Exception {
		String MACAddressTemp = "";
		
		for (JSONObject terminal_obj : vectorZoopTerminals) {
			MACAddressTemp = Extras.getMACAddressFromURI(MACAddress);
			if(Extras.getMACAddressFromURI(terminal_obj.getString("uri")).compareTo(MACAddressTemp) == 0){
				return true;
			}
		}
		
		return false;	
	}
	
	public void finishTerminalDiscovery() {
		try {
			// The Bluetooth receiver was registered on the application context. The USB receiver
			// is unregistered without a null check. If USB was not enabled, the resulting
			// exception is caught and logged after the Bluetooth cleanup has already run.
			if(mBluetoothReceiver != null) ZoopAPI.getApplicationContext().unregisterReceiver(mBluetoothReceiver);
			mBluetoothReceiver = null;
			// Cancelling after the receiver is gone means the finished broadcast cannot trigger a
			// restart.
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			mContext.unregisterReceiver(mUsbReceiver);
			mUsbReceiver = null;
		} catch (Exception e) {
			ZLog.exception(677602, e);
		}
	}
	
	public void migratePreviousDeviceListAndSelectionStorageToNewZPTerm2(APIParameters parameters){
				
		//migrate previous ZPTerm parameters to new ZTL#
		try{
			// Each old value has the form name#address, and the serial is the key without
			// "ZPTerm"; e.g. key "ZPTerm123" gives serial "123" and keeps the text after '#' as
			// the address.
			String zpTermParameterNames [] = parameters.getParameterNamesByString("ZPTerm",true);
			String pinPadAddress;
			for (int i = 0; i < zpTermParameterNames.length; i++) {
				pinPadAddress = parameters.getStringParameter(zpTermParameterNames[i]);
				String numeroSerial=zpTermParameterNames[i].replace("ZPTerm", "");
				// A value without '#' makes indexOf return -1 and substring throw; the catch below
				// then ends the loop, and later entries are not migrated.
				String sNombrePinpad=pinPadAddress.substring(0,pinPadAddress.indexOf('#'));												
				pinPadAddress = pinPadAddress.substring(pinPadAddress.indexOf('#')+1);
				// The old entries are left in place, so each construction writes them again under
				// the same "ZTL#" keys.
				saveZoopTerminal(Extras.getZoopTerminalJSONObjectForBluetoothPinpad(pinPadAddress, numeroSerial, DateFormat.getDateTimeInstance().format(new Date())));
			}
			//Now set the szt with the previous setted device
			String sPreviousSelectedUri = parameters.getStringParameter("sbta"+ZoopAPI.sSellerId);			
			if(sPreviousSelectedUri!=null){//need conditional, because if there is no parameter, this line crash, and the user can't continues...
				JSONObject joPreviousSelectedZoopDeviceFromPreviousLibraryVersion = new JSONObject(parameters.getStringParameter("ZTL#"+sPreviousSelectedUri));			
				// setSelectedTerminal throws for USB records, which the catch below logs.
				setSelectedTerminal(joPreviousSelectedZoopDeviceFromPreviousLibraryVersion);
				// Migrated once: a later selection is not replaced by this one again.
				parameters.deleteParameter("sbta"+ZoopAPI.sSellerId);
				ZLog.t(677554, joPreviousSelectedZoopDeviceFromPreviousLibraryVersion.toString(3));
			}

		} catch(Exception e){
			ZLog.exception(677539, e);
		}

	}
	/**
	 * Used to obtain the list of paired Bluetooth devices accepted as Zoop terminals
	 * @return the accepted paired devices
	 * @throws Exception if Bluetooth is not enabled
	 */
	public static Vector<JSONObject> getAvailableZoopTerminalDevices() throws Exception{

		Vector<JSONObject> allDevicesFound=new Vector<JSONObject>();

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The bonded set is read before the enabled check; it is only used when Bluetooth is on.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		String regexTerminalsAccepted 	   = null;

		// If Bluetooth is enabled
		if(mBluetoothAdapter.isEnabled()){
			ZLog.t(677169);					// Loop through paired devices
			for(BluetoothDevice device : pairedDevices){
				ZLog.t(677170,device.getName()+"/ "+device.getAddress(),device.getBondState());

				// The regex is re-read for each paired device and compared against the full device
				// name.
				regexTerminalsAccepted = APIParameters.getInstance().getStringParameter("AS.regexTerminalsAccepted");

				if(device.getName().matches(regexTerminalsAccepted)){
					ZLog.t(677276,device.getName());
					allDevicesFound.add(getZoopTerminalJSONObjectFromExtras(device));
				}
			}
		}else{
			// initializeArrayListWithAvailableTerminals calls this only when the adapter is
			// enabled, so that caller never reaches this throw.
			throw new ZoopTerminalException(677001, 8781022, 0, APIParameters.getInstance().getStringParameter(9659479));
		}
		return allDevicesFound;
	}
	
	/**
	 * Paired terminals are listed only when Bluetooth is enabled and in the interface types; with
	 * it off, a discovery that includes USB still lists stored and USB terminals and calls
	 * showDeviceListForUserSelection.
	 */
	private void initializeArrayListWithAvailableTerminals() {
		try {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();				
			// With Bluetooth off and USB not in the mask, the list is not rebuilt and the listener
			// is not shown anything.
			if(mBluetoothAdapter.isEnabled() || 0 != (iDefaultInterfaceTypes & INTERFACE_TYPE_USB)) {
				APIParameters parameters = APIParameters.getInstance();
				try{
					// Replaces the empty vector created by startTerminalsDiscovery with the
					// accepted paired devices.
					if(mBluetoothAdapter.isEnabled() && 0 != (iDefaultInterfaceTypes & INTERFACE_TYPE_BLUETOOTH)) vectorZoopTerminals = getAvailableZoopTerminalDevices();
					String knownDeviceKey, terminalMACAddress;
					int terminalTypeValue;
					String[] knownDevicesRegisteredIntoTheDevice = getKnownZoopTerminalDevices();			
					for(int i=0; i<knownDevicesRegisteredIntoTheDevice.length; i++){
						knownDeviceKey=knownDevicesRegisteredIntoTheDevice[i];
						// Stored records are appended unless a listed entry has the same MAC. The
						// terminal type is refreshed from preferences, keyed by the stored uri.
						JSONObject terminal_obj = new JSONObject(parameters.getGlobalStringParameter(knownDeviceKey));
						terminalMACAddress = terminal_obj.getString("uri");
						if(isBluetoothDeviceByMACAddressAlreadyInTheDevicesList(terminalMACAddress) == false){
							terminalTypeValue = getTypeTerminalIntFromPreferences(terminalMACAddress);
							terminal_obj.remove("typeTerminal");
							terminal_obj.put("typeTerminal", terminalTypeValue);
							vectorZoopTerminals.add(terminal_obj);							
						}							
					}
					// Lists USB devices already attached when discovery starts.
					UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
					HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
					Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
					UsbDevice usbDevice;
					JSONObject device_obj = null;
					String vendor, product, currentDateTimeString;
					
					while(deviceIterator.hasNext()){
						usbDevice = deviceIterator.next(); 
						//identified by vendor
						if( true == Extras.inStringList( APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalListManager_AcceptedUSBVendorIds), ',', usbDevice.getVendorId()) ) 
						{
							//Identified by product
							if( true == Extras.inStringList(APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalListManager_AcceptedUSBProductIds), ',', usbDevice.getProductId()) ){
								
								// A failure on one USB device is logged without stopping the scan
								// of the rest.
								try
								{
									ZLog.t("Found USB Device: " + usbDevice.describeContents());
			

									vendor   = getVendorNameForVendorId(usbDevice.getVendorId());
									product   = getProductNameForVendorIdAndProductId(usbDevice.getVendorId(), usbDevice.getProductId());
									
									
							    	    currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
	
							    	    if((product != null)&&(vendor != null)){     	    
								    	    device_obj = Extras.getZoopTerminalJSONObjectForUSBPinpad(vendor, product, usbDevice.getVendorId(), usbDevice.getProductId(), currentDateTimeString);
								    	    vectorZoopTerminals.add(device_obj);
	
							    	    }
								}catch(Exception e){
									ZLog.exception(677591, e);
								}	    	    
							}
						}
					}
					// Called once with the full initial list; an exception in any earlier step
					// skips this call.
					deviceSelectionListener.showDeviceListForUserSelection(vectorZoopTerminals);															
				}catch(Exception e){
					ZLog.exception(677538, e);
				}
			}
		} catch (Exception e1) { 
			e1.printStackTrace();
		}
	}
	/**
	 * Removes only the selection pointer; the terminal's "ZTL#" record stays stored.
	 */
	public static void resetSelectedTerminal() throws Exception{
		APIParameters parameters = APIParameters.getInstance();
		parameters.deleteGlobalParameter("szt");
	}

	public static JSONObject getCurrentSelectedZoopTerminal(){
		try{
			JSONObject result = null;
			APIParameters parameters = APIParameters.getInstance();
			try{ 
				// Two-step lookup: "szt" holds a key such as "ZTL#" plus uri, and that key holds
				// the JSON. With no selection, parsing fails, is logged and null is returned.
				String szt = parameters.getGlobalStringParameter(parameters.getGlobalStringParameter("szt"));
				result = new JSONObject(szt);			
			}catch(Exception e){ 
				ZLog.exception(677556, e);
			}		
			return result;
		}catch(Exception e){
			ZLog.exception(677485, e);
			return null;
		}
	}
	@Deprecated
	public void setSelectedTerminal(JSONObject terminal) throws Exception {
		ZLog.warning(677599, "DEPRECATED METHOD CALLED");
		APIParameters parameters = APIParameters.getInstance();		

		// The passed object is changed in place when a manufacturer is found.
		String manufacturer=Extras.getZoopTerminalManufacturerByTerminalName(terminal.getString("name"));
		if(manufacturer==null){
			ZLog.warning(677451, terminal.getString("name"));
			parameters.getGlobalStringParameter(APISettingsConstants.ZoopTerminal_UnidentifiedBrand);
		}else{		        
			terminal.put("manufacturer", manufacturer);		        
		}
    	// USB terminals must go through requestZoopDeviceSelection so the USB permission step
    	// runs.
    	if(terminal.getString("communication").compareTo("USB") == 0 ){
    		throw new ZoopTerminalException(677599, 8781033, 0);
    	}     	
		// Only the key is stored, so the record itself must already exist under that "ZTL#" key
		// for getCurrentSelectedZoopTerminal to find it.
		parameters.putGlobalStringParameter("szt","ZTL#"+terminal.getString("uri"));				
	}
	
	public void requestZoopDeviceSelection(final JSONObject joZoopDeviceSelected){
		
		// Stored first because the USB permission result arrives later in the receiver, which
		// reads this field.
		joSelectedZoopDevice = joZoopDeviceSelected;
		try{
			APIParameters parameters = APIParameters.getInstance();
			if(joSelectedZoopDevice.getString("communication").compareTo("USB") == 0){											
											
		        UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		        UsbDevice usbDevice = Extras.getZoopUSBTerminals(mContext, mUsbManager, joSelectedZoopDevice);
		        
				// Without permission, the result is asynchronous: the listener is called from the
				// ACTION_USB_PERMISSION branch of mUsbReceiver, which startTerminalsDiscovery
				// creates when USB is in the mask.
				if(!mUsbManager.hasPermission(usbDevice)){
		        	
					// The explicit package keeps the broadcast inside this app. The intent is
					// mutable because UsbManager adds the device and grant extras to it.
					PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);		        	
		        	
		        	if(filterUSB == null){
		        		filterUSB = new IntentFilter();
		        	}
		        	
		        	filterUSB.addAction(ACTION_USB_PERMISSION);
		        	
		        	registerUsbReceiver();
		           
					mUsbManager.requestPermission(usbDevice, mPermissionIntent);
		            
				} else {
					
					
					// org.json JSONObject does not override equals, so a match needs the same
					// instance taken from the list; any other object gives -1.
					int iIndexSelectedDevice=getIndexForZoopDevice(joSelectedZoopDevice);
	
					//if the terminal was removed from the list, the terminal isn't saved on the sharedpreferences,
					//so if it is able to be setted, is necessary to check if the terminal is on the list of vectorZoopTerminals
					//and then save it.
					if(!isZoopDeviceSaved(joSelectedZoopDevice)){
						saveZoopTerminal(joSelectedZoopDevice);
					}
					parameters.putGlobalStringParameter("szt","ZTL#"+joSelectedZoopDevice.getString("uri"));															
		    		deviceSelectionListener.deviceSelectedResult( joSelectedZoopDevice, vectorZoopTerminals, iIndexSelectedDevice);
				}
			} else {
				// Bluetooth and other terminals need no permission step and are selected at once.
				int iIndexSelectedDevice=getIndexForZoopDevice(joSelectedZoopDevice);	
				//if the terminal was removed from the list, the terminal isn't saved on the sharedpreferences,
				//so if it is able to be setted, is necessary to check if the terminal is on the list of vectorZoopTerminals
				//and then save it.
				if(!isZoopDeviceSaved(joSelectedZoopDevice)){
					saveZoopTerminal(joSelectedZoopDevice);
				}
				parameters.putGlobalStringParameter("szt","ZTL#"+joSelectedZoopDevice.getString("uri"));

				deviceSelectionListener.deviceSelectedResult( joSelectedZoopDevice, vectorZoopTerminals, iIndexSelectedDevice);
			}
		} catch (Exception e){		
			ZLog.exception(677600, e);
		}
	}
	
	/**
	 * Returns the stored parameter names containing "ZTL#", each the key of one saved terminal
	 * record.
	 */
	private String[] getKnownZoopTerminalDevices(){
		APIParameters parameters = APIParameters.getInstance();
		return parameters.getParameterNamesByString("ZTL#", true);
	}

	/**
	 * A record without a "uri" makes getString throw, which counts as not saved.
	 */
	private boolean isZoopDeviceSaved(JSONObject joZoopDevice){		
		String sTerminalInDB;
		try{
			sTerminalInDB=APIParameters.getInstance().getGlobalStringParameter("ZTL#"+joZoopDevice.getString("uri"));
			
		}catch(Exception e){
			sTerminalInDB=null;
		}
		
		if(sTerminalInDB!=null)//the terminal is already in the database
				return true;
			else
				return false;
	}
	
	/**
	 * Compares by object identity (see equals above); returns -1 when absent.
	 */
	private int getIndexForZoopDevice(JSONObject joZoopDevice){
		for (int i = 0; i < vectorZoopTerminals.size(); i++) {
			if(joZoopDevice.equals(vectorZoopTerminals.get(i))) return i;
		}
		return -1;
	}
	/**
	 * Failures are logged, not thrown, despite the declared exception.
	 */
	public static void saveZoopTerminal(JSONObject zoopDevice) throws ZoopTerminalException{
		try {
			APIParameters.getInstance().putGlobalStringParameter("ZTL#"+zoopDevice.getString("uri"), zoopDevice.toString());
		} catch (Exception e) {
			ZLog.exception(677546, e);
		}		
	}
	/**
	 * Has no effect: the vector and the stored "ZTL#" record are left unchanged.
	 */
	public static void deleteTerminalFromList(JSONObject zoopDevice) throws Exception{
		//Do not remove the device
	}	
};
