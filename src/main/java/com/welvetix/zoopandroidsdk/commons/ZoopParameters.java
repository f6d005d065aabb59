package com.welvetix.zoopandroidsdk.commons;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;

/**
 * Name/value parameters stored in the ZoopParameters table; rows with a null setId are global,
 * other rows belong to the active parameter set.
 */
public abstract class ZoopParameters {

	private static final String PREFIXBTSPP = "btspp://";
	SQLiteDatabase db = null;
	/**
	 * Shared by all instances: changing it switches the active set for every reader and writer.
	 */
	protected static String parameterSetId = null; 

	/********************************************* GETTING PARAMETERS ***************************************/

	/**
	 * Gets the integer c_data parameter as a constant
	 * @param iConstant - the parameter of the config data input. This parameter is directly defined to call the parameters easier.
	 * @return An integer with the parameter of the configuration input.
	 */
	public int getIntParameter(int iConstant) {
		// Throws when the parameter is missing, since parseInt rejects null.
		return Integer.parseInt(getDatabaseParameterAsString(Integer.toString(iConstant), false));
	}
	/**
	 * Gets the integer c_data parameter as a constant
	 * @param iConstant - the parameter of the config data input. This parameter is directly defined to call the parameters easier.
	 * @param iDefaultValue - the default value in case of not being defined.
	 * @return An integer with the parameter of the configuration input.
	 */
	public int getIntParameter(int iConstant, int iDefaultValue) {
		String sParameter = getDatabaseParameterAsString(Integer.toString(iConstant), false);
		if(sParameter == null) return iDefaultValue;
		return Integer.parseInt(sParameter);
	}
	/**
	 * Gets the integer c_data parameter by name
	 * @param sConstant - the name of the parameter.
	 * @return An integer with the parameter of the configuration input.
	 */
	public int getIntParameter(String sConstant) {
		return Integer.parseInt(getDatabaseParameterAsString(sConstant, false));
	}
	/**
	 * Gets the integer c_data parameter by name
	 * @param sConstant - the name of the parameter.
	 * @param iDefaultValue - the default value in case of not being defined.
	 * @return An integer with the parameter of the configuration input.
	 */
	public int getIntParameter(String sConstant, int iDefaultValue) {
		String sParameter = getDatabaseParameterAsString(sConstant, false);
		if(sParameter == null) return iDefaultValue;
		return Integer.parseInt(sParameter);
	}
	/**
	 * Gets the binary c_data parameter from the config.
	 * @param iConstant - the c_data parameter entered at the configuration that wants to be readen.
	 * @param bDefaultValue - the default value in case of not being defined.
	 * @return A binary with the c_data parameter value.
	 */
	public boolean getBooleanParameter(int iConstant, boolean bDefaultValue) {
		return getBooleanParameter(Integer.toString(iConstant), bDefaultValue);
	}
	/**
	 * Gets the binary c_data parameter from the config.
	 * @param iConstant - the c_data parameter entered at the configuration that wants to be readen.
	 * @return A binary with the c_data parameter value.
	 */
	public boolean getBooleanParameter(int iConstant) {
		return getBooleanParameter(Integer.toString(iConstant));
	}
	/**
	 * Gets the Boolean configuration parameter as constant
	 * @param sConstant the parameter of the data input of the configuration. This parameter is directly defined to the parameter call easier.
	 * @param bDefaultValue - the default value in case of not being defined.
	 * @return A boolean with the indicated parameter. 
	 */
	public boolean getBooleanParameter( String sConstant, boolean bDefaultValue){
		String sParameterValue = getDatabaseParameterAsString(sConstant, false);
		if(sParameterValue == null) return bDefaultValue;
		// Any non-zero integer reads as true; a non-numeric value throws NumberFormatException.
		return  Integer.parseInt(sParameterValue) != 0;
	}

	/**
	 * Gets the long c_data parameter from the config as the instruction indicates.
	 * @param sConstant -  the parameter of configuration c_data input.
	 * @return a long with the parameter of the configuration input, or null if it cannot be read.
	 */
	public Long getLongParameter(String sConstant) {
		Long lLongParameter = null;
		try {
			lLongParameter = Long.parseLong( getDatabaseParameterAsString(sConstant, false) );
		} catch ( Exception e) {
			lLongParameter = null;
		}
		return lLongParameter;
	}

	/**
	 * Gets the long c_data parameter from the config as the instruction indicates.
	 * @param iConstant -  the parameter of configuration c_data input.
	 * @return a long with the parameter of the configuration input, or null if it cannot be read.
	 */
	public Long getLongParameter(int iConstant) {
		return getLongParameter(Integer.toString(iConstant));
	}

	/**
	 * Gets the long c_data parameter from the config as the instruction indicates.
	 * @param sConstant -  the parameter of configuration c_data input.
	 * @param lDefaultValue - the default value in case of not being defined.
	 * @return a long with the parameter of the configuration input.
	 */
	public long getLongParameter(String sConstant, long lDefaultValue) {
		String sParameterValue = getDatabaseParameterAsString(sConstant, false);
		if(sParameterValue == null) return lDefaultValue;
		return Long.parseLong( sParameterValue);
	}

	/**
	 * Gets the boolean c_data parameter from the config as the instruction indicates.
	 * @param sConstant -  the parameter of configuration c_data input.
	 * @return a boolean with the parameter of the configuration input.
	 */
	public boolean getBooleanParameter(String sConstant) {
		return Integer.parseInt( getDatabaseParameterAsString(sConstant, false) ) != 0;
	}

	/**
	 * Get the parameter of the input configuration as a BigDecimal of our Library
	 * @param sConstant - the parameter of the config data input. This parameter is directly defined to call the parameters easier.
	 * @return A BigDecimal with the configuration parameter that has been called
	 */
	public BigDecimal getBigDecimalParameter(String sConstant) {
		String sResBigDecimal = getDatabaseParameterAsString(sConstant, false);
		return new BigDecimal(sResBigDecimal);
	}
	/**
	 * Get the parameter of the input configuration as a String of our Library
	 * @param sConstant - the parameter of the config data input. This parameter is directly defined to call the parameters easier.
	 * @return A String with the configuration parameter that has been called
	 */
	public String getStringParameter(String sConstant) {
		return getDatabaseParameterAsString(sConstant, false);
	}
	/**
	 * Get the parameter of the input configuration as a String of our Library
	 * @param iConstant - the parameter of the config data input. This parameter is directly defined to call the parameters easier.
	 * @return A String with the configuration parameter that has been called
	 */
	public String getStringParameter(int iConstant) {
		return getDatabaseParameterAsString(Integer.toString(iConstant), false);
	}	
	/**
	 * Get the parameter of the input configuration as a String of our Library
	 * @param iConstant - the parameter of the config data input. This parameter is directly defined to call the parameters easier.
	 * @return A String with the configuration parameter that has been called
	 */
	public String getStringParameter(int iConstant, String defaultValue) {
		return getStringParameter(Integer.toString(iConstant), defaultValue);
	}

	/**
	 * Get the parameter of the input configuration as a String of our Library
	 * @param sConstant - the parameter of the config data input. This parameter is directly defined to call the parameters easier.
	 * @return A String with the configuration parameter that has been called
	 */
	public String getStringParameter(String sConstant, String defaultValue) {
		String retValue = getDatabaseParameterAsString(sConstant, false);
		return (null == retValue) ? defaultValue : retValue;
	}

	/**
	 * Get the global parameter of the input configuration as a String of our Library
	 * @param sConstant - the parameter of the config data input. This parameter is directly defined to call the parameters easier.
	 * @return A String with the configuration parameter that has been called
	 */
	public String getGlobalStringParameter(String sConstant) {
		return getDatabaseParameterAsString(sConstant, true);
	}
	/**
	 * Get the global parameter of the input configuration as a String of our Library
	 * @param iConstant - the parameter of the config data input. This parameter is directly defined to call the parameters easier.
	 * @return A String with the configuration parameter that has been called
	 */
	public String getGlobalStringParameter(int iConstant) {
		return getDatabaseParameterAsString(Integer.toString(iConstant), true);
	}	
	/**
	 * Get the global parameter of the input configuration as a String of our Library
	 * @param iConstant - the parameter of the config data input. This parameter is directly defined to call the parameters easier.
	 * @return A String with the configuration parameter that has been called
	 */
	public String getGlobalStringParameter(int iConstant, String defaultValue) {
		return getGlobalStringParameter(Integer.toString(iConstant), defaultValue);
	}

	/**
	 * Get the global parameter of the input configuration as a String of our Library
	 * @param sConstant - the parameter of the config data input. This parameter is directly defined to call the parameters easier.
	 * @return A String with the configuration parameter that has been called
	 */
	public String getGlobalStringParameter(String sConstant, String defaultValue) {
		String retValue = getDatabaseParameterAsString(sConstant, true);
		return (null == retValue) ? defaultValue : retValue;
	}

	/**
	 * Gets the BigDecimal c_data parameter from the config input.
	 * @param iConstant - va a ser el parametro proporcionado por el usuario. El parametro es el mismo que existe en el flujo de configuracion.
	 * @return A BigDecimal with the parameter of the indicated configuration.
	 */
	public BigDecimal getBigDecimalParameter(int iConstant) {
		return getBigDecimalParameter(Integer.toString(iConstant));
	}

	/**
	 * Gets the BigDecimal c_data parameter from the config input.
	 * @param sParameterName - the parameter of the config data input.
	 * @param bdDefaultValue - the default value in case of not being defined.
	 * @return A BigDecimal with the parameter of the indicated configuration.
	 */
	public BigDecimal getBigDecimalParameter(String sParameterName, BigDecimal bdDefaultValue) {
		String sParameterValue = getDatabaseParameterAsString(sParameterName, false);
		if(sParameterValue == null) return bdDefaultValue;
		return new BigDecimal(sParameterValue);
	}

	/********************************************* SEARCHING PARAMETERS ***************************************/

	/**
	 * Search if a parameter with the name and value specified exists in the parameter set, global and inner.
	 * @param sConfigurationParameterName The name of the config parameter to search.
	 * @param sConfigurationParameterValue The value of the config parameter to search.
	 * @return true if the parameter exists with that value.
	 */
	public boolean parameterKeyValueExists(String sConfigurationParameterName, String sConfigurationParameterValue){
		return parameterKeyValueExists(sConfigurationParameterName, sConfigurationParameterValue, false);
	}	
	/**
	 * Gets the names of the parameters that contain the given string.
	 * @param sFilter the text that the parameter names must contain.
	 * @param bGlobal when true only global parameters are searched.
	 * @return the matching parameter names, or null on error.
	 */
	public String[] getParameterNamesByString(String sFilter, boolean bGlobal) {
		try {
			db = getParameterSQLiteDatabase();
			ZoopSQLiteDatabase ZoopDB = new ZoopSQLiteDatabase(db);
			String[] sColumns = { "name" };
			// '%' and '_' in the filter keep their LIKE wildcard meaning; only quotes are escaped.
			String sWhereClause = "name like '%" + escapeSql(sFilter) + "%'";
			// Without an active set, or for a global search, only global rows are listed.
			if(parameterSetId != null  && false == bGlobal) {
				sWhereClause += " and setId = '" + escapeSql(parameterSetId) + "'";
			}
			else {
				sWhereClause += " and setId is null";
			}
			// Ordering by setId desc lists set-specific rows ahead of global ones.
			Cursor c = ZoopDB.getDB().query("ZoopParameters", sColumns, sWhereClause, null, null, null, "setId desc, name");
			String [] sParameterNameList = new String[c.getCount()];
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				sParameterNameList[i]=c.getString(0);
				c.moveToNext();
			}

			c.close();
			return sParameterNameList;
		}		
		catch (Exception e) {
			ZLog.exception(677127, e);
		}
		return null;
	}

	private String getDatabaseParameterAsString(String sConfigurationParameterName, boolean bGlobal) {
		try {
			db = getParameterSQLiteDatabase();
			ZoopSQLiteDatabase ZoopDB = new ZoopSQLiteDatabase(db);
			String[] sColumns = { "value", "setId" };
			String sWhereClause = "name='" + escapeSql(sConfigurationParameterName) + "'";
			String sOrderBy = null;
			if(parameterSetId != null && false == bGlobal) {
				// Set rows and global rows both match; ordering by setId desc puts nulls last in
				// SQLite, so a set-specific value overrides the global one.
				sWhereClause = sWhereClause + " and (setId is null or setId = '" + escapeSql(parameterSetId) + "')";
				sOrderBy = "setId desc";
			}
			else {
				if( true == bGlobal || parameterSetId == null )
					sWhereClause = sWhereClause + " and setId is null ";
			}
			return ZoopDB.getStringFromSingleRowSingleColumnQuery("ZoopParameters", sColumns, sWhereClause, sOrderBy);
		}
		catch (Exception e) {
			ZLog.exception(677464, e);
		}
		return null;
	}

	/**
	 * Returns a Boolean that is null on a database error, and unboxing that null in the public
	 * overload throws NullPointerException.
	 */
	private Boolean parameterKeyValueExists( String sConfigurationParameterName, String sConfigurationParameterValue, boolean bGlobal) {
		try {
			db = getParameterSQLiteDatabase();
			ZoopSQLiteDatabase ZoopDB = new ZoopSQLiteDatabase(db);
			String[] sColumns = { "value", "setId" };
			String sWhereClause = "name='" + escapeSql(sConfigurationParameterName) + "' and value='" + escapeSql(sConfigurationParameterValue) + "'";
			String sOrderBy = null;
			if(parameterSetId != null && false == bGlobal) {
				sWhereClause = sWhereClause + " and (setId is null or setId = '" + escapeSql(parameterSetId) + "')";
				sOrderBy = "setId desc";
			}
			else {
				if( true == bGlobal || parameterSetId == null )
					sWhereClause = sWhereClause + " and setId is null ";
			}
			return (null != ZoopDB.getStringFromSingleRowSingleColumnQuery("ZoopParameters", sColumns, sWhereClause, sOrderBy));
		}
		catch (Exception e) {
			ZLog.exception(677464, e);
		}
		return null;
	}

	/**
	 * Sets the binary value to the parameter.
	 * @param iParameter -  the parameter to save the value.
	 * @param value - the binary value to save.
	 */
	public void putBooleanParameter(int iParameter, boolean value) {
		putBooleanParameter(Integer.toString(iParameter), value);
	}

	/**
	 * Sets the binary value to the parameter.
	 * @param sParameter -  the parameter to save the value.
	 * @param value - the binary value to save.
	 */
	public void putBooleanParameter(String sParameter, boolean value) {
		if ( true == value ) {
			updateOrInsertParameterWithTimestamp(sParameter, "1", "CURRENT_TIMESTAMP", false, false);
		}
		else {
			updateOrInsertParameterWithTimestamp(sParameter, "0", "CURRENT_TIMESTAMP", false, false);
		}
	}

	/**
	 * Sets the Long value to the parameter.
	 * @param iParameter -  the parameter to save the value.
	 * @param l - the Long value to save.
	 */
	public void putLongParameter(int iParameter, long l) {
		putLongParameter(Integer.toString(iParameter), l);
	}
	/**
	 * Sets the Long value to the parameter.
	 * @param sParameter -  the parameter to save the value.
	 * @param l - the Long value to save.
	 */
	public void putLongParameter(String sParameter, long l) {
		updateOrInsertParameterWithTimestamp(sParameter, String.valueOf(l), "CURRENT_TIMESTAMP", false, false);
	}
	/**
	 * Sets the String value to the parameter.
	 * @param sParameter - The parameter to save the value.
	 * @param sValue - The string value to save.
	 */
	public void putStringParameter(String sParameter, String sValue) {
		updateOrInsertParameterWithTimestamp(sParameter, sValue, "CURRENT_TIMESTAMP", false, false);
	}
	/**
	 * Sets the global String value to the parameter.
	 * @param sParameter - The parameter to save the value.
	 * @param sValue - The string value to save.
	 */
	public void putGlobalStringParameter(String sParameter, String sValue) {
		updateOrInsertParameterWithTimestamp(sParameter, sValue, "CURRENT_TIMESTAMP", true, false);
	}
	/**
	 * Sets the String value to the parameter.
	 * @param sParameter -  the parameter to save the value.
	 * @param sValue - the string value to save.
	 */
	public void putParameter(String sParameter, String sValue) {
		updateOrInsertParameterWithTimestamp(sParameter, sValue, "CURRENT_TIMESTAMP", false, false);
	}

	// Public and Private methods to update the values
	private void addParameter(String sParameter, String sValue, String sDateTime, boolean bGlobal) {
		ZoopSQLiteDatabase ZoopDB = new ZoopSQLiteDatabase(getParameterSQLiteDatabase());
		ContentValues values = new ContentValues();
		values.put("name", sParameter);
		values.put("value", sValue);
		// A given date is kept; CURRENT_TIMESTAMP is left to the column's default.
		if(!"CURRENT_TIMESTAMP".equals(sDateTime))
			values.put("vdate", sDateTime);
		values.put("endUserAccessType", 0);
		if( true != bGlobal && parameterSetId != null ) 
			values.put("setId", parameterSetId);
		else
			values.putNull("setId");
		ZoopDB.getDB().insert("ZoopParameters", null, values);
	}

	public void updateOrInsertParameterWithTimestamp( String sParameter, String sValue, String sDateTime, boolean bGlobal, boolean bOnlyIfNewer) {
		ZoopSQLiteDatabase ZoopDB = new ZoopSQLiteDatabase(getParameterSQLiteDatabase());
		// The setters pass the SQL function's name: the row gets the time it stands for.
		if("CURRENT_TIMESTAMP".equals(sDateTime))
			sDateTime = DatabaseUtils.stringForQuery(ZoopDB.getDB(), "SELECT CURRENT_TIMESTAMP", null);
		if( false == bGlobal && parameterSetId != null ) {
			ContentValues values = new ContentValues();
			values.put("value", sValue);
			values.put("vdate", sDateTime);
			String sWhere = "name='" + escapeSql(sParameter) + "' and setId='" + escapeSql(parameterSetId) + "'"; 
			if( true == bOnlyIfNewer ) {
				// With bOnlyIfNewer, a row with a vdate not older than sDateTime is kept as it is.
				sWhere += " and '" + escapeSql(sDateTime) + "' > vdate";
			}
			// Update first and insert only when the name has no row in the set, so it keeps one.
			if(ZoopDB.getDB().update("ZoopParameters", values, sWhere, null) == 0
					&& DatabaseUtils.queryNumEntries(ZoopDB.getDB(), "ZoopParameters", "name=? and setId=?", new String[]{sParameter, parameterSetId}) == 0) {
				addParameter(sParameter, sValue, sDateTime, false);
			}
		}
		else {
			ContentValues values = new ContentValues();
			values.put("value", sValue);
			values.put("vdate", sDateTime);
			// When no row was updated and none has the name, the parameter is inserted.
			String sWhere = "name='" + escapeSql(sParameter) + "' and setId is null"; 
			if( true == bOnlyIfNewer ) {
				sWhere += " and '" + escapeSql(sDateTime) + "' > vdate";
			}
			if(ZoopDB.getDB().update("ZoopParameters", values, sWhere, null) == 0
					&& DatabaseUtils.queryNumEntries(ZoopDB.getDB(), "ZoopParameters", "name=? and setId is null", new String[]{sParameter}) == 0) {
				addParameter(sParameter, sValue, sDateTime, true);
			}
		}
	}

	public void deleteGlobalParameter(String sParameterName){
		deleteParameterInternal(sParameterName, true);
	}

	public void deleteParameter(String sParameterName){
		deleteParameterInternal(sParameterName, false);
	}

	private void deleteParameterInternal(String sParameterName, boolean bGlobal){
		ZoopSQLiteDatabase ZoopDB = new ZoopSQLiteDatabase(getParameterSQLiteDatabase());
		String sWhere = "name='" + escapeSql(sParameterName) + "'"; 
		// With no set active, the setters wrote a global row, so that row is deleted.
		if(false == bGlobal && parameterSetId != null)
			sWhere += " and setId = '" + escapeSql(parameterSetId) + "'";
		else
			sWhere += " and setId is null";
		ZoopDB.getDB().delete("ZoopParameters", sWhere, null);
	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String sValue) {
		// String.valueOf turns a null value into the text "null" rather than failing.
		return String.valueOf(sValue).replace("'", "''");
	}

	public void addParameterComment(String sParameter, String sComment) {
	}

	public void dumpAPISettings() {
	}

	/**
	 * Gets the SQLite database that stores the parameters.
	 * 
	 * @return SQLiteDatabase Object
	 */
	public abstract SQLiteDatabase getParameterSQLiteDatabase();
}
