/*
 * Shows a list of titles, reloads the stored user id into Util.UserID and opens the matching
 * screen when a title is tapped. A notification tap that delivered the "action" extra
 * "NotificationActivity" also opens the notification screen on top of the list.
 */
package com.galretra.s3k.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galretra.s3k.Util;

/**
 * Root screen after login: a list of the member screens. It reloads the stored user id into
 * Util.UserID and opens NotificationActivity when a notification tap sent the "action" extra.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Paired by index with SCREENS: the title at position n opens the screen at position n, so
     * both arrays must keep the same length and order.
     */
    private static final String[] TITLES = {"Profile", "Membership Cards", "Events", "Testimonials",
            "Notifications", "Payment"};

    /**
     * Reorder this together with TITLES, or taps open the wrong screen.
     */
    private static final Class<?>[] SCREENS = {ProfileActivity.class, MembershipCardListActivity.class,
            EventInfoActivity.class, TestimonialActivity.class, NotificationActivity.class,
            EasyBuzsPaymentGateway.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default "0" matches Util's value for nobody logged in, so a missing stored id leaves
        // the app logged out.
        Util.UserID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("user_id", "0");

        ListView lvHomeScreens = new ListView(this);
        lvHomeScreens.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, TITLES));
        lvHomeScreens.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position indexes SCREENS directly, which holds as long as the list
                // shows exactly TITLES.
                startActivity(new Intent(HomeActivity.this, SCREENS[position]));
            }
        });
        setContentView(lvHomeScreens);

        // Comparing from the constant side means an intent without the extra gives false, not an
        // exception; the notification screen then stacks above home, so back returns to the list.
        if ("NotificationActivity".equals(getIntent().getStringExtra("action"))) {
            startActivity(new Intent(this, NotificationActivity.class));
        }
    }
}
