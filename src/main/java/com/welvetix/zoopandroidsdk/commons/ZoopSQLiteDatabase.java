/*
 * Wraps an Android SQLiteDatabase with an insert that replaces conflicting rows and reports a
 * stored id, and with helpers that read one value from the first row of a query. Each query helper
 * opens a cursor, reads column 0 of the first row and closes the cursor before returning, so
 * callers never hold a cursor.
 */
package com.welvetix.zoopandroidsdk.commons;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ZoopSQLiteDatabase {
	
	SQLiteDatabase db;
	// constructor
	public ZoopSQLiteDatabase(SQLiteDatabase db) {
		this.db = db;
	}
	
	public SQLiteDatabase getDB() {
		return this.db;
	}

	/**
	 * Finds the row whose did column equals the given value and returns its id column; a did of
	 * -1, which is what a failed insert reports, skips the query and returns -1.
	 */
	public long getLastInsertZoopId(String doTable, long did) {
		long zoopId = -1; 
		
		if ( -1 != did )
		{
			String[] projection = { 
	            "id"
	        };
			// The value is written straight into the clause text, since no selection arguments are
			// passed to the query.
			String where = "did = "+did;
	    
		    Cursor c = db.query(
		    	doTable,  // The table to query
		    	projection,                               // The columns to return
		        where,                                // The WHERE clause
		        null,                            // The values for the WHERE clause
		        null,                                     // don't group the rows
		        null,                                     // don't filter by row groups
		        null                                 // The sort order
		    );
		    
		    c.moveToFirst();
    
		    zoopId = c.getLong(0);
		    
		    c.close();
		}
	    return zoopId;
	}
	
	/**
	 * With CONFLICT_REPLACE a row clashing on a unique key is removed and the new row inserted;
	 * the row ID from the insert is then used as the did to look up the stored id.
	 */
	public long vinsert(String doTable,String nullColumnHack, ContentValues values)
	{
		long didReturn = this.db.insertWithOnConflict(doTable, nullColumnHack, values, SQLiteDatabase.CONFLICT_REPLACE);
		return getLastInsertZoopId(doTable, didReturn);
	}
	
	public String getStringFromSingleRowSingleColumnQuery(String doTable, String[] projection,String whereClause)
	{
		return getStringFromSingleRowSingleColumnQuery(doTable, projection, whereClause, null);
	}
	
	/**
	 * Returns null when no row matches; only the first column of the first row is read, in orderBy
	 * order when one is given.
	 */
	public String getStringFromSingleRowSingleColumnQuery(String doTable, String[] projection,String whereClause,String orderBy)
	{
		String stringValueReturned=null;
		Cursor dbCursor;
		dbCursor = this.db.query(doTable, projection, whereClause, null, null, null, orderBy);
		dbCursor.moveToFirst();
		
		if ( dbCursor.getCount() > 0 )
		{
			stringValueReturned = dbCursor.getString(0);
		}
		
		dbCursor.close();
		
		return stringValueReturned;
	}
	
	/**
	 * Returns -1 when no row matches, so a stored -1 cannot be told apart from an empty result.
	 */
	public Integer getIntegerFromSingleRowSingleColumnQuery(String doTable, String[] projection,String whereClause)
	{
		int integerValueReturned=-1;
		Cursor dbCursor;
		dbCursor = this.db.query(doTable, projection, whereClause, null, null, null, null);
		dbCursor.moveToFirst();
		
		if ( dbCursor.getCount() > 0 )
		{
			integerValueReturned = dbCursor.getInt(0);
		}
		
		dbCursor.close();
		
		return integerValueReturned;
	}
	
		
}
