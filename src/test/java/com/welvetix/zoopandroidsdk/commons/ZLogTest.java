/*
 * Tests the SDK logger and its work queue under Robolectric, with a payments test server that is
 * started before each test and stopped after it. setUp starts the SDK and keeps the APIParameters
 * it returns, so a test can change a setting before it calls the code under test. setUp also sets
 * the logging unique id, which later appears in the name of the uploaded log file. The tests read
 * the logger's SQLite "Log" table directly through countLines, so they check what was really
 * stored rather than what the logger reports.
 */
package com.welvetix.zoopandroidsdk.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.welvetix.stubs.PaymentsServerStandIn;
import com.welvetix.zoopandroidsdk.SdkTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZLogTest {

    /**
     * Created per test instance and started in setUp; the upload tests read the logs it received
     * through getUploadedLogs.
     */
    private final PaymentsServerStandIn server = new PaymentsServerStandIn();
    private APIParameters parameters;

    @Before
    public void setUp() throws Exception {
        server.start();
        parameters = SdkTestSupport.startSdk();
        // "device42" reappears in the uploaded file name "ZoopAPI_AID_device42.log" checked in
        // storedTracesAreUploadedThenDeleted.
        ZLog.setLoggingUniqueId("device42");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Counts rows whose text matches exactly, so a line with extra prefix or suffix text is not
     * counted; returns 0 once the rows have been deleted.
     */
    private static int countLines(String text) {
        try (Cursor c = ZLog.getDB().rawQuery("select count(*) from Log where text = ?", new String[]{text})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void theQueueRunsWhatIsAddedAfterItDrainedOrShrank() throws Exception {
        parameters.putStringParameter("878194", "1");
        ZoopQueue queue = new ZoopQueue();
        CountDownLatch bothQueued = new CountDownLatch(1);
        AtomicInteger passes = new AtomicInteger();
        Runnable second = () -> { };
        // On its first pass this runnable blocks until both runnables are queued, so the queue
        // holds two entries at once. On any later pass it removes itself and the second runnable,
        // which shrinks the queue back to empty.
        Runnable first = new Runnable() {
            @Override
            public void run() {
                if (passes.incrementAndGet() > 1) {
                    queue.removeQueuedRunnable(this);
                    queue.removeQueuedRunnable(second);
                    return;
                }
                try {
                    bothQueued.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // A second runnable is added while the first is blocked on the latch, so the queue is no
        // longer empty when it is released.
        queue.addQueuedRunnable(first, 0);
        queue.addQueuedRunnable(second, 0);
        bothQueued.countDown();
        // Gives the queue time to run the first runnable again and drain before new work is added.
        Thread.sleep(2500);

        AtomicInteger runs = new AtomicInteger();
        // Added only after the queue has drained, so this checks that a queue that emptied itself
        // still picks up new work.
        queue.addQueuedRunnable(runs::incrementAndGet, 0);
        Thread.sleep(500);

        // Exactly one run: zero would mean the queue stopped after draining, and more would mean
        // it kept repeating the entry.
        assertEquals(1, runs.get());
    }

    @Test
    public void storedTracesAreUploadedThenDeleted() {
        // The trace is written to the database first; the count of 1 proves it is stored before
        // any upload happens.
        ZLog.t(677999, "pinpad PAX-1234 answered");
        assertEquals(1, countLines("pinpad PAX-1234 answered"));

        ZLog.getInstance().sendLogImplementation();

        Map<String, String> uploads = server.getUploadedLogs();
        String upload = uploads.get("ZoopAPI_AID_device42.log");
        // Fields are separated by ';', with the numeric id before the text, two empty fields after
        // it and a '~' marker before the newline.
        assertTrue(upload, upload.contains(";677999;pinpad PAX-1234 answered;;;~\n"));
        // After a successful upload the stored row is gone.
        assertEquals(0, countLines("pinpad PAX-1234 answered"));
    }

    @Test
    public void aRefusedUploadKeepsTheLines() {
        // Points the logging URL at a path the server does not accept, so the upload fails.
        parameters.putStringParameter(Integer.toString(APISettingsConstants.ZoopURL_LoggingURL), "https://api.payments.example/l/missing.php");
        ZLog.t(677999, "kept for later");

        ZLog.getInstance().sendLogImplementation();

        assertTrue(server.getUploadedLogs().isEmpty());
        // A failed upload must leave the line in the table so a later upload can still send it.
        assertEquals(1, countLines("kept for later"));
    }

    @Test
    public void onlyTheTypesSelectedForTheServerAreStored() throws Exception {
        parameters.putStringParameter("AS.LogTypesToLogToServer", "6");
        // Clears the singleton so that getInstance builds a new logger that reads the changed
        // server log-type setting.
        SdkTestSupport.set(ZLog.class, "instance", null);
        ZLog.getInstance();

        ZLog.t(677999, "a trace");
        ZLog.error(677998, "an error");

        assertEquals(0, countLines("a trace"));
        assertEquals(1, countLines("an error"));
        List<String> logcat = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZLog")) {
            logcat.add(item.msg);
        }
        // The error still reaches logcat under tag "ZLog" as id;text;;null, while the trace is
        // kept out of both the table and logcat.
        assertTrue(logcat.toString(), logcat.contains("677998;an error;;null"));
        assertTrue(logcat.stream().noneMatch(line -> line.contains("a trace")));
    }

    @Test
    public void theLocationLineHasEveryField() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.5);
        location.setLongitude(-46.625);
        location.setAccuracy(5f);
        location.setAltitude(760.0);
        location.setTime(1700000000000L);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Clears the monitor singleton so getInstance creates a new monitor after the shadow's
        // last known location has been set.
        DeviceMonitor.instance = null;

        DeviceMonitor.getInstance().logLocation();

        // Expects latitude, longitude, accuracy, altitude and time joined by '/' with a trailing
        // '/': -23.5, -46.625, 5.0, 760.0 and 1700000000000 give
        // "-23.5/-46.625/5.0/760.0/1700000000000/".
        assertTrue(countLines("-23.5/-46.625/5.0/760.0/1700000000000/") > 0);
    }
}
