/*
 * Robolectric tests of rules the member screens apply: the receipt amount chosen by the
 * cardholder's age, paged loading of notifications, the dialog shown for an empty card list, the
 * generic message on a failed call, and the checks the change-password form makes before calling.
 * Accounts and cards come from MemberTestHelper, and screens are reached from HomeActivity through
 * open. Replies that arrive later are awaited with StandIns.waitFor.
 */
package com.galretra.s3k.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galretra.s3k.ApiUrl;
import com.galretra.s3k.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

import static com.galretra.s3k.MemberTestHelper.home;
import static com.galretra.s3k.MemberTestHelper.newAccount;
import static com.galretra.s3k.MemberTestHelper.open;
import static com.galretra.s3k.MemberTestHelper.registerCard;
import static com.galretra.s3k.MemberTestHelper.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberScreenRulesTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theReceiptAmountFollowsTheCardHoldersAge() throws Exception {
        String owner = newAccount("Age", "pass55");
        // ages and extras pair by index: 50 and 68 give 3500 and 69 gives 4600, while for 49 the
        // expected -1 equals the default passed to getIntExtra.
        String[] ages = {"49", "50", "68", "69"};
        int[] extras = {-1, 3500, 3500, 4600};
        // All four cards are registered as paid, in this order, and the list rows are read back by
        // the same index, so the list must keep registration order.
        for (String age : ages) registerCard(owner, "Age" + age, age, "F", "success");

        MembershipCardListActivity cards = open(home(owner), "Membership Cards", MembershipCardListActivity.class);
        RecyclerView list = (RecyclerView) cards.findViewById(R.id.rv_AMCL_membership_list);
        for (int i = 0; i < ages.length; i++) {
            // Tapping a row's receipt link starts ReceiptActivity; the started intent is checked
            // first and then used to build that receipt.
            row(list, i).findViewById(R.id.tv_CML_receipt).performClick();
            Intent intent = shadowOf(cards).getNextStartedActivity();
            assertEquals(extras[i], intent.getIntExtra("sahyadri_amount", -1));
            ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, intent).setup().get();
            assertEquals("Age" + ages[i], text(receipt.getWindow().getDecorView(), R.id.tv_CR_sahyadri_name));
            // i under 3 covers ages 49, 50 and 68, all expected to print 3500, and 69 prints 4600,
            // so the age-49 receipt shows 3500 even though its amount extra read back as -1.
            assertEquals(i < 3 ? "Rs.- 3500/- (Rupees Three Thousands Five Hundreds Only)"
                            : "Rs.- 4600/- (Rupees Four Thousands Six Hundreds Only)",
                    text(receipt.getWindow().getDecorView(), R.id.tv_cr_sahyadri_amount));
        }
    }

    @Test
    public void moreLoadsTheNextPageUntilAShortOne() throws Exception {
        NotificationActivity notifications = open(home("1"), "Notifications", NotificationActivity.class);
        RecyclerView list = (RecyclerView) notifications.findViewById(R.id.rv_notification_list);
        View more = notifications.findViewById(R.id.tv_NA_more);
        // Row 0 is read before more is tapped, so the first page is in place before the next one
        // is asked for.
        row(list, 0);

        more.performClick();
        // Pages hold ten items: the first tap adds a full page, taking 10 to 20, so more stays
        // visible, while the next adds only 3, a short page, which hides more.
        StandIns.waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        StandIns.waitFor(() -> list.getAdapter().getItemCount() == 23);
        assertEquals(View.GONE, more.getVisibility());
        // Row 22 is the last of 23, which shows the short page is appended after the earlier rows
        // rather than replacing them.
        assertEquals("Title : Festival greetings", text(row(list, 22), R.id.tv_CNL_title));
    }

    @Test
    public void anEmptyCardListShowsTheNoCardDialog() throws Exception {
        MembershipCardListActivity cards = open(home(newAccount("Empty", "pass66")), "Membership Cards",
                MembershipCardListActivity.class);
        // A new account has no cards, so the list call is expected to end in this dialog and leave
        // the RecyclerView without an adapter.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Oppsss ! Sorry", dialog.getTitleView().getText().toString());
        assertEquals("No Card available.", dialog.getContentView().getText().toString());
        assertNull(((RecyclerView) cards.findViewById(R.id.rv_AMCL_membership_list)).getAdapter());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFailedCallShowsTheGenericMessage() throws Exception {
        HomeActivity home = home("1");
        // Nothing listens on port 1 of the loopback address, so the events call fails; BASE_URL is
        // changed only after home is opened, so the earlier calls are not affected.
        ApiUrl.BASE_URL = "http://127.0.0.1:1/";
        EventInfoActivity events = open(home, "Events", EventInfoActivity.class);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        StandIns.waitFor(() -> !progress.isShowing());
        assertEquals("Something went wrong, please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) events.findViewById(R.id.rv_event_info)).getAdapter());
    }

    @Test
    public void changePasswordChecksTheFormBeforeCalling() throws Exception {
        ProfileActivity profile = open(home(newAccount("Check", "pass77")), "Profile", ProfileActivity.class);
        StandIns.waitFor(() -> "Check".equals(text(profile.getWindow().getDecorView(), R.id.et_PA_first_name)));
        profile.findViewById(R.id.tv_PA_change_password).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        View form = change.getWindow().getDecorView();

        // Each row holds old, new and confirm password and the expected toast, in the order the
        // form checks them: empty old, blank new (a single space is refused), empty confirm, wrong
        // old, then a mismatch. Toasts are read with no wait, so all five are caught on the screen
        // before any call.
        String[][] cases = {
                {"", "new1", "new1", "Please insert Old Password.."},
                {"pass77", " ", "new1", "Please insert New Password.."},
                {"pass77", "new1", "", "Please insert Confirm Password.."},
                {"pass78", "new1", "new1", "Please insert correct Old Password.."},
                {"pass77", "new1", "new2", "New or Confirm Password is not match.."}};
        for (String[] c : cases) {
            ((EditText) form.findViewById(R.id.et_CCP_old_password)).setText(c[0]);
            ((EditText) form.findViewById(R.id.et_CCP_new_password)).setText(c[1]);
            ((EditText) form.findViewById(R.id.et_CCP_confirm_password)).setText(c[2]);
            form.findViewById(R.id.tv_CCP_change_password).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No rejected case closes the dialog or opens another.
        assertSame(change, ShadowDialog.getLatestDialog());

        form.findViewById(R.id.tv_CCP_cancel).performClick();
        assertFalse(change.isShowing());
        // Cancel closes only the dialog; the profile screen stays open.
        assertFalse(profile.isFinishing());
    }
}
