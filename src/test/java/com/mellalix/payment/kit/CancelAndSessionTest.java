/*
 * Robolectric tests of the payment kit's cancel flow and session clocks. Each test starts a
 * gateway session through KitSession, opens payment screens on it, drives the cancel panel and
 * confirm dialog, and reads the result intent the screen finishes with. Other tests check that a
 * broadcast toggles the no-internet banner, that destroying a screen or reloading it after invalid
 * input cancels its Timer fields, and that an expired session ends with the timeout screen.
 * tearDown cancels the clocks of every screen KitSession opened, because the screens share static
 * session state.
 */
package com.mellalix.payment.kit;

import android.app.Activity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import datamodels.StaticDataModel;
import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CancelAndSessionTest {

    /**
     * The stored session is kept so a test can change a setting, such as turning cancel reasons
     * off, before it opens a screen.
     */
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
        // The first cancel click swaps the card form for the reasons panel, and btn_continue_txn
        // swaps them back without ending the payment.
        cc.findViewById(R.id.button_cancel_trxn_credit_card).performClick();
        assertEquals(View.GONE, form.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());
        cc.findViewById(R.id.btn_continue_txn).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());

        cc.findViewById(R.id.button_cancel_trxn_credit_card).performClick();
        RecyclerView reasons = cc.findViewById(R.id.rvCancellationReasons);
        // The four reasons come from the cancel_reasons list in the session answer; row 3 is the
        // one that asks for typed text.
        assertEquals(4, reasons.getAdapter().getItemCount());
        KitSession.row(reasons, 3).performClick();
        assertEquals(View.VISIBLE, cc.findViewById(R.id.linear_other_reason_text_holder).getVisibility());
        cc.findViewById(R.id.btn_abort_txn).performClick();
        // Confirming while the free-text reason is empty puts an error on the text field and keeps
        // the screen open.
        KitSession.confirm();
        assertEquals("Please enter reason.", String.valueOf(((EditText) cc.findViewById(R.id.edit_other_reason)).getError()));
        assertFalse(cc.isFinishing());

        // Row 1 hides the text field again, and its reason text appears after "Cancelled by user:
        // " in the error checked below.
        KitSession.row(reasons, 1).performClick();
        assertEquals(View.GONE, cc.findViewById(R.id.linear_other_reason_text_holder).getVisibility());
        cc.findViewById(R.id.btn_abort_txn).performClick();
        KitSession.confirm();
        StandIns.waitFor(cc::isFinishing);
        // The "result" extra gives the reason the screen ended, while payment_response holds a
        // JSON status and error.
        assertEquals("user_cancelled", KitSession.result(cc));
        JSONObject response = new JSONObject(shadowOf(cc).getResultIntent().getStringExtra("payment_response"));
        assertEquals("userCancelled", response.getString("status"));
        assertEquals("Cancelled by user: Wrong amount", response.getString("error"));
    }

    @Test
    public void cancelWithoutReasonsAsksOnlyForConfirmation() throws Exception {
        // Reasons are turned off on the stored session before the wallet screen opens, so cancel
        // goes straight to the confirm dialog.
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
    public void cancelAnsweredWithAnErrorStatusAsksToTryAgain() throws Exception {
        // Both screens are opened before the base URL changes, and each one's cancel button id is
        // paired with it by index in the loop.
        Activity[] screens = {KitSession.open(PWENetBankingActivity.class), KitSession.open(PWEUpiActivity.class)};
        int[] cancelButtons = {R.id.button_cancel_txn_pwe_net_banking, R.id.button_cancel_upi};
        // The gateway answers 404, with no body, at a path it does not serve.
        StaticDataModel.REST_BASE_URL_TEST = StandIns.gateway.baseUrl() + "/moved";
        for (int i = 0; i < screens.length; i++) {
            Activity screen = screens[i];
            screen.findViewById(cancelButtons[i]).performClick();
            KitSession.row((RecyclerView) screen.findViewById(R.id.rvCancellationReasons), 1).performClick();
            screen.findViewById(R.id.btn_abort_txn).performClick();
            KitSession.confirm();
            // A 404 to the cancel request shows "Please try again" and leaves the screen open; the
            // toast is reset so the next screen's wait cannot match this one.
            StandIns.waitFor(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(screen.isFinishing());
            ShadowToast.reset();
        }
    }

    @Test
    public void connectivityBroadcastTogglesTheNoInternetBanner() {
        PWEDebitAtmPin atm = KitSession.open(PWEDebitAtmPin.class);
        View banner = atm.findViewById(R.id.no_internet_text);
        atm.sendBroadcast(new Intent("ConnectivityBroadCast").putExtra("is_connected", false));
        // sendBroadcast only queues the delivery, so the main looper is idled before the banner is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        atm.sendBroadcast(new Intent("ConnectivityBroadCast").putExtra("is_connected", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aDestroyedScreenStopsItsClocks() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(PWECreditCardActivity.class, PWEDebitCardActivity.class,
                PWEDebitAtmPin.class, PWENetBankingActivity.class, PWEUpiActivity.class, PWEWalletActivity.class,
                SavedCardActivity.class)) {
            // These screens are built through Robolectric directly rather than KitSession.open, so
            // they are not in KitSession's list, and only the screen's own destroy path can cancel
            // their clocks.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, KitSession.intent(screen, 5, 0)).setup();
            // The Timer fields are read before destroy, so the check runs on the objects that were
            // live.
            List<Timer> clocks = KitSession.clocks(controller.get());
            controller.pause().stop().destroy();
            // The screen's simple name is the assertion message, so a failure names which of the
            // seven screens kept a clock.
            for (Timer clock : clocks) assertTrue(screen.getSimpleName(), KitSession.cancelled(clock));
        }
    }

    @Test
    public void invalidInputRestartsTheClockInPlaceOfTheOldOne() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(PWECreditCardActivity.class, PWEDebitCardActivity.class,
                PWEDebitAtmPin.class, PWENetBankingActivity.class, PWEWalletActivity.class, SavedCardActivity.class)) {
            Activity opened = KitSession.open(screen, 5, 0);
            List<Timer> old = KitSession.clocks(opened);
            Intent pay = new Intent(opened, PWEProcessPaymentActivity.class);
            // Starting the payment screen with PWE_REQUEST_CODE lets receiveResult deliver the
            // canned result to onActivityResult under that code.
            opened.startActivityForResult(pay, StaticDataModel.PWE_REQUEST_CODE);
            // An invalid_input_data answer carries 4 minutes 30 seconds remaining; the screen
            // stays open and runs a clock from there.
            shadowOf(opened).receiveResult(pay, Activity.RESULT_CANCELED, new Intent().putExtra("result", "invalid_input_data")
                    .putExtra("rem_minutes", 4).putExtra("rem_seconds", 30).putExtra("rem_progress", 10));
            assertFalse(opened.isFinishing());
            // The Timers captured before the result must be cancelled, and the ones the fields
            // hold afterwards must still accept tasks.
            for (Timer clock : old) assertTrue(screen.getSimpleName(), KitSession.cancelled(clock));
            for (Timer clock : KitSession.clocks(opened)) assertFalse(screen.getSimpleName(), KitSession.cancelled(clock));
        }
    }

    @Test
    public void expiredSessionEndsTheScreenWithTimeout() throws Exception {
        // With 0 minutes and 2 seconds left, the session expires during the test; the wait lasts
        // until the screen has started an activity.
        PWEDebitCardActivity dc = KitSession.open(PWEDebitCardActivity.class, 0, 2);
        StandIns.waitFor(() -> shadowOf(dc).peekNextStartedActivity() != null);
        TransactionTimeOutExpire expired = KitSession.next(dc, TransactionTimeOutExpire.class);
        expired.findViewById(R.id.button_timeout_ok).performClick();
        assertTrue(expired.isFinishing());
        // The timeout screen's OK button ends both it and the payment screen, which reports
        // txn_session_timeout.
        assertTrue(dc.isFinishing());
        assertEquals("txn_session_timeout", KitSession.result(dc));
    }

    @Test
    public void givingUpAfterTwoFailedCancelRequestsStopsTheClock() throws Exception {
        session.setIsCReasonEabled(0);
        // Port 0 asks the system for a free port; closing the socket right away leaves nothing
        // listening there, so the cancel request fails to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        StaticDataModel.REST_BASE_URL_TEST = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        SavedCardActivity sc = KitSession.open(SavedCardActivity.class);
        sc.findViewById(R.id.button_cancel_trxn_sc).performClick();
        // The first confirm sends the cancel request, the confirm on the retry dialog sends it
        // again, and after the second failure the last confirm ends the screen with
        // user_cancelled.
        KitSession.confirm();
        StandIns.waitFor(() -> "Please retry ".equals(latestMessage()));
        KitSession.confirm();
        StandIns.waitFor(() -> "Please check your internet connection !".equals(latestMessage()));
        KitSession.confirm();
        assertTrue(sc.isFinishing());
        assertEquals("user_cancelled", KitSession.result(sc));

        // A 2.5 s wall-clock wait lets any ticks due after the finish run before the session Timer
        // is checked.
        long twoTicks = System.currentTimeMillis() + 2500;
        StandIns.waitFor(() -> System.currentTimeMillis() > twoTicks);
        assertTrue(KitSession.cancelled(sc.timerSession));
    }

    private static String latestMessage() {
        // String.valueOf turns a missing message into "null", so the waits above keep polling
        // until the expected dialog appears.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return String.valueOf(dialog.getMessage());
    }
}
