/*
 * Robolectric tests of the terminal setup screen with three paired Bluetooth devices: a pinpad
 * given a key, a pinpad without it, and a pairing with no pinpad. Clicking a row starts a
 * compatibility check. The tests wait for the row's progress box to hide, then read which label it
 * shows and which terminal ends up selected. A label saved for one terminal must not leak into a
 * recycled row for another.
 */
package com.welvetix.checkout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.welvetix.checkout.app.Model.TerminalModel;
import com.welvetix.stubs.BluetoothDevicesStandIn;
import com.welvetix.stubs.SimulatedPinpad;
import com.welvetix.zoopandroidsdk.SdkTestSupport;
import com.welvetix.zoopandroidsdk.TerminalListManager;
import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.TypeTerminalKeyEnum;
import com.welvetix.zoopandroidsdk.commons.ZoopSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TerminalConfigurationActivityTest {

    private ActivityController<TerminalConfigurationActivity> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Statics of the device list and the SDK outlive each test's application, so both are
        // cleared before pairing.
        BluetoothDevicesStandIn.reset();
        SdkTestSupport.resetSdk();
        BluetoothDevicesStandIn.pair("PAX-D150", "00:11:22:33:44:55", new SimulatedPinpad().withKey(33, "BADBAD0011223344"));
        BluetoothDevicesStandIn.pair("MOBIPIN-10", "00:11:22:33:44:66", new SimulatedPinpad());
        BluetoothDevicesStandIn.pair("PP-OFF", "00:11:22:33:44:77", null);
        controller = Robolectric.buildActivity(TerminalConfigurationActivity.class).setup();
        list = controller.get().findViewById(R.id.list_terminals);
        // Set after the activity is built, so it is in place before any row is clicked.
        APIParameters.getInstance().putStringParameter("878179", "1");
    }

    /**
     * Idles the main looper so posted list changes land, then lays the list out so it has row
     * views. Only rows that fit in 1600 px can be found.
     */
    private View row(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_MainText)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Clicks the row and waits until its progress box is gone; answers the row's shown label. */
    private String clickAndWait(String name) throws Exception {
        row(name).performClick();
        long end = System.currentTimeMillis() + 30000;
        // Rows are fetched again on each pass because the list may bind a different view to the
        // terminal after the adapter changes.
        View row = row(name);
        while (row.findViewById(R.id.rl_terminal_validator).getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            row = row(name);
        }
        // The error result also shows in one of these two labels, since the unreachable-terminal
        // test reads it here. An empty string means neither label appeared.
        for (int id : new int[]{R.id.tv_compatible, R.id.tv_incompatible}) {
            TextView label = row.findViewById(id);
            if (label.getVisibility() == View.VISIBLE) {
                return label.getText().toString();
            }
        }
        return "";
    }

    @Test
    public void listsThePairedTerminals() {
        assertEquals(3, list.getAdapter().getCount());
        row("PAX-D150");
        row("MOBIPIN-10");
        row("PP-OFF");
    }

    @Test
    public void aCompatibleTerminalIsShownAndKept() throws Exception {
        assertEquals(controller.get().getString(R.string.terminal_compatible_text), clickAndWait("PAX-D150"));
        // A compatible result also makes this terminal the current selection.
        assertEquals("btspp://00:11:22:33:44:55", TerminalListManager.getCurrentSelectedZoopTerminal().getString("uri"));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnTerminalsLabel() {
        // Stores the compatible ordinal under the terminal's uri, then builds a new activity so
        // the saved result is read when the list loads.
        new ZoopSharedPreferences(controller.get()).saveTypeTerminalOnSharedPreferences("btspp://00:11:22:33:44:55", TypeTerminalKeyEnum.KEY_COMPATIBLE.ordinal());
        controller = Robolectric.buildActivity(TerminalConfigurationActivity.class).setup();
        list = controller.get().findViewById(R.id.list_terminals);
        View pax = row("PAX-D150");
        assertEquals(View.VISIBLE, pax.findViewById(R.id.tv_compatible).getVisibility());

        int mobipin = 0;
        // The adapter position of MOBIPIN-10 is found by name, so the test does not rely on list
        // order.
        while (!"MOBIPIN-10".equals(((TerminalModel) list.getAdapter().getItem(mobipin)).getName())) {
            mobipin++;
        }
        // Passing the PAX row as convertView makes the adapter reuse it for MOBIPIN-10, which has
        // no saved result. Both labels must be reset to GONE, or PAX's label would stay.
        View recycled = list.getAdapter().getView(mobipin, pax, list);

        assertEquals("MOBIPIN-10", ((TextView) recycled.findViewById(R.id.tv_MainText)).getText().toString());
        assertEquals(View.GONE, recycled.findViewById(R.id.tv_compatible).getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.tv_incompatible).getVisibility());
    }

    @Test
    public void anIncompatibleTerminalIsShown() throws Exception {
        assertEquals(controller.get().getString(R.string.terminal_incompatible_text), clickAndWait("MOBIPIN-10"));
    }

    @Test
    public void anUnreachableTerminalShowsTheErrorAndIsNotKept() throws Exception {
        assertEquals(controller.get().getString(R.string.terminal_error_text), clickAndWait("PP-OFF"));
        // A failed check leaves no terminal selected.
        assertNull(TerminalListManager.getCurrentSelectedZoopTerminal());
    }

    @Test
    public void theMenuOpensTheFaq() {
        // True means the menu item was handled; the started intent must then target FAQActivity.
        assertTrue(controller.get().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.action_faq, 0));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), next.getComponent().getClassName());
    }
}
