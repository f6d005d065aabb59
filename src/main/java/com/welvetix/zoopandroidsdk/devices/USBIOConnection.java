/*
 * Drives a USB serial terminal as a CDC ACM device through the Android USB host API. Opening finds
 * the device, opens it, claims its second interface, picks its bulk IN and OUT endpoints, sends
 * 19200 baud 8N1 line coding, and starts a background thread. That thread loops on bulk reads and
 * appends incoming bytes to a shared 4096-byte ring, msg_buffer, while read calls drain the ring
 * through posRead and posWrite under the zoopUSBLatch lock. Writes go straight to the OUT endpoint
 * in chunks no bigger than the write buffer. closeConnection stops the thread before closing the
 * connection.
 */
package com.welvetix.zoopandroidsdk.devices;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.welvetix.zoopandroidsdk.PP;
import com.welvetix.zoopandroidsdk.commons.Extras;
import com.welvetix.zoopandroidsdk.commons.ZLog;
import com.welvetix.zoopandroidsdk.terminal.ApplicationDisplayListener;
import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalException;

import java.io.IOException;

import org.json.JSONObject;

public class USBIOConnection implements IOConnection {

	ApplicationDisplayListener applicationDisplayListener = null;
	Context context = null;
	/**
	 * Opened in openDeviceAndConnect; every control and bulk transfer below goes through it, so
	 * they all need a successful open first.
	 */
	private UsbDeviceConnection mConnection = null;
	/** Request type {sent to controlTransfer of device for CDCACM} */
    private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | 0x01;
    /** Request type {@link #USB_RT_ACM} and index = interface */
    private static final int USB_RECIP_INTERFACE = 0x02;

    /** ACM request codes sent to the device */
    private static final int SET_LINE_CODING = 0x20;
    /**
     * Sets the modem lines; its value packs DTR in bit 0 and RTS in bit 1, see setDtrRts.
     */
    private static final int SET_CONTROL_LINE_STATE = 0x22;

    public static final int DEFAULT_READ_BUFFER_SIZE = 4 * 1024;
  
    /**
     * Timeout in milliseconds passed to the public write path.
     */
    public static final int DEFAULT_TIMEOUT = 400;
   
    public static final int DEFAULT_WRITE_BUFFER_SIZE = 4 * 1024;

    /**
     * These locks guard the scratch buffers so a resize can't swap an array during a transfer that
     * is using it.
     */
    protected final Object mReadBufferLock = new Object();
    protected final Object mWriteBufferLock = new Object();

    protected byte[] mReadBuffer;
    protected byte[] mWriteBuffer;

    private UsbInterface mInterface = null;
	private UsbEndpoint mEndPoint = null;
	private UsbDevice mDevice = null;
	private UsbManager mUsbManager = null;

    private UsbInterface mDataInterface = null;
    private UsbEndpoint mReadEndpoint = null;
    private UsbEndpoint mWriteEndpoint = null;
    /**
     * Keeps the reader loop running; it is set true only inside the started thread and cleared by
     * shutdownUSBConnection.
     */
    private volatile boolean writeBufferOn = false;

    /**
     * Current line coding, kept so setBaudRate can resend all four settings together.
     */
    private int mBaudRate, mDataBits, mStopBits, mParity;
    private boolean mRts = false;
    private boolean mDtr = false;
    
    /**
     * Ring indexes into msg_buffer: posWrite is where the reader thread stores the next byte,
     * posRead is where the next read takes from, and -1 means nothing has arrived since start or
     * the last Purge. posRead == posWrite means empty.
     */
    private volatile int posWrite = 0;
    private volatile int posRead = -1;
    /**
     * Held while copying into or out of msg_buffer and moving the indexes.
     */
    private Object zoopUSBLatch = new Object();
    private volatile Thread readThread = null;
    private byte [] msg_buffer = new byte[DEFAULT_WRITE_BUFFER_SIZE];

	public USBIOConnection(Context context) {
		this.context = context;
	}
	
	@Override
	public void openConnection(JSONObject zoopTerminal, ApplicationDisplayListener applicationDisplayListener) throws Exception {
		this.applicationDisplayListener = applicationDisplayListener;
		try {
			UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			UsbDevice mDevice = Extras.getZoopUSBTerminals(context, usbManager, zoopTerminal);
			// If no matching terminal is found, the method returns without opening anything and
			// without an error.
			if (mDevice != null ){
				try{
					if (usbManager.hasPermission(mDevice)) {
		    			openDeviceAndConnect(mDevice);
		    		}
					else {
						// Without USB permission the device can't be opened, so it fails here
						// instead.
						throw new ZoopTerminalException(8781033, PP.PP_NOTOPEN);
		    		}
				}
				catch (Exception ex) 
				{
					// The exception is logged here and again by the outer catch before being
					// rethrown.
					ZLog.exception(677593,ex);
					throw ex;
				}
			}
		} catch (Exception ex) {
			ZLog.exception(677596,ex);
			throw ex;
		}
	}
	
	private void openDeviceAndConnect (UsbDevice mDevice) throws Exception{
		this.mDevice = mDevice;
		mInterface = this.mDevice.getInterface(0);						//TODO por hora apenas 1 interface
		mEndPoint = mInterface.getEndpoint(0);							//TODO montar o esquema de multiplos endPoints
		mUsbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		// This must succeed before openUSBCOMLowLevel, which claims an interface and transfers
		// through this connection.
		mConnection = mUsbManager.openDevice(this.mDevice);
		
		mReadBuffer = new byte[DEFAULT_READ_BUFFER_SIZE];
        mWriteBuffer = new byte[DEFAULT_WRITE_BUFFER_SIZE];
        
        openUSBCOMLowLevel();
	}
	
	@Override
	public void closeConnection() {
		// The reader thread is told to stop before the connection it reads from is closed.
		shutdownUSBConnection();
		if (mConnection != null) mConnection.close();
	}

	@Override
	public void cancelConnection() {
		ZLog.t("");

	}
	
	/**
	 * Replaces the scratch buffer under its lock; the same size is a no-op and old contents are
	 * dropped. Needs an open connection, since mReadBuffer is null before that.
	 */
	public final void setReadBufferSize(int bufferSize) {
		synchronized (mReadBufferLock) {
	        if (bufferSize == mReadBuffer.length) {
	            return;
	        }
	        mReadBuffer = new byte[bufferSize];
		}
	}
    
	public final void setWriteBufferSize(int bufferSize) {
        synchronized (mWriteBufferLock) {
            if (bufferSize == mWriteBuffer.length) {
                return;
            }
            mWriteBuffer = new byte[bufferSize];
        }
    }
	
	public void openUSBCOMLowLevel() throws IOException{
		int usbResult;

        // Interface 1 carries the bulk data; the true flag forces any kernel driver off it.
        mDataInterface = mDevice.getInterface(1);

        usbResult = mConnection.claimInterface(mDataInterface, true) ? 0 : -1;
        if (usbResult < 0) {
            throw new IOException("Could not claim data interface.");
        }

        // Only bulk endpoints are taken, IN for reading and OUT for writing; if there are several
        // of one direction the last one wins.
        for (int i = 0; i < mDataInterface.getEndpointCount(); i++) {
            if (mDataInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (mDataInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                    mReadEndpoint = mDataInterface.getEndpoint(i);
                } else {
                    mWriteEndpoint = mDataInterface.getEndpoint(i);
                }
            }
        }
        // Default line coding is 19200 baud, 8 data bits, no parity, 1 stop bit, sent before the
        // reader thread starts.
        this.mBaudRate = 19200;
        this.mDataBits = 8;
        this.mParity = 0;
        this.mStopBits = 1;
        
        setParameters(this.mBaudRate, this.mDataBits,  this.mStopBits, this.mParity);
        this.startUSBConnection();
	}
	
	private int sendAcmControlMessage(int request, int value, byte[] buf) {
        return mConnection.controlTransfer(USB_RT_ACM, request, value, 0, buf, buf != null ? buf.length : 0, 5000);
    }
	
	private int internalRead(byte[] dest, int timeoutMs) throws IOException {
        synchronized (mReadBufferLock) {
            // Reads at most the smaller of the two arrays; a negative transfer result is passed
            // back as is, with nothing copied.
            int readAmt = Math.min(dest.length, mReadBuffer.length);
            int numBytesRead = mConnection.bulkTransfer(mReadEndpoint, mReadBuffer, readAmt, timeoutMs);
            if (numBytesRead < 0) {
                return numBytesRead;
            }
            System.arraycopy(mReadBuffer, 0, dest, 0, numBytesRead);
            return numBytesRead;
        }
    }
	
	private int internalWrite(byte[] src, int timeoutMs) throws IOException {
        int offset = 0;
        while (offset < src.length) {
            synchronized (mWriteBufferLock) {
                final int writeLength;
                final int amtWritten;

                // Chunks are capped at the write buffer size. Example: 10000 bytes with a 4096
                // buffer go as 4096 straight from src, then 4096 and 1808 copied from offsets 4096
                // and 8192, if each transfer sends all it is given.
                writeLength = Math.min(src.length - offset, mWriteBuffer.length);
                final byte[] writeBuffer;
                if (offset == 0) {
                    writeBuffer = src;
                } else {
                    // bulkTransfer does not support offsets, make a copy.
                    System.arraycopy(src, offset, mWriteBuffer, 0, writeLength);
                    writeBuffer = mWriteBuffer;
                }

                amtWritten = mConnection.bulkTransfer(mWriteEndpoint, writeBuffer, writeLength,
                        timeoutMs);
                // A zero or negative count is treated as failure; a short positive count just
                // moves the offset and the loop sends the rest.
                if (amtWritten <= 0) {
                    throw new IOException("Error writing " + writeLength
                            + " bytes at offset " + offset + " length=" + src.length);
                }

                offset += amtWritten;
            }
        }
        return offset;
    }

	@Deprecated
	public int setBaudRate(int baudrate) throws IOException {
		
		// Resends the full line coding with the stored data bits, stop bits and parity.
		this.mBaudRate = baudrate;
		this.setParameters(this.mBaudRate, this.mDataBits, this.mStopBits, this.mParity);
		return this.mBaudRate;
	}
	
	public void setParameters(int baudRate, int dataBits, int stopBits, int parity) {

        int stopBitsByte;
        // Maps to the CDC stop-bit code: 1 gives 0, 3 (standing for 1.5) gives 1, 2 gives 2.
        switch (stopBits) {
            case 1: stopBitsByte = 0; break;
            case 3: stopBitsByte = 1; break;
            case 2: stopBitsByte = 2; break;
            default: throw new IllegalArgumentException("Bad value for stopBits: " + stopBits);
        }

        int parityBitesByte;
        // Parity values 0 to 4 pass through unchanged as the CDC codes none, odd, even, mark and
        // space.
        switch (parity) {
            case 0: parityBitesByte = 0; break;
            case 1: parityBitesByte = 1; break;
            case 2: parityBitesByte = 2; break;
            case 3: parityBitesByte = 3; break;
            case 4: parityBitesByte = 4; break;
            default: throw new IllegalArgumentException("Bad value for parity: " + parity);
        }

        // CDC line coding: baud rate (4 bytes, least significant first), stop bits, parity, data bits
        byte[] msg = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) stopBitsByte, (byte) parityBitesByte, (byte) dataBits};
        // Example: 19200 is 0x4B00, so the first four bytes are 0x00, 0x4B, 0x00, 0x00, followed
        // by 0, 0, 8 for the defaults.
        sendAcmControlMessage(SET_LINE_CODING, 0, msg);
    }
	
	/**
	 * Carrier detect, CTS, DSR and RI aren't read from the device; these getters report false.
	 */
	public boolean getCD() throws IOException {
		return false;
	}

	public boolean getCTS() throws IOException {
		return false;
	}

	public boolean getDSR() throws IOException {
		return false;
	}

	public boolean getDTR() throws IOException {
		return mDtr;
	}

	public void setDTR(boolean on) throws IOException {
		mDtr = on;
        setDtrRts();
	}

	public boolean getRI() throws IOException {
		return false;
	}

	public boolean getRTS() throws IOException {
		return mRts;
	}

	public void setRTS(boolean on) throws IOException {
		mRts = on;
        setDtrRts();
	}
	
    private void setDtrRts() {
        // Both lines on gives 3, RTS only gives 2, DTR only gives 1.
        int value = (mRts ? 0x2 : 0) | (mDtr ? 0x1 : 0);
        sendAcmControlMessage(SET_CONTROL_LINE_STATE, value, null);
    }
	
	/**
	 * Copies up to desiredLength bytes from the ring into receivedMessage, zeroing what it took,
	 * and returns the count, -1 if nothing has arrived since start or Purge, or -2 if the ring is
	 * empty.
	 */
	public int ReadBuffer(byte[] receivedMessage, int desiredLength) {
		int length = 0;
		if (posRead == -1) return -1;
		if (posRead == posWrite) return -2;
		
		// Received bytes lie between posRead and posWrite, or wrap past the end of the buffer.
		if (posRead < posWrite) {
			synchronized (zoopUSBLatch) {				
				// Example: posRead 10, posWrite 30 and desiredLength 8 copy bytes 10 to 17 and
				// leave posRead at 18.
				if (posWrite - posRead > desiredLength) {
					length = desiredLength;
					System.arraycopy(msg_buffer, posRead, receivedMessage, 0, desiredLength);
					for (int i = posRead; i < (posRead + desiredLength); i++)
					{
						msg_buffer[i] = 0;
					}
					posRead += desiredLength;
				}
				else {
					length = posWrite - posRead;
					System.arraycopy(msg_buffer, posRead, receivedMessage, 0, posWrite - posRead);
					for (int i = posRead; i < (posRead + (posWrite - posRead)); i++)
					{
						msg_buffer[i] = 0;
					}				
					posRead += posWrite - posRead;
				}
			}
			
		}				
		else {
			// Wrapped case: take from posRead to the end, then from index 0. Example with 4096
			// bytes: posRead 4090, posWrite 5, desiredLength 20 give parts 6 and 5, 11 bytes, and
			// posRead (4090+11)%4096 = 5.
			int bufferPart1 = Math.min(desiredLength, msg_buffer.length - posRead);
			int bufferPart2 = Math.min(desiredLength - bufferPart1, posWrite);
			length = bufferPart1 + bufferPart2;
			
			synchronized (zoopUSBLatch) {
				System.arraycopy(msg_buffer, posRead, receivedMessage, 0, bufferPart1);				
				for (int i = posRead; i < (posRead + bufferPart1); i++)
				{
					msg_buffer[i] = 0;
				}				
				System.arraycopy(msg_buffer, 0, receivedMessage, bufferPart1, bufferPart2);
				for (int i = 0; i < bufferPart2; i++)
				{
					msg_buffer[i] = 0;
				}				
				posRead = (posRead + length) % msg_buffer.length;
			}
		}
		
		return length;
	}
	
	// ler sempre de uma associacao de USB
	// ler o buffer e armazena-lo
	// thread dedicada para ficar lendo a porta
	// alocar-se um byte array dedicado
	// nao ler a porta se nao estiver em aquisicao
	public void WriteBuffer() {
		while (writeBufferOn) {
			byte[] tempBuffer = new byte[DEFAULT_WRITE_BUFFER_SIZE];	
			// Each pass waits up to 200 ms for at most 1024 bytes from the IN endpoint into a
			// fresh buffer.
			int numBytesRead = mConnection.bulkTransfer(mReadEndpoint, tempBuffer, 1024, 200);			
			
			if (numBytesRead > 0) {
				// atomic access to msg_buffer must be safeguarded
	            synchronized (zoopUSBLatch) {
		            // Strict < means a block ending exactly at the buffer end takes the wrap
		            // branch with a zero second part, so posWrite becomes 0. Example: posWrite
		            // 4000 and 200 bytes give 96 at the end and 104 at the start, leaving posWrite
		            // at 104.
		            if (posWrite + numBytesRead < msg_buffer.length ) {
		            	System.arraycopy(tempBuffer, 0, msg_buffer, posWrite, numBytesRead);
		            	posWrite += numBytesRead;
		            }
		            else {
		            	int bufferPart1 = msg_buffer.length - posWrite;
		            	int bufferPart2 = numBytesRead - bufferPart1;
		            	System.arraycopy(tempBuffer, 0, msg_buffer, posWrite, bufferPart1);
		            	System.arraycopy(tempBuffer, bufferPart1, msg_buffer, 0, bufferPart2);
		            	posWrite = bufferPart2;
		            }
	            }
	            
	            // The first data stored moves posRead off -1, marking the ring readable.
	            if (posRead == -1) posRead = 0;
	            
	            
	            try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Besides the flag, a cleared readThread also ends the loop.
			if (readThread == null) break;
		}
    }
	
	public int startUSBConnection() {
		// Returns -1 if a reader thread is already recorded or the loop flag is set; otherwise
		// starts one and returns 0.
		if ((readThread == null) && (writeBufferOn == false) ) {
			readThread = new Thread() {
				public void run() {
					// The flag is set inside the new thread, just before the loop first checks it.
					writeBufferOn = true;
					WriteBuffer();
				}
			};
			if (!readThread.isAlive()) {
				readThread.start();
			}
			return 0;
		}
		else {
			return -1;
		}
	}

	public int shutdownUSBConnection() {
		if (readThread != null) {
			// Clearing the flag lets the loop end after its current pass; the thread reference is
			// then interrupted and dropped. Returns -1 when no thread is recorded.
			writeBufferOn = false;
			
			try {
				Thread.sleep(15);	// permitir 1 ciclo de leitura da thread
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			readThread.interrupt();
			readThread = null;
			return 0;
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Zeroes the ring and resets it to the never-received state, so reads return -1 until the
	 * reader thread stores new data.
	 */
	public int Purge() {
		synchronized (zoopUSBLatch) {
			for (int i = 0; i < msg_buffer.length; i++)
			{
				msg_buffer[i] = 0;
			}
			posRead = -1;
			posWrite = 0;
		}		
		
		return 0;
	}

	/**
	 * Both this and GetSequence delegate to ReadBuffer, so they return at once with what the ring
	 * holds or a negative status.
	 */
	public int GetByte(byte[] pRxData, int iWaitMsg) throws IOException {
		return ReadBuffer(pRxData, 1);
	}

	public int GetSequence(byte[] pRxData, int iLength, int iWaitMs)
			throws IOException {
		return ReadBuffer(pRxData, iLength);
	}	
	
	@Override
	public void write(int oneByte) throws IOException {
		// Only the low 8 bits are sent, as a one-byte bulk transfer.
		byte b = (byte)oneByte;
		byte[] buffer = new byte[1];
		buffer[0] = b;
		internalWrite(buffer, DEFAULT_TIMEOUT);
	}
	
	@Override
	public int read(byte[] b) {
		// The request is capped at 4096 bytes and at the length of b; ReadBuffer's -1 and -2 come
		// back as 0, so an empty ring is not end of stream.
		int numBytes = DEFAULT_READ_BUFFER_SIZE;
		if (numBytes > b.length) {
			numBytes = b.length;
		}
		int numRead = 0;
		try {
			numRead = GetSequence(b, numBytes, DEFAULT_TIMEOUT);
		} catch (IOException e) {
			return -1;
		}			
		      
		// No data yet is 0 bytes read; the link stays open.
		if (numRead > 0) {
			return numRead;
		}
		return 0;
	}
	
	
	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		// Any result other than one byte, including an empty ring, throws; the mask returns the
		// byte as 0 to 255.
		if (GetByte(b, DEFAULT_TIMEOUT) != 1) {
			throw new IOException();
		}
		return b[0] & 0xFF;
	}
	
	@Override
	public int available() throws IOException {
		if (posRead == -1) return 0;
		if (posRead == posWrite) return 0;
		// Counts bytes across the wrap. Example: posRead 4090 and posWrite 5 in 4096 give
		// (5-4090+4096)%4096 = 11.
		return (posWrite - posRead + msg_buffer.length) % msg_buffer.length;
	}
	
	@Override
	public void write(byte[] b) throws IOException {
		// Sent directly on the OUT endpoint; the ring holds incoming data only.
		internalWrite(b, DEFAULT_TIMEOUT);
	}


}
