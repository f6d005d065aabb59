package com.welvetix.zoopandroidsdk.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.welvetix.stubs.PaymentsServerStandIn;
import com.welvetix.zoopandroidsdk.api.Version;
import com.welvetix.zoopandroidsdk.SdkTestSupport;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APIParametersTest {

    private final PaymentsServerStandIn server = new PaymentsServerStandIn();
    private APIParameters parameters;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The sync tests need the server to accept this key, and the refused-sync test gets the
        // opposite by storing an unknown publishableKey.
        server.acceptKey(SdkTestSupport.API_KEY);
        parameters = SdkTestSupport.startSdk();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void aSetValueOverridesTheGlobalOneOnlyWhileItsSetIsActive() {
        parameters.putGlobalStringParameter("receiptFooter", "global");
        // Once store-7 is the active set, putStringParameter writes to that set and the global
        // value stays as it was.
        parameters.resetSetId("store-7");
        parameters.putStringParameter("receiptFooter", "store 7");
        assertEquals("store 7", parameters.getStringParameter("receiptFooter"));
        assertEquals("global", parameters.getGlobalStringParameter("receiptFooter"));

        // With no set active, the read falls back to the global value.
        parameters.resetSetId(null);
        assertEquals("global", parameters.getStringParameter("receiptFooter"));
    }

    @Test
    public void namesAreFoundByFilterAndDeletedValuesAreGone() {
        parameters.putGlobalStringParameter("ZTL#btspp://00:11:22:33:44:55", "{}");
        parameters.putGlobalStringParameter("ZTL#btspp://66:77:88:99:AA:BB", "{}");
        // Single and double quotes in a name and a value must come back unchanged.
        parameters.putGlobalStringParameter("it's a 'quoted' name", "O'Brien's \"pinpad\"");

        assertArrayEquals(new String[]{"ZTL#btspp://00:11:22:33:44:55", "ZTL#btspp://66:77:88:99:AA:BB"},
                parameters.getParameterNamesByString("ZTL#", true));
        assertEquals("O'Brien's \"pinpad\"", parameters.getGlobalStringParameter("it's a 'quoted' name"));

        parameters.deleteGlobalParameter("ZTL#btspp://00:11:22:33:44:55");
        assertNull(parameters.getGlobalStringParameter("ZTL#btspp://00:11:22:33:44:55"));
        assertArrayEquals(new String[]{"ZTL#btspp://66:77:88:99:AA:BB"}, parameters.getParameterNamesByString("ZTL#", true));

        parameters.putStringParameter("receiptFooter", "loja");
        // The non-global delete must also leave nothing to read.
        parameters.deleteParameter("receiptFooter");
        assertNull(parameters.getStringParameter("receiptFooter"));
    }

    @Test
    public void aValueThatTheAppPutGivesWayOnlyToANewerSyncedOne() {
        parameters.putStringParameter("receiptFooter", "primeiro");
        parameters.putStringParameter("receiptFooter", "app");
        // A value dated 2014 is older than the app's own write, so "app" stays.
        parameters.updateOrInsertParameterWithTimestamp("receiptFooter", "antigo", "2014-01-01 00:00:00", false, true);
        assertEquals("app", parameters.getStringParameter("receiptFooter"));

        // A timestamp one day ahead in UTC, in the same yyyy-MM-dd HH:mm:ss form, is newer than
        // the local write, so the synced value replaces it.
        String tomorrow = OffsetDateTime.now(ZoneOffset.UTC).plusDays(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        parameters.updateOrInsertParameterWithTimestamp("receiptFooter", "sincronizado", tomorrow, false, true);
        assertEquals("sincronizado", parameters.getStringParameter("receiptFooter"));
    }

    @Test
    public void aDatabaseOfAnOlderVersionIsUpgraded() throws Exception {
        // The SDK is reset, and a database file with the older name is built from the template
        // script. Its ZoopParameters table is then swapped for a two-column one and its version is
        // set to 2, so startSdk has to upgrade it.
        SdkTestSupport.resetSdk();
        Application app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("zoopAPIDB_v1.1.db");
        try (SQLiteDatabase old = app.openOrCreateDatabase("zoopAPIDB_v1.1.db", 0, null)) {
            Extras.executeSQLScriptFromString(old, Resources.zoopapi_template_sql);
            old.execSQL("DROP TABLE ZoopParameters");
            old.execSQL("CREATE TABLE ZoopParameters (name TEXT, value TEXT)");
            old.setVersion(2);
        }

        parameters = SdkTestSupport.startSdk();

        assertEquals("2", parameters.getStringParameter("GPECK"));
    }

    @Test
    public void settingsSyncStoresNewerItemsAndMovesTheMark() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        server.putApiSetting("AS.regexTerminalsAccepted", "(PP|NEW).*", "2030-03-01T10:00:00+00:00");
        server.putApiSetting("Maximum charge amount", "5000", "2030-04-01T12:30:00-03:00");

        parameters.updateAPIParameters(activity);

        assertEquals("(PP|NEW).*", parameters.getStringParameter("AS.regexTerminalsAccepted"));
        assertEquals("5000", parameters.getStringParameter("Maximum charge amount"));
        long mark = parameters.getLongParameter("api_settings_last_update", 0L);
        // The mark is the newest item's time in epoch seconds, with its offset applied.
        // 2030-04-01T12:30-03:00 is 15:30 UTC, which is 1901232000 + 55800 = 1901287800.
        assertEquals(1901287800L, mark);

        parameters.putStringParameter("Maximum charge amount", "7000");
        // The app has written 7000, and the server holds nothing newer than the mark. The app
        // value stays, the mark is unchanged, and the last request asks only for items dated after
        // the mark.
        parameters.updateAPIParameters(activity);
        assertEquals("7000", parameters.getStringParameter("Maximum charge amount"));
        assertEquals(mark, parameters.getLongParameter("api_settings_last_update", 0L));
        java.util.List<String> requests = server.getRequestLines();
        assertEquals(true, requests.get(requests.size() - 1).contains("date_range[gt]=" + mark));
    }

    @Test
    public void aSyncReplacesOlderDefaultsInTheirOneRowAndANewBuildKeepsThem() {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
        OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        server.putApiSetting("option_cancel", "Voltar", now.minusDays(1).format(format));
        server.putApiSetting("defaultAcquirerId", "07", now.minusMonths(1).format(format));
        server.putApiSetting("Minimum charge amount", "5", "2013-06-01T00:00:00+00:00");

        parameters.updateAPIParameters(Robolectric.buildActivity(Activity.class).setup().get());
        parameters.deleteGlobalParameter("newVersionAPIParameters" + Version.getBuildNumber());
        // Deleting the marker for this build makes initialization run as it does for a new build.
        // Items synced yesterday or last month must survive it, and the 2013 item loses to the
        // default of 1.
        parameters.processAPIParametersInitialization(null);

        assertEquals("Voltar", parameters.getStringParameter("option_cancel"));
        assertEquals("07", parameters.getStringParameter("defaultAcquirerId"));
        assertEquals("1", parameters.getStringParameter("Minimum charge amount"));
        // Each name must sit in exactly one row, not one synced copy plus one default.
        for (String name : new String[]{"option_cancel", "defaultAcquirerId", "Minimum charge amount"}) {
            assertEquals(1, parameters.getParameterNamesByString(name, true).length);
        }
    }

    @Test
    public void aRefusedSettingsSyncLeavesTheMark() {
        server.putApiSetting("Maximum charge amount", "5000", "2030-04-01T12:30:00-03:00");
        parameters.putStringParameter("publishableKey", "zpk_unknown");

        // The server refuses the sync, so the mark stays 0 and the maximum keeps its default.
        parameters.updateAPIParameters(Robolectric.buildActivity(Activity.class).setup().get());

        assertEquals(0L, parameters.getLongParameter("api_settings_last_update", 0L));
        assertEquals("1000000", parameters.getStringParameter("Maximum charge amount"));
    }
}
