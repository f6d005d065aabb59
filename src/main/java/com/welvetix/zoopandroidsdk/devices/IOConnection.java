/*
 * A byte-stream link to a terminal: openConnection sets it up from the selected terminal's JSON,
 * read, write and available move bytes, and closeConnection or cancelConnection end it.
 */
package com.welvetix.zoopandroidsdk.devices;

import com.welvetix.zoopandroidsdk.terminal.ApplicationDisplayListener;

import java.io.IOException;

import org.json.JSONObject;

public interface IOConnection {




	public void     openConnection(JSONObject joTerminalSelected, ApplicationDisplayListener applicationDisplayListener)   throws Exception;
	public int      read(byte[] data) throws IOException;
	public int      read()            throws IOException;
	public void     write(byte[] data)throws IOException;
	public void     write(int data)   throws IOException;
	public int      available()       throws IOException;
	public void     closeConnection();
	public void     cancelConnection();
}
