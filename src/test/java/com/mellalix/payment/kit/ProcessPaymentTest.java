/*
 * Checks how the payment screen treats gateway answers, delivered by GatewayBrowser.respond for
 * one page load or GatewayBrowser.pay for the whole payment. Each test reaches the payment screen
 * from a method screen, lets the gateway answer, then reads the result code, the result string
 * from KitSession.result and the JSON answer. KitSession.returnResult passes that outcome back to
 * the method screen, whose reaction is checked too. payByCard fills every card field with values
 * that pass the card screen's own checks, so only the gateway decides what follows.
 */
package com.mellalix.payment.kit;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProcessPaymentTest {

    @Before
    public void setUp() throws Exception {
        KitSession.start();
    }

    @After
    public void tearDown() throws Exception {
        KitSession.stopClocks();
    }

    @Test
    public void cardPaymentComesBackFailedAndTheSessionRefusesAnother() throws Exception {
        // This is the session's first payment, which matters for the second payment below.
        PWECreditCardActivity cc = payByCard("4111111111111111");
        PWEProcessPaymentActivity pay = KitSession.next(cc, PWEProcessPaymentActivity.class);
        // A success answer loaded from a page other than the form's action does not end the
        // payment; an answer at the form action itself is acted on, as the missing-status test
        // shows.
        GatewayBrowser.respond(pay, "http://127.0.0.1/page", "{\"flag\":\"0\",\"status\":\"success\"}");
        assertFalse(pay.isFinishing());

        // StandIns.gateway is not paying, so the finished payment fails with RESULT_CANCELED and
        // payment_failed.
        String answer = GatewayBrowser.pay(pay);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertEquals("payment_failed", KitSession.result(pay));
        assertEquals(answer, shadowOf(pay).getResultIntent().getStringExtra("payment_response"));
        JSONObject response = new JSONObject(answer);
        assertEquals("failure", response.getString("status"));
        // The answer shows the card masked to its first six and last four digits, with the brand
        // in upper case as bankcode.
        assertEquals("411111XXXXXX1111", response.getString("cardnum"));
        assertEquals("VISA", response.getString("bankcode"));
        // Handed the result, the card screen finishes too and passes on the same answer.
        KitSession.returnResult(cc, pay);
        assertTrue(cc.isFinishing());
        assertEquals("payment_failed", KitSession.result(cc));
        assertEquals(answer, shadowOf(cc).getResultIntent().getStringExtra("payment_response"));

        // A second payment in the same session is refused: the payment screen stays open and
        // starts the error screen instead.
        PWEWalletActivity wallet = KitSession.open(PWEWalletActivity.class);
        ((ListView) wallet.findViewById(R.id.list_cash_card)).performItemClick(null, 0, 0);
        PWEProcessPaymentActivity again = KitSession.next(wallet, PWEProcessPaymentActivity.class);
        GatewayBrowser.pay(again);
        assertFalse(again.isFinishing());
        PWEErrorActivity error = KitSession.next(again, PWEErrorActivity.class);
        assertTrue(((TextView) error.findViewById(R.id.text_error_message)).getText().toString().startsWith("Transaction already processed"));
        error.findViewById(R.id.button_error_ok).performClick();
        assertTrue(error.isFinishing());
        // Confirming the error leaves trxn_not_allowed as the payment screen's result.
        assertEquals("trxn_not_allowed", KitSession.result(again));
    }

    @Test
    public void paymentSucceedsWhenTheGatewayPays() throws Exception {
        // With paying on, a page load still leaves the screen open, and the finished payment gives
        // RESULT_OK.
        StandIns.gateway.setPaying(true);
        PWENetBankingActivity nb = KitSession.open(PWENetBankingActivity.class);
        ((ExpandableListView) nb.findViewById(R.id.net_bank_exp_list)).performItemClick(null, 1, 0);
        PWEProcessPaymentActivity pay = KitSession.next(nb, PWEProcessPaymentActivity.class);
        GatewayBrowser.respond(pay, "https://acs.bank.example/auth", "{\"flag\":\"0\",\"status\":\"success\"}");
        assertFalse(pay.isFinishing());

        String answer = GatewayBrowser.pay(pay);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("payment_successfull", KitSession.result(pay));
        JSONObject response = new JSONObject(answer);
        assertEquals("success", response.getString("status"));
        assertEquals("NB", response.getString("mode"));
        assertEquals("HDF", response.getString("bankcode"));
        // The net banking screen takes over both RESULT_OK and the result string.
        KitSession.returnResult(nb, pay);
        assertEquals(Activity.RESULT_OK, shadowOf(nb).getResultCode());
        assertEquals("payment_successfull", KitSession.result(nb));
    }

    @Test
    public void anAnswerWithoutStatusComesBackFailed() {
        PWEWalletActivity wallet = KitSession.open(PWEWalletActivity.class);
        ((ListView) wallet.findViewById(R.id.list_cash_card)).performItemClick(null, 0, 0);
        PWEProcessPaymentActivity pay = KitSession.next(wallet, PWEProcessPaymentActivity.class);
        // An answer at the form action without a status field counts as failure and finishes the
        // screen at once.
        GatewayBrowser.respond(pay, GatewayBrowser.formAction(pay), "{\"flag\":\"0\"}");
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertEquals("payment_failed", KitSession.result(pay));
    }

    @Test
    public void invalidCardDetailsShowTheErrorAndGoBackToTheCardScreen() throws Exception {
        // 79927398713 passes the card screen's checks, so the payment screen opens; the gateway
        // then rejects the number.
        PWECreditCardActivity cc = payByCard("79927398713");
        PWEProcessPaymentActivity pay = KitSession.next(cc, PWEProcessPaymentActivity.class);
        GatewayBrowser.pay(pay);

        PWEErrorActivity error = KitSession.next(pay, PWEErrorActivity.class);
        // is_invalid_input_details 1 marks an error the user can correct on the card screen.
        assertEquals(1, error.getIntent().getIntExtra("is_invalid_input_details", 0));
        assertTrue(((TextView) error.findViewById(R.id.text_error_message)).getText().toString().startsWith("Invalid card number"));
        error.findViewById(R.id.button_error_ok).performClick();
        assertTrue(error.isFinishing());
        // The invalid_input_data result carries a positive rem_minutes.
        assertEquals("invalid_input_data", KitSession.result(pay));
        assertTrue(shadowOf(pay).getResultIntent().getIntExtra("rem_minutes", 0) > 0);

        // Given that result the card screen stays open with a positive minutes count; minutes is
        // static, so the count is held by the class, not by this screen.
        KitSession.returnResult(cc, pay);
        assertFalse(cc.isFinishing());
        assertTrue(PWECreditCardActivity.minutes > 0);
        ((EditText) cc.findViewById(R.id.edit_credit_card_number)).setText("4111111111111111");
        // A corrected number then starts a new payment screen.
        cc.findViewById(R.id.button_pay_credit_card_opt).performClick();
        assertEquals(PWEProcessPaymentActivity.class.getName(), shadowOf(cc).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Month 12 with year position 2 passes the expiry check, so only the number decides whether
     * the card screen starts a payment.
     */
    private static PWECreditCardActivity payByCard(String number) {
        PWECreditCardActivity cc = KitSession.open(PWECreditCardActivity.class);
        ((EditText) cc.findViewById(R.id.edit_credit_card_number)).setText(number);
        ((EditText) cc.findViewById(R.id.edit_name_credit_card)).setText("Asha Rao");
        ((EditText) cc.findViewById(R.id.edit_credit_cvv_number)).setText("123");
        ((Spinner) cc.findViewById(R.id.spinn_exp_month)).setSelection(12);
        ((Spinner) cc.findViewById(R.id.spin_exp_yr)).setSelection(2);
        cc.findViewById(R.id.button_pay_credit_card_opt).performClick();
        return cc;
    }
}
