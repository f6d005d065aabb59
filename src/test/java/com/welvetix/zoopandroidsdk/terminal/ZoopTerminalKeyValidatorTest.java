/*
 * Tests the terminal key check started through TerminalListManager.checkTerminalCompatibility
 * against simulated Bluetooth pinpads. Outcome captures the first result or error in a
 * CompletableFuture, and each test waits up to 30 seconds for it. The cases vary the key slots
 * loaded in the pinpad, the failures during connect and open, a remembered result, and cancelling
 * or overlapping checks. Parameters that the check reads, such as "878179" and "connectToCall",
 * are set in setUp or in a test before the check starts.
 */
package com.welvetix.zoopandroidsdk.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvetix.stubs.BluetoothDevicesStandIn;
import com.welvetix.stubs.SimulatedPinpad;
import com.welvetix.zoopandroidsdk.SdkTestSupport;
import com.welvetix.zoopandroidsdk.TerminalListManager;
import com.welvetix.zoopandroidsdk.commons.APIParameters;
import com.welvetix.zoopandroidsdk.commons.Extras;
import com.welvetix.zoopandroidsdk.commons.TypeTerminalKeyEnum;
import com.welvetix.zoopandroidsdk.commons.TypeTerminalKeyErrorEnum;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoopTerminalKeyValidatorTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private APIParameters parameters;
    private TerminalListManager manager;

    /** The first answer of a check: a TypeTerminalKeyEnum with its brands, or the error. */
    static class Outcome implements ZoopTerminalKeyValidatorListener {
        /**
         * complete has no effect once the future is done, so only the first callback counts as the
         * result.
         */
        final CompletableFuture<Object> result = new CompletableFuture<>();
        JSONObject brands;

        @Override
        public void compatibilityResult(TypeTerminalKeyEnum typeTerminalKey, JSONObject supportedCardBrands) {
            brands = supportedCardBrands;
            result.complete(typeTerminalKey);
        }

        @Override
        public void compatibilityError(TypeTerminalKeyErrorEnum typeTerminalKeyError, String errorMessage) {
            result.complete(typeTerminalKeyError);
        }

        Object get() throws Exception {
            // Times out after 30 seconds instead of hanging if neither callback is ever called.
            return result.get(30, TimeUnit.SECONDS);
        }
    }

    @Before
    public void setUp() throws Exception {
        BluetoothDevicesStandIn.reset();
        parameters = SdkTestSupport.startSdk();
        // Set to "1" for every test; the tests with slow pinpads raise it to "20".
        parameters.putStringParameter("878179", "1");
        manager = new TerminalListManager(new com.welvetix.zoopandroidsdk.TerminalListManagerTest.RecordingSelectionListener(), RuntimeEnvironment.getApplication());
    }

    /**
     * Pairs the pinpad at ADDRESS, then runs one check on it and waits for its outcome; a null
     * pinpad pairs an address that nothing answers.
     */
    private Object check(SimulatedPinpad pinpad) throws Exception {
        BluetoothDevicesStandIn.pair("PAX-D150", ADDRESS, pinpad);
        Outcome outcome = new Outcome();
        manager.checkTerminalCompatibility(terminal(), outcome);
        return outcome.get();
    }

    private static JSONObject terminal() throws Exception {
        return Extras.getZoopTerminalJSONObjectForBluetoothPinpad(ADDRESS, "PAX-D150", "hoje");
    }

    @Test
    public void aBadbadKeyInSlot33IsCompatibleWithEveryBrandAndIsRemembered() throws Exception {
        Outcome outcome = new Outcome();
        BluetoothDevicesStandIn.pair("PAX-D150", ADDRESS, new SimulatedPinpad().withKey(33, "BADBAD0011223344"));
        manager.checkTerminalCompatibility(terminal(), outcome);

        assertEquals(TypeTerminalKeyEnum.KEY_COMPATIBLE, outcome.get());
        // The compatible answer carries nine card brands under "cards".
        assertEquals(9, outcome.brands.getJSONArray("cards").length());

        // With the pinpad unpaired, the second check is already done when
        // checkTerminalCompatibility returns, which shows the earlier result was stored.
        BluetoothDevicesStandIn.reset();
        Outcome again = new Outcome();
        manager.checkTerminalCompatibility(terminal(), again);
        assertTrue(again.result.isDone());
        assertEquals(TypeTerminalKeyEnum.KEY_COMPATIBLE, again.get());
    }

    @Test
    public void slot17AloneIsPartiallyCompatible() throws Exception {
        assertEquals(TypeTerminalKeyEnum.KEY_PARTIALLY_COMPATIBLE, check(new SimulatedPinpad().withKey(17, "0123456789ABCDEF")));
    }

    @Test
    public void noKeyIsIncompatibleAndFlaggedAsSuch() throws Exception {
        assertEquals(TypeTerminalKeyEnum.KEY_INCOMPATIBLE, check(new SimulatedPinpad()));
        assertTrue(parameters.parameterKeyValueExists("zoopTerminalIncompatible", "btspp://" + ADDRESS));
    }

    @Test
    public void aBadbadKeyInASingleDigitSlotIsFound() throws Exception {
        SimulatedPinpad pinpad = new SimulatedPinpad().withKey(5, "BADBAD5566778899");
        assertEquals(TypeTerminalKeyEnum.KEY_COMPATIBLE, check(pinpad));
        // The command list must contain this exact command sent to the pinpad.
        assertTrue(pinpad.getCommands().contains("GDU003305"));
    }

    @Test
    public void anUnreachableTerminalIsABluetoothError() throws Exception {
        assertEquals(TypeTerminalKeyErrorEnum.CONNECTION_BLUETOOTH_ERROR, check(null));
    }

    @Test
    public void anInterruptedCheckIsCancelled() throws Exception {
        parameters.putStringParameter("878179", "20");
        // The pinpad answers only after 5 seconds, so the interrupt at 1 second reaches a check
        // that is still waiting.
        BluetoothDevicesStandIn.pair("PAX-D150", ADDRESS, new SimulatedPinpad().answerAfter(5000));
        Outcome outcome = new Outcome();
        manager.checkTerminalCompatibility(terminal(), outcome);
        Thread.sleep(1000);

        manager.interruptCurrentThreadThatCheckTerminalCompatibility();

        assertEquals(TypeTerminalKeyErrorEnum.PROCESS_VALIDATOR_CANCELLED, outcome.get());
    }

    @Test
    public void aCheckStartedWhileAnotherRunsGetsItsOwnResult() throws Exception {
        parameters.putStringParameter("878179", "20");
        BluetoothDevicesStandIn.pair("PAX-D150", ADDRESS, new SimulatedPinpad().answerAfter(5000));
        Outcome first = new Outcome();
        manager.checkTerminalCompatibility(terminal(), first);
        Thread.sleep(1000);

        // A second terminal is paired while the first check still waits on its slow pinpad; the
        // second check must get its own result rather than the first one's.
        BluetoothDevicesStandIn.pair("MOBIPIN-10", "00:11:22:33:44:66", new SimulatedPinpad().withKey(33, "BADBAD0011223344"));
        Outcome second = new Outcome();
        manager.checkTerminalCompatibility(Extras.getZoopTerminalJSONObjectForBluetoothPinpad("00:11:22:33:44:66", "MOBIPIN-10", "hoje"), second);

        assertEquals(TypeTerminalKeyEnum.KEY_COMPATIBLE, second.get());
    }

    @Test
    public void aTerminalThatCannotOpenIsNotAvailableAndIsLetGo() throws Exception {
        SimulatedPinpad pinpad = new SimulatedPinpad() {
            @Override
            protected String execute(String command) {
                // Answers OPN with status 31 and leaves every other command to the default
                // simulator.
                return command.startsWith("OPN") ? reply("OPN", 31, "") : super.execute(command);
            }
        };

        assertEquals(TypeTerminalKeyErrorEnum.TERMINAL_NOT_AVAILABLE, check(pinpad));
        long end = System.currentTimeMillis() + 5000;
        // The link is released after the check ends, so the test polls for up to 5 seconds until
        // no link is left open.
        while (pinpad.getOpenLinks() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, pinpad.getOpenLinks());
    }

    @Test
    public void aTerminalRefusingTheFirstConnectMethodConnectsWithTheNext() throws Exception {
        SimulatedPinpad pinpad = new SimulatedPinpad().withKey(33, "BADBAD0011223344");
        // The first connect attempt is refused; the check must still succeed and store a positive
        // "connectToCall".
        pinpad.refuseConnections(1);

        assertEquals(TypeTerminalKeyEnum.KEY_COMPATIBLE, check(pinpad));
        assertTrue(parameters.getIntParameter("connectToCall", -1) > 0);
    }

    @Test
    public void aTerminalRefusingTheRememberedConnectMethodStillGetsChecked() throws Exception {
        // Stores method 0 as the remembered one; two refusals must not stop the check from
        // reaching a compatible result.
        parameters.putLongParameter("connectToCall", 0);
        SimulatedPinpad pinpad = new SimulatedPinpad().withKey(33, "BADBAD0011223344");
        pinpad.refuseConnections(2);

        assertEquals(TypeTerminalKeyEnum.KEY_COMPATIBLE, check(pinpad));
    }
}
