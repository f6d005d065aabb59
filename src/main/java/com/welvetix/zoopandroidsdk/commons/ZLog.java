/*
 * Records SDK log entries by numeric id and type. Chosen types are echoed to logcat and chosen
 * types are inserted into a SQLite Log table, which is later uploaded in batches; the rows the
 * server accepts are deleted. The static t, error, warning, exception and deviceStatus helpers all
 * lead to storeLog. Creating the singleton reads the console and server type masks and calls
 * sendLogInstance, which, depending on the slf parameter, queues a SendLogsZoopQueue task. That
 * task runs sendLogImplementation, which builds the text from a cursor, posts it through
 * sendLinesToServer and removes the sent id range with deleteSentLines.
 */
package com.welvetix.zoopandroidsdk.commons;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.welvetix.zoopandroidsdk.ZoopAPI;
import com.welvetix.zoopandroidsdk.api.Version;
import com.welvetix.zoopandroidsdk.sessions.Retrofit;
import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Collects log records into the Log table through storeLog and uploads them in batches, deleting
 * each batch after it is sent. Nothing is stored before getInstance has read the log type masks.
 */
public class ZLog {

    private static final String TAG = "ZLog";


    /**
     * Severities double at each step (1, 2, 4, 8), so they can be combined as bit flags.
     */
    public static final int SEVERITY_LOW = 1;
    public static final int SEVERITY_MEDIUM = SEVERITY_LOW + SEVERITY_LOW;
    public static final int SEVERITY_HIGH = SEVERITY_MEDIUM + SEVERITY_MEDIUM;
    public static final int SEVERITY_CRITICAL = SEVERITY_HIGH + SEVERITY_HIGH;

    public static final char SEPARATOR = ';';
    public static final String LOGGING_END_OF_LINE = "~\n";
    /**
     * Marks a record that has no number: storeLog prints an empty field for it, and the upload
     * leaves the numberExtra field empty.
     */
    private static final long NO_VALUE = -999999;

    /**
     * Values of the slf parameter read in sendLogInstance; only 0, 1 and 2 lead to a decision
     * there, and any other value schedules nothing.
     */
    final static int SEND_DONT_SEND = 0;
    final static int SEND_ALWAYS = 1;
    final static int SEND_EACH_X_TRANSACTIONS = 2;
    final static int SEND_LOG_WHEN_IDLE = 3;
    final static int SEND_LOG_IMMEDIATE = 4;

    private CountDownLatch countDownLatchSendLogRunning = null;

    /**
     * Bit flags tested against the console and server masks; for example, a mask of 6 (EXCEPTION
     * plus ERROR) selects just those two types.
     */
    private static final int	LOGTYPE_TRACE = 1;
    private static final int	LOGTYPE_EXCEPTION = 2;
    private static final int	LOGTYPE_ERROR = 4;
    private static final int LOGTYPE_WARNING = 8;
    private static final int LOGTYPE_DEVICE_STATUS = 16;
    private static final int LOGTYPE_NOTIFICATION = 32;
    private static final int depth = LOGTYPE_TRACE;

    private static ZLog instance = null;

    /**
     * Shared by every instance: the helper comes from setLoggingDB, and getDB opens the database
     * once and then reuses it.
     */
    private static SQLiteOpenHelper _sqliteOpenHelper = null;
    private static SQLiteDatabase _db = null;
    private static SQLiteStatement _stmt = null;

    private static long lastLogId = -1;
    private static String _uniqueId = null;

    /**
     * Both masks stay 0 until the constructor runs, so storeLog drops every record before then;
     * storeLog is static, so calls made through a still-null instance still reach it.
     */
    private static int logsToConsole = 0;
    private static int logsToServer;

    private ZLog() {
        // By default the console shows exceptions and errors (mask 6), and the server mask -1 has
        // every bit set, so all types are stored.
        logsToConsole = APIParameters.getInstance().getIntParameter("AS.LogTypesToLogToConsole", LOGTYPE_EXCEPTION + LOGTYPE_ERROR);
        logsToServer = APIParameters.getInstance().getIntParameter("AS.LogTypesToLogToServer", -1);
        sendLogInstance();
    }

    /**
     * The first call builds the instance, which reads the masks and schedules uploads, and then
     * stores a trace with the SDK version; later calls return the same object.
     */
    public static ZLog getInstance() {
        if (instance == null) {
            instance = new ZLog();
            t(677211, Version.getVersion());
        }
        return instance;
    }

    /**
     * Trace helpers pass NO_VALUE when no number is given, so the number field stays empty; the
     * boolean form stores 1 or 0 as the number.
     */
    public static void t(int id, String text) {
        instance.storeLog(id, LOGTYPE_TRACE, text, NO_VALUE, null);
    }

    public static void t(int id, long number) {
        instance.storeLog(id, LOGTYPE_TRACE, null, number, null);
    }

    public static void t(int id, String text, long number) {
        instance.storeLog(id, LOGTYPE_TRACE, text, number, null);
    }

    public static void t(int id, String text, long number, String textExtra) {
        instance.storeLog(id, LOGTYPE_TRACE, text, number, textExtra);
    }

    public static void t(int id, boolean value) {
        instance.storeLog(id, LOGTYPE_TRACE, null, value ? 1 : 0, null);
    }

    public static void t(int id) {
        instance.storeLog(id, LOGTYPE_TRACE, null, NO_VALUE, null);
    }

    public static void deviceStatus(int id, String text) {
        instance.storeLog(id, LOGTYPE_DEVICE_STATUS, text, NO_VALUE, null);
    }

    /**
     * Uses id 0 and reports any failure to logcat instead of passing it on.
     */
    public static void t(String text) {
        try {
            instance.storeLog(0, LOGTYPE_TRACE, text, NO_VALUE, null);
        }
        catch(Exception ew) {
            Log.e("HOLD 2!", "Exception on t e=" + ew.toString());
        }
    }

    /**
     * Joins both values with a comma into one trace text; for example, ("A", 3) gives "A, 3".
     */
    public static void t(String exceptionId, String object) {
        t(exceptionId + ", " + object);
    }

    public static void t(String exceptionId, int object) {
        t(exceptionId + ", " + object);
    }

    /**
     * Stores the prefixed id as the text and the printed stack trace as textExtra; if storing
     * fails, a logcat warning is written instead.
     */
    public static void exception(String exceptionId, Throwable e) {
        try {
            String stacktrace = getStackTrace(e);
            instance.storeLog(0, LOGTYPE_EXCEPTION, "Zoop Exception: " + exceptionId, NO_VALUE, stacktrace);
        }
        catch (Exception ignored) {
            Log.w(TAG, "Could not log exception - " + e.getMessage());
        }
    }

    public static void exception(int id, Throwable e) {
        try {

            String stacktrace = getStackTrace(e);
            instance.storeLog(id, LOGTYPE_EXCEPTION, e.toString(), NO_VALUE, "Stack Trace: \n" + stacktrace);
        }
        catch (Exception ignored) {
            Log.w(TAG, "Could not log exception - " + e.getMessage());
        }
    }

    public static void exception(int id, ZoopSessionHTTPJSONResponseException e) {
        try {
            String stacktrace = getStackTrace(e);
            instance.storeLog(id, LOGTYPE_EXCEPTION, e.toString(), NO_VALUE, "\nStack Trace: \n" + stacktrace);        }
        catch (Exception ignored) {
            Log.w(TAG, "Could not log exception - " + e.getMessage());
        }
    }

    /**
     * Uses the exception's unique id as the log id, the API error code as the text and the PP
     * result error as the number.
     */
    public static void exception(ZoopTerminalException e) {
        try {

            String stacktrace = getStackTrace(e);
            instance.storeLog(e.getUniqueId(), LOGTYPE_EXCEPTION, Integer.toString(e.getZoopAPIError()), e.getPPResultError(), "\nStack Trace: \n" + stacktrace);
        }
        catch (Exception ignored) {
            Log.w(TAG, "Could not log exception - " + e.getMessage());
        }
    }


    /**
     * Error helpers without an id use 0; this form puts the second argument into textExtra, and
     * the Exception form passes its message there.
     */
    public static void error(String error, String object) {
        instance.storeLog(0, LOGTYPE_ERROR, error, NO_VALUE, object);
    }

    public static void error(String error, Exception e) {
        error(error, e.getMessage());
    }

    /**
     * Folds the number into the text and leaves textExtra empty; for example, ("Fail", 7) stores
     * "Fail -- Attached error number: 7".
     */
    public static void error(String error, int intException) {
        error(error + " -- Attached error number: " + intException, "");
    }

    public static void error(int id, long number) {
        instance.storeLog(id, LOGTYPE_ERROR, null, number, null);
    }

    public static void error(int id, String error) {
        instance.storeLog(id, LOGTYPE_ERROR, error, NO_VALUE, null);
    }

    public static void error(int id) {
        instance.storeLog(id, LOGTYPE_ERROR, "", NO_VALUE, null);
    }

    public static void error(int id, String error, long number) {
        instance.storeLog(id, LOGTYPE_ERROR, error, number, null);
    }

    public static void warning(String text) {
        instance.storeLog(0, LOGTYPE_WARNING, text, NO_VALUE, null);
    }

    public static void warning(int id) {
        instance.storeLog(id, LOGTYPE_WARNING, null, NO_VALUE, null);
    }

    public static void warning(int id, String text) {
        instance.storeLog(id, LOGTYPE_WARNING, text, NO_VALUE, null);
    }

    public static void warning(int id, long number) {
        instance.storeLog(id, LOGTYPE_WARNING, null, number, null);
    }

    public static void warning(int id, String text, long number) {
        instance.storeLog(id, LOGTYPE_WARNING, text, number, null);
    }

    public static void warning(int id, String text, long number, String textExtra) {
        instance.storeLog(id, LOGTYPE_WARNING, text, number, textExtra);
    }

    public static void warning(int id, Throwable e) {
        try {
            instance.storeLog(id, LOGTYPE_WARNING, e.toString(), NO_VALUE, "Stack Trace: \n");
        } catch (Exception e2) {
            Log.w(TAG, id + "Could not log warning - " + e.getMessage());
        }
    }

    public static void initialize() {

    }

    /**
     * Writes the cause and the message to logcat at debug level, then returns what printStackTrace
     * prints, which includes any chained causes.
     */
    public static String getStackTrace(Throwable t) {
        Log.d("Zoop SDK", "Cause: " + t.getCause());
        Log.d("Zoop SDK", "Details: " + t.getMessage());

        StringWriter stackTrace = new StringWriter();
        PrintWriter pw = new PrintWriter(stackTrace);

        StackTraceElement[] stackTraceElements = t.getStackTrace();
        Log.d("Zoop SDK", stackTraceElements.toString());
        t.printStackTrace(pw);
        return stackTrace.toString();
    }

    public static void localException(long id, Exception e) {

    }

    public static void localTrace(long id, String e) {

    }

    public static void localTrace(long id) {

    }

    /**
     * Must be called before getDB is used. storeLog skips storage while no helper is set, and
     * sendLogImplementation catches the failure from getDB and records trace 677307.
     */
    public static void setLoggingDB(SQLiteOpenHelper sqliteOpenHelper) {
        _sqliteOpenHelper = sqliteOpenHelper;
    }

    public static void setLoggingUniqueId(String uniqueId) {
        _uniqueId = uniqueId;
    }

    /**
     * Opens the writable database on first use and returns the same object on every later call.
     */
    public static SQLiteDatabase getDB() {
        if (null == _db) {
            _db = _sqliteOpenHelper.getWritableDatabase();
        }

        return _db;
    }

    /**
     * Reads slf, defaulting to 1. With 1, the upload task is queued with the
     * Log_sendAlwaysTimerIntervalInSeconds delay, 300 by default. With 2, the counter noaslr
     * (default 1) is raised and saved, and the task is queued only once the counter reaches sext
     * (default 20); for example, a stored 19 becomes 20 and triggers the queue.
     */
    public void sendLogInstance() {
        APIParameters apiPars = APIParameters.getInstance();
        int sendHowOften = apiPars.getIntParameter("slf", SEND_ALWAYS);
        if (sendHowOften == SEND_DONT_SEND)
            return;

        if ( SEND_ALWAYS == sendHowOften) {

            Runnable rSendLogs = new SendLogsZoopQueue();

            // Add it to the queue:
            ZoopQueue queue = ZoopQueue.getInstance();
            int sendLogsInTheFuture = apiPars.getIntParameter(APISettingsConstants.Log_sendAlwaysTimerIntervalInSeconds, 60 * 5);
            queue.addQueuedRunnable(rSendLogs, sendLogsInTheFuture);

        } else if (SEND_EACH_X_TRANSACTIONS == sendHowOften) {
            long numberOfSessionsNowAt = apiPars.getIntParameter("noaslr", 1);
            numberOfSessionsNowAt++;
            apiPars.putLongParameter("noaslr", numberOfSessionsNowAt);

            long sendLogsEveryXSessions = apiPars.getIntParameter("sext", 20);
            if (numberOfSessionsNowAt >= sendLogsEveryXSessions) {
                // Create Zoop Q:
                Runnable rSendLogs = new SendLogsZoopQueue();

                // Add it to the queue:
                ZoopQueue queue = ZoopQueue.getInstance();
                int sendLogsInTheFuture = apiPars.getIntParameter(APISettingsConstants.Log_sendEachXTransactionsTimerIntervalInSeconds, 60 * 5);
                queue.addQueuedRunnable(rSendLogs, sendLogsInTheFuture);
            }
        }
    }

    /**
     * Reads every Log row and turns each one into a line. Rows are sent in batches, and each
     * accepted batch is deleted by its first and last id. Any exception records trace 677307, and
     * the cursor is closed in finally.
     */
    public void sendLogImplementation() {
        Cursor c = null;

        try {
            // Column positions used below are 0 vdate, 1 id, 2 logId, 3 text, 4 textExtra, 5
            // numberExtra and 6 logType; %f gives the seconds with three decimal places.
            String select = "select strftime('%Y-%m-%d %H:%M:%f', vdate) vdate, id, logId, text, textExtra, numberExtra, logType from Log";
            c = getDB().rawQuery(select, null);

            if (c.getCount() > 0) {
                c.moveToFirst();

                StringBuffer sb = new StringBuffer();

                int numberOfLines = 0;
                // currentId is the first id of the open batch and lastId is the newest row
                // appended; together they bound the delete.
                int currentId = Integer.parseInt(c.getString(c.getColumnIndex("id")));
                int lastId = -1;

                while (!c.isAfterLast()) {
                    // The check runs before the next row is appended, so a full batch holds 251
                    // lines. After a successful send, the batch is deleted and the current row
                    // starts a new one. After a failed send, the loop stops and the final send
                    // below is given the same buffer once more.
                    if (numberOfLines > 250) {
                        // Send what we got, eliminate if ok.
                        boolean sent = sendLinesToServer(currentId, lastId, sb);
                        if (sent) {
                            try {
                                deleteSentLines(currentId, lastId);
                            } catch (Exception e) {
                                Log.w(TAG, "Error deleting log file after sending" + e.toString());
                            }
                            currentId = Integer.parseInt(c.getString(1));
                            sb.setLength(0);
                            numberOfLines = 0;
                        } else {
                            break;
                        }
                    }

                    // Each line is logType;date;logId;text;textExtra;numberExtra;~ followed by a
                    // newline. For example, an error with logId 5, text x, no extra and no number
                    // gives 4;<date>;5;x;;;~. A missing logType is written as -1.
                    if (!c.isNull(6)) {
                        sb.append(c.getString(6));
                    } else {
                        sb.append(-1);
                    }
                    sb.append(SEPARATOR);

                    sb.append(c.getString(0));
                    sb.append(SEPARATOR);

                    sb.append(c.getString(2));
                    sb.append(SEPARATOR);

                    sb.append(c.getString(3));
                    sb.append(SEPARATOR);

                    if (!c.isNull(4)) {
                        sb.append(c.getString(4));
                        sb.append(SEPARATOR);
                    } else {
                        sb.append(SEPARATOR);
                    }

                    long numberExtra = c.getLong(5);
                    if (NO_VALUE != numberExtra) {
                        sb.append(numberExtra);
                    }
                    sb.append(SEPARATOR);

                    sb.append(LOGGING_END_OF_LINE);
                    lastId = Integer.parseInt(c.getString(1));
                    numberOfLines++;

                    c.moveToNext();
                }

                // Sends whatever remains, including a buffer shorter than 251 lines, and deletes
                // it only when the server accepts it.
                if (sendLinesToServer(currentId, lastId, sb)) {
                    try {
                        deleteSentLines(currentId, lastId);
                    } catch (Exception e) {
                        Log.w(TAG, "Error deleting log file after sending" + e.toString());
                    }
                }
            }
        } catch (Exception e) {
            t(677307);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Deletes the rows with ids from through to, inclusive, and returns true only if at least one
     * row was removed. Zero deleted rows records error 677051 with the where clause, and a failure
     * records exception 677444.
     */
    public boolean deleteSentLines(int from, int to) {
        boolean toRet = false;
        try {

            String delete = "(id >= " + from + " and id <= " + to + ")";
            int i = getDB().delete("Log", delete, null);
            if (i > 0) {
                toRet = true;
            } else {
                error(677051, delete, 0);
                toRet = false;
            }

        } catch (Exception e) {
            exception(677444, e);
            toRet = false;
        }

        return toRet;
    }


    /**
     * Writes to logcat the types selected by AS.LogTypesToLogToConsole, and into the Log table the
     * types selected by AS.LogTypesToLogToServer; nothing is stored before getInstance has read
     * that mask.
     */
    public static void storeLog(int id, int logType, String text,
                                 long numberVal, String textExtra) {
        // Traces go to logcat at DEBUG and other types at WARN, formatted as
        // id;text;number;textExtra; for example, error(5, "x") prints 5;x;;null, since a null
        // textExtra prints as null and NO_VALUE prints as empty.
        if (0 != (logsToConsole & logType)) {
            Log.println(logType == LOGTYPE_TRACE ? Log.DEBUG : Log.WARN, TAG,
                    Integer.toString(id) + SEPARATOR + text + SEPARATOR + (NO_VALUE == numberVal ? "" : numberVal) + SEPARATOR + textExtra);
        }
        // Storing needs both the server mask bit and a helper from setLoggingDB; an insert failure
        // is only reported to logcat and is not passed to the caller.
        if (0 == (logsToServer & logType) || null == _sqliteOpenHelper) {
            return;
        }
        try {
            getDB().execSQL("insert into Log (logId, text, textExtra, numberExtra, logType) values (?, ?, ?, ?, ?)",
                    new Object[]{id, text, textExtra, numberVal, logType});
        } catch (Exception e) {
            Log.w(TAG, "Could not store log " + id + " - " + e);
        }
    }

    /**
     * Posts the buffer as a multipart file named after the id set by setLoggingUniqueId, with
     * "null" in the name while it is unset. Any exception returns false, so the caller keeps the
     * rows.
     */
    public boolean sendLinesToServer(int from, int to, StringBuffer logs) {
        try {
            String fileName = "ZoopAPI_AID_" + _uniqueId + ".log";
            // The batch goes as a file upload to the logging URL; only a 2xx answer counts as sent.
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), logs.toString()))
                    .build();
            Request request = new Request.Builder()
                    .url(APIParameters.getInstance().getStringParameter(APISettingsConstants.ZoopURL_LoggingURL))
                    .post(body)
                    .build();
            try (Response response = Retrofit.getInstance().getNewHttpClient().newCall(request).execute()) {
                return response.isSuccessful();
            }
        } catch (Exception e) {
            Log.e("677271", e.getMessage());
            return false;
        }
    }

    /**
     * Runs as a queued upload task. It logs the location, then uploads, and by default only over
     * Wi-Fi (parameter ZoopLog_SendViaWIFIOnly).
     */
    public class SendLogsZoopQueue implements Runnable {

        int numberOfPasses = 0;
        boolean sendLogWhenIdle = false;
        int checkIfStopOnNumberOfPasses = 0;

        @Override
        public void run() {

            // With checkIfStopOnNumberOfPasses at 0, every run passes this check at once and
            // resets numberOfPasses to 0.
            numberOfPasses++;
            if (numberOfPasses > checkIfStopOnNumberOfPasses) {

                int sendHowOften = APIParameters.getInstance().getIntParameter("slf", SEND_LOG_WHEN_IDLE);

                if (SEND_LOG_WHEN_IDLE != sendHowOften) {
                    sendLogWhenIdle = false;
                }
                numberOfPasses = 0;
            }



            try {
                // A failure to log the location only records trace 677361 and does not stop the
                // upload.
                DeviceMonitor.getInstance().logLocation();
            } catch (Exception e) {
                t(677361);
            }

            //Lets send some stuff to Zoop Server
            try {
                // Off Wi-Fi, this run sends nothing, and a Wi-Fi send first records trace 677555;
                // with the parameter false, it sends on any connection.
                boolean onlyOnWifi = APIParameters.getInstance().getBooleanParameter(APISettingsConstants.ZoopLog_SendViaWIFIOnly, true);
                if (true == onlyOnWifi) {
                    // Check if you are on wifi.
                    boolean onWifi = Extras.isConnectedViaWifi(ZoopAPI.getApplicationContext());
                    if (true == onWifi) {
                        t(677555);
                        sendLogImplementation();
                    }
                } else {
                    sendLogImplementation();
                }

                countDownLatchSendLogRunning = new CountDownLatch(1);

            } catch (Exception e){
                Log.e("", "Zoop SLT error", e);
            }

        }
    }

}
