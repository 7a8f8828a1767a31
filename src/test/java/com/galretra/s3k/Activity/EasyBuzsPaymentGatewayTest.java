package com.galretra.s3k.Activity;

import android.app.Activity;
import android.content.Intent;

import com.galretra.s3k.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EasyBuzsPaymentGatewayTest {

    @Test
    public void aResultWithoutPaymentResponsePostsNothing() {
        EasyBuzsPaymentGateway merchant = Robolectric.buildActivity(EasyBuzsPaymentGateway.class).setup().get();
        merchant.findViewById(R.id.tv_payment_gateway).performClick();
        Intent kit = shadowOf(merchant).getNextStartedActivity();
        for (String result : new String[]{"back_pressed", "bank_back_pressed", "txn_session_timeout"}) {
            shadowOf(merchant).receiveResult(kit, Activity.RESULT_CANCELED, new Intent().putExtra("result", result));
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
