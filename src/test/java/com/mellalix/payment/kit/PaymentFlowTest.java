/*
 * Drives one payment end to end under Robolectric: the merchant screen opens the coupon screen,
 * which leads to the option list, a method screen and then the payment screen. Tests step forward
 * with KitSession.next, which takes the screen started from the given one. They step back with
 * KitSession.returnResult, which hands one screen's result to the screen that started it. The
 * coupons field is shared by every path, so setUp opens it and waits for its list before any test
 * clicks. StandIns.gateway and StandIns.members supply the gateway outcome and the posted record
 * that the tests read.
 */
package com.mellalix.payment.kit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galretra.s3k.Activity.EasyBuzsPaymentGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import datamodels.PayMethodCommonListModel;
import datamodels.StaticDataModel;
import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A whole payment from the merchant screen through coupons, options and a payment screen, and back. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {

    /**
     * The host app's own screen; the kit's final result reaches it in backToTheMerchant and in the
     * back-press test.
     */
    private EasyBuzsPaymentGateway merchant;
    /**
     * First kit screen, opened in setUp; every path forward starts here and every result passes
     * through here on the way back.
     */
    private PWECouponsActivity coupons;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        merchant = Robolectric.buildActivity(EasyBuzsPaymentGateway.class).setup().get();
        // Clicking the merchant's payment entry is what starts the kit; next then takes the coupon
        // screen this click started.
        merchant.findViewById(com.galretra.s3k.R.id.tv_payment_gateway).performClick();
        coupons = KitSession.next(merchant, PWECouponsActivity.class);
        // The coupon list gets its adapter only after loading, so without this wait the tests that
        // click a coupon row would find no rows.
        StandIns.waitFor(() -> ((RecyclerView) coupons.findViewById(R.id.recycler_view_coupons)).getAdapter() != null);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test so clocks started during it do not run on into the next one.
        KitSession.stopClocks();
    }

    /**
     * Proceeds with whatever coupons are ticked at that moment, so any coupon must be chosen
     * before this is called.
     */
    private PWEPaymentOptionActivity proceed() {
        coupons.findViewById(R.id.button_proceed_coupons).performClick();
        return KitSession.next(coupons, PWEPaymentOptionActivity.class);
    }

    /**
     * Clicks each option row whose pay_option_code equals code and returns the method screen of
     * type screen started from the options. Rows are matched by code, not position, so the order
     * of options does not matter; with a code absent from the list no row is clicked.
     */
    private static <T extends Activity> T choose(PWEPaymentOptionActivity options, String code, Class<T> screen) {
        ListView list = (ListView) options.findViewById(R.id.list_payment_options);
        for (int i = 0; i < list.getCount(); i++) {
            if (((PayMethodCommonListModel) list.getItemAtPosition(i)).pay_option_code.equals(code)) {
                list.performItemClick(null, i, i);
            }
        }
        return KitSession.next(options, screen);
    }

    /** Hands the result up from the payment screen to the merchant, who posts the transaction. */
    private String backToTheMerchant(Activity screen, PWEProcessPaymentActivity pay, PWEPaymentOptionActivity options)
            throws Exception {
        // Finishes the payment through the gateway browser and keeps its raw answer to compare
        // with what reaches the coupon screen.
        String answer = GatewayBrowser.pay(pay);
        // Results go up one screen at a time, innermost first: payment screen to method screen, to
        // options, to coupons, to merchant. Each screen can only pass on what it got from the one
        // it started, so this order is required.
        KitSession.returnResult(screen, pay);
        KitSession.returnResult(options, screen);
        KitSession.returnResult(coupons, options);
        KitSession.returnResult(merchant, coupons);
        // The raw gateway answer must arrive unchanged at the coupon screen after passing through
        // every screen in between.
        assertEquals(answer, shadowOf(coupons).getResultIntent().getStringExtra("payment_response"));
        // The latest dialog right after the merchant gets its result is the one shown while the
        // transaction is posted; waiting until it closes lets the record be read afterwards.
        Dialog posting = ShadowDialog.getLatestDialog();
        StandIns.waitFor(() -> !posting.isShowing());
        return KitSession.result(coupons);
    }

    @Test
    public void anUnpaidWalletPaymentReachesTheMerchantAndIsPosted() throws Exception {
        // StandIns.gateway is not set paying in this test, so the wallet payment comes back as
        // payment_failed.
        PWEPaymentOptionActivity options = proceed();
        PWEWalletActivity wallet = choose(options, StaticDataModel.PAYOPT_WALLET_CODE, PWEWalletActivity.class);
        ((ListView) wallet.findViewById(R.id.list_cash_card)).performItemClick(null, 0, 0);
        PWEProcessPaymentActivity pay = KitSession.next(wallet, PWEProcessPaymentActivity.class);

        assertEquals("payment_failed", backToTheMerchant(wallet, pay, options));
    }

    @Test
    public void aPaidNetBankingPaymentWithACouponIsRecorded() throws Exception {
        // Paying is switched on before anything is clicked so the gateway answers success.
        StandIns.gateway.setPaying(true);
        // Ticks the first coupon, whose id 11 must reach the payment screen's intent.
        KitSession.row((RecyclerView) coupons.findViewById(R.id.recycler_view_coupons), 0).performClick();
        PWEPaymentOptionActivity options = proceed();
        PWENetBankingActivity nb = choose(options, StaticDataModel.PAYOPT_NETBANK_CODE, PWENetBankingActivity.class);
        ((ExpandableListView) nb.findViewById(R.id.net_bank_exp_list)).performItemClick(null, 1, 0);
        // The click above picks flat position 1, the first bank row under the first group header;
        // that bank is HDF, as the recorded bank_code shows.
        PWEProcessPaymentActivity pay = KitSession.next(nb, PWEProcessPaymentActivity.class);
        assertEquals(Collections.singletonList("11"), pay.getIntent().getStringArrayListExtra("selectedCouponIdList"));

        assertEquals("payment_successfull", backToTheMerchant(nb, pay, options));
        // The record the merchant posted must name the member, the success outcome and the bank
        // chosen above.
        Map<String, String> recorded = StandIns.members.lastTransaction();
        assertEquals("member_id", recorded.get("member_id"));
        assertEquals("success", recorded.get("status"));
        assertEquals("HDF", recorded.get("bank_code"));
    }

    @Test
    public void theChosenCouponsReachUpi() {
        // The second coupon row carries id 12.
        KitSession.row((RecyclerView) coupons.findViewById(R.id.recycler_view_coupons), 1).performClick();
        PWEUpiActivity upi = choose(proceed(), StaticDataModel.PAYOPT_UPI_CODE, PWEUpiActivity.class);
        // UPI keeps the coupon ids in a private field, so the test reads them by reflection rather
        // than from an intent.
        List<String> chosen = ReflectionHelpers.getField(upi, "selectedCouponIdList");
        assertEquals(Collections.singletonList("12"), chosen);
    }

    @Test
    public void aLostNetworkShowsTheBanner() {
        Context app = RuntimeEnvironment.getApplication();
        // Removing the active network and broadcasting the change is what the coupon screen reacts
        // to; idling the main looper delivers the broadcast before the banner is checked.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.no_internet_text).getVisibility());
    }

    @Test
    public void backFromTheOptionsReturnsToTheCouponsThenTheMerchant() {
        PWEPaymentOptionActivity options = proceed();
        // Back on the options screen returns to coupons without ending them; only back on coupons
        // finishes the kit and gives the merchant back_pressed.
        options.onBackPressed();
        KitSession.returnResult(coupons, options);
        assertFalse(coupons.isFinishing());

        coupons.onBackPressed();
        assertTrue(coupons.isFinishing());
        KitSession.returnResult(merchant, coupons);
        assertEquals("back_pressed", KitSession.result(coupons));
    }
}
