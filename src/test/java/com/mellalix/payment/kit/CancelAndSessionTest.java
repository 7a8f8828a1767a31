package com.mellalix.payment.kit;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CancelAndSessionTest {

    private MerchentPaymentInfoHandler session;

    @Before
    public void setUp() throws Exception {
        session = KitSession.start();
    }

    @After
    public void tearDown() throws Exception {
        KitSession.stopClocks();
    }

    @Test
    public void cancelWithAReasonReachesTheGateway() throws Exception {
        PWECreditCardActivity cc = KitSession.open(PWECreditCardActivity.class);
        View form = cc.findViewById(R.id.linear_cc_details_holder);
        View panel = cc.findViewById(R.id.linear_cancellation_reason_holder);
        cc.findViewById(R.id.button_cancel_trxn_credit_card).performClick();
        assertEquals(View.GONE, form.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        cc.findViewById(R.id.btn_continue_txn).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());

        cc.findViewById(R.id.button_cancel_trxn_credit_card).performClick();
        RecyclerView reasons = cc.findViewById(R.id.rvCancellationReasons);
        assertEquals(4, reasons.getAdapter().getItemCount());
        KitSession.row(reasons, 3).performClick();
        assertEquals(View.VISIBLE, cc.findViewById(R.id.linear_other_reason_text_holder).getVisibility());
        cc.findViewById(R.id.btn_abort_txn).performClick();
        KitSession.confirm();
        assertEquals("Please enter reason.", String.valueOf(((EditText) cc.findViewById(R.id.edit_other_reason)).getError()));
        assertFalse(cc.isFinishing());

        KitSession.row(reasons, 1).performClick();
        assertEquals(View.GONE, cc.findViewById(R.id.linear_other_reason_text_holder).getVisibility());
        cc.findViewById(R.id.btn_abort_txn).performClick();
        KitSession.confirm();
        StandIns.waitFor(cc::isFinishing);
        assertEquals("user_cancelled", KitSession.result(cc));
        JSONObject response = new JSONObject(shadowOf(cc).getResultIntent().getStringExtra("payment_response"));
        assertEquals("userCancelled", response.getString("status"));
        assertEquals("Cancelled by user: Wrong amount", response.getString("error"));
    }

    @Test
    public void cancelWithoutReasonsAsksOnlyForConfirmation() throws Exception {
        session.setIsCReasonEabled(0);
        PWEWalletActivity wallet = KitSession.open(PWEWalletActivity.class);
        wallet.findViewById(R.id.button_cancel_pwe_wallet).performClick();
        assertEquals(View.GONE, wallet.findViewById(R.id.linear_cancellation_reason_holder).getVisibility());
        KitSession.confirm();
        StandIns.waitFor(wallet::isFinishing);
        assertEquals("user_cancelled", KitSession.result(wallet));
        assertEquals("userCancelled",
                new JSONObject(shadowOf(wallet).getResultIntent().getStringExtra("payment_response")).getString("status"));
    }

    @Test
    public void connectivityBroadcastTogglesTheNoInternetBanner() {
        PWEDebitAtmPin atm = KitSession.open(PWEDebitAtmPin.class);
        View banner = atm.findViewById(R.id.no_internet_text);
        atm.sendBroadcast(new Intent("ConnectivityBroadCast").putExtra("is_connected", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        atm.sendBroadcast(new Intent("ConnectivityBroadCast").putExtra("is_connected", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void expiredSessionEndsTheScreenWithTimeout() throws Exception {
        PWEDebitCardActivity dc = KitSession.open(PWEDebitCardActivity.class, 0, 2);
        StandIns.waitFor(() -> shadowOf(dc).peekNextStartedActivity() != null);
        TransactionTimeOutExpire expired = KitSession.next(dc, TransactionTimeOutExpire.class);
        expired.findViewById(R.id.button_timeout_ok).performClick();
        assertTrue(expired.isFinishing());
        assertTrue(dc.isFinishing());
        assertEquals("txn_session_timeout", KitSession.result(dc));
    }
}
