/*
 * Opens a Bluetooth RFCOMM serial link to a terminal whose MAC address comes from the terminal's
 * "uri", then serves reads and writes through the socket's streams. connectBluetooth tries up to
 * four socket strategies, numbered 0 to 3, each run by connectBluetoothThreaded on a worker thread
 * that the caller waits on with a timeout, so a hanging connect can be abandoned. The index that
 * worked is saved as the "connectToCall" parameter and tried first next time. mBtSocket is shared
 * by the worker threads, the waiting caller and cancelConnection, which closes it and cancels the
 * current wait.
 */
package com.welvetix.zoopandroidsdk.devices;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.APISettingsConstants;
import com.welvetix.zoopandroidsdk.commons.Extras;
import com.welvetix.zoopandroidsdk.commons.ZLog;
import com.welvetix.zoopandroidsdk.commons.ZoopCancellableMutex;
import com.welvetix.zoopandroidsdk.terminal.ApplicationDisplayListener;
import com.welvetix.zoopandroidsdk.terminal.TerminalMessageType;
import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BluetoothSPPIOConnection implements IOConnection {

	/**
	 * Set by whichever connect implementation ran last; null means no socket is held, which is
	 * what isConnected reports.
	 */
	BluetoothSocket mBtSocket = null;
	/**
	 * Remembered so a later connectBluetooth(null) reconnects to the same device.
	 */
	private String lastBluetoothDeviceAddress = null;
	
	private OutputStream mOutputStream = null;
	private InputStream mInputStream = null; 
	
	
	
	/**
	 * Must run only after a connect succeeded; read, write and available use these streams and
	 * fail on null before then.
	 */
	public void openSocketInputOutputStreams() throws IOException {
		mOutputStream = mBtSocket.getOutputStream();
		mInputStream = mBtSocket.getInputStream();
	}
	
	ApplicationDisplayListener applicationDisplayListener;
	
	@Override
	public void openConnection(JSONObject joTerminalSelected, ApplicationDisplayListener applicationDisplayListener)
			throws Exception {
		this.applicationDisplayListener = applicationDisplayListener;
		connectBluetooth(Extras.getMACAddressFromURI(joTerminalSelected.getString("uri")));

	}

	@Override
	public void write(byte[] data) throws IOException {

		mOutputStream.write(data);

	}

	@Override
	public void write(int data) throws IOException {

		mOutputStream.write(data);

	}

	@Override
	public int read(byte[] data) throws IOException {

		return mInputStream.read(data);

	}

	@Override
	public int read() throws IOException {

		return mInputStream.read();

	}

	@Override
	public int available() throws IOException {
		
		return mInputStream.available();
	}
	
	/**
	 * Order: resolve the address, check the adapter, then try the saved strategy index once on its
	 * own before falling back to cycling through all strategies.
	 */
	public void connectBluetooth(String macAddress) throws IOException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ZoopTerminalException {
		
		// A null address reuses the last one; a non-null one replaces it.
		if ( null == macAddress ) {
			macAddress = this.lastBluetoothDeviceAddress;
		}
		else {
			this.lastBluetoothDeviceAddress = macAddress;
		}
		
		// A disabled adapter fails at once with a message from the parameter store, before any
		// worker thread is started.
		if ( BluetoothAdapter.getDefaultAdapter().isEnabled() == false ) {
			throw new ZoopTerminalException(677001,8781022,0, APIParameters.getInstance().getStringParameter(9659479));
		}
		
		//Note: Manipulate connectMethod to see method effects
		
		try {
			
			// -1 means no strategy has yet succeeded with this store, so the full cycle starting
			// at 0 is used.
			int connectMethod = APIParameters.getInstance().getIntParameter("connectToCall",-1);
			
			boolean boConnectResult = false;
			if ( -1 != connectMethod ) {
				boConnectResult =connectBluetoothThreaded(macAddress, connectMethod);  
				
				if ( true == boConnectResult ) {
					
					openSocketInputOutputStreams();
					
					
					if ( null != this.applicationDisplayListener ) {
						this.applicationDisplayListener.showMessage(APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalMessageInApplication_Connected), TerminalMessageType.WAIT_BLUETOOTH_CONNECTED);
					}
					
				}
				else {
					
					// A cancelled wait stops here instead of falling back, so cancelConnection
					// ends the whole connect.
					if ( this.mutexBTConnectTimeoutController.wasCancelled() ) {
						throw new ZoopTerminalException(677442,8781024);
					}
					
					
					ZLog.error(677387);
					
					
					// Falls back starting from the same index; for a saved 2 the order is 2, 3, 0,
					// 1, so the strategy that just failed is tried once more.
					if ( true == connectInit(macAddress, connectMethod) )
					{
						
						openSocketInputOutputStreams();
						
						if ( null != this.applicationDisplayListener ) {
							this.applicationDisplayListener.showMessage(APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalMessageInApplication_Connected), TerminalMessageType.WAIT_BLUETOOTH_CONNECTED);
						}
					}
					else {
						throw new ZoopTerminalException(677441,8781001);
					}
					
				}
			}
			else
			{
				ZLog.t(677389);
				
				boConnectResult = connectInit(macAddress, -1);
				
				if ( boConnectResult == false ) {
					throw new ZoopTerminalException(677442,8781001);
				}
				
				openSocketInputOutputStreams();
				
				if ( null != this.applicationDisplayListener ) {
					this.applicationDisplayListener.showMessage(APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalMessageInApplication_Connected), TerminalMessageType.WAIT_BLUETOOTH_CONNECTED);
				}
				
			}
			
		}
		catch ( ZoopTerminalException zoopTerminalException) {
			// ZoopTerminalExceptions pass through unchanged; any other failure, such as from
			// opening the streams, is logged and turned into a generic terminal exception.
			throw zoopTerminalException;
		}
		catch ( Exception e ) {
			ZLog.exception(677343, e);
			
			throw new ZoopTerminalException(677365,8781001);
		}
		
		
	}
	
	/**
	 * Number of connect implementations (0 to 3), and so the number of attempts connectInit makes.
	 */
	static final int NUMBER_OF_METHODS = 4; 
	
	
	
	/**
	 * Tries each strategy once in a ring starting at connectToCall, wrapping past 3 to 0; -1
	 * starts at 0, giving 0, 1, 2, 3. Returns true on the first success, false on cancellation,
	 * and throws when all four fail.
	 */
	private boolean connectInit(String macAddress,  int connectToCall) throws ZoopTerminalException {
		
		
		

		try {
			for ( int attemptConnect  = 0   ;     attemptConnect < NUMBER_OF_METHODS  ;	attemptConnect++, connectToCall++ ) {

				if ( connectToCall >= NUMBER_OF_METHODS || -1 == connectToCall ) {
					connectToCall = 0;
				}

				String attemptMessage=APIParameters.getInstance().getStringParameter(APISettingsConstants.TerminalMessageInApplication_Retry_connecting_to_zoop_terminal).replace(
						"[ATTEMPT_NUMBER]", Integer.toString(attemptConnect+2)
						).replace ("[TOTAL_NUMBER_OF_ATTEMPTS]", Integer.toString(NUMBER_OF_METHODS+1));

				boolean booleanResultValue = connectBluetoothThreaded(macAddress, connectToCall);

				// Checked after every attempt: a socket opened just as the wait was cancelled is
				// closed so no connection is left behind.
				if ( this.mutexBTConnectTimeoutController.wasCancelled() ) {
					if ( true == booleanResultValue ) {
						this.mBtSocket.close();
						mBtSocket = null;
					}

					return false;
				}

				if ( true == booleanResultValue ) {

					// Stored as a long but read back with getIntParameter in connectBluetooth, so
					// the next connect starts with this index.
					APIParameters.getInstance().putLongParameter("connectToCall", connectToCall);

					ZLog.t(677385,connectToCall);

					return true;
				}
			}
		}
		catch ( ZoopTerminalException zoopTerminalException) {
			throw zoopTerminalException;
		}
		catch ( Exception e ) {
			ZLog.exception(677343, e);
			throw new ZoopTerminalException(677365,8781001);
		}
		
		ZLog.error(677386);
		throw new ZoopTerminalException(677365,8781001);
	}

	/**
	 * Replaced by each connectBluetoothThreaded call, so cancelConnection reaches the wait in
	 * progress; it is created with a count of 1 that the worker counts down once.
	 */
	public ZoopCancellableMutex mutexBTConnectTimeoutController;
	
	
	/**
	 * Runs one strategy on a worker thread and waits up to BluetoothConnectTimeoutInSeconds.
	 * Returns the worker's result if it finishes in time and the wait was not cancelled, and false
	 * on timeout, cancellation or interruption.
	 */
	public boolean connectBluetoothThreaded(String macAddress, int connectMethod) {
		
		ZLog.t(677405, connectMethod);
		
		class BTConnectXThread extends Thread {
			
			/**
			 * These fields are set before start(), so the worker sees the values given to it.
			 */
			public int connectMethod = -1;
			public boolean connectResult = false;
			public String address = null;
			public ZoopCancellableMutex mutexBTConnectTimeoutController = null;
			
			
			public BTConnectXThread() {
				super("BTC");
			}
			
			@Override
			public void run() {
				
				
				
				
				
				
				try {
					Log.i("THREAD",Thread.currentThread().getName());
					
					// Each branch re-checks cancellation so a cancelled wait starts no connect; a
					// method outside 0 to 3 runs nothing and leaves connectResult false.
					if ( 0 == connectMethod && false == mutexBTConnectTimeoutController.wasCancelled() ) {
						connectResult = connect0Implementation(address);
					}
					else 
					if ( 1 == connectMethod && false == mutexBTConnectTimeoutController.wasCancelled() ) {
						connectResult = connect1Implementation(address);
					}
					else 
					if ( 2 == connectMethod && false == mutexBTConnectTimeoutController.wasCancelled() ) {
						connectResult = connect2Implementation(address);
					}
					else 
					if ( 3 == connectMethod && false == mutexBTConnectTimeoutController.wasCancelled() ) {
						connectResult = connect3Implementation(address);
					}
					
					
					// A cancellation that arrived during the connect closes the new socket here,
					// since the caller has stopped waiting for it.
					if ( this.mutexBTConnectTimeoutController.wasCancelled() ) {
						mBtSocket.close();
						mBtSocket = null;
						connectResult = false;
					}
					
					
					
					// Counted down on a normal exit and on an exception, so the waiter never
					// blocks until the timeout for an attempt that has ended.
					mutexBTConnectTimeoutController.countDown();
				}
				catch ( Exception e ) {
					ZLog.t(677400, connectMethod);
					ZLog.exception(677400, e);
					connectResult = false;
					mutexBTConnectTimeoutController.countDown();
				}
				
				
			}
		}
		
		
		BTConnectXThread btConnectThread = new BTConnectXThread();
		
		btConnectThread.connectMethod = connectMethod;
		btConnectThread.address = macAddress;
		
		// A new mutex per attempt, so a cancellation or count-down left from an earlier attempt
		// cannot affect this one.
		this.mutexBTConnectTimeoutController = new ZoopCancellableMutex(1);
		btConnectThread.mutexBTConnectTimeoutController = this.mutexBTConnectTimeoutController;
		
		btConnectThread.start();
		
		try
		{
			int iConnectTimeOutValue=APIParameters.getInstance().getIntParameter(APISettingsConstants.BluetoothConnectTimeoutInSeconds);
		
			// Even when await returns true, wasCancelled is checked so a cancelled wait reports
			// false.
			if ( true == btConnectThread.mutexBTConnectTimeoutController.await(iConnectTimeOutValue, TimeUnit.SECONDS) )
			{
				if ( true == this.mutexBTConnectTimeoutController.wasCancelled() ) {
					return false;
				}
					
				ZLog.t(677421,Boolean.toString(btConnectThread.connectResult), btConnectThread.connectMethod);
				
				return btConnectThread.connectResult;
			}
			else
			{
				// On timeout the socket of the attempt is closed, which ends its connect, and dropped.
				ZLog.warning(677390, btConnectThread.connectMethod);
				
				//close and drop the socket of the timed-out attempt
				try {
					if ( null != mBtSocket ) mBtSocket.close();
				} catch ( IOException e ) {
					ZLog.exception(677390, e);
				}
				mBtSocket = null;
				
				return false;
			}
				
		} 
		catch ( InterruptedException e )
		{
			ZLog.exception(677391, e);
		}

		// Reached after an interrupted wait; the worker may still be running.
		return false;
	}
	
	// Connect via an insecure RFCOMM socket to the SPP service UUID
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private boolean connect0Implementation(String macAddress) throws IOException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ZoopTerminalException {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
		mBtSocket = device.createInsecureRfcommSocketToServiceRecord(UUID
				.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	    // connect blocks until the link is up or fails; a failure throws into the worker's catch,
	    // which reports false.
	    mBtSocket.connect();
		return true;
	}
	//traverse all bonded BTDevices and connect to the one whose address matches the terminal
	private boolean connect1Implementation(String macAddress) throws IOException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ZoopTerminalException {
		
		BluetoothAdapter btManager = BluetoothAdapter.getDefaultAdapter();  

		

		// Only paired devices are searched, and the address must match exactly, case included,
		// since compareTo compares characters. With no match no socket is made and false is
		// returned.
		Set<BluetoothDevice> pairedDevices = btManager.getBondedDevices();  

		if (pairedDevices.size() > 0) {  

		  for (BluetoothDevice device : pairedDevices) {  

		      if(device.getAddress().compareTo(macAddress) == 0)  
		      {  
		              mBtSocket = device.createRfcommSocketToServiceRecord(UUID
		    					.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		              mBtSocket.connect();
		              
		              
		              return true;

		      }  

		  }  
		}  
		return false;
	}

	//socket creation depends on the SDK level; between levels 10 and 14 createRfcommSocket is called by reflection
	@SuppressLint("NewApi")
	private boolean connect2Implementation(String macAddress) throws IOException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ZoopTerminalException {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
		boolean connectedSuccessfully=false;
		try
		{

			// Below SDK 10 a fixed service UUID is used, from SDK 15 the first UUID the device
			// reports, and in between the reflected call on channel 1.
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 ) {
				ZLog.t(677393);
				mBtSocket = device.createRfcommSocketToServiceRecord(UUID
	   					.fromString("04c6093b-0000-1000-8000-00805f9b34fb"));
			} 
			else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ){
				ZLog.t(677394);
				mBtSocket = device.createRfcommSocketToServiceRecord(device.getUuids()[0].getUuid());
			}
			else {
				ZLog.t(677395);
				Method m = device.getClass().getMethod(
						"createRfcommSocket", new Class[]{int.class});
				
				mBtSocket = (BluetoothSocket) m.invoke(device, 1);
			}
			
			
			
			if ( null == this.mBtSocket ) {
				return false;
			}
			
			try {
				
				
			
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				//Important to cancel discovery otherwise connection may fail!
				adapter.cancelDiscovery();

				this.mBtSocket.connect();

				ZLog.t(677378);
				
				

				connectedSuccessfully=true;
			}
			catch ( Exception e ) {
				// Connect failures are logged and returned as false rather than thrown, so
				// connectInit moves on to the next strategy.
				ZLog.exception(677345, e);
				
				return false;
			}
			
		}
		catch ( Exception e )
		{
			ZLog.exception(677341, e);
			
			return false;
		}
		
		
		

		if ( false == connectedSuccessfully ) {
			return false;
		}
		
		
		
		return true;
	}
	
	
	//reflection call of createRfcommSocket on channel 1
	public boolean connect3Implementation(String macAddress) throws IOException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, ZoopTerminalException {
		
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
		
		try
		{
			Method m = device.getClass().getMethod(
	                "createRfcommSocket", new Class[]{int.class});
			
			// Channel 1 is used directly, without a service UUID lookup.
			mBtSocket = (BluetoothSocket) m.invoke(device, 1);
			

			mBtSocket.connect();
			
			return true;
		}
		catch ( Exception e )
		{
			// Any failure, including a missing createRfcommSocket method, gives false.
			ZLog.exception(677047, e);
		}
		
		return false;
	}


	/**
	 * True while a socket object is held, whether or not the link is still up.
	 */
	public synchronized boolean isConnected() {
		return mBtSocket != null;
	}

	/**
	 * Closes the output stream, then the input stream, then the socket, logging and ignoring each
	 * failure; the fields are set to null so a second call does nothing.
	 */
	@Override
	public void closeConnection() {
		if ( this.mBtSocket != null ) {

			
			
			if ( null != this.mOutputStream ) {
				try
				{
					this.mOutputStream.close();
				}
				catch ( Exception e )
				{
					ZLog.exception(677362, e);
				}
				this.mOutputStream = null;
			}

			
			if ( null != this.mInputStream ) {
				try
				{
					this.mInputStream.close();
				}
				catch ( Exception e )
				{
					ZLog.exception(677363, e);
				}
				this.mInputStream = null;
			}

			
			
			if ( this.mBtSocket != null ) {
				
				try
				{
					this.mBtSocket.close();
				}
				catch ( Exception e )
				{
					ZLog.exception(677364, e);
				}
			}
				
			this.mBtSocket = null;
		}

	}

	/**
	 * Closing the socket makes a blocking connect fail; cancelAwait then marks the current wait
	 * cancelled so connectBluetooth stops instead of trying further strategies.
	 */
	@Override
	public void cancelConnection() {
		try {
			if (this.mBtSocket != null) {
				this.mBtSocket.close();
				this.mBtSocket = null;
			}
			if (this.mutexBTConnectTimeoutController != null) {
				this.mutexBTConnectTimeoutController.cancelAwait();
			}
		} catch (IOException ex) {
			ex.printStackTrace();

		}
	}

	

}
