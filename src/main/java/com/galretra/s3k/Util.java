package com.galretra.s3k;

import android.content.Context;
import android.widget.Toast;

/**
 * Values shared by the screens and the generic error every API call shows.
 */
public class Util {

    /**
     * The logged-in user's id; "0" means nobody is logged in.
     */
    public static String UserID = "0";

    /**
     * The push token, sent as device_id with login and registration.
     */
    public static String token = "";

    /**
     * The password the profile call returned; the change-password dialog checks the old one
     * against it.
     */
    public static String Password = "";

    /**
     * Shows the same fixed text for every failure. The cause is not shown to the user.
     */
    public static void SomethingWentWrong(Context context) {
        Toast.makeText(context, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
    }
}
