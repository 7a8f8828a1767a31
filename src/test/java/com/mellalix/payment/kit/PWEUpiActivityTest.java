package com.mellalix.payment.kit;

import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import datamodels.StaticDataModel;
import stubs.StandIns;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PWEUpiActivityTest {

    @After
    public void tearDown() throws Exception {
        KitSession.stopClocks();
    }

    @Test
    public void cancelAnsweredWithAnErrorStatusAsksToTryAgain() throws Exception {
        KitSession.start();
        PWEUpiActivity upi = KitSession.open(PWEUpiActivity.class);
        upi.findViewById(R.id.button_cancel_upi).performClick();
        KitSession.row((RecyclerView) upi.findViewById(R.id.rvCancellationReasons), 1).performClick();
        upi.findViewById(R.id.btn_abort_txn).performClick();
        // The gateway answers 404, with no body, at a path it does not serve.
        StaticDataModel.REST_BASE_URL_TEST = StandIns.gateway.baseUrl() + "/moved";
        KitSession.confirm();
        StandIns.waitFor(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(upi.isFinishing());
    }
}
