/*
 * Robolectric tests of how EasyBuzsPaymentGateway handles results from the payment screen it
 * launches when tv_payment_gateway is tapped. A result that carries only a "result" code is
 * expected to post nothing and open no dialog. A result that also carries a payment_response JSON
 * is expected to be posted. A dialog shows while it is posted and closes once the last stored
 * transaction holds the response's status.
 */
package com.galretra.s3k.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.galretra.s3k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EasyBuzsPaymentGatewayTest {

    @Test
    public void aResultWithoutPaymentResponsePostsNothing() {
        EasyBuzsPaymentGateway merchant = Robolectric.buildActivity(EasyBuzsPaymentGateway.class).setup().get();
        merchant.findViewById(R.id.tv_payment_gateway).performClick();
        Intent kit = shadowOf(merchant).getNextStartedActivity();
        // None of these three cancellation codes comes with payment_response, so none may open a
        // dialog; all are fed to one screen before the single check.
        for (String result : new String[]{"back_pressed", "bank_back_pressed", "txn_session_timeout"}) {
            shadowOf(merchant).receiveResult(kit, Activity.RESULT_CANCELED, new Intent().putExtra("result", result));
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCancelledPaymentIsPostedAndItsDialogCloses() throws Exception {
        StandIns.start();
        EasyBuzsPaymentGateway merchant = Robolectric.buildActivity(EasyBuzsPaymentGateway.class).setup().get();
        merchant.findViewById(R.id.tv_payment_gateway).performClick();
        shadowOf(merchant).receiveResult(shadowOf(merchant).getNextStartedActivity(), Activity.RESULT_CANCELED,
                new Intent().putExtra("result", "user_cancelled")
                        .putExtra("payment_response", "{\"status\":\"userCancelled\",\"error\":\"Cancelled by user\"}"));
        Dialog posting = ShadowDialog.getLatestDialog();
        StandIns.waitFor(() -> !posting.isShowing());
        assertEquals("userCancelled", StandIns.members.lastTransaction().get("status"));
    }
}
