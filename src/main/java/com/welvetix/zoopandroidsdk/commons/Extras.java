package com.welvetix.zoopandroidsdk.commons;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvetix.zoopandroidsdk.ZoopAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the SDK: SQL scripts, stored URLs and messages, and the terminal JSON
 * objects that the terminal and printer lists keep.
 */
public class Extras {

    /**
     * Uri prefixes added when terminal objects are built; getMACAddressFromURI strips the
     * Bluetooth one.
     */
    private static final String PREFIXBTSPP = "btspp://";
    private static final String PREFIXUSB = "usb://";

    /**
     * Runs each ';'-separated statement of the script that is not blank.
     */
    public static void executeSQLScriptFromString(SQLiteDatabase db, String script) {
        for (String statement : script.split(";")) {
            // Blank pieces, such as the one after a trailing ';', are skipped.
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }

    /**
     * Both overloads return the stored string parameter under the given name or numeric id.
     */
    public static String getURL(String name) {
        return APIParameters.getInstance().getStringParameter(name);
    }

    public static String getURL(int id) {
        return APIParameters.getInstance().getStringParameter(id);
    }

    /**
     * Parses the updated_at timestamps of the settings API, e.g. "2016-06-03T06:23:00+00:00".
     */
    public static Date getDateFromFullZoopAPITimestampString(String timestamp) throws ParseException {
        // A trailing Z becomes +0000 and the colon in the offset is dropped, so +00:00 becomes
        // +0000, the form the Z pattern letter parses. A new formatter on each call keeps threads
        // from sharing one, since SimpleDateFormat is not thread-safe.
        String rfc822 = timestamp.trim().replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(rfc822);
    }

    /**
     * The newest last known location of the device's location providers, or null.
     */
    public static Location getLastBestLocation() {
        LocationManager locationManager = (LocationManager) ZoopAPI.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // Providers whose last location is null are skipped. The location with the latest
                // fix time wins, and on equal times the one found first stays.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // A provider the app lacks permission for is logged and skipped rather than ending
                // the search.
                ZLog.t(677488, provider);
            }
        }
        return best;
    }

    /**
     * "btspp://00:11:22:33:44:55" and "00:11:22:33:44:55" both give "00:11:22:33:44:55".
     */
    public static String getMACAddressFromURI(String uri) {
        return uri.startsWith(PREFIXBTSPP) ? uri.substring(PREFIXBTSPP.length()) : uri;
    }

    /**
     * Text for the terminal display: the part of "display#short text|description" before '#'.
     */
    public static String getTransactionAcquirer16CharCustomerMessageForResponseCode(String responseCode) {
        return getAcquirerMessagePart(responseCode, 0);
    }

    public static String getTransactionAcquirer16CharCheckoutMessageForResponseCode(String responseCode) {
        return getAcquirerMessagePart(responseCode, 1);
    }

    public static String getTransactionAcquirerCheckoutExplanationMessage(String responseCode) {
        return getAcquirerMessagePart(responseCode, 2);
    }

    private static String getAcquirerMessagePart(String responseCode, int part) {
        // Each response code is looked up as its own parameter; an unknown code returns the
        // general explanation text for every part.
        String message = APIParameters.getInstance().getStringParameter(APISettingsConstants.GlobalPayments_ResponseCodePrefix + responseCode);
        if (message == null) {
            return APIParameters.getInstance().getStringParameter(APISettingsConstants.TransactionNotAuthorized_GeneralPrefixExplanationMessage);
        }
        int hash = message.indexOf('#');
        int bar = message.indexOf('|', hash + 1);
        // For A#B|C the parts are A, B and C. Without '#', hash is -1, so parts 0 and 1 both start
        // at the beginning of the message: Sorry gives Sorry, Sorry and an empty explanation.
        String[] parts = {
                hash < 0 ? message : message.substring(0, hash),
                message.substring(hash + 1, bar < 0 ? message.length() : bar),
                bar < 0 ? "" : message.substring(bar + 1)};
        return parts[part];
    }

    public static JSONObject getZoopTerminalJSONObjectFromBluetoothDevice(BluetoothDevice device, String dateTime) throws JSONException {
        return getZoopTerminalJSONObjectFromBluetoothDevice(device, dateTime, TypeTerminalKeyEnum.UNKNOWN.ordinal());
    }

    public static JSONObject getZoopTerminalJSONObjectFromBluetoothDevice(BluetoothDevice device, String dateTime, int typeTerminal) throws JSONException {
        JSONObject terminal = getZoopTerminalJSONObjectForBluetoothPinpad(device.getAddress(), device.getName(), dateTime);
        // Overwrites the UNKNOWN type that the pinpad builder stored.
        terminal.put("typeTerminal", typeTerminal);
        return terminal;
    }

    public static JSONObject getZoopTerminalJSONObjectForBluetoothPinpad(String address, String name, String dateTime) throws JSONException {
        JSONObject terminal = new JSONObject();
        terminal.put("name", name);
        terminal.put("uri", PREFIXBTSPP + address);
        terminal.put("communication", "Bluetooth");
        // putOpt leaves the key out when no manufacturer matches, so readers must treat
        // manufacturer as optional.
        terminal.putOpt("manufacturer", getZoopTerminalManufacturerByTerminalName(name));
        terminal.put("dateTimeDetected", dateTime);
        terminal.put("typeTerminal", TypeTerminalKeyEnum.UNKNOWN.ordinal());
        return terminal;
    }

    public static JSONObject getZoopTerminalJSONObjectForUSBPinpad(String vendorName, String productName, int vendorId, int productId, String dateTime) throws JSONException {
        JSONObject terminal = new JSONObject();
        terminal.put("name", vendorName + " " + productName);
        terminal.put("uri", PREFIXUSB + vendorId + "/" + productId);
        terminal.put("communication", "USB");
        terminal.put("manufacturer", vendorName);
        terminal.put("vendorId", vendorId);
        terminal.put("productId", productId);
        terminal.put("dateTimeDetected", dateTime);
        terminal.put("typeTerminal", TypeTerminalKeyEnum.UNKNOWN.ordinal());
        return terminal;
    }

    /**
     * The manufacturer whose "ZTM:manufacturer" parameter holds a regex matching the name, or null.
     */
    public static String getZoopTerminalManufacturerByTerminalName(String name) {
        if (name == null) {
            return null;
        }
        APIParameters parameters = APIParameters.getInstance();
        String[] manufacturers = parameters.getParameterNamesByString("ZTM:", true);
        for (int i = 0; manufacturers != null && i < manufacturers.length; i++) {
            String regex = parameters.getGlobalStringParameter(manufacturers[i]);
            // String.matches needs the regex to match the whole name. The first matching parameter
            // in the returned order wins, and its name without the ZTM: prefix is returned.
            if (manufacturers[i].startsWith("ZTM:") && regex != null && name.matches(regex)) {
                return manufacturers[i].substring("ZTM:".length());
            }
        }
        return null;
    }

    /**
     * The attached USB device with the terminal's vendor and product ids, or null.
     */
    public static UsbDevice getZoopUSBTerminals(Context context, UsbManager usbManager, JSONObject terminal) throws JSONException {
        // getInt throws JSONException when the ids are absent, as they are in Bluetooth terminal
        // objects, so only USB objects may be passed here.
        int vendorId = terminal.getInt("vendorId");
        int productId = terminal.getInt("productId");
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == vendorId && device.getProductId() == productId) {
                return device;
            }
        }
        return null;
    }

    /**
     * Whether the value is one of the entries of a separated list such as "5971,4660".
     */
    public static boolean inStringList(String list, char separator, int value) {
        if (list == null) {
            return false;
        }
        // The separator is quoted so that characters such as '|' or '.' split literally. Entries
        // are trimmed, so an entry of space plus 4660 matches 4660, but 04660 does not.
        for (String entry : list.split(java.util.regex.Pattern.quote(String.valueOf(separator)))) {
            if (entry.trim().equals(Integer.toString(value))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isConnectedViaWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String rPadCharToTotalLength(String text, char pad, int length) {
        StringBuilder padded = new StringBuilder(text);
        // This only pads: text already at or past the length is returned unchanged, while AB
        // padded with '0' to 4 gives AB00.
        while (padded.length() < length) {
            padded.append(pad);
        }
        return padded.toString();
    }
}
