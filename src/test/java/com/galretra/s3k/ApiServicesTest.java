/*
 * Robolectric tests that call the API directly through MemberTestHelper.api and send, then check
 * that the replies match what the screens show. A card is only issued when the registration's
 * payment succeeded, and its receipt and card list entry then agree. A renewal keeps the card
 * number but changes its status and renewal date. The card lookup by year and number and the app
 * version call are checked against known data.
 */
package com.galretra.s3k;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galretra.s3k.Activity.MembershipCardListActivity;
import com.galretra.s3k.Activity.ReceiptActivity;
import com.galretra.s3k.ApiResult.GetMemberShipCardListResult;
import com.galretra.s3k.ApiResult.GetVersionResult;
import com.galretra.s3k.ApiResult.MemberShipCardResult;
import com.galretra.s3k.ApiResult.MembershipRegistrationResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

import static com.galretra.s3k.MemberTestHelper.api;
import static com.galretra.s3k.MemberTestHelper.home;
import static com.galretra.s3k.MemberTestHelper.newAccount;
import static com.galretra.s3k.MemberTestHelper.open;
import static com.galretra.s3k.MemberTestHelper.registerCard;
import static com.galretra.s3k.MemberTestHelper.row;
import static com.galretra.s3k.MemberTestHelper.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiServicesTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Fetches a member's card list, fails the test unless it holds exactly one card, and returns
     * that card.
     */
    private static GetMemberShipCardListResult.MembershipCardListArray onlyCard(String member) throws Exception {
        GetMemberShipCardListResult list = send(api().getMemberShipCardListResult(member)).body();
        assertEquals(1, list.getGetMemberShipCardListResults().size());
        return list.getGetMemberShipCardListResults().get(0);
    }

    @Test
    public void aPaidRegistrationIssuesACardForTheReceiptAndTheCardList() throws Exception {
        String owner = newAccount("Ravi", "pass33");
        // A registration whose payment status is failure must come back with success "false" and
        // issue no card, so only the second, paid call adds one, as the single-row check below
        // relies on.
        assertEquals("false", registerCard(owner, "Ravi", "70", "M", "failure").getSuccess());
        MembershipRegistrationResult paid = registerCard(owner, "Ravi", "70", "M", "success");
        assertEquals("true", paid.getSuccess());

        // The intent carries ComingFrom Registration and the values from the paid reply, so the
        // receipt is built from server data; the 4600 amount is passed in directly.
        Intent registration = new Intent(RuntimeEnvironment.getApplication(), ReceiptActivity.class)
                .putExtra("ComingFrom", "Registration").putExtra("Gender", paid.getGender())
                .putExtra("Date", paid.getCreatedDate()).putExtra("ReceiptNo", paid.getReceipt_no())
                .putExtra("FirstName", paid.getFirstname()).putExtra("CardNo", paid.getCard_no())
                .putExtra("sahyadri_amount", 4600);
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, registration).setup().get();
        // Gender M puts Mr. before the first name on both halves of the receipt.
        assertEquals("Mr. Ravi", text(receipt, R.id.tv_CR_sahyadri_name));
        assertEquals("Mr. Ravi", text(receipt, R.id.tv_CR_sakal_name));
        assertEquals(paid.getCard_no(), text(receipt, R.id.tv_CR_sakal_card_no));
        // The receipt shows the creation date with its time, while the card list below shows only
        // the date part, 01-04-2024.
        assertEquals("Date : 01-04-2024 10:00:00", text(receipt, R.id.tv_CR_sahyadri_date));
        assertEquals("Receipt No : " + paid.getReceipt_no(), text(receipt, R.id.tv_CR_sakal_receipt_no));
        assertEquals("Rs.- 4600/- (Rupees Four Thousands Six Hundreds Only)", text(receipt, R.id.tv_cr_sahyadri_amount));

        MembershipCardListActivity cards = open(home(owner), "Membership Cards", MembershipCardListActivity.class);
        RecyclerView list = (RecyclerView) cards.findViewById(R.id.rv_AMCL_membership_list);
        View card = row(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("I-Card No : " + paid.getCard_no(), ((TextView) card.findViewById(R.id.tv_CML_i_card_no)).getText().toString());
        assertEquals("01-04-2024", ((TextView) card.findViewById(R.id.tv_CML_text2)).getText().toString());
    }

    @Test
    public void theRenewalFormRenewsTheCard() throws Exception {
        String member = newAccount("Sunita", "pass44");
        registerCard(member, "Sunita", "69", "F", "success");
        GetMemberShipCardListResult.MembershipCardListArray card = onlyCard(member);
        assertEquals("New", card.getReg_status());

        // The checks below rest on the member id passed first, the card number passed last and the
        // 01-04-2025 renewal date.
        MembershipRegistrationResult renewed = send(api().membershipRenewalResult(member, "Sunita", "", "Member",
                "01-01-1955", "69", "F", "1 Main Road, Pune", "411001", "9811111111", "", "", "2025", "2025", "",
                "01-04-2025", "Sunita Member", "0", "4600", "txn-a2", "", "", "", "", "01-04-2025 10:00:00", "", "",
                "0", "4600", "4600", "0", "S3K renewal", "success", "", "", "Sunita", "", "9811111111", "", "", "", "",
                "", "", card.getCard_no())).body();
        assertEquals("true", renewed.getSuccess());
        // Renewal keeps the card's number and changes its status from New to Renew, with
        // renewIpdDate taking the renewal date.
        assertEquals(card.getCard_no(), renewed.getCard_no());
        assertEquals("Renew", onlyCard(member).getReg_status());
        assertEquals("01-04-2025", onlyCard(member).getRenewIpdDate());
    }

    @Test
    public void checkCardnoFindsACardByYearAndNumberAndAppVersionAnswers() throws Exception {
        // The lookup matches on year and number together: card 100001 exists for 2018, so asking
        // for it with 2019 gives a false result and an empty table.
        MemberShipCardResult found = send(api().getMemberShipCardResult("2018", "100001")).body();
        assertTrue(found.getOutputResult().getResult());
        assertEquals("Asha Ramesh Patil", found.getOutput().getTable().get(0).getMMNAME());
        assertEquals("411005", found.getOutput().getTable().get(0).getMMPINCODE());

        MemberShipCardResult wrongYear = send(api().getMemberShipCardResult("2019", "100001")).body();
        assertFalse(wrongYear.getOutputResult().getResult());
        assertTrue(wrongYear.getOutput().getTable().isEmpty());

        GetVersionResult version = send(api().getVersion()).body();
        assertEquals("true", version.getSuccess());
        assertEquals("1.0", version.getAppversion());
    }
}
