/*
 * Robolectric tests that take a member through the main screens reached from HomeActivity. They
 * cover profile editing and the password change, a membership card and its receipt, an event and a
 * testimonial opening FullInfoActivity, and notifications with their description and image
 * dialogs. Screens are opened with MemberTestHelper.open, read and filled through the text and
 * type helpers, and tapped links are followed with next. Replies that arrive later are awaited
 * with StandIns.waitFor before views are checked.
 */
package com.galretra.s3k.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galretra.s3k.R;
import com.galretra.s3k.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

import static com.galretra.s3k.MemberTestHelper.home;
import static com.galretra.s3k.MemberTestHelper.newAccount;
import static com.galretra.s3k.MemberTestHelper.next;
import static com.galretra.s3k.MemberTestHelper.open;
import static com.galretra.s3k.MemberTestHelper.row;
import static com.galretra.s3k.MemberTestHelper.uniqueMobile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /**
     * The two text overloads let a check start from a row or dialog view or from a whole activity.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the contents of an EditText under parent; it does not submit anything.
     */
    static void type(View parent, int id, String value) {
        ((EditText) parent.findViewById(id)).setText(value);
    }

    @Test
    public void profileLoadsUpdatesAndChangesPassword() throws Exception {
        String id = newAccount("Kiran", "pass11");
        ProfileActivity profile = open(home(id), "Profile", ProfileActivity.class);
        // The first name is awaited because the profile fields are filled from a reply that
        // arrives after the screen opens.
        StandIns.waitFor(() -> "Kiran".equals(text(profile, R.id.et_PA_first_name)));
        // newAccount is expected to give every new account the last name Member.
        assertEquals("Member", text(profile, R.id.et_PA_last_name));

        // The number comes from uniqueMobile, so the update does not hit a number already
        // registered by other tests.
        String mobile = uniqueMobile();
        View fields = profile.getWindow().getDecorView();
        type(fields, R.id.et_PA_last_name, "Shinde");
        type(fields, R.id.et_PA_mobile_number, mobile);
        type(fields, R.id.et_PA_email_id, "kiran.shinde@Mail-2.pune.example.com");
        profile.findViewById(R.id.tv_PA_update_button).performClick();
        StandIns.waitFor(profile::isFinishing);
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());

        // A successful update finishes the screen; next gives the ProfileActivity it started,
        // which must show the saved values once its reply arrives.
        ProfileActivity reopened = next(profile, ProfileActivity.class);
        StandIns.waitFor(() -> "Shinde".equals(text(reopened, R.id.et_PA_last_name)));
        assertEquals(mobile, text(reopened, R.id.et_PA_mobile_number));
        assertEquals("kiran.shinde@Mail-2.pune.example.com", text(reopened, R.id.et_PA_email_id));

        reopened.findViewById(R.id.tv_PA_change_password).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        View form = change.getWindow().getDecorView();
        type(form, R.id.et_CCP_old_password, "pass11");
        type(form, R.id.et_CCP_new_password, "pass22");
        type(form, R.id.et_CCP_confirm_password, "pass22");
        form.findViewById(R.id.tv_CCP_change_password).performClick();
        // A successful change both finishes the reopened screen and closes the dialog, as the next
        // check confirms.
        StandIns.waitFor(reopened::isFinishing);
        assertEquals("Password change successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isShowing());

        next(reopened, ProfileActivity.class);
        // Opening the profile again is expected to bring the new password into Util.Password.
        StandIns.waitFor(() -> "pass22".equals(Util.Password));
    }

    @Test
    public void membershipCardOpensItsReceipt() throws Exception {
        MembershipCardListActivity cards = open(home("1"), "Membership Cards", MembershipCardListActivity.class);
        View card = row((RecyclerView) cards.findViewById(R.id.rv_AMCL_membership_list), 0);
        assertEquals("I-Card No : 100001", text(card, R.id.tv_CML_i_card_no));
        assertEquals("Name : Asha", text(card, R.id.tv_CML_name));
        assertEquals("Age : 62", text(card, R.id.tv_CML_age));

        // Member "1" already holds card 100001 for a cardholder aged 62, so the receipt reached
        // from it shows 3500 under the age rule.
        card.findViewById(R.id.tv_CML_receipt).performClick();
        ReceiptActivity receipt = next(cards, ReceiptActivity.class);
        assertEquals("Receipt No : 5001", text(receipt, R.id.tv_CR_sahyadri_receipt_no));
        assertEquals("Asha", text(receipt, R.id.tv_CR_sakal_name));
        assertEquals("100001", text(receipt, R.id.tv_CR_sahyadri_card_no));
        assertEquals("Rs.- 3500/- (Rupees Three Thousands Five Hundreds Only)", text(receipt, R.id.tv_cr_sahyadri_amount));
        receipt.findViewById(R.id.tv_RA_done).performClick();
        assertTrue(receipt.isFinishing());
    }

    @Test
    public void eventOpensFullInfoWithItsImagePager() throws Exception {
        EventInfoActivity events = open(home("1"), "Events", EventInfoActivity.class);
        assertEquals("Blood Donation Drive", text(row((RecyclerView) events.findViewById(R.id.rv_event_info), 3), R.id.tv_CEI_title));
        // Row 1's venue is expected to reach FullInfoActivity unchanged, including its Venue :
        // prefix.
        View event = row((RecyclerView) events.findViewById(R.id.rv_event_info), 1);
        assertEquals("Yoga for Seniors", text(event, R.id.tv_CEI_title));
        assertEquals("Venue : S3K Hall, Kothrud", text(event, R.id.tv_CEI_venue));

        event.findViewById(R.id.tv_CEI_view_more).performClick();
        FullInfoActivity info = next(events, FullInfoActivity.class);
        assertEquals("Yoga for Seniors", text(info, R.id.tv_FIA_title));
        assertEquals("Venue : S3K Hall, Kothrud", text(info, R.id.tv_FIA_venue));
        assertEquals("Description : Morning yoga sessions led by a physiotherapist.", text(info, R.id.tv_FIA_description));
        ViewPager pager = (ViewPager) info.findViewById(R.id.vp_FIA_images);
        // This event has three images, so the pager holds three pages and the dot tabs are
        // visible.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, ((TabLayout) info.findViewById(R.id.tabDots)).getVisibility());
        // The auto-slide is expected to move the pager from page 0 to page 1 without any tap.
        StandIns.waitFor(() -> pager.getCurrentItem() == 1);
    }

    @Test
    public void testimonialOpensFullInfo() throws Exception {
        TestimonialActivity testimonials = open(home("1"), "Testimonials", TestimonialActivity.class);
        View testimonial = row((RecyclerView) testimonials.findViewById(R.id.rv_TA_testimonial), 1);
        assertEquals("Name : Meena Joshi", text(testimonial, R.id.tv_CT_name));

        testimonial.findViewById(R.id.cv_content_testimonial).performClick();
        FullInfoActivity info = next(testimonials, FullInfoActivity.class);
        // A testimonial reuses FullInfoActivity's title and date fields for its name and date, and
        // hides the venue line.
        assertEquals("Name : Meena Joshi", text(info, R.id.tv_FIA_title));
        assertEquals("Date : 18-01-2024", text(info, R.id.tv_FIA_date));
        assertEquals(View.GONE, info.findViewById(R.id.tv_FIA_venue).getVisibility());
        assertEquals(1, ((ViewPager) info.findViewById(R.id.vp_FIA_images)).getAdapter().getCount());
        // With a single image the pager has one page and the dots are INVISIBLE rather than GONE,
        // so they still take their layout space.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.tabDots).getVisibility());
    }

    @Test
    public void notificationsShowDescriptionAndImage() throws Exception {
        NotificationActivity notifications = open(home("1"), "Notifications", NotificationActivity.class);
        RecyclerView list = (RecyclerView) notifications.findViewById(R.id.rv_notification_list);
        View first = row(list, 0);
        // The first page lists ten notifications, a full page, so more stays visible.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, notifications.findViewById(R.id.tv_NA_more).getVisibility());
        assertEquals("Date : 01-03-2024  09:00 AM", text(first, R.id.tv_CNL_date));
        assertEquals("Title : Health camp", text(first, R.id.tv_CNL_title));

        // Tapping the description opens a dialog with the full text, which its positive button
        // closes.
        first.findViewById(R.id.tv_CNL_description).performClick();
        MaterialDialog description = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Health camp for S3K members. Details at the S3K office.", description.getContentView().getText().toString());
        description.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(description.isShowing());

        // Tapping the photo opens a separate image dialog, closed by its own tv_CIPV_close view
        // rather than a dialog button.
        first.findViewById(R.id.cv_CNL_photo).performClick();
        MaterialDialog image = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        image.findViewById(R.id.tv_CIPV_close).performClick();
        assertFalse(image.isShowing());
    }
}
