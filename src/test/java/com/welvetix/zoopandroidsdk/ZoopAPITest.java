/*
 * Checks that the SDK refuses its check before start-up and that, once started, it holds the
 * default terminal-name filter and charge limits of 1 and 1000000.
 */
package com.welvetix.zoopandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.welvetix.zoopandroidsdk.commons.APIParameters;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoopAPITest {

    @Test
    public void initializeOpensTheDatabaseWithTheDefaultParameters() throws Exception {
        SdkTestSupport.resetSdk();
        // After resetSdk, check must throw, so the values read below can only come from startSdk.
        assertThrows(Exception.class, ZoopAPI::check);

        SdkTestSupport.startSdk();

        ZoopAPI.check();
        assertEquals("(PP|PAX|MP|Mobile Rede|MOBIPIN-).*", APIParameters.getInstance().getStringParameter("AS.regexTerminalsAccepted"));
        ZoopTerminalPayment payment = new ZoopTerminalPayment();
        assertEquals(new BigDecimal("1"), payment.getMinimumChargeValue());
        assertEquals(new BigDecimal("1000000"), payment.getMaximumChargeValue());
    }
}
