/*
 * Shared steps for Robolectric tests of the member screens. home stores a user id and builds
 * HomeActivity, and open clicks a Home menu entry and hands off to next. next takes the intent the
 * previous screen started and builds that screen from it, so a test can walk from screen to
 * screen. send turns Retrofit's asynchronous enqueue into a blocking call, and newAccount and
 * registerCard use api and send to create accounts and registrations through the API.
 */
package com.galretra.s3k;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galretra.s3k.Activity.HomeActivity;
import com.galretra.s3k.ApiResult.MembershipRegistrationResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the member screen tests: Home's menu, started screens, list rows, API calls. */
public class MemberTestHelper {

    public static HomeActivity home(String userId) {
        // commit writes synchronously, so the user id is stored before HomeActivity's setup runs
        // on the next line; a later call with another id overwrites it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", userId).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps the Home entry with this title and builds the screen it starts. */
    public static <T extends Activity> T open(HomeActivity home, String title, Class<T> screen) {
        // The menu is taken as the first child of the content frame, so this relies on
        // HomeActivity using a ListView as its whole content view.
        ListView menu = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < menu.getCount(); i++) {
            // The adapter item itself is compared with the title, so the menu items are expected
            // to be the title strings; every matching entry is clicked.
            if (title.equals(menu.getItemAtPosition(i))) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        return next(home, screen);
    }

    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // started screen can be taken only once, in the order the screens were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the captured intent, so its extras reach the new activity's
        // onCreate.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the list's adapter, lays the list out and returns the row at this position. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        // The list has no adapter until the screen attaches one, so the wait comes before the list
        // is measured and laid out.
        StandIns.waitFor(() -> list.getAdapter() != null);
        // Robolectric does no real layout pass, so an exact 1080 by 20000 pixel measure and layout
        // is forced; the tall height lets many rows be bound, and findViewByPosition returns null
        // for a row that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static ApiServices api() {
        return new Retrofit.Builder()
                .baseUrl(ApiUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiServices.class);
    }

    /** Enqueues the call as the screens do and returns the answer delivered on the main looper. */
    public static <T> Response<T> send(Call<T> call) throws InterruptedException {
        // The AtomicReference carries the answer from the callback on the main looper to the
        // waiting test thread.
        AtomicReference<Response<T>> answer = new AtomicReference<>();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                answer.set(response);
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                // A transport failure is rethrown as an AssertionError with the cause, and no
                // answer is set in that case.
                throw new AssertionError(t);
            }
        });
        StandIns.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    public static String uniqueMobile() {
        // Ten digits: "97" and then the current microseconds modulo 10^8, zero-padded to eight;
        // nanoTime 123456789012345 gives 123456789012 µs, modulo 10^8 that is 56789012, so the
        // result is "9756789012". Two calls in the same microsecond give the same number.
        return "97" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** Registers a new account and returns its id. */
    public static String newAccount(String firstName, String password) throws InterruptedException {
        // The Response body is used directly; Retrofit gives a null body for a non-2xx status, so
        // getId would then throw.
        return send(api().userRegistartion(firstName, "", "Member", uniqueMobile(), "", password, "")).body().getId();
    }

    /** Posts the membership registration form for this owner; status "success" is a paid registration. */
    public static MembershipRegistrationResult registerCard(String owner, String firstName, String age, String gender,
                                                            String status) throws InterruptedException {
        // The "txn" plus nanoTime value gives each call a different transaction id; the body
        // returned is null when the server answers with an error status.
        return send(api().membershipRegistrationResult(owner, firstName, "", "Member", "01-01-1955", age, gender,
                "1 Main Road, Pune", "411001", "9800000000", "", "", "2024", "2024", "", "01-04-2024", "31-03-2025",
                firstName + " Member", "0", "3500", "txn" + System.nanoTime(), "", "", "", "", "01-04-2024 10:00:00", "", "", "0", "3500",
                "3500", "0", "S3K membership", "", status, "", "", firstName, "", "9800000000", "", "", "", "", "",
                "")).body();
    }
}
