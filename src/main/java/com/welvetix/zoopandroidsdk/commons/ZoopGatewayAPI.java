package com.welvetix.zoopandroidsdk.commons;

import org.json.JSONObject;

/**
 * Builds default payment JSON fragments; getInstance is not synchronized, so concurrent first
 * calls can create two instances.
 */
public class ZoopGatewayAPI {
	private static ZoopGatewayAPI instance = null;

	/**
	 * Get the singleton instance of the gateway API.
	 *
	 * @return the singleton instance of the gateway API
	 */
	public static ZoopGatewayAPI getInstance() {
		if (null == instance)
			instance = new ZoopGatewayAPI();
		return instance;
	}

	/**
	 * Get default payment installment plan for interest free
	 *
	 * @return a JSONObject with details for the payment
	 */
	public JSONObject getPaymentInstallmentPlanInterestFree_Payments(int number_installments) {
		try {
			JSONObject joBasicPayment = new JSONObject();
			joBasicPayment.put("mode", "interest_free");
			joBasicPayment.put("number_installments", number_installments);
			return joBasicPayment;
		} catch (Exception e) {
			ZLog.exception("getting basic payment data", e);
		}
		return null;
	}

	/**
	 * Get default payment installment plan for with interest
	 *
	 * @return a JSONObject with details for the payment
	 */
	public JSONObject getPaymentInstallmentPlanWithInterest_Payments(int number_installments) {
		try {
			JSONObject joBasicPayment = new JSONObject();
			joBasicPayment.put("mode", "with_interest");
			joBasicPayment.put("number_installments", number_installments);
			return joBasicPayment;
		} catch (Exception e) {
			ZLog.exception("getting basic payment data", e);
		}
		return null;
	}

	/**
	 * Get default payment POS identification
	 *
	 * @return a JSONObject with details for the payment
	 */
	public JSONObject getPaymentPOS() {
		try {
			JSONObject joBasicPOS = new JSONObject();
			joBasicPOS.put("identification_number",
					APIParameters.getInstance().getStringParameter("terminalId"));
			// The entry mode is always "magstripe" here, whatever the card type.
			joBasicPOS.put("entry_mode", "magstripe");
			joBasicPOS.put("pin_capability", "capable");
			return joBasicPOS;
		} catch (Exception e) {
			ZLog.exception("getting basic POS", e);
		}
		return null;
	}
}
