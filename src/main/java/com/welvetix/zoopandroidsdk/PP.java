package com.welvetix.zoopandroidsdk;

/**
 * Pinpad return codes, as the terminal protocol and the devices report them.
 */
public class PP {

	// PagZoop Transaction (transact) response codes
	public static final int PP_PROCESSING    =  1; // Response message is being built
	/**
	 * Pinpad return codes. Each name is tied to one fixed integer, so a value must never be
	 * renumbered. Several numbers have no constant here, for example 3 and 24 to 29.
	 */
	public static final int PP_TIMEOUT       = 12; // The operation was canceled due to timeout
	/**
	 * Pinpad results go back to the gateway as three digits, for example 31 as "031". Port and
	 * communication codes run from 30 to 34; 32 (PP_UNKNOWNSTAT) is declared further down.
	 */
	public static final int PP_PORTERR       = 30; // Error on serial port access
	/**
	 * Communication error with the pinpad.
	 */
	public static final int PP_COMMERR       = 31;
	public static final int PP_RSPERR        = 33; // Transaction response error
	/**
	 * Communication timeout with the pinpad.
	 */
	public static final int PP_COMMTOUT      = 34;
	/**
	 * Codes 40 to 44: 41 (PP_MCDATAERR) is declared below with the magnetic stripe codes.
	 */
	public static final int PP_INTERR        = 40; // Internal transaction error
	public static final int PP_ERRPIN        = 42; // Incorrect password for three times
	public static final int PP_NOCARD        = 43; // Requested card not inserted
	public static final int PP_PINBUSY       = 44; // PinPad busy
	/**
	 * Payment SAM codes take 50 to 52.
	 */
	public static final int PP_SAMERR        = 50; // Error accessing the first payment SAM
	public static final int PP_NOSAM         = 51; // Payment SAM not plugged in
	public static final int PP_SAMINV        = 52; // Invalid payment SAM
	/**
	 * Card error with no more specific cause.
	 */
	public static final int PP_ERRCARD       = 61;
	/**
	 * The card codes run from 60 to 69. 60 is PP_DUMBCARD, 61 is above, and 63, 64 and 67 are in
	 * the group below.
	 */
	public static final int PP_CARDINV       = 62; // Invalid card
	public static final int PP_CARDEXPIRED   = 65; // Expired card
	public static final int PP_CARDERRSTRUCT = 66; // Card data read error
	public static final int PP_CARDPROBLEMS  = 68; // Card problems / Verifique o cartão - LIGUE HELP DESK
	public static final int PP_CARDINVDATA   = 69; // Invalid card data
	/**
	 * 74 (PP_CARDNOTEFFECT) is declared further down, between these two in number.
	 */
	public static final int PP_VCINVCURR     = 75; // Invalid card currency
	public static final int PP_ERRFALLBACK   = 76; // Error of fallback (tarja MS)

	/**
	 * With PP_CTLSSINVALIDAT (82) and the 80 to 84 block below, this fills the contactless range
	 * that 85 ends.
	 */
	public static final int PP_CTLSSPROBLEMS = 83; // CTLSS reading problems
	public static final int PP_CTLSSAPPNAUT  = 85; // Card not authenticated in CTLSS
	/**
	 * Declared out of numeric order; 74 sits between PP_LIMITEXC (73) and PP_VCINVCURR (75).
	 */
	public static final int PP_CARDNOTEFFECT = 74;     // Card not effective (return de exceção)

	/**
	 * Returned when the card's application has not been configured on the pinpad.
	 */
	public static final int PP_NOAPPLIC      = 22; // Not configured application

	// PagZoop Transaction (transact) response codes
	public static final int PP_NOTIFY        =  2;     // Transaction was a success, more data ready

	//PagZoop Cancel and CancelType response codes
	public static final int PP_OK            =  0;     // Operation successfully completed

	// PagZoop Start response codes
	public static final int PP_ALREADYOPEN   =  14;    // Port already open
	/**
	 * Returned when an operation is attempted before the port has been opened; PP_ALREADYOPEN is
	 * the opposite case.
	 */
	public static final int PP_NOTOPEN       =  15;    // Port not yet open

	// PagZoop GetKey response codes
	public static final int PP_F1            =  4;     // Key F1 was pressed
	/**
	 * Function key codes 4 to 7 run in order from F1 to F4, so adding 3 to an F-key number gives
	 * its code.
	 */
	public static final int PP_F2            =  5;     // Key F2 was pressed
	/**
	 * F3 and F4 continue the run: 3 + 3 = 6 and 4 + 3 = 7.
	 */
	public static final int PP_F3            =  6;     // Key F3 was pressed
	public static final int PP_F4            =  7;     // Key F4 was pressed
	/**
	 * The key codes are not contiguous: PP_CANCEL is 13, while PP_BACKSP (8) comes right after F4.
	 */
	public static final int PP_CANCEL        =  13;    // Key CANCEL was pressed
	/**
	 * 9 after it has no meaning (PP_UNDEFINED_9).
	 */
	public static final int PP_BACKSP        =  8;     // Key del was pressed

	// PagzoopKeyStatus response codes
	public static final int PP_UNKNOWNSTAT   =  32;    // Unknown status code received from server.

	// PagzoopKeyStatus response codes
	public static final int PP_INVCALL        = 10;    // Invalid call order
	/**
	 * General call errors, in the range 10 to 18, where 12 to 15 are taken by the timeout and port
	 * codes.
	 */
	public static final int PP_INVPARM        = 11;    // Invalid parameter
	/**
	 * 19, right after these, has no meaning, and the table codes start at 20.
	 */
	public static final int PP_EXECERR        = 16;    // Error executing operation
	public static final int PP_INVMODEL       = 17;    // Invalid model
	public static final int PP_NOFUNC         = 18;    // Function not defined

	/**
	 * Table status codes; 22 (PP_NOAPPLIC) follows them.
	 */
	public static final int PP_TABEXP        = 20;    // Expired table
	public static final int PP_TABERR        = 21;    // Error loading table

	// Codes without a defined meaning
	public static final int PP_UNDEFINED_9    = 9;
	/**
	 * These numbers have names only so they can be matched; they carry no meaning.
	 */
	public static final int PP_UNDEFINED_19   = 19;
	public static final int PP_UNDEFINED_23   = 23;

	/**
	 * Magnetic stripe and balance codes, placed apart from the chip card codes they border in
	 * number.
	 */
	public static final int PP_MCDATAERR      = 41;    // Magnetic card data read error
	/**
	 * 72 and 73 sit between the chip application codes 70 and 71 and PP_CARDNOTEFFECT (74).
	 */
	public static final int PP_NOBALANCE      = 72;    // The card balance is insufficient for accomplishing the payment
	public static final int PP_LIMITEXC       = 73;    // Exceeded ticket limit

	// Ponto Exceptions (PP...Excpt)
	public static final int PP_CARDBLOCKED   = 63; // Card blocked / Blocked by last cancelation - LIGUE HELP DESK
	/**
	 * 63, 64 and 67 fill gaps in the 60 to 69 card range declared above.
	 */
	public static final int PP_CARDNAUTH     = 64; // Card not authorized
	public static final int PP_CARDINVALIDAT = 67; // Card not authorized / invalid
	/**
	 * Contactless counterpart of PP_CARDINVALIDAT.
	 */
	public static final int PP_CTLSSINVALIDAT = 82;    // CTLSS card not authorized / invalid

	/**
	 * Lies well outside the pinpad code range so it cannot clash with a device return code.
	 */
	public static final int PPLOGICLAYER_TIMEOUTPROCESSING = 1005;

	/**
	 * Used for a card that has no chip.
	 */
	public static final int PP_DUMBCARD       = 60;    // dumb card

	/**
	 * Chip application codes 70 and 71, next to the balance codes 72 and 73.
	 */
	public static final int PP_CARDAPPNAV     = 70;    // card application not available
	/**
	 * With 70 above, this makes the chip application pair.
	 */
	public static final int PP_CARDAPPNAUT    = 71;    // card application not authorised

	/**
	 * Contactless codes 80 to 84, together with PP_CTLSSINVALIDAT (82) and PP_CTLSSPROBLEMS (83)
	 * declared earlier; 85 ends the range.
	 */
	public static final int PP_CTLSSMULTIPLE  = 80;    // multiple cards in ctls session
	/**
	 * 81 and 84 complete the 80 to 84 run together with 82 and 83 declared earlier.
	 */
	public static final int PP_CTLSSCOMMERR   = 81;    // communication error in ctls
	public static final int PP_CTLSSAPPNAV    = 84;    // ctls application not available

}
