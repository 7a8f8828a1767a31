/*
 * Robolectric tests of MyFirebaseMessagingService. A push with a notification part posts a
 * notification, and the tap intent depends on Util.UserID: with "1" it opens NotificationActivity
 * directly, and with "0" it goes through LoginActivity and HomeActivity to NotificationActivity. A
 * data-only push posts nothing. A token passed to onNewToken is the one Util.token holds after
 * LoginActivity's setup.
 */
package com.galretra.s3k;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.galretra.s3k.Activity.HomeActivity;
import com.galretra.s3k.Activity.LoginActivity;
import com.galretra.s3k.Activity.NotificationActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIns;

import static com.galretra.s3k.MemberTestHelper.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Posts a push with the "action" data key and returns the intent its notification opens. */
    private Intent pushAndTap() {
        Bundle bundle = new Bundle();
        // The gcm.n. keys give the RemoteMessage a notification part with this title and body;
        // "action" is a plain data entry that the tap intent carries.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Health camp");
        bundle.putString("gcm.n.body", "Free check-up on Sunday");
        bundle.putString("action", "NotificationActivity");
        service.onMessageReceived(new RemoteMessage(bundle));

        // getNotification looks up a notification by the id it was posted with (0 here, with no
        // tag), so the second push in the first test is read under the same id.
        Notification posted = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertEquals("Health camp", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Free check-up on Sunday", posted.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the PendingIntent into the Intent a tap would send.
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void aTapOpensNotificationsWhenLoggedInAndLoginThenNotificationsWhenLoggedOut() throws Exception {
        Util.UserID = "1";
        assertEquals(NotificationActivity.class.getName(), pushAndTap().getComponent().getClassName());

        Util.UserID = "0";
        Intent tap = pushAndTap();
        // With UserID "0" the tap intent keeps the "action" extra so it can be carried past the
        // login, and LoginActivity is then built from that intent.
        assertEquals("NotificationActivity", tap.getStringExtra("action"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        ((EditText) login.findViewById(R.id.et_LA_mobile_number)).setText("9876543210");
        ((EditText) login.findViewById(R.id.et_LA_password)).setText("secret1");
        login.findViewById(R.id.tv_LA_login_button).performClick();
        // The login click is answered asynchronously, so the test waits for LoginActivity to
        // finish before taking the screen it started.
        StandIns.waitFor(login::isFinishing);
        HomeActivity home = next(login, HomeActivity.class);
        // Home, started by the login, must in turn start NotificationActivity, which ends the
        // chain.
        next(home, NotificationActivity.class);
    }

    @Test
    public void aDataOnlyMessagePostsNothing() {
        Bundle data = new Bundle();
        data.putString("action", "NotificationActivity");
        // Only the "action" data key is set, so the message has no notification part.
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    @Test
    public void aNewTokenIsTheOneLoginReads() {
        service.onNewToken("fcm-token-42");
        // The assertion comes after LoginActivity's setup, so it checks that the value given to
        // onNewToken is in Util.token by then.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("fcm-token-42", Util.token);
    }
}
