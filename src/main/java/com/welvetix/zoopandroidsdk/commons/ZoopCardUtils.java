package com.welvetix.zoopandroidsdk.commons;

import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that parse the fixed-position card output of the terminal shared library into the
 * JSON fields of a payment operation.
 */
public class ZoopCardUtils {
    private static final byte BYTE2_CARD_REQUIRES_PIN = (byte) (1 << 7);

    public static int sleepInterval = 500;

    private static final String EMV_CHIP = "03";
    private static final String MAGSTRIPE = "00";

    /**
     * Gets the Card Information from the get card output.
     *
     * @param sbGetCardOutput the parameters for the card at the terminal.
     * @param joOperation     the json object where fill the parameters for the card.
     * @throws Exception throws a exception and a custom payment at the terminal exception. The exceptions
     *                   thrown in this function is related with getting the card information
     *                   parameters at the object.
     */
    public static void getCardInformationFromGetCardOutput(StringBuffer sbGetCardOutput,
                                                           JSONObject joOperation) throws Exception, ZoopTerminalException {
        // The get card output is a fixed-layout string: field offsets below are character
        // positions, and a short buffer makes substring throw StringIndexOutOfBoundsException.
        String sTrack2Length = "", sEncryptedPAN = "", sCardType = "";
        int iTrack2Length = -1;

        try {
            sTrack2Length = sbGetCardOutput.substring(87, 89);
            iTrack2Length = Integer.parseInt(sTrack2Length);
        } catch (Exception e) {
            ZLog.exception(677246, e);
        }
        // A track 2 length of 13 or less is only logged here; the too-short case is rebuilt near
        // the end of this method.
        if (iTrack2Length <= 13) ZLog.error(677247, iTrack2Length);

        // Each length-prefixed field is a two-digit decimal length followed by that many
        // characters, e.g. "37" at 87..89 means track 2 spans 89..126.
        String sTrack2 = getSharedLibraryStringByLength(sbGetCardOutput, 87, 89);
        joOperation.put("raw_track_2", sTrack2);
        sCardType = sbGetCardOutput.substring(0, 2);
        joOperation.put("card_type_used", sCardType);


        // compareTo is used as equality: only "03" (chip) and "00" (magstripe) are accepted, any
        // other type throws below.
        if (0 == sCardType.compareTo(EMV_CHIP)) {
            String sApplicationLabel = (sbGetCardOutput.substring(275, 301)).trim();
            // The chip application label is preferred for the holder name; track 1 is the fallback
            // only when the label is blank.
            if (sApplicationLabel.length() > 0) {
                joOperation.put("holder_name", sApplicationLabel);
            } else {
                try {
                // Get the track 1 and set the Card holder name
                String sTrack1 = getSharedLibraryStringByLength(sbGetCardOutput, 9, 11);
                String sCardHolderName = getHolderNameFromTrack1(sTrack1);
                if (0 == sCardHolderName.length()) {
                    ZLog.warning(677038, sbGetCardOutput.toString());
                }
                joOperation.put("holder_name", sCardHolderName);
                } catch (Exception e) {
                    ZLog.exception(677339, e);
                }
            }

            String sSelectedApplication = sbGetCardOutput.substring(3, 5);
            joOperation.put("selected_application", sSelectedApplication);

            String sSelectedEMVApplication = sbGetCardOutput.substring(7, 9);
            joOperation.put("selected_emv_application", sSelectedEMVApplication);

            String sAcquirerNetwork = sbGetCardOutput.substring(5, 7);
            joOperation.put("acquirer_network_id", sAcquirerNetwork);

            String sAID = sbGetCardOutput.substring(256, 272);
            joOperation.put("application_label", sAID.trim());

            String sPanSeqNum = sbGetCardOutput.substring(254, 256);
            // Blank and "00" sequence numbers are treated as absent, so the key is left out of the
            // JSON.
            if (sPanSeqNum.compareTo("  ") != 0 && sPanSeqNum.compareTo("00") != 0) {
                joOperation.put("pan_sequence_number", sPanSeqNum);
            }

            String sServiceCode = sbGetCardOutput.substring(272, 275);
            joOperation.put("service_code", sServiceCode);

            String sExpirationYYMM = sbGetCardOutput.substring(301, 307);
            joOperation.put("app_expiration_date", sExpirationYYMM);

            String sIssuerCountryCode = sbGetCardOutput.substring(336, 339);
            joOperation.put("issuer_country_code", sIssuerCountryCode);

            sEncryptedPAN = getSharedLibraryStringByLength(sbGetCardOutput, 233, 235);
            if (sEncryptedPAN != null) joOperation.put("encrypted_pan", sEncryptedPAN);
            else ZLog.warning(677524);
            // The chip path returns here and never reaches the PAN fallback or the track 2 rebuild
            // below.
            return;

        } else if (0 == sCardType.compareTo(MAGSTRIPE)) {
            ZLog.t(677256);

            try {
                // Set default acquirer network
                String defaultAcquirerID = APIParameters.getInstance().getStringParameter("defaultAcquirerId");
                joOperation.put("acquirer_network_id", defaultAcquirerID);

                // The encrypted PAN is read first, so a card without a readable track 1 keeps it.
                sEncryptedPAN = getSharedLibraryStringByLength(sbGetCardOutput, 233, 235);
                if (sEncryptedPAN != null) joOperation.put("encrypted_pan", sEncryptedPAN);
                else ZLog.warning(677526);

                // Get the track 1 and set the Card holder name
                String sTrack1 = getSharedLibraryStringByLength(sbGetCardOutput, 9, 11);
                String sCardHolderName = getHolderNameFromTrack1(sTrack1);
                joOperation.put("holder_name", sCardHolderName);

                // Get expiration date from way track 1
                int iStartIndex = sTrack1.indexOf('^', sTrack1.indexOf('^') + 1) + 1;
                joOperation.put("app_expiration_date",
                        sTrack1.substring(iStartIndex, iStartIndex + 4));

                // Get the service code from way track 1
                joOperation.put("service_code",
                        sTrack1.substring(iStartIndex + 4, iStartIndex + 4 + 3));
            } catch (Exception e) {
                ZLog.exception(677028, e);
            }
        } else {
            // parseInt throws NumberFormatException first if the card type is not numeric, so a
            // non-numeric type reports that instead of the terminal exception.
            throw new ZoopTerminalException(677021, 8781012, Integer.parseInt(sCardType), "");
        }

        // Study the case when we should get the PAN from the track 1 if it is present
        boolean bEncryptedPAN = false;
        if (joOperation.has("encrypted_pan")) {
            bEncryptedPAN = true;
        }
        String encryptedPAN = null;
        try {
            encryptedPAN = joOperation.getString("encrypted_pan");
        } catch (Exception e) {
            ZLog.t(677309);
        }
        int encryptedPANLength = -1;
        if (null != encryptedPAN)
            encryptedPANLength = encryptedPAN.length();
        // The track data is only parsed for a PAN when no non-empty encrypted PAN was read from
        // the output.
        if ((true == bEncryptedPAN && encryptedPAN != null && encryptedPANLength > 0)) {
            ZLog.t(677124);
        } else {
            ZLog.t(677123);
            String pan = null;
            try {
                // Track 2 is tried first; if it is missing or has no '=', the PAN is taken from
                // track 1 instead.
                pan = getPANFromTrack2(getSharedLibraryStringByLength(sbGetCardOutput, 87, 89));
                if (pan == null)
                    throw new Exception("E5690 can't get PAN from track2");
            } catch (Exception e) {
                ZLog.exception(677522, e);
                // Attempt to get it from track 1
                try {
                    pan = getPANFromTrack1(getSharedLibraryStringByLength(sbGetCardOutput, 9, 11));
                    if (pan == null)
                        throw new Exception("E5691 can't get PAN from track1");
                } catch (Exception e2) {
                    ZLog.exception(677523, e2);
                }
            }
            if (pan != null)
                joOperation.put("encrypted_pan", pan);
            else
                ZLog.warning(677525);
        }

        // Check that the raw_track2 is of an acceptable minimum size; if not, the
        // encrypted PAN, expiration date and service code from Track1 are used
        // to construct a track 2 equivalent as best as possible
        try {
            // Check for a too small length for a minimum full track 2 value; a missing track 2
            // counts as empty
            if (joOperation.optString("raw_track_2").length() < 8) {
                ZLog.warning(677245);
                StringBuffer sb = new StringBuffer();
                sb.append(joOperation.getString("encrypted_pan")).append('=');

                String track1 = getSharedLibraryStringByLength(sbGetCardOutput, 9, 11);
                int iFindMainSlashIndex = track1.lastIndexOf('^');
                int iExpDateServCodeLen = track1.length() - iFindMainSlashIndex - 1;
                ZLog.t(677256, iExpDateServCodeLen);
                int nMaxExpDateServCode = 20; // YYMM (4) + 000 (3) + nnnnnnnnnnnn (variable 0..12) + ? (1) = 20
                String sExpDateServCode = null;
                // The tail is capped at 20 characters so a long discretionary field cannot
                // overflow the rebuilt track 2.
                if (iExpDateServCodeLen < nMaxExpDateServCode) {
                    sExpDateServCode = track1.substring(iFindMainSlashIndex + 1);
                } else {
                    sExpDateServCode = track1.substring(iFindMainSlashIndex + 1, iFindMainSlashIndex + 1 + nMaxExpDateServCode);
                }

                // Check for a further too small size
                if (sExpDateServCode.length() < 17) {
                    ZLog.warning(677248, sExpDateServCode.length());
                    sExpDateServCode = Extras.rPadCharToTotalLength(sExpDateServCode, '0', 17);
                }
                sb.append(sExpDateServCode);


                joOperation.put("raw_track_2", sb.toString());
            }
        } catch (Exception e) {
            ZLog.exception(677030, e);
        }

        // toString(5) pretty-prints the operation with an indent of five spaces.
        ZLog.t(677125, joOperation.toString(5));
    }


    /**
     * Get the holder name from the track 1.
     *
     * @param sTrack1 is the full string of the track 1.
     * @return A string with the full name of the card holder.
     */
    public static String getHolderNameFromTrack1(String sTrack1) {
        try {
            ZLog.warning(677252, sTrack1);

            // When track 1 has no '^' the end index comes before the start and substring throws,
            // so the method returns an empty name.
            int iStartHolderName = sTrack1.indexOf('^') + 1;
            int iEndHolderName = sTrack1.indexOf('^', iStartHolderName);
            return sTrack1.substring(iStartHolderName, iEndHolderName).trim();
        } catch (Exception e) {
            ZLog.exception(677253, e);
            return "";
        }
    }

    /**
     * Gets the shared library string by length.
     *
     * @param sbString    the string to cut.
     * @param iLengthInit the start index of the length field.
     * @param iLengthEnd  the end index of the length field, where the data begins.
     * @return A string cut from the requested string, or null on error.
     */
    public static String getSharedLibraryStringByLength(StringBuffer sbString, int iLengthInit, int iLengthEnd) {
        String sTemp = null;
        try {
            int iLength = Integer.parseInt(sbString.substring(iLengthInit, iLengthEnd));
            sTemp = sbString.substring(iLengthEnd, iLengthEnd + iLength);
        } catch (Exception e) {
            ZLog.exception(677251, e);
        }
        return sTemp;
    }

    /**
     * Gets the shared library binary string by hex coded digital length.
     *
     * @param sbString    the string to cut.
     * @param iLengthInit the start index of the length field.
     * @param iLengthEnd  the end index of the length field, where the data begins.
     * @return A string cut from the requested string, or null on error.
     */
    public static String getSharedLibraryHexStringByLength(StringBuffer sbString, int iLengthInit, int iLengthEnd) {
        String sTemp = null;
        try {
            int iLength = Integer.parseInt(sbString.substring(iLengthInit, iLengthEnd));
            // The length counts bytes, each written as two hex characters, e.g. length "08" reads
            // 16 characters.
            sTemp = sbString.substring(iLengthEnd, iLengthEnd + (iLength * 2));
        } catch (Exception e) {
            ZLog.exception(677521, e);
        }
        return sTemp;
    }

    /**
     * Sleep Card for differents devices.
     *
     * @param bWaitForRefresh if wait for refresh is active or not.
     */
    public static void sleepPoolingTerminal(int bWaitForRefresh) {
        if (bWaitForRefresh != 0) {
            try {
                Thread.sleep(sleepInterval);
            } catch (Exception e) {
                ZLog.exception(677126, e);
            }
        }
    }

    /**
     * Formats a PAN to 16 digits: a 19 digit PAN loses its first three digits,
     * a shorter one is right padded with 'F'.
     */
    public static String getBCFormattedPANAccordingToDigitsRule(String sBCD) {
        int PAN_digits = sBCD.length();
        // The 19-digit case drops the first three digits, e.g. "1234567890123456789" becomes
        // "4567890123456789".
        if (19 == PAN_digits) {
            sBCD = sBCD.substring(3);
        } else if (PAN_digits < 16) {
            ZLog.t(677426, PAN_digits);
            sBCD = Extras.rPadCharToTotalLength(sBCD, 'F', 16);
        }
        return sBCD;
    }

    /**
     * The PAN runs from the first digit up to '=', else '^', else end of data; spaces inside it
     * become 'E'.
     */
    private static String getPANFromTrack1Or2Or3(String trackData) throws Exception {
        int i, iLimitIndex;
        for (i = 0; i < trackData.length(); i++) {
            char c = trackData.charAt(i);
            if (c >= '0' && c <= '9') {
                iLimitIndex = trackData.indexOf("=");
                if (-1 == iLimitIndex) {
                    iLimitIndex = trackData.indexOf("^");
                }
                if (-1 == iLimitIndex) {
                    iLimitIndex = trackData.length();
                }
                if (-1 != iLimitIndex) {
                    String sCCNum = trackData.substring(i, iLimitIndex);
                    if (-1 != sCCNum.indexOf(' ')) {
                        ZLog.t(677425);
                        sCCNum = sCCNum.replace(' ', 'E');
                    }
                    return sCCNum;
                }
            }
        }
        throw new Exception("677427 Invalid PAN parsing exception");
    }

    private static String getPANFromTrack2(String strTrack2) throws Exception {
        ZLog.warning(677249);
        // indexOf returns -1 without '=', so substring throws and the caller falls back to track
        // 1.
        return strTrack2.substring(0, strTrack2.indexOf('='));
    }

    private static String getPANFromTrack1(String track1) throws Exception {
        ZLog.warning(677250);
        // Skips the first character of track 1 before the PAN.
        return track1.substring(1, track1.indexOf('^'));
    }

    public static int getPaymentTypeLabelIndexForChargeType(int charge_type) {
        // Each row is {charge type, label index}; unknown charge types return -1.
        int[][] paymentTypes = {
                {0, 1},
                {1, 2},
                {2, 1},
                {3, 4}
        };
        for (int i = 0; i < paymentTypes.length; i++)
            if (charge_type == paymentTypes[i][0])
                return paymentTypes[i][1];
        return -1;
    }

    public static String getServiceCode(String strTrack2) {
        int separator_index = strTrack2.indexOf('=') + 1;
        // The three digits after the four of the expiry date, e.g. "...=2512201..." gives "201".
        return strTrack2.substring(separator_index + 4, separator_index + 4 + 3);
    }

    /**
     * ShouldGetPINForOperation
     *
     * @param strForceOnlineFlags flags whose third character is checked for a PIN requirement.
     * @param iPaymentAmount      value whose bits above 0x7F force the PIN.
     * @return true when the PIN should be requested.
     */
    public static boolean shouldGetPINForOperation(String strForceOnlineFlags, int iPaymentAmount) {
        char gCKData = strForceOnlineFlags.charAt(2);
        // Masks off the low 7 bits, so any amount of 128 or more forces the PIN, e.g. 127 gives 0
        // and 128 gives 128.
        int bAmountIsAboveOptions = iPaymentAmount & ~0x7F;

        ZLog.t(677411, bAmountIsAboveOptions > 0);
        ZLog.t(677412, gCKData);

        return bAmountIsAboveOptions > 0 || '0' == gCKData || '3' == gCKData || '5' == gCKData ||
                '6' == gCKData || '7' == gCKData;
    }
    // Validate the operation with a luhn check

    public static boolean LuhnCheck(String cardNumber) {
        boolean result = true;
        int sum = 0;
        boolean alternate = false;
        // Doubles every second digit from the right and subtracts 9 when above 9, e.g. 8 doubles
        // to 16 and counts as 7; a non-digit throws NumberFormatException.
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int n = Integer.parseInt(cardNumber.substring(i, i + 1));
            if (alternate) {
                n *= 2;
                if (n > 9) {
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        result = (sum % 10 == 0);
        return result;
    }

    public JSONObject getCardProductForCardnumberAndKeyedEntry(String cardNumber) throws JSONException {
        // Cycle through the various ZP#XXXX (zoop product) parameters
        String[] productNames = APIParameters.getInstance().getParameterNamesByString("ZP#", true);

        return getMagstripeProduct(productNames, cardNumber, "allowKeyed");
    }

    public static JSONObject getEMPProductForCardNumber(String cardNumber) throws JSONException {
        // Cycle through the various ZP#XXXX (zoop product) parameters
        String[] productNames = APIParameters.getInstance().getParameterNamesByString("ZP#", true);

        return getMagstripeProduct(productNames, cardNumber, "allowMagstripe");
    }

    private static JSONObject getMagstripeProduct(String[] productNames, String cardNumber, String checkKey)
            throws JSONException {
        class ZoopProduct {
           public String sProductName;
           public JSONObject joProductDetails;
        }
        APIParameters ap = APIParameters.getInstance();
        ZoopProduct zoopProductList[] = new ZoopProduct[productNames.length];

        // Convert parameters into JSONObjects
        int i;
        for (i = 0; i < productNames.length; i++) {
            zoopProductList[i] = new ZoopProduct();
            // The product short name is the text after the first '_' in the parameter name, or the
            // whole name when there is none.
            zoopProductList[i].sProductName = productNames[i].substring(productNames[i].indexOf('_') + 1);
            zoopProductList[i].joProductDetails = new JSONObject(ap.getStringParameter(productNames[i]));
        }

        // Find whether the card number matches a keyed entry product
        if (-1 != (i = cardNumber.indexOf('F')))
            cardNumber = cardNumber.substring(0, i);
        // The first product with the flag set and a matching binRegex wins, so parameter order
        // decides overlapping ranges; getBoolean throws when the flag is missing.
        for (i = 0; i < zoopProductList.length; i++) {
            if (true == zoopProductList[i].joProductDetails.getBoolean(checkKey) &&
                    true == cardNumber.matches(zoopProductList[i].joProductDetails.getString("binRegex"))) {
                // Further validate the card number via Luhn check
                boolean bValidPAN = LuhnCheck(cardNumber);
                // The matched details object is modified in place with validPAN and shortName
                // before it is returned.
                zoopProductList[i].joProductDetails.put("validPAN", bValidPAN);

                // Insert the short name to the match into the object
                zoopProductList[i].joProductDetails.put("shortName", zoopProductList[i].sProductName);

                return zoopProductList[i].joProductDetails;
            }
        }
        return null;
    }
}
