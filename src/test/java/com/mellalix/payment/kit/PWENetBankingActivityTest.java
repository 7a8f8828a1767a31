package com.mellalix.payment.kit;

import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import PWESharedPreferences.PWEBankCodeHandler;
import datamodels.NetBankingChild;
import datamodels.StaticDataModel;
import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PWENetBankingActivityTest {

    @After
    public void tearDown() throws Exception {
        KitSession.stopClocks();
    }

    private static String groups() {
        ExpandableListAdapter banks = ((ExpandableListView) KitSession.open(PWENetBankingActivity.class)
                .findViewById(R.id.net_bank_exp_list)).getExpandableListAdapter();
        StringBuilder shown = new StringBuilder();
        for (int g = 0; g < banks.getGroupCount(); g++) {
            shown.append(g == 0 ? "" : "|");
            for (int c = 0; c < banks.getChildrenCount(g); c++) {
                shown.append(' ').append(((NetBankingChild) banks.getChild(g, c)).getBankId());
            }
        }
        return shown.toString().trim();
    }

    @Test
    public void popularBanksHoldExactlyTheMajorOnes() throws Exception {
        KitSession.start();
        assertEquals("HDF ICI| KVB FED", groups());

        new PWEBankCodeHandler(RuntimeEnvironment.getApplication()).setBankCodeString("[{\"category\":\"Net Banking\","
                + "\"eb_category\":\"major\",\"bank_name\":\"HDFC Bank\",\"bank_id\":\"HDF\",\"image\":\"/h.png\"}]");
        assertEquals("HDF|", groups());
    }

    @Test
    public void cancelAnsweredWithAnErrorStatusAsksToTryAgain() throws Exception {
        KitSession.start();
        PWENetBankingActivity nb = KitSession.open(PWENetBankingActivity.class);
        nb.findViewById(R.id.button_cancel_txn_pwe_net_banking).performClick();
        KitSession.row((RecyclerView) nb.findViewById(R.id.rvCancellationReasons), 1).performClick();
        nb.findViewById(R.id.btn_abort_txn).performClick();
        // The gateway answers 404, with no body, at a path it does not serve.
        StaticDataModel.REST_BASE_URL_TEST = StandIns.gateway.baseUrl() + "/moved";
        KitSession.confirm();
        StandIns.waitFor(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(nb.isFinishing());
    }
}
