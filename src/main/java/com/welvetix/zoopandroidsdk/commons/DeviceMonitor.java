/*
 * Logs the device's last known location as a slash-separated status line, no more often than a
 * minimum interval read from the API parameters. Setting
 * Configuration.sTestOutputAllDeviceInfoData replaces the location with that fixed text, logged on
 * every call. The interval is remembered in lastLog on the single shared instance, so the
 * throttling holds across callers of getInstance.
 */
package com.welvetix.zoopandroidsdk.commons;

import android.location.Location;

public class DeviceMonitor {

    public static DeviceMonitor instance = null;
    /**
     * Millisecond time of the last attempt; 0 lets the first call go through.
     */
    long lastLog = 0;
    private DeviceMonitor() {
    }
    
    public static DeviceMonitor getInstance() {
        if(instance == null) {
            instance = new DeviceMonitor();
        }
        
        return instance;
        
    }
    
    public void logLocation() {
        try {
            if(Configuration.sTestOutputAllDeviceInfoData != null) {
                ZLog.deviceStatus(677257, Configuration.sTestOutputAllDeviceInfoData);
            } else {
                // Flag "ldl" defaults to true, so logging is on unless the parameter is stored as
                // false.
                if(true == APIParameters.getInstance().getBooleanParameter("ldl", true)) {
                    int locationsLoggingMinutes = APIParameters.getInstance().getIntParameter("llecm", 1);
                    // "llecm" is minutes, default 1, giving 60,000 ms. The multiplication is done
                    // in int, so it holds for up to 35791 minutes.
                    int locationsLoggingMiliseconds = locationsLoggingMinutes * 60 * 1000;
                    long now = System.currentTimeMillis();
                    // With 60,000 ms, a call 30 s after the last attempt is skipped and one 61 s
                    // after it logs.
                    if(now - lastLog > locationsLoggingMiliseconds) {
                        // Updated before the location is fetched, so a null location still waits a
                        // full interval before the next try.
                        lastLog = now;
                        Location location = Extras.getLastBestLocation();
                        if(location != null) {
                            // Fields are latitude/longitude/accuracy/altitude/time/, and absent
                            // accuracy or altitude leaves an empty field, e.g. "1.5/2.5//10.0/T/"
                            // with T the fix time in ms.
                            StringBuffer sb = new StringBuffer();
                            sb.append(location.getLatitude());
                            sb.append('/');
                            sb.append(location.getLongitude());
                            sb.append('/');
                            if(location.hasAccuracy()) {
                                sb.append(location.getAccuracy());
                            }
                            sb.append('/');
                            if(location.hasAltitude()) {
                                sb.append(location.getAltitude());
                            }
                            sb.append('/');
                            sb.append(location.getTime());
                            sb.append('/');
                            ZLog.deviceStatus(677257, sb.toString());
                        } else {
                            ZLog.t(677487);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the call returns normally.
            ZLog.exception(677424, e);
        }
    }

}
