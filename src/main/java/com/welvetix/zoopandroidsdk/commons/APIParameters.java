/*
 * Keeps the SDK's API parameters in the API SQLite database, exposed through one lazily created
 * shared instance. Seeding happens once per app build: a boolean flag whose key ends in the build
 * number records that seeding ran. updateAPIParameters downloads the parameters changed since the
 * last stored sync time, writes each one, and then advances that time. The static parameterSetId
 * is shared state that is set before seeding. checkIfAPIParametersFullInitializationIsNeeded can
 * be asked first without side effects, and processAPIParametersInitialization then does the work.
 */
package com.welvetix.zoopandroidsdk.commons;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.welvetix.zoopandroidsdk.api.Version;
import com.welvetix.zoopandroidsdk.sessions.ZoopSessionsPayments;

import org.json.JSONObject;

import java.util.Date;

/**
 * Subclass of ZoopParameters; it inherits the get, put and updateOrInsert helpers used below and
 * overrides getParameterSQLiteDatabase to point at the API database.
 */
public class APIParameters extends ZoopParameters {

    private static APIParameters instance = null;
    
    /**
     * Builds the instance on the first call and returns the same one afterwards; every
     * static-style caller in this document goes through it.
     */
    public static APIParameters getInstance() {

        if(instance == null) {
            instance = new APIParameters();
        }
        return instance;
    }
    
    
    /**
     * Read-only twin of the check in processAPIParametersInitialization: it stays true on every
     * call until that method has set the flag for the current build.
     */
    public boolean checkIfAPIParametersFullInitializationIsNeeded() {
        return getParameterBooleanTrueIfNewVersionReadOnly("newVersionAPIParameters"); 
    }
    
    /**
     * Only swaps the static set id; unlike processAPIParametersInitialization it never seeds
     * parameters.
     */
    public void resetSetId(String setId) {
        APIParameters.parameterSetId = setId;
    }
    
    public void processAPIParametersInitialization(String setId) {
        
        // Assigned before the version check, so the set id changes even when seeding is skipped
        // for this build.
        APIParameters.parameterSetId = setId;

        // The flag is written before the loop runs, so if seeding throws partway, this build does
        // not seed again on later starts.
        if(true == getAndUpdateParameterBooleanTrueIfNewVersion("newVersionAPIParameters")) {

            //First run of this build: store the initial parameter set.
            ZLog.localTrace(677325L);
            try {
                // Each row of Resources.APIParametersInitialization gives key, value and timestamp
                // at indexes 0, 1 and 2, in the same argument order the server sync uses.
                for(int i = 0;i < Resources.APIParametersInitialization.length; i++) {
                    updateOrInsertParameterWithTimestamp(Resources.APIParametersInitialization[i][0],
                                                         Resources.APIParametersInitialization[i][1],
                                                         Resources.APIParametersInitialization[i][2],
                                                         false, true);
                }
            } catch (Exception e1) {
                ZLog.localException(677272L, e1);
            }
        } else {
            ZLog.localTrace(677326L);
        }
    }
    
    /**
     * Once-per-build latch: with key "newVersionAPIParameters" and build number 57, it reads
     * "newVersionAPIParameters57" (absent counts as false), stores true and returns true; every
     * later call in that build returns false.
     */
    public boolean getAndUpdateParameterBooleanTrueIfNewVersion(String parameterKey) {
        
        String finalKey = parameterKey + Version.getBuildNumber();
        
        if(false == getBooleanParameter(finalKey, false)) {
            this.putBooleanParameter(finalKey, true);
            return true;
        }
        
        return false;
    }
    
    /**
     * Same key and default as the method above, but nothing is written, so the answer does not
     * change between calls.
     */
    public boolean getParameterBooleanTrueIfNewVersionReadOnly(String parameterKey) {
        String finalKey = parameterKey + Version.getBuildNumber();
        
        if(false == getBooleanParameter(finalKey, false)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * On any failure it logs and returns null, so callers receive null rather than an exception.
     */
    @Override
    public SQLiteDatabase getParameterSQLiteDatabase() {
        try {
            return ZoopAPIDBOpenHelper.getInstance().getDB();
        } catch (Exception e) {
            ZLog.exception(677320, e);
            return null;
        }
    }
    
    
    /**
     * Incremental sync. The URL template gets its MARKETPLACE_ID, CUSTOMER_ID and LAST_UPDATE
     * placeholders filled from stored values, the server's items are upserted, and the newest
     * updated_at becomes the next LAST_UPDATE. Any failure is logged and leaves the stored sync
     * time unchanged.
     */
    public void updateAPIParameters(Activity context) {
        try {
            // Seconds value written at the end of the previous successful sync; 0 before the first
            // one.
            long lastUpdate = APIParameters.getInstance().getLongParameter("api_settings_last_update", 0L);
           
            String seller = null;
            String url = null;
            String readToken = null;
            JSONObject response;
            
            APIParameters params  = APIParameters.getInstance();
            url = Extras.getURL(APISettingsConstants.ZoopURL_ZoopApiSettingsEndpointWithSellerId);
            url = url.replace("MARKETPLACE_ID", APIParameters.getInstance().getStringParameter("marketplaceId"));
            seller = APIParameters.getInstance().getStringParameter("sellerId");
            url = url.replace("CUSTOMER_ID", seller);
            url = url.replace("LAST_UPDATE", Long.toString(lastUpdate));

            response = new JSONObject();
            // The stored token is used when it is non-empty, and publishableKey otherwise. If
            // reading the token or the request throws, the request is retried once with
            // publishableKey, and a failure there goes to the outer catch.
            try 
            {
                String storedToken = APIParameters.getInstance().getStringParameter("token");
                if(!storedToken.isEmpty()){
                    readToken = storedToken;
                    response = ZoopSessionsPayments.getInstance().syncGet(url, readToken, context);
                }else{
                    readToken = APIParameters.getInstance().getStringParameter("publishableKey");
                    response = ZoopSessionsPayments.getInstance().syncGet(url, readToken, context);
                }
            }
            catch (Exception e)
            {
                readToken = APIParameters.getInstance().getStringParameter("publishableKey");
                response = ZoopSessionsPayments.getInstance().syncGet(url, readToken, context);
            }                
            
            // A response without an "items" array throws and is logged by the outer catch; an
            // empty array stores nothing and keeps the old sync time.
            int numberItems = response.getJSONArray("items").length();

            if(numberItems > 0) {
                String latestTimeStampInFile = "0";
                JSONObject parameter;
                String timestampString; 
                for (int i = 0; i < numberItems; i++) {
                    parameter  = (JSONObject) response.getJSONArray("items").get(i);
                    timestampString = parameter.getString("updated_at");
                    // Plain string comparison, which orders correctly only when all stamps share
                    // one fixed-width format; starting from "0", the first stamp beginning with a
                    // higher digit replaces it.
                    if(latestTimeStampInFile.compareTo(timestampString) < 0) {
                        latestTimeStampInFile = parameter.getString("updated_at");
                    }
                    
                    // Every item is stored with its own updated_at, whether or not it is the
                    // newest.
                    params.updateOrInsertParameterWithTimestamp(parameter.getString("key"), parameter.getString("value"), parameter.getString("updated_at"), false, true);
                }
                
                // Runs only after every item is written, so a failure midway keeps the old sync
                // time and the next call asks again from that point.
                Date latestTimeStampInFileDate = Extras.getDateFromFullZoopAPITimestampString(latestTimeStampInFile);
                // Stored in seconds: a parsed time of 1,500,000 ms becomes 1500, which is what
                // LAST_UPDATE receives next time.
                params.putLongParameter("api_settings_last_update", latestTimeStampInFileDate.getTime() / 1000L);
            }
            
        } catch (Exception e) {
            ZLog.exception(21941374, e);
        }
    }
    
}
