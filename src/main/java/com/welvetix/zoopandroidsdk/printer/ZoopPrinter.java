package com.welvetix.zoopandroidsdk.printer;

import com.welvetix.zoopandroidsdk.devices.BluetoothSPPIOConnection;
import com.welvetix.zoopandroidsdk.devices.IOConnection;

import org.json.JSONObject;

public class ZoopPrinter {

    /**
     * The connection is static, so every ZoopPrinter instance shares one connection. The last
     * openPrinter call wins, and the one before is cancelled.
     */
    static IOConnection serialPort;

    public void openPrinter(){
        try {
            // Get the selected printer.

           JSONObject selectedPrinter = PrinterListManager.getCurrentSelectedZoopTerminal();
            // Open Zoop printer.

                // A connection of an earlier openPrinter call is cancelled first.
                if (serialPort != null) serialPort.cancelConnection();
                serialPort = new BluetoothSPPIOConnection();
                // If no printer is selected, selectedPrinter is null and is passed as it is.
                serialPort.openConnection(selectedPrinter,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void  sendTextPrinter(byte[] text){

        try {
            // This requires openPrinter to have been called first, otherwise serialPort is null.
            serialPort.write(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  void closeSerialPort(){
        // Close Actual Port.
        serialPort.cancelConnection();
    }


}
