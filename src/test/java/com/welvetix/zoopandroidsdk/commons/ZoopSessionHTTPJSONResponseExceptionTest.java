/*
 * Tests how ZoopSessionHTTPJSONResponseException turns a server error body into an "error" object
 * that carries display and checkout messages for the response code. It also tests the payment
 * fragments that ZoopGatewayAPI builds from stored parameters and installment counts. The helper
 * always builds the exception with arguments 1 and 402 and varies only the body, so each case
 * differs by body shape alone.
 */
package com.welvetix.zoopandroidsdk.commons;

import static org.junit.Assert.assertEquals;

import com.welvetix.zoopandroidsdk.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoopSessionHTTPJSONResponseExceptionTest {

    private APIParameters parameters;

    @Before
    public void setUp() throws Exception {
        parameters = SdkTestSupport.startSdk();
    }

    private static JSONObject error(JSONObject body) throws Exception {
        // Returns the "error" member of the exception's JSON output, whether the code came at the
        // top level of the body, nested under "error", or the body was null.
        return new ZoopSessionHTTPJSONResponseException(1, 402, body).getJSONOutputObject().getJSONObject("error");
    }

    private static void assertMessages(JSONObject error, String code, String display, String checkout, String explanation) throws Exception {
        assertEquals(code, error.getString("response_code"));
        assertEquals(display, error.getString("i18n_terminal_display"));
        assertEquals(checkout, error.getString("i18n_checkout_message"));
        assertEquals(explanation, error.getString("i18n_checkout_message_explanation"));
    }

    @Test
    public void errorBodiesGetTheAcquirerMessages() throws Exception {
        JSONObject bare = error(new JSONObject().put("message", "Card expired").put("response_code", "54"));
        assertEquals("Card expired", bare.getString("message"));
        // The original "message" is kept, and the messages for response code "54" are added beside
        // it.
        assertMessages(bare, "54", "CARTAO VENCIDO  ", "CRT VENCIDO - 54", "A transação não foi autorizada. O cartão do cliente está vencido.");

        assertMessages(error(new JSONObject().put("error", new JSONObject().put("response_code", "05"))), "05",
                "NAO AUTORIZADA  ", "LIGAR EMISSOR-05",
                "A transação não foi autorizada. Recomendar ao cliente ligar para o emissor (telefone atrás do cartão)");

        // A null body gets code "677811" with its own message set, while an "error" object with no
        // response code gets "677810"; both codes are only what these assertions expect.
        assertMessages(error(null), "677811", "ERRO COMUNICACAO", "Erro de comunicação", "A conexão com a Internet falhou. Tente novamente.");
        assertMessages(error(new JSONObject().put("error", new JSONObject())), "677810", "ERRO INESPERADO", "ERRO INESPERADO",
                "Erro não previsto. Reinicie o terminal e a aplicação e tente novamente");

        String unknown = "A transação não foi autorizada.";
        // An unknown code such as "999" is kept as the response code, and all three message fields
        // fall back to the same generic sentence.
        assertMessages(error(new JSONObject().put("error", new JSONObject().put("response_code", "999"))), "999", unknown, unknown, unknown);
    }

    @Test
    public void paymentFragments() throws Exception {
        // getPaymentPOS reads "terminalId" from the parameters, so the value must be stored before
        // it is called.
        parameters.putStringParameter("terminalId", "TRM-0042");

        JSONObject pos = ZoopGatewayAPI.getInstance().getPaymentPOS();
        JSONObject interestFree = ZoopGatewayAPI.getInstance().getPaymentInstallmentPlanInterestFree_Payments(3);
        JSONObject withInterest = ZoopGatewayAPI.getInstance().getPaymentInstallmentPlanWithInterest_Payments(6);

        assertEquals("TRM-0042", pos.getString("identification_number"));
        assertEquals("interest_free", interestFree.getString("mode"));
        assertEquals(3, interestFree.getInt("number_installments"));
        assertEquals("with_interest", withInterest.getString("mode"));
        assertEquals(6, withInterest.getInt("number_installments"));
    }
}
