package com.mellalix.payment.kit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.PWEBankCodeHandler;
import PWESharedPreferences.screenDimensionHandler;
import clientRequestsApi.RetroAPI;
import datamodels.StaticDataModel;
import helper.ToStringConverterFactory;
import retrofit2.Retrofit;
import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A gateway session stored the way PWECouponsActivity stores it, and the payment screens opened on it. */
final class KitSession {

    /**
     * Holds every screen built through open or next, in build order; stopClocks empties it after
     * each test.
     */
    private static final List<Activity> OPENED = new ArrayList<>();

    private KitSession() {
    }

    /** Starts a session with the gateway stand-in and stores its answer. */
    static MerchentPaymentInfoHandler start() throws Exception {
        // StandIns.start comes first so the transaction request below has a server to answer it.
        StandIns.start();
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> fields = new HashMap<>();
        // The nanoTime-based txnid differs between calls, so repeated sessions use different
        // transaction ids.
        fields.put("txnid", "T" + System.nanoTime());
        fields.put("amount", "10.0");
        fields.put("productinfo", "Membership");
        fields.put("firstname", "Asha");
        fields.put("email", "asha@example.com");
        fields.put("phone", "9000000001");
        fields.put("key", "MERCHANTKEY");
        fields.put("is_coupon_enabled", "0");
        // Retrofit needs a base URL that ends in "/", and ToStringConverterFactory returns the
        // body as a String for JSONObject to parse.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(StaticDataModel.REST_BASE_URL_TEST + "/webservice/")
                .addConverterFactory(new ToStringConverterFactory()).build();
        // execute runs the call synchronously on the test thread; if status is not the string
        // "true", the test fails before anything is stored.
        JSONObject o = new JSONObject(retrofit.create(RetroAPI.class).initiateTransaction(fields).execute().body());
        assertEquals("true", o.getString("status"));

        MerchentPaymentInfoHandler info = new MerchentPaymentInfoHandler(context);
        info.setPaymentMode("test");
        info.setMerchantAccessKey(o.getString("access_key"));
        info.setMerchantName(o.getString("merchant_name"));
        // pay_amount arrives as a string and is stored as a float, so "10.0" would become 10.0f.
        info.setPayAmount(Float.parseFloat(o.getString("pay_amount")));
        info.setIsCReasonEabled(o.getInt("cancel_reason_enabled"));
        info.setCancelReasons(o.getJSONArray("cancel_reasons").toString());
        info.setSavedCards(o.getJSONArray("saved_cards").toString());
        info.setIsCustomerSurcharge(o.getInt("customer_surcharge_enabled"));
        info.setCustomerSurchargeDetails(o.getJSONObject("customer_surcharge").toString());
        info.setCouponAllowedWorthLong(o.getLong("coupon_allowed_worth"));
        // Bank codes are kept in their own handler, which PWENetBankingActivityTest overwrites to
        // change the banks shown.
        new PWEBankCodeHandler(context).setBankCodeString(o.getJSONArray("bank_codes").toString());
        new screenDimensionHandler(context).setScHeight(context.getResources().getDisplayMetrics().heightPixels);
        // These are static fields on StaticDataModel, so their values stay in place for later
        // tests in the same process.
        StaticDataModel.public_key_for_rsa = o.getString("rsa_public_key");
        StaticDataModel.txnSessionStartFlag = 1;
        return info;
    }

    /** Opens a payment screen with the extras the payment options screen passes on. */
    static <T extends Activity> T open(Class<T> screen, int minutes, int seconds) {
        return opened(Robolectric.buildActivity(screen, intent(screen, minutes, seconds)).setup().get());
    }

    static Intent intent(Class<? extends Activity> screen, int minutes, int seconds) {
        // The remaining minutes and seconds set where the screen's countdown starts, which the
        // timeout test relies on when it passes 0 and 2.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("rem_minutes", minutes).putExtra("rem_seconds", seconds).putExtra("current_progress", 0)
                .putStringArrayListExtra("selectedCouponIdList", new ArrayList<String>())
                .putExtra("saved_card_flag", 1);
    }

    static <T extends Activity> T open(Class<T> screen) {
        // Without explicit times, the remaining time comes from StaticDataModel's shared counters
        // at the moment of the call.
        return open(screen, StaticDataModel.TXN_SESSION_REM_MINUTES, StaticDataModel.TXN_SESSION_REM_SECONDS);
    }

    /** Builds the activity the given one started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so a second call for the same
        // start finds nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return opened(Robolectric.buildActivity(screen, intent).setup().get());
    }

    private static <T extends Activity> T opened(T activity) {
        OPENED.add(activity);
        return activity;
    }

    /**
     * Cancels the session clocks of the screens a test opened. The screens share static counters,
     * so a clock left running would count down, or expire, the next test's screen.
     */
    static void stopClocks() throws IllegalAccessException {
        for (Activity activity : OPENED) {
            for (Timer timer : clocks(activity)) {
                // A field can still be null if the screen has not created that Timer; cancel has
                // no further effect on a Timer that is already cancelled.
                if (timer != null) timer.cancel();
            }
        }
        // Clearing the list keeps a later test from cancelling clocks of screens opened by an
        // earlier one.
        OPENED.clear();
    }

    /** The Timer objects a screen holds now. */
    static List<Timer> clocks(Activity screen) throws IllegalAccessException {
        List<Timer> timers = new ArrayList<>();
        // getDeclaredFields sees only the screen's own class, not its superclasses, and the exact
        // type check skips subclasses of Timer; null fields are included in the list.
        for (Field field : screen.getClass().getDeclaredFields()) {
            if (field.getType() == Timer.class) {
                // setAccessible is needed because the Timer fields can be private.
                field.setAccessible(true);
                timers.add((Timer) field.get(screen));
            }
        }
        return timers;
    }

    /** A cancelled Timer refuses a new task. */
    static boolean cancelled(Timer timer) {
        try {
            // schedule throws IllegalStateException once the Timer is cancelled; on a live Timer
            // it succeeds and leaves a no-op task queued 60 s ahead.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /** Hands a finished child's result to the screen that started it. */
    static void returnResult(Activity caller, Activity child) {
        // The child's own intent is passed as the request, and the result code and data are what
        // the child set before it finished.
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and returns the view of one row. */
    static View row(RecyclerView list, int position) {
        // Robolectric does no real layout pass, so an exact 480 by 1600 measure and layout is
        // forced; findViewHolderForAdapterPosition returns null for a row that this layout did not
        // bind.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Confirms the kit's "Do you really want to cancel" dialog. */
    static void confirm() {
        // The positive button is the confirm choice; idling afterwards runs the work the click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String result(Activity finished) {
        // Reads the "result" extra, such as user_cancelled or txn_session_timeout in the tests.
        return shadowOf(finished).getResultIntent().getStringExtra("result");
    }
}
