/*
 * Chooses and opens the connection for the currently selected terminal by its "communication"
 * field: "Bluetooth" gives a BluetoothSPPIOConnection and "USB" a USBIOConnection built with the
 * context. Any other value returns null with nothing opened. The connection is opened before it is
 * returned, and errors from openConnection reach the caller.
 */
package com.welvetix.zoopandroidsdk.devices;

import android.content.Context;

import com.welvetix.zoopandroidsdk.TerminalListManager;
import com.welvetix.zoopandroidsdk.terminal.ApplicationDisplayListener;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class IOConnectionManager {
	
	static IOConnectionManager instance = null;
	private IOConnectionManager() {
		
	}
	
	/**
	 * Created on first call; the instance holds no connection, and each
	 * getZoopTerminalIOConnection call makes a new one.
	 */
	public static IOConnectionManager getInstance() {
		if ( null == instance ) {
			instance = new IOConnectionManager();
		}
		
		return instance;
	}
	
	CountDownLatch countDownLatchWaitForTerminalSelection;
	
	
	public IOConnection getZoopTerminalIOConnection(Context context, ApplicationDisplayListener applicationDisplayListener) throws Exception {

		
		JSONObject joZoopTerminalSelected = TerminalListManager.getCurrentSelectedZoopTerminal();
		
		
		IOConnection ioConnection = null;
		
		if  ( joZoopTerminalSelected.getString("communication").compareTo("Bluetooth") == 0 ) 
		{
			
			ioConnection = new BluetoothSPPIOConnection();
			
			ioConnection.openConnection( joZoopTerminalSelected, applicationDisplayListener );
			
		}
		else
		if  ( joZoopTerminalSelected.getString("communication").compareTo("USB") == 0 ) 
		{
			ioConnection = new USBIOConnection(context);
			
			ioConnection.openConnection( joZoopTerminalSelected,  applicationDisplayListener );
		}
				
                    
		return ioConnection;
	}
}
