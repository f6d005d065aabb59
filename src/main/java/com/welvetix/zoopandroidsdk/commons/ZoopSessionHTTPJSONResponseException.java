/*
 * Carries an HTTP status code and a JSON error reply, normalised to the shape {"error": {...}}
 * whatever form arrived. The constructor picks or builds the inner error object, then fills
 * response_code and the three i18n message fields only where they are absent, taking the messages
 * from Extras by response code. The exception message is the evidence identifier as a decimal
 * string.
 */
package com.welvetix.zoopandroidsdk.commons;

import org.json.JSONObject;

public class ZoopSessionHTTPJSONResponseException extends Exception{

	
	private int statusCode;
	private JSONObject joContainerObject = null;
	private JSONObject joErrorObject = null;
	
	public ZoopSessionHTTPJSONResponseException(int evidenceIdentifier,int statusCode, JSONObject joContainerObject)
	{
		super( Integer.toString( evidenceIdentifier) );
		try
		{
			this.statusCode = statusCode;
			this.joContainerObject = joContainerObject;
			
			
			// Three shapes are handled: null builds a new error with a fixed response_code, an
			// object without "error" is itself taken as the error and wrapped, and otherwise the
			// nested "error" object is used.
			if ( null != this.joContainerObject )
			{
				
				if ( false == this.joContainerObject.has("error") )
				{
					this.joErrorObject  = this.joContainerObject;
					
					this.joContainerObject = new JSONObject();
					
					this.joContainerObject.put("error",this.joErrorObject);
				}
				else
				{
					this.joErrorObject = this.joContainerObject.getJSONObject("error"); 
				}
			}
			else
			{
				this.joErrorObject = new JSONObject();
				
				this.joErrorObject.put("response_code","677811");
				
				this.joContainerObject = new JSONObject();
					
				this.joContainerObject.put("error",this.joErrorObject);
			}
			
			
			// Runs after the wrapping so every shape has a response_code before the message
			// lookups read it with getString.
			if ( false == this.joErrorObject.has("response_code") )
			{
				this.joErrorObject.put("response_code","677810");
			}
			
			if ( false == this.joErrorObject.has("i18n_checkout_message") )
			{
				this.joErrorObject.put("i18n_checkout_message", Extras.getTransactionAcquirer16CharCheckoutMessageForResponseCode(this.joErrorObject.getString("response_code") ) );
			}
			if ( false == this.joErrorObject.has("i18n_checkout_message_explanation") )
			{
				this.joErrorObject.put("i18n_checkout_message_explanation", Extras.getTransactionAcquirerCheckoutExplanationMessage(this.joErrorObject.getString("response_code") ) );
			}
			if ( false == this.joErrorObject.has("i18n_terminal_display") )
			{
				this.joErrorObject.put("i18n_terminal_display", Extras.getTransactionAcquirer16CharCustomerMessageForResponseCode(this.joErrorObject.getString("response_code") ) );
			}
		}
		catch ( Exception e )
		{
			// Any JSON failure is logged and swallowed, so the exception can hold a partly filled
			// error, or a null error object when "error" is not an object.
			ZLog.exception(677456, e);
		}
			
	}
	
	/**
	 * Both getters return the same container object, not a copy, so changes made by a caller show
	 * in the exception.
	 */
	public JSONObject getJSONOutputObject()
	{
		return this.joContainerObject;
		
	}
	
	public JSONObject getJSONRepresentation()
	{
		return this.joContainerObject;
		
	}
	public int getStatusCode()
	{
		return this.statusCode;
		
	}
	@Override
	public String toString()
	{
		try {
			StringBuffer sb = new StringBuffer();
			
			sb.append("Error on ZoopSessionHTTPJSONResponseException");
			
			sb.append("\nUser message: " + this.getMessage());
			
			sb.append("\nHTTP status code: " + this.statusCode);
			
			if ( null != this.joErrorObject )
			{
				// toString(5) pretty-prints with five spaces of indent; only the inner error
				// object is printed, not the container.
				sb.append("\nJSON Response: \n" + this.joErrorObject.toString(5));
			}
			
			
			
			
			return sb.toString();
			
		}
		catch ( Exception e )
		{
			ZLog.exception(677334, e);
		}
		
		// Reached only when building the text throws, so toString can return null.
		return null;
	}
}
