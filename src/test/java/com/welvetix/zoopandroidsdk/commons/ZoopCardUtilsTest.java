/*
 * Tests how ZoopCardUtils parses the fixed-layout card output returned by a terminal read, and its
 * PAN helpers: Luhn check, 16-character PAN formatting, service-code extraction and brand lookup.
 * getCardOutput builds a 340-character blank buffer and writes fields at fixed offsets, and each
 * test then overwrites chosen offsets with put to model chip, magstripe or incomplete reads. The
 * parsed values land in a JSONObject, which the tests read back key by key.
 */
package com.welvetix.zoopandroidsdk.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.welvetix.zoopandroidsdk.SdkTestSupport;
import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoopCardUtilsTest {

    /**
     * TRACK2 is the TRACK1 PAN joined by '=' to the text after TRACK1's second '^', which is the
     * form the parser is expected to rebuild when track 2 is absent.
     */
    private static final String TRACK1 = "B5491001122334455^SILVA/ANA^30122010000000000000";
    private static final String TRACK2 = "5491001122334455=30122010000000000000";

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.startSdk();
    }

    /** A get card output of the terminal library: fields at fixed positions, blanks between. */
    private static StringBuffer getCardOutput(String cardType, String track1, String track2, String encryptedPan) {
        // The 340-character length leaves room for the last field written: 3 characters at offset
        // 336 end at 339.
        StringBuffer out = new StringBuffer(" ".repeat(340));
        put(out, 0, cardType);
        // Each track has a two-digit length before it: TRACK1 is 48 characters, so offset 9 gets
        // "48" followed by the track, ending at 59. TRACK2 (37 characters) goes at 87, and a
        // 16-character encrypted PAN at 233 becomes "16" plus the PAN.
        put(out, 9, String.format("%02d", track1.length()) + track1);
        put(out, 87, String.format("%02d", track2.length()) + track2);
        put(out, 233, String.format("%02d", encryptedPan.length()) + encryptedPan);
        return out;
    }

    private static void put(StringBuffer out, int at, String text) {
        // Overwrites exactly text.length() characters, so the buffer keeps its 340-character
        // length and the later offsets do not move.
        out.replace(at, at + text.length(), text);
    }

    @Test
    public void aChipOutputFillsTheOperation() throws Exception {
        StringBuffer out = getCardOutput("03", TRACK1, TRACK2, "5491001122334455");
        // The chip fields are written at offsets 3 to 7 and 254 to 336; these are the positions a
        // card type "03" output is read from.
        put(out, 3, "01");
        put(out, 5, "04");
        put(out, 7, "02");
        put(out, 254, "01");
        put(out, 256, "A0000000041010");
        put(out, 272, "201");
        put(out, 275, "CREDITO MASTERCARD");
        put(out, 301, "301231");
        put(out, 336, "076");
        JSONObject operation = new JSONObject();

        ZoopCardUtils.getCardInformationFromGetCardOutput(out, operation);

        assertEquals("03", operation.getString("card_type_used"));
        assertEquals(TRACK2, operation.getString("raw_track_2"));
        // For a chip read the holder name comes from the field at offset 275, not from track 1's
        // "SILVA/ANA".
        assertEquals("CREDITO MASTERCARD", operation.getString("holder_name"));
        assertEquals("04", operation.getString("acquirer_network_id"));
        assertEquals("A0000000041010", operation.getString("application_label"));
        assertEquals("01", operation.getString("pan_sequence_number"));
        assertEquals("201", operation.getString("service_code"));
        assertEquals("301231", operation.getString("app_expiration_date"));
        assertEquals("076", operation.getString("issuer_country_code"));
        assertEquals("5491001122334455", operation.getString("encrypted_pan"));
    }

    @Test
    public void aMagstripeOutputMissingATrackKeepsTheEncryptedPanAndRebuildsTrack2() throws Exception {
        StringBuffer noTrack1 = getCardOutput("00", TRACK1, TRACK2, "E5491ENCRYPTED");
        // Blanks only track 1's two-digit length, so the parser sees no track 1 while the track
        // text is still in the buffer.
        put(noTrack1, 9, "  ");
        JSONObject operation = new JSONObject();
        ZoopCardUtils.getCardInformationFromGetCardOutput(noTrack1, operation);
        // The encrypted PAN given at offset 233 is kept even without track 1.
        assertEquals("E5491ENCRYPTED", operation.getString("encrypted_pan"));

        StringBuffer noTrack2 = getCardOutput("00", TRACK1, TRACK2, "");
        put(noTrack2, 87, "  ");
        operation = new JSONObject();
        ZoopCardUtils.getCardInformationFromGetCardOutput(noTrack2, operation);
        // With track 2's length blanked, raw_track_2 is rebuilt from track 1 and must equal
        // TRACK2.
        assertEquals(TRACK2, operation.getString("raw_track_2"));
    }

    @Test
    public void aMagstripeOutputTakesTheTracks() throws Exception {
        JSONObject operation = new JSONObject();
        ZoopCardUtils.getCardInformationFromGetCardOutput(getCardOutput("00", TRACK1, TRACK2, ""), operation);

        assertEquals("SILVA/ANA", operation.getString("holder_name"));
        // For a magstripe read the expiry is the four characters after '=' in track 2, "3012", and
        // the service code is the next three, "201".
        assertEquals("3012", operation.getString("app_expiration_date"));
        assertEquals("201", operation.getString("service_code"));
        // "04" is expected even though nothing is written at offset 5 in a magstripe output.
        assertEquals("04", operation.getString("acquirer_network_id"));
        assertEquals("5491001122334455", operation.getString("encrypted_pan"));

        JSONObject withoutTrack2 = new JSONObject();
        // With an empty track 2 and an empty encrypted PAN, both the PAN and raw_track_2 are
        // expected to come from track 1.
        ZoopCardUtils.getCardInformationFromGetCardOutput(getCardOutput("00", TRACK1, "", ""), withoutTrack2);
        assertEquals("5491001122334455", withoutTrack2.getString("encrypted_pan"));
        assertEquals(TRACK2, withoutTrack2.getString("raw_track_2"));
    }

    @Test
    public void anUnknownCardTypeIsRefused() {
        // A card type outside the handled ones ("05" here) must throw ZoopTerminalException
        // instead of filling the operation.
        assertThrows(ZoopTerminalException.class,
                () -> ZoopCardUtils.getCardInformationFromGetCardOutput(getCardOutput("05", TRACK1, TRACK2, ""), new JSONObject()));
    }

    @Test
    public void theServiceCodeIsTheThreeDigitsAfterTheExpiry() {
        // "=26122011234500000": after '=' the expiry "2612" is skipped and "201" is taken; in the
        // second case "2711" is skipped and "101" is taken.
        assertEquals("201", ZoopCardUtils.getServiceCode("4916338012765540=26122011234500000"));
        assertEquals("101", ZoopCardUtils.getServiceCode("4916338012765540=27111010000000000"));
    }

    @Test
    public void eloCardsFromTheWholeBinRangeAreElo() throws Exception {
        ZoopCardUtils cardUtils = new ZoopCardUtils();
        // BINs 650560 and 650589 must get the same label, while 650599 has no product and returns
        // null.
        assertEquals("Elo", cardUtils.getCardProductForCardnumberAndKeyedEntry("6505601135792465").getString("label"));
        assertEquals("Elo", cardUtils.getCardProductForCardnumberAndKeyedEntry("6505891135792465").getString("label"));
        assertNull(cardUtils.getCardProductForCardnumberAndKeyedEntry("6505991135792465"));
    }

    @Test
    public void panRules() throws Exception {
        assertTrue(ZoopCardUtils.LuhnCheck("4111111111111111"));
        assertTrue(ZoopCardUtils.LuhnCheck("378282246310005"));
        // Changing only the last digit of the passing number breaks the Luhn sum.
        assertFalse(ZoopCardUtils.LuhnCheck("4111111111111112"));

        // A 19-digit PAN keeps its last 16 digits, and a 12-digit PAN is padded on the right with
        // 'F' to 16 characters.
        assertEquals("4567890123456789", ZoopCardUtils.getBCFormattedPANAccordingToDigitsRule("1234567890123456789"));
        assertEquals("411111111111FFFF", ZoopCardUtils.getBCFormattedPANAccordingToDigitsRule("411111111111"));

        JSONObject amex = ZoopCardUtils.getEMPProductForCardNumber("378282246310005");
        assertEquals("American Express", amex.getString("label"));
        assertEquals("AMEX", amex.getString("shortName"));
        assertTrue(amex.getBoolean("validPAN"));
        assertNull(ZoopCardUtils.getEMPProductForCardNumber("4111111111111111"));

        // Keyed-entry lookup still returns the brand for a PAN that fails Luhn, but marks validPAN
        // false.
        JSONObject visa = new ZoopCardUtils().getCardProductForCardnumberAndKeyedEntry("4111111111111112");
        assertEquals("Visa", visa.getString("label"));
        assertFalse(visa.getBoolean("validPAN"));
    }
}
