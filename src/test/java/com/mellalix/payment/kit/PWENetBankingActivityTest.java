/*
 * Checks how PWENetBankingActivity splits the stored bank codes into its expandable groups, first
 * on a freshly started session and again after the stored codes are replaced.
 */
package com.mellalix.payment.kit;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import PWESharedPreferences.PWEBankCodeHandler;
import datamodels.NetBankingChild;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PWENetBankingActivityTest {

    @After
    public void tearDown() throws Exception {
        KitSession.stopClocks();
    }

    /**
     * Each call opens a fresh screen, so it reads the bank codes stored at that moment. Groups are
     * joined by "|" and each child bank id gets a leading space, so groups {HDF, ICI} and {KVB,
     * FED} give " HDF ICI| KVB FED", trimmed to "HDF ICI| KVB FED".
     */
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

        // Overwriting the stored codes after start changes only what the next screen opened reads.
        new PWEBankCodeHandler(RuntimeEnvironment.getApplication()).setBankCodeString("[{\"category\":\"Net Banking\","
                + "\"eb_category\":\"major\",\"bank_name\":\"HDFC Bank\",\"bank_id\":\"HDF\",\"image\":\"/h.png\"}]");
        // One major bank gives " HDF", then "|" for the second, empty group, and trimming leaves
        // "HDF|".
        assertEquals("HDF|", groups());
    }
}
