/*
 * Opens a payment session: the merchant's intent extras are posted as form fields to
 * initiateTransaction, and a successful response is stored in the preference handlers and static
 * fields that the later screens read, then parsed into payment options and coupons. With coupons
 * enabled the coupon list is shown under a one-second session countdown and a progress bar;
 * otherwise control goes straight to PWEPaymentOptionActivity. stopTimer copies the remaining time
 * into the *_to_back fields, which startPaymentOptions passes on. A back result from the option
 * screen resumes the countdown here; any other result, and every server error, back press or
 * timeout, becomes this screen's result before it finishes.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.PWEBankCodeHandler;
import PWESharedPreferences.TxnTimeoutHandler;
import PWESharedPreferences.screenDimensionHandler;

import SqlliteHelper.PWEDbHelper;

import adapters.CouponsAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import clientRequestsApi.RetroAPI;

import datamodels.CouponDataModel;
import datamodels.StaticDataModel;

import helper.ToStringConverterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import listeners.selectedCouponListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import receivers.ConnectivityReceiver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Entry screen of the kit: starts the payment session with the gateway, stores what the payment
 * screens read, lists the coupons and hands over to PWEPaymentOptionActivity. Every result ends up
 * here and goes back to the merchant.
 */
public class PWECouponsActivity extends AppCompatActivity {

    // Form field name, intent extra name.
    private static final String[][] TRXN_FIELDS = {{"txnid", "trxn_id"}, {"productinfo", "trxn_prod_info"},
            {"firstname", "trxn_firstname"}, {"email", "trxn_email_id"}, {"phone", "trxn_phone"}, {"key", "trxn_key"},
            {"udf1", "trxn_udf1"}, {"udf2", "trxn_udf2"}, {"udf3", "trxn_udf3"}, {"udf4", "trxn_udf4"}, {"udf5", "trxn_udf5"},
            {"address1", "trxn_address1"}, {"address2", "trxn_address2"}, {"city", "trxn_city"}, {"state", "trxn_state"},
            {"country", "trxn_country"}, {"zipcode", "trxn_zipcode"}, {"unique_id", "unique_id"}};

    /**
     * One handler is created in initViews and reused for every stored session value.
     */
    public MerchentPaymentInfoHandler payinfoHandler;
    private ConnectivityReceiver inn_conn_rec;
    private ProgressDialog progressDialog;
    public TextView tv_internet_label;
    public ProgressBar txnSessionProgress;
    private LinearLayout linear_test_env_notif_holder;
    private RecyclerView recyclerViewCoupons;
    private Button buttonProceed;
    /**
     * Stays null until onCreateOptionsMenu runs; create_options_menu_flag becomes 1 at that point,
     * and every menu access checks it first.
     */
    private Menu pwe_coupons_menu;
    private int create_options_menu_flag = 0;

    /**
     * 1 shows the coupon list; 0, also the default when the extra is missing, skips straight to
     * the payment options.
     */
    private int is_coupon_enabled;
    /**
     * Taken from save_card_enabled in the session response and passed on as "saved_card_flag".
     */
    private int save_card_flag;
    private ArrayList<String> paymentOptionList = new ArrayList<>();
    private ArrayList<CouponDataModel> couponList = new ArrayList<>();
    /**
     * Ids of the coupons the user has ticked, added and removed by the adapter listener and passed
     * to the option screen.
     */
    private ArrayList<String> selectedCouponIdList = new ArrayList<>();

    /**
     * Live countdown state: the session timer decrements minutes and seconds once a second, and
     * progress walks 0 to 99 along the bar; stopTimer sets progress to TXN_STOP_PROGRESS_CODE.
     */
    public int minutes = 0, seconds = 0, progress = 0;
    /**
     * The time left when stopTimer ran, which is what startPaymentOptions sends on.
     */
    public int minutes_to_back = 0, seconds_to_back = 0, progress_to_back = 0;
    /**
     * While 1, each tick updates the menu clock and may fire the expiry; stopTimer sets it to 0 so
     * a stopped clock never reports expiry.
     */
    public int remaining_time_update_flag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwecoupons);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // onPause sets this to 1 again.
        StaticDataModel.IS_APP_MINIMIZE = 0;

        // initViews must run before startPaymentSession, which reads the payment mode stored there
        // and shows the progress dialog created there.
        initViews();
        NoInternetAnimation();
        startPaymentSession();
    }

    private void initViews() {
        // The kit's "ConnectivityBroadCast" comes from this receiver; the screens only listen to it.
        inn_conn_rec = new ConnectivityReceiver();
        // Both receivers stay registered until onDestroy unregisters them.
        registerReceiver(inn_conn_rec, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(broadcastReceiver, new IntentFilter("ConnectivityBroadCast"));
        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);
        txnSessionProgress = (ProgressBar) findViewById(R.id.txn_session_progress_bar);

        // Marks this screen as the top of the kit's screens; onStart and onResume repeat this, so
        // it holds again after returning from a later screen.
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 8;
        StaticDataModel.topActivityCoup = this;

        payinfoHandler = new MerchentPaymentInfoHandler(this);
        // Read before the session call because handleSessionResponse and onActivityResult branch
        // on it.
        is_coupon_enabled = getIntent().getIntExtra("trxn_is_coupon_enabled", 0);
        // A missing extra removes the stored mode, which then reads back as "" and so selects
        // live.
        payinfoHandler.setPaymentMode(getIntent().getStringExtra("pay_mode"));

        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);
        if (payinfoHandler.getPaymentMode().equals("test")) {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Stores the real display height for the later screens, which read it through
        // screenDimensionHandler.
        new screenDimensionHandler(this).setScHeight(displayMetrics.heightPixels);

        // Cleared before onResume runs, so an expiry left from an earlier session does not open
        // the timeout screen.
        new TxnTimeoutHandler(this).setIsTxnSessionExpire(false);

        // Not cancelable, so the user cannot dismiss it while the session request is running.
        progressDialog = new ProgressDialog(this, R.style.PweProgressDialogTheme);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        recyclerViewCoupons = (RecyclerView) findViewById(R.id.recycler_view_coupons);
        recyclerViewCoupons.setLayoutManager(new LinearLayoutManager(this));
        buttonProceed = (Button) findViewById(R.id.button_proceed_coupons);
        // Proceeding stops the clock and carries its remaining time to the option screen.
        buttonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPaymentOptions();
            }
        });
    }

    private void startPaymentSession() {
        Intent intent = getIntent();
        Map<String, String> fields = new HashMap<>();
        // A missing extra is sent as "", so every field in TRXN_FIELDS is always present in the
        // form.
        for (String[] field : TRXN_FIELDS) {
            String value = intent.getStringExtra(field[1]);
            fields.put(field[0], value == null ? "" : value);
        }
        // Float.toString gives, for example, "150.5" for 150.5f and "100.0" for 100f; a missing
        // extra is sent as "0.0".
        fields.put("amount", Float.toString(intent.getFloatExtra("trxn_amount", 0f)));
        fields.put("is_coupon_enabled", Integer.toString(is_coupon_enabled));

        progressDialog.show();
        String EndPointUrl = "";
        // The same mode check as the test banner picks the test or live server.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            EndPointUrl = StaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        } else {
            EndPointUrl = StaticDataModel.REST_BASE_URL + "/webservice/";
        }

        // The string converter hands the response over as raw text, which is parsed below with
        // org.json.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(EndPointUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI rApi = retrofit.create(RetroAPI.class);

        Call<String> mService = rApi.initiateTransaction(fields);
        mService.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressDialog.dismiss();
                // Retrofit leaves body() null for a non-success HTTP status, so that case ends as
                // a server error just like a network failure.
                if (response.body() != null) {
                    handleSessionResponse(response.body().toString());
                } else {
                    setServerErrorResult();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                setServerErrorResult();
            }
        });
    }

    /**
     * Any missing or mistyped key throws JSONException and ends the screen with a server error;
     * values stored before the failing key stay in the preferences.
     */
    private void handleSessionResponse(String responseJson) {
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            // The status is compared as text, and anything other than "true" ends the session with
            // a server error.
            if (!jsonObject.getString("status").equals("true")) {
                setServerErrorResult();
                return;
            }
            payinfoHandler.setMerchantAccessKey(jsonObject.getString("access_key"));
            payinfoHandler.setMerchantName(jsonObject.getString("merchant_name"));
            // A non-numeric pay_amount throws NumberFormatException, which the catch below treats
            // like bad JSON.
            payinfoHandler.setPayAmount(Float.parseFloat(jsonObject.getString("pay_amount")));
            payinfoHandler.setIsCReasonEabled(jsonObject.getInt("cancel_reason_enabled"));
            payinfoHandler.setCancelReasons(jsonObject.getJSONArray("cancel_reasons").toString());
            payinfoHandler.setSavedCards(jsonObject.getJSONArray("saved_cards").toString());
            payinfoHandler.setIsCustomerSurcharge(jsonObject.getInt("customer_surcharge_enabled"));
            payinfoHandler.setCustomerSurchargeDetails(jsonObject.getJSONObject("customer_surcharge").toString());
            payinfoHandler.setCouponAllowedWorthLong(jsonObject.getLong("coupon_allowed_worth"));
            // Reset for the new session; the coupon listener adds and subtracts prices from this
            // running total.
            payinfoHandler.setCouponSelectedWorthLong(0);
            new PWEBankCodeHandler(this).setBankCodeString(jsonObject.getJSONArray("bank_codes").toString());
            // Kept in a static field, where the later screens can read it.
            StaticDataModel.public_key_for_rsa = jsonObject.getString("rsa_public_key");
            save_card_flag = jsonObject.getInt("save_card_enabled");

            // Options keep the server's order when passed to the option screen.
            JSONArray options = jsonObject.getJSONArray("payment_options");
            for (int i = 0; i < options.length(); i++) {
                paymentOptionList.add(options.getString(i));
            }
            JSONArray coupons = jsonObject.getJSONArray("coupons");
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject couponObj = coupons.getJSONObject(i);
                CouponDataModel coupon = new CouponDataModel();
                coupon.coupon_id = couponObj.getString("coupon_id");
                coupon.coupon_brand = couponObj.getString("coupon_brand");
                coupon.coupon_offer_title = couponObj.getString("coupon_offer_title");
                coupon.coupon_price = couponObj.getInt("coupon_price");
                coupon.coupon_image_location = couponObj.getString("coupon_image_location");
                couponList.add(coupon);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            setServerErrorResult();
            return;
        }
        // Shown only after a successful parse; until then the title stays empty.
        getSupportActionBar().setTitle(payinfoHandler.getMerchantName());

        // The session clock starts here; every later screen continues it through the intents.
        minutes = StaticDataModel.TXN_SESSION_REM_MINUTES;
        seconds = StaticDataModel.TXN_SESSION_REM_SECONDS;
        progress = 0;
        // The countdown only ticks while this is 1; showSessionTimeOut sets it to 0.
        StaticDataModel.txnSessionStartFlag = 1;
        // Cleared again so an expiry stored while the request was running cannot open the timeout
        // screen.
        new TxnTimeoutHandler(this).setIsTxnSessionExpire(false);

        // Without coupons, stopTimer in startPaymentOptions copies the fresh full session time, so
        // the option screen receives the whole session.
        if (is_coupon_enabled == 1) {
            CouponsAdapter couponsAdapter = new CouponsAdapter(couponList, this, this);
            couponsAdapter.setSelectedCouponListener(new selectedCouponListener() {
                @Override
                public void selectedCouponPrice(CouponDataModel coupon, boolean selected, int position) {
                    long selected_worth = payinfoHandler.getCouponSelectedWorthLong();
                    if (selected) {
                        selectedCouponIdList.add(coupon.coupon_id);
                        selected_worth += coupon.coupon_price;
                    } else {
                        selectedCouponIdList.remove(coupon.coupon_id);
                        selected_worth -= coupon.coupon_price;
                    }
                    payinfoHandler.setCouponSelectedWorthLong(selected_worth);
                }
            });
            recyclerViewCoupons.setAdapter(couponsAdapter);
            doTimerTask();
        } else {
            startPaymentOptions();
        }
    }

    /**
     * stopTimer runs first so the time passed on is taken at this moment and the local clock stops
     * on its next tick.
     */
    private void startPaymentOptions() {
        stopTimer();
        Intent intent = new Intent(this, PWEPaymentOptionActivity.class);
        intent.putExtra("rem_minutes", minutes_to_back);
        intent.putExtra("rem_seconds", seconds_to_back);
        intent.putExtra("current_progress", progress_to_back);
        intent.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);
        intent.putStringArrayListExtra("payment_options", paymentOptionList);
        intent.putExtra("saved_card_flag", save_card_flag);
        // The outcome comes back through onActivityResult with PWE_REQUEST_CODE.
        startActivityForResult(intent, StaticDataModel.PWE_REQUEST_CODE);
    }

    /**
     * Used for every failed or unreadable session response; the merchant receives
     * TXN_ERROR_SERVER_ERROR_CODE with RESULT_CANCELED.
     */
    private void setServerErrorResult() {
        Intent intent = new Intent();
        intent.putExtra("result", StaticDataModel.TXN_ERROR_SERVER_ERROR_CODE);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == StaticDataModel.PWE_REQUEST_CODE) {
            // Back from the payment options returns to the coupon list, which continues the clock.
            if (is_coupon_enabled == 1 && data != null && StaticDataModel.TXN_BACKPRESSED_CODE.equals(data.getStringExtra("result"))) {
                minutes = data.getIntExtra("rem_minutes", 0);
                seconds = data.getIntExtra("rem_seconds", 0);
                progress = data.getIntExtra("rem_progress", 0);
                // If the time ran out on the other screen, the session expires here at once
                // instead of restarting the clock.
                if (minutes <= 0 && seconds <= 0) {
                    updateRemainingTime(true);
                } else {
                    remaining_time_update_flag = 1;
                    // A cancelled java.util.Timer cannot schedule new tasks, so both timers are
                    // replaced before doTimerTask schedules on them again.
                    timerSession.cancel();
                    progressTimer.cancel();
                    timerSession = new Timer();
                    progressTimer = new Timer();
                    doTimerTask();
                }
            } else {
                // Any other result, including a back press when coupons are disabled, goes to the
                // merchant unchanged.
                setResult(resultCode, data);
                finish();
            }
        }
    }

    /**
     * Stops the clock so it cannot fire the expiry after this screen has returned
     * TXN_BACKPRESSED_CODE.
     */
    @Override
    public void onBackPressed() {
        stopTimer();
        Intent intent = new Intent();
        intent.putExtra("result", StaticDataModel.TXN_BACKPRESSED_CODE);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Ends the session with TXN_TIMEOUT_CODE, after stopping the clock in the same way as a back
     * press.
     */
    public void setTimoutResult() {
        stopTimer();
        Intent intent = new Intent();
        intent.putExtra("result", StaticDataModel.TXN_TIMEOUT_CODE);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds the menu_txn_session_time item that the countdown writes its
        // clock into.
        getMenuInflater().inflate(R.menu.menu_pwe_debit_atm_pin, menu);
        pwe_coupons_menu = menu;
        create_options_menu_flag = 1;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    //Timer Code region****************************************************************************************
    final Handler handler = new Handler();
    final Handler progresshandler = new Handler();
    Timer timerSession = new Timer();
    Timer progressTimer = new Timer();
    TimerTask mTimerTask, progressTimerTask;

    /**
     * Schedules two fixed-rate tasks: a one-second countdown that writes mm:ss into the menu, and
     * a progress task that advances the bar by one step at each TXN_SESSION_PROGRESS_INTERVAL.
     */
    public void doTimerTask() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After stopTimer has zeroed the time, the next tick lands here, marks the
                        // clock as cancelled and stops the timer without firing an expiry.
                        if (minutes == 0 && seconds == 0) {
                            if (create_options_menu_flag == 1) {
                                pwe_coupons_menu.findItem(R.id.menu_txn_session_time).setTitle("Session cancelled");
                            }
                            timerSession.cancel();
                            return;
                        }
                        if (StaticDataModel.txnSessionStartFlag == 1) {
                            // Worked ticks: 2:00 becomes 1:59, 1:05 becomes 1:04, and 0:01 becomes
                            // 0:00, which expires the session below.
                            if (minutes == 0) {
                                seconds--;
                            }
                            if (seconds > 0 && minutes > 0) {
                                seconds--;
                            } else if (seconds == 0 && minutes > 0) {
                                seconds = 59;
                                minutes--;
                            }
                            // Reaching 0:00 fires the expiry only while updates are enabled, and
                            // the timer stops either way.
                            if (minutes == 0 && seconds == 0) {
                                if (remaining_time_update_flag == 1) {
                                    updateRemainingTime(true);
                                }
                                timerSession.cancel();
                            } else if (remaining_time_update_flag == 1) {
                                updateRemainingTime(false);
                            }
                        }
                    }
                });
            }
        };
        timerSession.scheduleAtFixedRate(mTimerTask, 0, 1000);

        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                progresshandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress equals the stop code only after stopTimer, so the bar timer is
                        // cancelled then; otherwise it stops growing at 100.
                        if (progress == StaticDataModel.TXN_STOP_PROGRESS_CODE) {
                            progressTimer.cancel();
                        }
                        if (progress <= 99) {
                            txnSessionProgress.setProgress(progress);
                            progress++;
                        }
                    }
                });
            }
        };
        progressTimer.scheduleAtFixedRate(progressTimerTask, 0, StaticDataModel.TXN_SESSION_PROGRESS_INTERVAL);
    }

    /**
     * On expiry it marks the menu, stores the flag for onResume and opens the timeout screen;
     * otherwise it pads each part to two digits, so 4 minutes 7 seconds shows as " 04:07 ".
     */
    private void updateRemainingTime(boolean sessionExpired) {
        MenuItem mi = null;
        if (create_options_menu_flag == 1) {
            mi = pwe_coupons_menu.findItem(R.id.menu_txn_session_time);
        }
        if (sessionExpired) {
            if (mi != null) {
                mi.setTitle("Session Expired !");
            }
            new TxnTimeoutHandler(this).setIsTxnSessionExpire(true);
            showSessionTimeOut();
        } else {
            String min = Integer.toString(minutes), sec = Integer.toString(seconds);
            if (min.length() == 1) {
                min = "0" + min;
            }
            if (sec.length() == 1) {
                sec = "0" + sec;
            }
            if (mi != null) {
                mi.setTitle(" " + min + ":" + sec + " ");
            }
        }
    }

    /**
     * Snapshot first, then zero: the zeroed time makes the next tick cancel the countdown, and the
     * stop code makes the bar timer cancel itself.
     */
    public void stopTimer() {
        remaining_time_update_flag = 0;
        minutes_to_back = minutes;
        seconds_to_back = seconds;
        progress_to_back = progress;
        minutes = 0;
        seconds = 0;
        progress = StaticDataModel.TXN_STOP_PROGRESS_CODE;
    }

    /**
     * While the app is minimized nothing opens here; the stored expire flag makes onResume open
     * the timeout screen when the user comes back.
     */
    public void showSessionTimeOut() {
        if (!new TxnTimeoutHandler(this).IsMinimize()) {
            StaticDataModel.txnSessionStartFlag = 0;
            Intent intents = new Intent(this, TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }
    }

    @Override
    protected void onStart() {
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 8;
        StaticDataModel.topActivityCoup = this;
        super.onStart();
    }

    @Override
    protected void onResume() {
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 8;
        StaticDataModel.topActivityCoup = this;
        // Clears the minimized state in both the database and the preferences, the reverse of
        // onPause.
        new PWEDbHelper(this).updateAppMinimizeStatus("false");
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(false);
        // An expiry stored while the app was in the background opens the timeout screen as soon as
        // this screen returns.
        if (txnTimeOutHandler.IsTxnSessionExpire()) {
            Intent intents = new Intent(this, TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Records the minimize in all three places the kit reads it from: the static field, the
        // database and the preferences.
        StaticDataModel.IS_APP_MINIMIZE = 1;
        new PWEDbHelper(this).updateAppMinimizeStatus("true");
        new TxnTimeoutHandler(this).setIsMinimize(true);
        super.onPause();
    }

    /**
     * Shows or hides the no-internet label according to the "is_connected" extra of the broadcast.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getBoolean("is_connected")) {
                tv_internet_label.setVisibility(View.GONE);
            } else {
                tv_internet_label.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(broadcastReceiver);
            unregisterReceiver(inn_conn_rec);
        } catch (Exception e) {
        }
        // Cancelling both timers stops their ticks from touching views after the activity is gone.
        timerSession.cancel();
        progressTimer.cancel();
        super.onDestroy();
    }

    /**
     * Starts the no_internet animation on the label; the receiver only toggles the label's
     * visibility.
     */
    private void NoInternetAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.no_internet);
        animation.reset();
        tv_internet_label.clearAnimation();
        tv_internet_label.startAnimation(animation);
    }
}
