/*
 * Robolectric tests of the login flow: the launcher screen, the credential checks, registration,
 * the stored-login shortcut and the forgot-password dialog. Each test drives the real screens by
 * typing into their EditTexts and clicking. It uses StandIns.waitFor for replies that arrive
 * later. Outcomes are judged by toasts, dialogs, the next started activity and the user_id kept in
 * default shared preferences.
 */
package com.galretra.s3k.Activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galretra.s3k.R;
import com.galretra.s3k.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Util.UserID is static and outlives each test, so it is set back to "0" to keep one
        // test's login from reaching the next.
        Util.UserID = "0";
    }

    /**
     * Builds LoginActivity from the package's launch intent, after first proving that
     * LoginActivity is the declared launcher screen.
     */
    private LoginActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galretra.s3k");
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    /**
     * Fills the mobile and password fields and taps login without waiting, so each caller waits
     * for its own outcome.
     */
    private static void logIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_LA_mobile_number)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_LA_password)).setText(password);
        login.findViewById(R.id.tv_LA_login_button).performClick();
    }

    @Test
    public void logInLandsOnHomeWithTheIdStored() throws Exception {
        LoginActivity login = launch();
        logIn(login, "5876543210", "secret1");
        // This number is rejected by the screen itself, since the toast is read right after the
        // click with no wait.
        assertEquals("Please insert correct Mobile Number..", ShadowToast.getTextOfLatestToast());

        logIn(login, "9876543210", "wrong");
        // The earlier toast stays the latest until the reply arrives, so the wait is for the text
        // to change, not for a fixed message.
        StandIns.waitFor(() -> !"Please insert correct Mobile Number..".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());

        logIn(login, "9876543210", "secret1");
        StandIns.waitFor(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A successful login stores the returned id "1" under user_id; opening HomeActivity with
        // the started intent is then expected to copy it into Util.UserID.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(login).getString("user_id", "0"));
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        assertEquals("1", Util.UserID);
    }

    @Test
    public void aStoredLoginSkipsTheFormAndKeepsTheNotificationAction() {
        // A saved user_id of "1" is treated as an existing login, so LoginActivity is expected to
        // finish during setup and forward to HomeActivity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", "1").commit();
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("action", "NotificationActivity");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();

        assertTrue(login.isFinishing());
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(homeActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createAnAccountThenLogIn() throws Exception {
        LoginActivity login = launch();
        login.findViewById(R.id.tv_LA_create_new_account).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());

        // The same details are registered twice: the first attempt succeeds and finishes the form,
        // while the second must be refused because the mobile number is already registered.
        for (int attempt = 0; attempt < 2; attempt++) {
            // A fresh RegistrationActivity is built from the same intent each round, because the
            // first one has finished.
            RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
            ((EditText) registration.findViewById(R.id.et_RA_first_name)).setText("Asha");
            ((EditText) registration.findViewById(R.id.et_RA_last_name)).setText("Kale");
            ((EditText) registration.findViewById(R.id.et_RA_mobile_number)).setText("9123456780");
            ((EditText) registration.findViewById(R.id.et_RA_email_id)).setText("asha@Mail-2.pune.example.com");
            ((EditText) registration.findViewById(R.id.et_RA_password)).setText("pass12");
            registration.findViewById(R.id.tv_RA_register_button).performClick();
            if (attempt == 0) {
                StandIns.waitFor(registration::isFinishing);
                assertEquals("User register successfully", ShadowToast.getTextOfLatestToast());
            } else {
                StandIns.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
                MaterialDialog refused = (MaterialDialog) ShadowDialog.getLatestDialog();
                assertEquals("Already Register", refused.getTitleView().getText().toString());
                assertEquals("Mobile number already registered", refused.getContentView().getText().toString());
            }
        }

        logIn(login, "9123456780", "pass12");
        StandIns.waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownNumbers() throws Exception {
        LoginActivity login = launch();
        String[] numbers = {"9876543210", "9000000001"};
        String[] answers = {"Your password has been sent to", "Mobile number not registered"};
        for (int i = 0; i < numbers.length; i++) {
            login.findViewById(R.id.tv_LA_forget_password).performClick();
            // Each round taps the link again, so the latest dialog is the one opened for this
            // number.
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            dialog.getInputEditText().setText(numbers[i]);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            String answer = answers[i];
            // Only the start of the toast is compared, so the message may go on after this prefix.
            StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                    && ShadowToast.getTextOfLatestToast().startsWith(answer));
        }
    }
}
