/*
 * Lists the payment options named in the "payment_options" extra. When one is tapped, it stops its
 * own countdown and starts that option's screen for a result, passing the remaining time, the
 * progress, the coupon ids and the saved-card flag. The countdown runs on two java.util.Timer
 * tasks that post to the main thread: one steps minutes and seconds and writes them into a menu
 * title, and the other fills the session progress bar. A back result from the child restarts the
 * countdown from the time it returns; any other result is passed up unchanged. The screen
 * registers itself in StaticDataModel so the timeout screen can end it.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.TxnTimeoutHandler;

import SqlliteHelper.PWEDbHelper;

import adapters.PaymentOptionAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import datamodels.PayMethodCommonListModel;
import datamodels.StaticDataModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the payment options of the session and opens the screen of the chosen one, passing on the
 * session clock and the selected coupons.
 */
public class PWEPaymentOptionActivity extends AppCompatActivity {

    public MerchentPaymentInfoHandler payinfoHandler;
    public TextView tv_internet_label;
    public ProgressBar txnSessionProgress;
    private LinearLayout linear_test_env_notif_holder;
    private ListView listPaymentOptions;
    private Menu pwe_pay_opt_menu;
    /**
     * Set to 1 once onCreateOptionsMenu has run. The timer and updateRemainingTime check it before
     * touching pwe_pay_opt_menu, which is null until then.
     */
    private int create_options_menu_flag = 0;

    private ArrayList<PayMethodCommonListModel> pay_opt_list = new ArrayList<>();
    private ArrayList<String> selectedCouponIdList;
    private int saved_card_flag;

    /**
     * Live countdown state, advanced by the timer tasks. progress is the bar position, which
     * counts up to 100 or is set to TXN_STOP_PROGRESS_CODE by stopTimer.
     */
    public int minutes = 0, seconds = 0, progress = 0;
    /**
     * Snapshot taken by stopTimer just before the live values are zeroed. These fields, not
     * minutes and seconds, are what get sent to a child screen or back to the caller.
     */
    public int minutes_to_back = 0, seconds_to_back = 0, progress_to_back = 0;
    /**
     * At 1, each tick refreshes the menu title and can trigger expiry. stopTimer sets it to 0, and
     * the back-result path sets it back to 1.
     */
    public int remaining_time_update_flag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwepayment_option);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        getSupportActionBar().setTitle(payinfoHandler.getMerchantName());

        StaticDataModel.IS_APP_MINIMIZE = 0;
        // initViews must run before preparePaymentOptions and NoInternetAnimation, because it
        // looks up the list view and the label they use. It also needs payinfoHandler, which is
        // created above.
        initViews();
        NoInternetAnimation();

        Intent intentRemTime = getIntent();
        selectedCouponIdList = intentRemTime.getStringArrayListExtra("selectedCouponIdList");
        saved_card_flag = intentRemTime.getIntExtra("saved_card_flag", 0);
        // Without these extras the clock starts at 0:00. The first tick then sees 0:00, titles the
        // menu "Session cancelled" and cancels the session timer without marking expiry.
        minutes = intentRemTime.getIntExtra("rem_minutes", 0);
        seconds = intentRemTime.getIntExtra("rem_seconds", 0);
        progress = intentRemTime.getIntExtra("current_progress", 0);
        preparePaymentOptions(intentRemTime.getStringArrayListExtra("payment_options"));
        doTimerTask();
    }

    private void initViews() {
        // Listens for the "ConnectivityBroadCast" action to toggle the no-internet label;
        // onDestroy unregisters the receiver.
        registerReceiver(broadcastReceiver, new IntentFilter("ConnectivityBroadCast"));
        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);
        txnSessionProgress = (ProgressBar) findViewById(R.id.txn_session_progress_bar);

        // TransactionTimeOutExpire and PWEErrorActivity read this code to choose which stored
        // reference to call. onStart and onResume set it again, so it is correct again after a
        // child screen closes.
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 4;
        StaticDataModel.topActivityPayOpt = this;

        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);
        // Only the exact string "test" shows the test-environment banner; any other mode hides it.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }

        listPaymentOptions = (ListView) findViewById(R.id.list_payment_options);
        listPaymentOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes pay_opt_list, the same list handed to the adapter, so each row
                // maps to its own code.
                startPaymentOption(pay_opt_list.get(position).pay_option_code);
            }
        });
    }

    private void preparePaymentOptions(ArrayList<String> payment_options) {
        int saved_card_count = 0;
        try {
            // A saved-cards value that is not a JSON array leaves the count at 0, and the saved
            // card option is then left out.
            saved_card_count = new JSONArray(payinfoHandler.getSavedCards()).length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Options are added in the order the extra lists them. Unmatched codes are dropped, a
        // repeated code adds a repeated row, and a null extra leaves the list empty.
        if (payment_options != null) {
            for (String pay_option_code : payment_options) {
                switch (pay_option_code) {
                    case StaticDataModel.PAYOPT_SAVED_CARD_CODE:
                        if (saved_card_count > 0) {
                            pay_opt_list.add(new PayMethodCommonListModel("Saved Cards", R.drawable.master_card_icon, pay_option_code));
                        }
                        break;
                    case StaticDataModel.PAYOPT_CREDITCARD_CODE:
                        pay_opt_list.add(new PayMethodCommonListModel("Credit Card", R.drawable.icon_visa_large, pay_option_code));
                        break;
                    case StaticDataModel.PAYOPT_DEBITCARD_CODE:
                        pay_opt_list.add(new PayMethodCommonListModel("Debit Card", R.drawable.debit_icon, pay_option_code));
                        break;
                    case StaticDataModel.PAYOPT_DEBIT_ATM_CODE:
                        pay_opt_list.add(new PayMethodCommonListModel("Debit Card + ATM PIN", R.drawable.atm_icon, pay_option_code));
                        break;
                    case StaticDataModel.PAYOPT_WALLET_CODE:
                        pay_opt_list.add(new PayMethodCommonListModel("Wallet / Cash Card", R.drawable.wallet_icon, pay_option_code));
                        break;
                    case StaticDataModel.PAYOPT_NETBANK_CODE:
                        pay_opt_list.add(new PayMethodCommonListModel("Net Banking", R.drawable.net_bank_icon, pay_option_code));
                        break;
                    case StaticDataModel.PAYOPT_UPI_CODE:
                        pay_opt_list.add(new PayMethodCommonListModel("UPI", R.drawable.rupay_icon, pay_option_code));
                        break;
                }
            }
        }
        listPaymentOptions.setAdapter(new PaymentOptionAdapter(this, pay_opt_list));
    }

    private void startPaymentOption(String pay_option_code) {
        Class<?> payScreen;
        switch (pay_option_code) {
            case StaticDataModel.PAYOPT_SAVED_CARD_CODE:
                payScreen = SavedCardActivity.class;
                break;
            case StaticDataModel.PAYOPT_CREDITCARD_CODE:
                payScreen = PWECreditCardActivity.class;
                break;
            case StaticDataModel.PAYOPT_DEBITCARD_CODE:
                payScreen = PWEDebitCardActivity.class;
                break;
            case StaticDataModel.PAYOPT_DEBIT_ATM_CODE:
                payScreen = PWEDebitAtmPin.class;
                break;
            case StaticDataModel.PAYOPT_WALLET_CODE:
                payScreen = PWEWalletActivity.class;
                break;
            case StaticDataModel.PAYOPT_NETBANK_CODE:
                payScreen = PWENetBankingActivity.class;
                break;
            // Any code not matched above, including the UPI code, opens PWEUpiActivity.
            default:
                payScreen = PWEUpiActivity.class;
                break;
        }
        // stopTimer must run before the extras are written, because it copies the live clock into
        // the *_to_back fields that are sent. For example, at 3:07 with progress 42 the child
        // receives 3, 7 and 42.
        stopTimer();
        Intent intent = new Intent(this, payScreen);
        intent.putExtra("rem_minutes", minutes_to_back);
        intent.putExtra("rem_seconds", seconds_to_back);
        intent.putExtra("current_progress", progress_to_back);
        intent.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);
        intent.putExtra("saved_card_flag", saved_card_flag);
        startActivityForResult(intent, StaticDataModel.PWE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == StaticDataModel.PWE_REQUEST_CODE) {
            // Back from a payment screen shows the options again and continues the clock.
            if (data != null && StaticDataModel.TXN_BACKPRESSED_CODE.equals(data.getStringExtra("result"))) {
                // These are the same keys this screen's own onBackPressed writes; progress comes
                // under "rem_progress".
                minutes = data.getIntExtra("rem_minutes", 0);
                seconds = data.getIntExtra("rem_seconds", 0);
                progress = data.getIntExtra("rem_progress", 0);
                // If the time was used up in the child, expiry fires at once and the timers are
                // not restarted.
                if (minutes <= 0 && seconds <= 0) {
                    updateRemainingTime(true);
                } else {
                    remaining_time_update_flag = 1;
                    // The old timers are replaced because a cancelled java.util.Timer throws
                    // IllegalStateException when asked to schedule a task. The flag is set back to
                    // 1 first, so the restarted ticks update the menu again.
                    timerSession.cancel();
                    progressTimer.cancel();
                    timerSession = new Timer();
                    progressTimer = new Timer();
                    doTimerTask();
                }
            } else {
                // Any other outcome, including a null data intent, is passed up with the child's
                // result code, and this screen closes.
                setResult(resultCode, data);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED with the back-pressed code and the remaining time, under the
        // keys that onActivityResult here reads.
        stopTimer();
        Intent intent = new Intent();
        intent.putExtra("result", StaticDataModel.TXN_BACKPRESSED_CODE);
        intent.putExtra("rem_minutes", minutes_to_back);
        intent.putExtra("rem_seconds", seconds_to_back);
        intent.putExtra("rem_progress", progress_to_back);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * TransactionTimeOutExpire calls this when the stack code is 4. It returns only the timeout
     * code, with no remaining time.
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
        // The inflated menu must contain menu_txn_session_time, which the timer and
        // updateRemainingTime look up.
        getMenuInflater().inflate(R.menu.menu_pwe_debit_atm_pin, menu);
        pwe_pay_opt_menu = menu;
        create_options_menu_flag = 1;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
     * Each call adds one task to each current Timer. Calling it again without replacing the timers
     * would make the clock tick twice per second, so onActivityResult replaces them first.
     */
    public void doTimerTask() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer runs its tasks on a background thread. Posting to this Handler, created
                // with the activity, moves view and field updates onto the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the clock is already at 0:00 when a tick starts, stopTimer has run or
                        // no time was set. The timer is then cancelled without triggering expiry.
                        if (minutes == 0 && seconds == 0) {
                            if (create_options_menu_flag == 1) {
                                pwe_pay_opt_menu.findItem(R.id.menu_txn_session_time).setTitle("Session cancelled");
                            }
                            timerSession.cancel();
                            return;
                        }
                        // Counting happens only while txnSessionStartFlag is 1; otherwise the tick
                        // does nothing and the timer keeps firing.
                        if (StaticDataModel.txnSessionStartFlag == 1) {
                            // Each tick removes one second. For example, 2:30 becomes 2:29, 2:00
                            // becomes 1:59 by borrowing a minute, and 0:01 becomes 0:00, which the
                            // check below turns into expiry.
                            if (minutes == 0) {
                                seconds--;
                            }
                            if (seconds > 0 && minutes > 0) {
                                seconds--;
                            } else if (seconds == 0 && minutes > 0) {
                                seconds = 59;
                                minutes--;
                            }
                            if (minutes == 0 && seconds == 0) {
                                // With the flag at 0, reaching 0:00 only cancels the timer and
                                // does not mark the session expired.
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
                        // Cancelling stops only later runs; the rest of this tick still executes.
                        if (progress == StaticDataModel.TXN_STOP_PROGRESS_CODE) {
                            progressTimer.cancel();
                        }
                        // The bar is set to the current value and then advanced, so it stops
                        // moving after 99 while the task keeps firing until cancelled.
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

    private void updateRemainingTime(boolean sessionExpired) {
        MenuItem mi = null;
        // mi stays null until the menu exists, so early ticks change nothing on screen, but expiry
        // still proceeds.
        if (create_options_menu_flag == 1) {
            mi = pwe_pay_opt_menu.findItem(R.id.menu_txn_session_time);
        }
        if (sessionExpired) {
            if (mi != null) {
                mi.setTitle("Session Expired !");
            }
            // The stored expired flag is what onResume checks to open the timeout screen again
            // when the app comes back.
            new TxnTimeoutHandler(this).setIsTxnSessionExpire(true);
            showSessionTimeOut();
        } else {
            // Pads each part to two digits; for example, 4 minutes 7 seconds gives " 04:07 ".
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

    public void stopTimer() {
        remaining_time_update_flag = 0;
        minutes_to_back = minutes;
        seconds_to_back = seconds;
        progress_to_back = progress;
        // Zeroing the live clock makes the session task reach its 0:00 check and cancel on its
        // next tick. The stop code does the same for the progress task.
        minutes = 0;
        seconds = 0;
        progress = StaticDataModel.TXN_STOP_PROGRESS_CODE;
    }

    public void showSessionTimeOut() {
        // While the app is marked minimized, no screen is shown here; onResume later sees the
        // stored expiry and opens it. Clearing txnSessionStartFlag stops this screen's ticks from
        // counting.
        if (!new TxnTimeoutHandler(this).IsMinimize()) {
            StaticDataModel.txnSessionStartFlag = 0;
            Intent intents = new Intent(this, TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }
    }

    @Override
    protected void onStart() {
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 4;
        StaticDataModel.topActivityPayOpt = this;
        super.onStart();
    }

    @Override
    protected void onResume() {
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 4;
        StaticDataModel.topActivityPayOpt = this;
        // Marks the app as in the foreground, both in the database and in TxnTimeoutHandler,
        // undoing what onPause sets.
        new PWEDbHelper(this).updateAppMinimizeStatus("false");
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(false);
        if (txnTimeOutHandler.IsTxnSessionExpire()) {
            Intent intents = new Intent(this, TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        StaticDataModel.IS_APP_MINIMIZE = 1;
        new PWEDbHelper(this).updateAppMinimizeStatus("true");
        new TxnTimeoutHandler(this).setIsMinimize(true);
        super.onPause();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getBoolean returns false when "is_connected" is absent, so the label is then shown.
            if (intent.getExtras().getBoolean("is_connected")) {
                tv_internet_label.setVisibility(View.GONE);
            } else {
                tv_internet_label.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so any exception here is ignored.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        // Cancels both timers so that no further ticks are scheduled after the screen is
        // destroyed.
        timerSession.cancel();
        progressTimer.cancel();
        super.onDestroy();
    }

    private void NoInternetAnimation() {
        // Restarts the no_internet animation on the label from its beginning by resetting it and
        // clearing any earlier animation.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.no_internet);
        animation.reset();
        tv_internet_label.clearAnimation();
        tv_internet_label.startAnimation(animation);
    }
}
