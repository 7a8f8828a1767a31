/*
 * Opens each payment method screen on its own through KitSession.open and checks its local
 * validation, its search filter and the intent it starts for the payment screen. Card tests read
 * the brand, field limits, errors and toasts from the views and then inspect the started intent.
 * List screens are narrowed by typing into their search box and chosen with performItemClick. The
 * UPI and saved-card tests also wait on StandIns with StandIns.waitFor, since their results come
 * later. Two helpers read a field's end icon and a net banking group's bank ids.
 */
package com.mellalix.payment.kit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import adapters.CardsAdapter;
import adapters.NetBankExpListAdapter;
import datamodels.CardDataModel;
import datamodels.DebitAtmPinBankModel;
import datamodels.NetBankingChild;
import datamodels.NetBankingGroupModel;
import listeners.CvvListener;
import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

    @Before
    public void setUp() throws Exception {
        // Each test opens its own screen, so setUp only starts the session.
        KitSession.start();
    }

    @After
    public void tearDown() throws Exception {
        KitSession.stopClocks();
    }

    @Test
    public void creditCardChecksNumberBrandExpiryAndCvv() {
        PWECreditCardActivity cc = KitSession.open(PWECreditCardActivity.class);
        EditText number = cc.findViewById(R.id.edit_credit_card_number);
        EditText cvv = cc.findViewById(R.id.edit_credit_cvv_number);
        Spinner month = cc.findViewById(R.id.spinn_exp_month);
        Spinner year = cc.findViewById(R.id.spin_exp_yr);

        // Seven digits are enough to fix the brand: 37 is an American Express prefix, so the type
        // becomes amex and the field shows the amex icon at its end.
        number.setText("3782822");
        assertEquals("amex", cc.selected_card_type);
        assertEquals(R.drawable.amex_icon, iconOf(number));
        // Amex takes a four-digit CVV, so the fifth digit is cut off.
        cvv.setText("12345");
        assertEquals("1234", cvv.getText().toString());
        // A leading 4 switches the brand to visa, and the three-digit CVV limit applies to the
        // next entry.
        number.setText("4111111");
        assertEquals("visa", cc.selected_card_type);
        cvv.setText("12345");
        assertEquals("123", cvv.getText().toString());

        ((EditText) cc.findViewById(R.id.edit_name_credit_card)).setText("Asha Rao");
        // This number differs from 4111111111111111, which passes the Luhn check, only in its last
        // digit, so the number error is shown and nothing else is checked.
        number.setText("4111111111111112");
        cc.findViewById(R.id.button_pay_credit_card_opt).performClick();
        assertEquals("Invalid Card Number", String.valueOf(number.getError()));

        number.setText("4111111111111111");
        cc.findViewById(R.id.button_pay_credit_card_opt).performClick();
        // With a valid number the next check down is the expiry, and nothing has been chosen yet.
        assertEquals("Please select Expiry Date", ShadowToast.getTextOfLatestToast());
        // Calendar months count from 0, so thisMonth runs from 1 in January to 12 in December. The
        // test takes month position thisMonth - 1 with year position 1 as last month of this year,
        // a date already past; in January there is no earlier month this year, so the step is
        // skipped.
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        if (thisMonth > 1) {
            month.setSelection(thisMonth - 1);
            year.setSelection(1);
            cc.findViewById(R.id.button_pay_credit_card_opt).performClick();
            assertEquals("Your card has been expired", ShadowToast.getTextOfLatestToast());
        }
        // December with year position 2 lies ahead, so the expiry passes and the two-digit CVV is
        // the only fault left.
        month.setSelection(12);
        year.setSelection(2);
        cvv.setText("12");
        cc.findViewById(R.id.button_pay_credit_card_opt).performClick();
        assertEquals("Invalid CVV Number", String.valueOf(cvv.getError()));
        // A failed check keeps the screen from starting the payment.
        assertNull(shadowOf(cc).getNextStartedActivity());

        cvv.setText("123");
        cc.findViewById(R.id.button_pay_credit_card_opt).performClick();
        // Once every check passes, the intent goes to the payment screen naming the option, the
        // brand and iscvv off, since a CVV was typed.
        Intent pay = shadowOf(cc).getNextStartedActivity();
        assertEquals(PWEProcessPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("creditcardview", pay.getStringExtra("paymentoption"));
        assertEquals("visa", pay.getStringExtra("cardType"));
        assertEquals("off", pay.getStringExtra("iscvv"));
        // The card number is sent as a long transformed string, never as typed.
        assertTrue(pay.getStringExtra("card_num").length() > 100);
        assertNotEquals("4111111111111111", pay.getStringExtra("card_num"));
    }

    @Test
    public void unionPayCardSkipsLuhnAndPays() {
        // The leading digits make this a unionpay number, and with the same filled fields as the
        // visa case it reaches the payment screen carrying that brand.
        PWECreditCardActivity cc = KitSession.open(PWECreditCardActivity.class);
        ((EditText) cc.findViewById(R.id.edit_credit_card_number)).setText("6212366448377875");
        assertEquals("unionpay", cc.selected_card_type);
        ((EditText) cc.findViewById(R.id.edit_name_credit_card)).setText("Asha Rao");
        ((Spinner) cc.findViewById(R.id.spinn_exp_month)).setSelection(12);
        ((Spinner) cc.findViewById(R.id.spin_exp_yr)).setSelection(2);
        ((EditText) cc.findViewById(R.id.edit_credit_cvv_number)).setText("123");
        cc.findViewById(R.id.button_pay_credit_card_opt).performClick();

        Intent pay = shadowOf(cc).getNextStartedActivity();
        assertEquals(PWEProcessPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("unionpay", pay.getStringExtra("cardType"));
    }

    @Test
    public void debitCardWithoutCvvHidesCvvAndExpiry() {
        PWEDebitCardActivity dc = KitSession.open(PWEDebitCardActivity.class);
        ((CheckBox) dc.findViewById(R.id.check_dont_have_cvv)).setChecked(true);
        // Ticking the no-CVV box hides both the CVV and the expiry holders, so only number and
        // name are filled before paying.
        assertEquals(View.GONE, dc.findViewById(R.id.linear_cvv_number_holder).getVisibility());
        assertEquals(View.GONE, dc.findViewById(R.id.linear_exp_date_holder_dc).getVisibility());
        ((EditText) dc.findViewById(R.id.edit_debit_card_number)).setText("5105105105105100");
        ((EditText) dc.findViewById(R.id.edit_name_on_card)).setText("Asha Rao");
        dc.findViewById(R.id.button_pay_debit_card_opt).performClick();

        Intent pay = shadowOf(dc).getNextStartedActivity();
        assertEquals("debitcardview", pay.getStringExtra("paymentoption"));
        // 5105105105105100 is a Mastercard number; iscvv is on here because the no-CVV box is
        // ticked, against off in the credit card test.
        assertEquals("mastercard", pay.getStringExtra("cardType"));
        assertEquals("on", pay.getStringExtra("iscvv"));
    }

    @Test
    public void debitAtmPinSearchFiltersBanks() {
        PWEDebitAtmPin atm = KitSession.open(PWEDebitAtmPin.class);
        ListView banks = atm.findViewById(R.id.list_atm_debit_pin_banks);
        // Two banks are listed at first; the upper-case query OVERSEAS still finds the Overseas
        // bank, so the filter ignores case.
        assertEquals(2, banks.getAdapter().getCount());
        ((EditText) atm.findViewById(R.id.edit_searchview_atm_debit_pin)).setText("OVERSEAS");
        assertEquals(1, banks.getAdapter().getCount());
        assertEquals("Indian Overseas Bank Debit Card", ((DebitAtmPinBankModel) banks.getAdapter().getItem(0)).bank_name);

        banks.performItemClick(null, 0, 0);
        Intent pay = shadowOf(atm).getNextStartedActivity();
        assertEquals("debitatmview", pay.getStringExtra("paymentoption"));
        // The intent carries the bank's code, not its display name.
        assertEquals("IOD", pay.getStringExtra("bankname"));
    }

    @Test
    public void debitAtmPinOpenedOfflineTakesABankOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the screen opens without one.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        PWEDebitAtmPin atm = KitSession.open(PWEDebitAtmPin.class);
        // The network returns after the screen opened offline; the bank click below must still
        // start the payment.
        shadowOf(cm).setActiveNetworkInfo(online);

        ((ListView) atm.findViewById(R.id.list_atm_debit_pin_banks)).performItemClick(null, 0, 0);
        Intent pay = shadowOf(atm).getNextStartedActivity();
        assertNotNull(pay);
        assertEquals("debitatmview", pay.getStringExtra("paymentoption"));
    }

    @Test
    public void netBankingListsBothGroupsAndSearches() {
        PWENetBankingActivity nb = KitSession.open(PWENetBankingActivity.class);
        ExpandableListView list = nb.findViewById(R.id.net_bank_exp_list);
        NetBankExpListAdapter adapter = (NetBankExpListAdapter) list.getExpandableListAdapter();
        // Banks come in two groups, Popular first, and between them hold exactly HDF, ICI, KVB and
        // FED.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Popular Bank", ((NetBankingGroupModel) adapter.getGroup(0)).getName());
        assertEquals("Other Bank", ((NetBankingGroupModel) adapter.getGroup(1)).getName());
        assertTrue(bankIds(adapter, 0).containsAll(Arrays.asList("HDF", "ICI")));
        assertTrue(bankIds(adapter, 1).contains("FED"));
        // bankIds returns a new list, so adding the second group's ids to it leaves the adapter
        // untouched.
        List<String> all = bankIds(adapter, 0);
        all.addAll(bankIds(adapter, 1));
        assertEquals(new HashSet<>(Arrays.asList("HDF", "ICI", "KVB", "FED")), new HashSet<>(all));

        ((EditText) nb.findViewById(R.id.edit_search_nb_bank)).setText("federal");
        // The only match is in the Other group, so the emptied Popular group is dropped and FED's
        // group moves to index 0.
        assertEquals(1, adapter.getGroupCount());
        assertEquals(Collections.singletonList("FED"), bankIds(adapter, 0));
        ((EditText) nb.findViewById(R.id.edit_search_nb_bank)).setText("HDFC");
        // HDFC is not a substring of the code HDF, so this search matches the bank name; only the
        // Popular group survives, holding HDF.
        assertEquals("Popular Bank", ((NetBankingGroupModel) adapter.getGroup(0)).getName());
        assertEquals(Collections.singletonList("HDF"), bankIds(adapter, 0));

        // Flat position 1 is the first bank row after the group header at position 0, here HDF.
        list.performItemClick(null, 1, 0);
        Intent pay = shadowOf(nb).getNextStartedActivity();
        assertEquals("netbankingview", pay.getStringExtra("paymentoption"));
        assertEquals("HDF", pay.getStringExtra("bankname"));
    }

    @Test
    public void upiChecksAddressThenPollsTheGatewayForTheResult() throws Exception {
        PWEUpiActivity upi = KitSession.open(PWEUpiActivity.class);
        EditText address = upi.findViewById(R.id.edit_upi_address);
        // Empty, no @, nothing before the @ and nothing after it: each must fail locally before
        // any request is made.
        for (String bad : new String[]{"", "member", "@upi", "member@"}) {
            // The error is cleared first so a message left over from the previous address cannot
            // satisfy the check.
            address.setError(null);
            address.setText(bad);
            upi.findViewById(R.id.button_pay_upi).performClick();
            assertTrue(bad, String.valueOf(address.getError()).startsWith("Please enter"));
        }
        // No dialog means none of these addresses led to a request.
        assertNull(ShadowDialog.getLatestDialog());

        // x@1 passes the local format check, so a request goes out; the answer gives the Invalid
        // VPA toast and the dialog is closed.
        address.setText("x@1");
        upi.findViewById(R.id.button_pay_upi).performClick();
        StandIns.waitFor(() -> "Invalid VPA".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        address.setText("member@upi");
        upi.findViewById(R.id.button_pay_upi).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView status = sheet.findViewById(R.id.txt_upi_req);
        // The request sheet's status names the address once the request has been sent.
        StandIns.waitFor(() -> status.getText().toString().startsWith("Payment request sent to member@upi"));
        // Each wait step moves the main looper clock one second forward so the screen's delayed
        // status checks run; with the gateway not paying, they end with the screen finishing as
        // failed.
        StandIns.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return upi.isFinishing();
        });
        assertFalse(sheet.isShowing());
        assertEquals("payment_failed", KitSession.result(upi));
        JSONObject answer = new JSONObject(shadowOf(upi).getResultIntent().getStringExtra("payment_response"));
        assertEquals("failure", answer.getString("status"));
        assertEquals("UPI", answer.getString("mode"));
    }

    @Test
    public void upiRequestCancelledFromTheSheet() throws Exception {
        PWEUpiActivity upi = KitSession.open(PWEUpiActivity.class);
        ((EditText) upi.findViewById(R.id.edit_upi_address)).setText("member@upi");
        upi.findViewById(R.id.button_pay_upi).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Waits for the progress view so the cancel lands while the request is still pending.
        StandIns.waitFor(() -> sheet.findViewById(R.id.progress_upi_request).getVisibility() == View.VISIBLE);

        sheet.findViewById(R.id.button_cancel_upi_request).performClick();
        StandIns.waitFor(upi::isFinishing);
        assertEquals("payment_failed", KitSession.result(upi));
        JSONObject answer = new JSONObject(shadowOf(upi).getResultIntent().getStringExtra("payment_response"));
        // A cancel from the sheet also ends as payment_failed, but the answer's status is
        // userCancelled, which tells it apart from a gateway failure.
        assertEquals("userCancelled", answer.getString("status"));
    }

    @Test
    public void walletSearchAndChoice() {
        PWEWalletActivity wallet = KitSession.open(PWEWalletActivity.class);
        ListView wallets = wallet.findViewById(R.id.list_cash_card);
        // Two wallets are listed; mobi narrows them to one, and its code MBC is what the intent
        // carries.
        assertEquals(2, wallets.getAdapter().getCount());
        ((EditText) wallet.findViewById(R.id.edit_searchview_cash_card)).setText("mobi");
        assertEquals(1, wallets.getAdapter().getCount());

        wallets.performItemClick(null, 0, 0);
        Intent pay = shadowOf(wallet).getNextStartedActivity();
        assertEquals("cashcardview", pay.getStringExtra("paymentoption"));
        assertEquals("MBC", pay.getStringExtra("bankname"));
    }

    @Test
    public void walletCancelAfterAnEarlierCancelAsksForItsOwnReason() throws Exception {
        PWEWalletActivity first = KitSession.open(PWEWalletActivity.class);
        // The first wallet screen cancels with reason row 1 and confirms, so a reason has already
        // been chosen once in this session.
        first.findViewById(R.id.button_cancel_pwe_wallet).performClick();
        KitSession.row((RecyclerView) first.findViewById(R.id.rvCancellationReasons), 1).performClick();
        first.findViewById(R.id.btn_abort_txn).performClick();
        KitSession.confirm();
        StandIns.waitFor(first::isFinishing);

        // A new wallet screen must not inherit that reason: aborting without choosing one is
        // refused with a toast and the screen stays open.
        PWEWalletActivity wallet = KitSession.open(PWEWalletActivity.class);
        wallet.findViewById(R.id.button_cancel_pwe_wallet).performClick();
        wallet.findViewById(R.id.btn_abort_txn).performClick();
        KitSession.confirm();
        assertEquals("Please select cancellation reason", ShadowToast.getTextOfLatestToast());
        assertFalse(wallet.isFinishing());
    }

    @Test
    public void savedCardNeedsCvvAndCanBeDeleted() throws Exception {
        SavedCardActivity sc = KitSession.open(SavedCardActivity.class);
        RecyclerView cards = sc.findViewById(R.id.rvCards);
        // Two saved cards are listed with masked numbers, the second ending 4444.
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("XXXX XXXX XXXX 4444",
                ((TextView) KitSession.row(cards, 1).findViewById(R.id.text_saved_card_no)).getText().toString());

        // Removal completes later, so the test waits for the adapter to drop to one card; the
        // cards kept in preferences then hold only id 101.
        KitSession.row(cards, 1).findViewById(R.id.ib_remove_card).performClick();
        StandIns.waitFor(() -> cards.getAdapter().getItemCount() == 1);
        JSONArray stored = new JSONArray(new MerchentPaymentInfoHandler(sc).getSavedCards());
        assertEquals(1, stored.length());
        assertEquals(101, stored.getJSONObject(0).getInt("saved_card_id"));

        // Paying with no CVV typed in any row is refused and starts nothing.
        sc.findViewById(R.id.button_pay_saved_card).performClick();
        assertEquals("Please select card and enter CVV.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sc).getNextStartedActivity());
        ((EditText) KitSession.row(cards, 0).findViewById(R.id.edit_cvv_number)).setText("123");
        sc.findViewById(R.id.button_pay_saved_card).performClick();
        Intent pay = shadowOf(sc).getNextStartedActivity();
        assertEquals("savedcardview", pay.getStringExtra("paymentoption"));
        // card_id goes as the string 101, and the typed CVV is sent transformed, like the card
        // number on the card screen.
        assertEquals("101", pay.getStringExtra("card_id"));
        assertEquals("off", pay.getStringExtra("iscvv"));
        assertTrue(pay.getStringExtra("saved_card_cvv").length() > 100);
    }

    @Test
    public void aRowReboundToAnotherCardStartsEmptyAndReportsOnlyThatCard() {
        // Two cards are saved before the screen opens, so it lists exactly 101 and 102.
        new MerchentPaymentInfoHandler(RuntimeEnvironment.getApplication()).setSavedCards(
                "[{\"saved_card_id\":101,\"saved_card_number\":\"XXXX XXXX XXXX 1111\",\"card_type\":\"visa\"},"
                + "{\"saved_card_id\":102,\"saved_card_number\":\"XXXX XXXX XXXX 4444\",\"card_type\":\"mastercard\"}]");
        SavedCardActivity sc = KitSession.open(SavedCardActivity.class);
        RecyclerView cards = sc.findViewById(R.id.rvCards);
        CardsAdapter adapter = (CardsAdapter) cards.getAdapter();
        View row = KitSession.row(cards, 0);
        EditText cvv = row.findViewById(R.id.edit_cvv_number);
        CheckBox noCvv = row.findViewById(R.id.check_dont_have_cvv);
        // Row 0 gets a CVV and the no-CVV tick, state that must not follow the row to another
        // card.
        cvv.setText("123");
        noCvv.setChecked(true);

        // Binding the row's holder to position 1 is what RecyclerView does when it reuses a row
        // for another card; tick, visibility and text must all reset.
        adapter.onBindViewHolder((CardsAdapter.CardsViewHolder) cards.getChildViewHolder(row), 1);
        assertFalse(noCvv.isChecked());
        assertEquals(View.VISIBLE, cvv.getVisibility());
        assertEquals("", cvv.getText().toString());

        // The listener is set after the rebind, so only typing from here on is recorded.
        final List<Integer> reported = new ArrayList<>();
        adapter.setSelectedCvvListener(new CvvListener() {
            @Override
            public void selectedCardDetails(CardDataModel card, String typed, int position, boolean isCvv) {
                reported.add(position);
            }

            @Override
            public void deleteCard(CardDataModel card, int position) {
            }
        });
        cvv.setText("456");
        // Exactly one report, for position 1: the reused row answers only for its new card and the
        // old binding adds nothing.
        assertEquals(Collections.singletonList(1), reported);
    }

    /**
     * Compound drawables come as left, top, right, bottom, so index 2 is the icon at the field's
     * right; the Robolectric shadow gives the resource it was made from.
     */
    private static int iconOf(EditText field) {
        Drawable icon = field.getCompoundDrawables()[2];
        return shadowOf(icon).getCreatedFromResId();
    }

    /**
     * Builds a new list of the group's bank ids, so callers may add to it without touching the
     * adapter.
     */
    private static List<String> bankIds(NetBankExpListAdapter adapter, int group) {
        List<String> ids = new ArrayList<>();
        for (NetBankingChild bank : ((NetBankingGroupModel) adapter.getGroup(group)).getItems()) ids.add(bank.getBankId());
        return ids;
    }
}
