/*
 * Shows a searchable list of debit-card banks and, when a bank is tapped while online, starts
 * PWEProcessPaymentActivity for that bank. The list is built from a stored JSON bank list. A
 * countdown of the remaining session time and a progress bar run on two java.util.Timer objects;
 * their ticks are posted to main-thread Handlers and share the static minutes, seconds and
 * progress fields with stopTimer and the result intents. The cancel button either opens a panel of
 * cancellation reasons or goes straight to a confirm dialog. Confirming sends a cancel request
 * through Retrofit, and its response finishes the activity with RESULT_CANCELED. Results from the
 * payment screen either restart the countdown when the result is "invalid_input_data" or are
 * passed up to the caller.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.PWEBankCodeHandler;
import PWESharedPreferences.TxnTimeoutHandler;
import PWESharedPreferences.screenDimensionHandler;

import SqlliteHelper.PWEDbHelper;

import adapters.CancellationReasonAdapter;
import adapters.DebitAtmPinAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.DebitAtmPinBankModel;
import datamodels.StaticDataModel;

import helper.PayAmountHelper;
import helper.ToStringConverterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import listeners.CancelReasonListener;
import listeners.ConnectionDetector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import receivers.ConnectivityReceiver;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PWEDebitAtmPin extends AppCompatActivity implements View.OnClickListener {

    /**
     * TimerTask.run executes on the Timer's own thread, so each session tick is posted through
     * this Handler to reach the thread that built the activity, where views and the menu can be
     * touched.
     */
    final Handler handler = new Handler();
    /**
     * Static countdown state that the session tick decrements; the *_to_back copies keep the
     * values stopTimer found before it zeroed them, so setCancelResult can still report the real
     * remaining time.
     */
    public static int minutes, minutes_to_back;
    public static int seconds, seconds_to_back;
    /**
     * Value shown on txnSessionProgress; the progress tick raises it by one, and
     * StaticDataModel.TXN_STOP_PROGRESS_CODE marks the bar as stopped.
     */
    public static int progress, progress_to_back;
    public ProgressBar txnSessionProgress;
    /**
     * Raised by one at each minute boundary of the countdown.
     */
    public int count;
    public TextView tv_internet_label;
    /**
     * Counts failed cancel requests: 1 leads to a retry dialog and 2 to a final failure dialog,
     * which resets it to 0.
     */
    public static int retry_cancel_count = 0;
    public Button buttonUserCancell;
    LinearLayout
            linearLayoutRoot,
            linearLayoutcertificateHolder,
            linearcancelButtonHolder,
            linearMainViewHolder,
            linearCancellationReason,
            linearOtherReasonHolder;
    /**
     * A cancelled java.util.Timer accepts no new tasks, so onActivityResult replaces both timers
     * with new ones before it calls doTimerTask again.
     */
    Timer timerSession = new Timer();
    TimerTask mTimerTask;
    /**
     * Set to 1 once the payment screen has returned "invalid_input_data"; setCancelResult passes
     * it back as "continue_same_txn".
     */
    public static int do_continue_same_trxn = 0;
    Timer progressTimer = new Timer();
    final Handler progresshandler = new Handler();
    TimerTask progressTimerTask;
    /**
     * Created in onCreate and later read by configureCancellationReason and validateCancellation.
     */
    public MerchentPaymentInfoHandler payinfoHandler;
    private ListView listviewDebitAtmPinBanks;
    private EditText edittext_search_bank_list;
    private ArrayList<String> selectedCouponIdList;
    private TextView textview_amt_payble;
    private ConnectivityReceiver inn_conn_rec;
    private ProgressDialog progressDialog;
    /**
     * Filled by prepareBankNameList and handed to the list adapter; a tapped row's position is
     * used as an index into this list.
     */
    private ArrayList<DebitAtmPinBankModel> bankNames = new ArrayList<>();
    /**
     * The bank click sets access_key, paymentoption, bankname, userAgent, device and ismobile.
     * This class never assigns the card, coupon, other-bank and cvv fields, so they reach the
     * payment screen as null extras.
     */
    public String
            access_key = null,
            paymentoption = null,
            bankname = null,
            card_num = null,
            name_on_card = null,
            cardType = null,
            exp_date = null,
            selected_coupon = null,
            otherbankname = null,
            cvv = null,
            userAgent = null,
            device = null;

    /**
     * remaining_time_update_flag is 1 while the countdown may rewrite the menu title or raise
     * expiry; stopTimer sets it to 0.
     */
    public int ismobile = 1,
            remaining_time_update_flag = 1;

    private LinearLayout linearConvFeeHolder, linear_test_env_notif_holder;
    private TextView tv_conv_fee;
    private LinearLayoutManager layoutManager_c_rasons;
    private Menu pwe_debit_atm_menu;
    private MenuItem timerMenuItem;
    /**
     * Set to 1 once the menu exists. pwe_debit_atm_menu is null until then, so every tick checks
     * this flag before calling findItem.
     */
    private int create_options_menu_flag = 0;

    /**
     * Entry i here pairs with entry i of bank_id; both arrays hold 15 entries.
     */
    String[] bank_list_string = {
            "Bank of India Debit Card",
            "Indian Overseas Bank Debit Card",
            "Union Bank of India Debit Card",
            "Rajasthan State Cooperative Bank",
            "Canara Bank Debit Card",
            "Bank of Maharashtra ATM Debit Card",
            "Laxmi Vilas Bank Debit Card",
            "RUPAY Debit Card",
            "Shivalik Mercantile Cooperative Bank Ltd",
            "Bharatiya Mahila Bank",
            "IndusInd Bank Debit card",
            "Pragathi Krishna Gramin Bank",
            "Kerala Gramin Bank",
            "IDFC Bank",
            "BOB Debit card"
    };

    String[] bank_id = {
            "CTR",
            "IOD",
            "UDC",
            "RSD",
            "CND",
            "BMD",
            "LVD",
            "URP",
            "SHD",
            "BMB",
            "IDD",
            "PKD",
            "KGD",
            "IDF",
            "BD3"
    };


    private Integer[] imageId = {
            R.drawable.net_bank_icon
    };


    private EditText editOtherCancelReason;

    private ArrayAdapter<String> temp;
    private DebitAtmPinAdapter adapterBankList;

    private RecyclerView recyclerView_cancellationReason;
    private CancellationReasonAdapter cancellation_reason_adapter;
    private List<CancellationReasonModel> crList = new ArrayList<>();
    /**
     * True while the last row, "Any other reason", is selected; the reason is then taken from
     * editOtherCancelReason instead of from the list.
     */
    private boolean is_other_reason_flag;
    /**
     * Static, so onCreate clears it: a reason chosen on an earlier screen must not be sent.
     */
    private static String cancellation_reason = "";
    /**
     * Set to 1 just before the first cancel request and sent with every cancel request, including
     * retries.
     */
    private static int status_cancel;
    /**
     * Local copy of the merchant setting that decides whether the cancel button opens the reasons
     * panel (1) or the confirm dialog.
     */
    private int cancel_rsn_en_flag;
    private Button buttonContinue, buttonAbort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenDimensionHandler scHandler = new screenDimensionHandler(this);
        // Tablets always use the full layout. A phone whose height reported by
        // screenDimensionHandler is 1000 or less gets the small layout; for example, a height of
        // 960 picks activity_pwedebit_atm_pin_small.
        if (isTablet(this)) {
            setContentView(R.layout.activity_pwedebit_atm_pin);
        } else {

            if (scHandler.getScHeight() <= 1000) {
                setContentView(R.layout.activity_pwedebit_atm_pin_small);
            } else {
                setContentView(R.layout.activity_pwedebit_atm_pin);
            }

        }
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        linearLayoutcertificateHolder = (LinearLayout) findViewById(R.id.linear_layout_certificates);
        linearcancelButtonHolder = (LinearLayout) findViewById(R.id.linear_cancel_button_holder);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MerchentPaymentInfoHandler minfo = new MerchentPaymentInfoHandler(this);
        getSupportActionBar().setTitle(minfo.getMerchantName());

        // These fields are static and outlive any one activity instance, so they are reset here;
        // otherwise a retry count or cancel reason from an earlier screen would carry over.
        StaticDataModel.IS_APP_MINIMIZE = 0; // use for minimize
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        remaining_time_update_flag = 1;
        create_options_menu_flag = 0;
        cancellation_reason = "";
        // initViews must come first: configureCancellationReason needs the RecyclerView it finds,
        // NoInternetAnimation needs tv_internet_label, and searchForBank and setBasicInfo use the
        // adapter and views it sets up.
        initViews();
        configureCancellationReason();
        NoInternetAnimation();

        /*Get Shared data from previous Activity*/
        Intent intentRemTime = getIntent();
        selectedCouponIdList = intentRemTime.getStringArrayListExtra("selectedCouponIdList");
        // Remaining time handed over by the previous screen. Missing extras default to 0, and a
        // 0:00 start makes the first tick show "Session cancelled" and stop the countdown.
        minutes = intentRemTime.getIntExtra("rem_minutes", 0);
        seconds = intentRemTime.getIntExtra("rem_seconds", 0);
        progress = intentRemTime.getIntExtra("current_progress", 0);

        /* Session Timer Task*/
        doTimerTask();
        // doTimerTask has to run after the extras are read, because its first tick fires at once
        // with delay 0.
        setBasicInfo();
        searchForBank();
        onDebitAtmBankItemClick();

    }

    /**
     * Turns the stored reasons text into list rows. The text looks like ["a","b"], so the brackets
     * are stripped, the "," between two reasons becomes a line break, the quotes are stripped and
     * the rest is split on line breaks. For example, ["Too slow","Wrong bank"] gives two rows with
     * ids 0 and 1. A reason that itself contains a comma stays one row.
     */
    private void configureCancellationReason() {
        // When reasons are disabled, crList stays empty and no adapter is attached. An empty
        // stored text still splits into one blank row, so the list then holds that blank row plus
        // "Any other reason".
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            cancel_rsn_en_flag = 1;
            String cancelReasons = payinfoHandler.getCancelReasons();
            cancelReasons = cancelReasons.replace("[", "");
            cancelReasons = cancelReasons.replace("]", "");
            cancelReasons = cancelReasons.replace("\",\"", "\n");
            cancelReasons = cancelReasons.replace("\"", "");
            String[] reasonArray = cancelReasons.split("\n");
            crList = new ArrayList<>();
            for (int i = 0; i < reasonArray.length; i++) {
                crList.add(new CancellationReasonModel(i, reasonArray[i], false));
            }
            // The extra row gets the id reasonArray.length, which keeps it last; selectReason
            // relies on that by testing Position against crList.size() - 1.
            crList.add(new CancellationReasonModel(reasonArray.length, "Any other reason", false));
            initCancelReasonAdapter();
        } else {
            cancel_rsn_en_flag = 0;

        }

    }


    private void initCancelReasonAdapter() {

        cancellation_reason_adapter = new CancellationReasonAdapter(crList, getApplicationContext(), this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);
        // The listener makes the list single-choice: each callback clears every row's flag except
        // the one at Position and then redraws the whole list.
        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel reason, boolean selection_flag, int Position) {
                for (int i = 0; i < crList.size(); i++) {
                    if (i == Position) {
                        crList.get(i).setSelected_flag(true);
                    } else {
                        crList.get(i).setSelected_flag(false);
                    }
                }

                cancellation_reason_adapter.notifyDataSetChanged();

                // Choosing the last row shows the free-text box and clears cancellation_reason, so
                // validateCancellation must read the box; any other row stores its own text
                // directly.
                if (Position == (crList.size() - 1)) {
                    linearOtherReasonHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag = true;
                    cancellation_reason = "";
                } else {
                    linearOtherReasonHolder.setVisibility(View.GONE);
                    is_other_reason_flag = false;
                    cancellation_reason = reason.getReason();
                }

            }
        });

    }


    /**
     * Always returns true when reasons are disabled. Otherwise it returns false if no reason is
     * available, and reports that either as an error on the text box (free-text case) or as a
     * toast.
     */
    public boolean validateCancellation() {
        boolean flag = true;

        if (payinfoHandler.getIsCReasonEabled() == 1) {
            if (is_other_reason_flag) {
                // In the free-text case the typed text overwrites cancellation_reason, which
                // sendUserCancelRequest later sends.
                cancellation_reason = editOtherCancelReason.getText().toString();
                if (cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    flag = false;
                    editOtherCancelReason.setError("Please enter reason.");
                } else {
                    flag = true;
                }

            } else if (cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                flag = false;
                Toast.makeText(getApplicationContext(), "Please select cancellation reason", Toast.LENGTH_LONG).show();
            } else {
                flag = true;
            }
        }

        return flag;
    }


    /**
     * Toggles between the bank list (true) and the reasons panel (false); exactly one of the two
     * is visible after each call.
     */
    private void doContinueTransaction(boolean do_continue) {

        if (do_continue) {
            linearMainViewHolder.setVisibility(View.VISIBLE);
            linearCancellationReason.setVisibility(View.GONE);
        } else {
            linearMainViewHolder.setVisibility(View.GONE);
            linearCancellationReason.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the menu reference and marks it ready, so the timer ticks can rename the
        // session-time item.
        pwe_debit_atm_menu = menu;
        create_options_menu_flag = 1;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pwe_debit_atm_pin, menu);
        pwe_debit_atm_menu = menu;
        create_options_menu_flag = 1;
        return true;
    }




    /* Mobile layout selection*/
    public boolean isTablet(Context context) {
        // Both large and xlarge screens count as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // screenLayout is masked with SCREENLAYOUT_SIZE_MASK to keep only the size bits, which are
        // then compared with the large and xlarge constants.
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }


    private void getkeyBoardStatus() {
        final View activityRootView = findViewById(R.id.root_linear_debit_atm_pin);
        // The listener runs on every layout pass, so visibility follows the keyboard as it opens
        // and closes.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Height left over between the window root and this layout. When it is larger than
                // the configured keyboard height in dp, converted to pixels for this screen, the
                // keyboard is treated as open and the certificates and cancel button are hidden to
                // make room.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > dpToPx(PWEDebitAtmPin.this, StaticDataModel.KEYBOARD_SETTING_HEIGHT_DP)) { // keyboard is probably shown

                    linearLayoutcertificateHolder.setVisibility(View.GONE);
                    linearcancelButtonHolder.setVisibility(View.GONE);

                } else {

                    linearLayoutcertificateHolder.setVisibility(View.VISIBLE);
                    linearcancelButtonHolder.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * With COMPLEX_UNIT_DIP, applyDimension scales the value by the screen density. For example,
     * 200 gives 400 pixels at density 2.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }


    /* Toolbar option selection*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back key, which finishes with a "back_pressed"
        // result.
        if (id == android.R.id.home) {
            onBackPressed();
        }


        return super.onOptionsItemSelected(item);
    }

    /*Set result*/
    private void setCancelResult() {
        // stopTimer must run first: it copies the live countdown into the *_to_back fields that
        // the intent reports. For example, 3:20 left gives rem_minutes 3 and rem_seconds 20.
        stopTimer();
        String result = "back_pressed";
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("rem_minutes", minutes_to_back);
        intent.putExtra("rem_seconds", seconds_to_back);
        intent.putExtra("rem_progress", progress_to_back);
        intent.putExtra("continue_same_txn", do_continue_same_trxn);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /* Stop session timer*/
    public void stopTimer() {
        // After this, the next session tick sees 0:00, renames the menu item to "Session
        // cancelled" and cancels timerSession. The next progress tick sees the stop code and
        // cancels progressTimer.
        remaining_time_update_flag = 0;
        minutes_to_back = minutes;
        seconds_to_back = seconds;
        progress_to_back = progress;
        minutes = 0;
        seconds = 0;
        progress = StaticDataModel.TXN_STOP_PROGRESS_CODE;
    }

    @Override
    public void onBackPressed() {
        // setCancelResult sets the RESULT_CANCELED intent before the activity finishes, so the
        // caller receives the remaining time.
        setCancelResult();
        super.onBackPressed();
    }

    /* Set timer task*/
    public void doTimerTask() {

        mTimerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {

                        // Covers entry with 0:00 remaining or a stop through stopTimer. The tick
                        // ends here, so seconds never go to -1.
                        if (minutes == 0 && seconds == 0) {
                            if (create_options_menu_flag == 1) {
                                pwe_debit_atm_menu.findItem(R.id.menu_txn_session_time).setTitle("Session cancelled");
                            }
                            timerSession.cancel();
                            return;
                        }

                        // Ticks change nothing while StaticDataModel.txnSessionStartFlag is not 1,
                        // which showSessionTimeOut sets to 0 when the timeout screen opens.
                        if (StaticDataModel.txnSessionStartFlag == 1) {

                            //Condition for minutes
                            if (minutes == 0 && (StaticDataModel.txnSessionStartFlag == 1)) {
                                // With no minutes left, seconds are counted down here; the branch
                                // below is skipped because minutes is 0. For example, 0:05 becomes
                                // 0:04.
                                seconds--;
                            }
                            // With minutes left and seconds above 0, only the seconds drop; for
                            // example, 1:30 becomes 1:29.
                            if (seconds > 0 && minutes > 0) {
                                seconds--;
                            }

                            // A minute boundary takes one minute and restarts at 59 seconds. For
                            // example, 2:00 becomes 1:59.
                            else if (seconds == 0 && minutes > 0) {
                                seconds = 59;
                                minutes--;
                                count++;
                            }

                            // Reaching 0:00 in this tick raises expiry only if updates are still
                            // allowed. For example, 0:01 becomes 0:00 here, so
                            // updateRemainingTime(true) runs and the timer is cancelled.
                            if (minutes == 0 && seconds == 0) {

                                if (remaining_time_update_flag == 1) {
                                    updateRemainingTime(true);
                                }
                                timerSession.cancel();
                            } else {
                                if (remaining_time_update_flag == 1) {
                                    updateRemainingTime(false);
                                }
                            }
                        }

                    }
                });
            }
        };

        // The session tick runs immediately and then every 1000 ms.
        timerSession.scheduleAtFixedRate(mTimerTask, 0, 1000);

        /* Transaction progress bar Task*/
        progressTimerTask = new TimerTask() {
            public void run() {
                progresshandler.post(new Runnable() {
                    public void run() {

                        // Once stopTimer has set the stop code, the progress timer is cancelled.
                        if (progress == StaticDataModel.TXN_STOP_PROGRESS_CODE) {
                            progressTimer.cancel();
                        }

                        // Only values up to 99 are drawn. Once progress is 99, the bar shows 99
                        // and progress becomes 100, after which ticks leave the bar as it is.
                        if (progress <= 99) {
                            txnSessionProgress.setProgress(progress);
                            progress++;
                        }
                    }
                });
            }
        };

        // The progress tick runs immediately and then once per
        // StaticDataModel.TXN_SESSION_PROGRESS_INTERVAL milliseconds.
        progressTimer.scheduleAtFixedRate(progressTimerTask, 0, StaticDataModel.TXN_SESSION_PROGRESS_INTERVAL);
    }


    /* Update session time*/
    private void updateRemainingTime(boolean sessionExpired) {

        MenuItem mi = null;

        // mi stays null until the menu exists, so each use below is guarded by the same flag.
        if (create_options_menu_flag == 1) {
            mi = pwe_debit_atm_menu.findItem(R.id.menu_txn_session_time);
        }

        if (sessionExpired) {
            if (create_options_menu_flag == 1) {
                mi.setTitle("Session Expired !");
            }
            //Set the session flag
            TxnTimeoutHandler txnTimeout = new TxnTimeoutHandler(this);
            txnTimeout.setIsTxnSessionExpire(true);

            // Show the session timeout screen
            showSessionTimeOut();
        } else {
            String min = Integer.toString(minutes);
            String sec = Integer.toString(seconds);

            // Each part is padded to two digits; for example, 4 minutes and 7 seconds give the
            // title " 04:07 ".
            if (min.length() == 1) {
                min = "0" + min;
            }
            if (sec.length() == 1) {
                sec = "0" + sec;
            }
            if (create_options_menu_flag == 1) {
                mi.setTitle(" " + min + ":" + sec + " ");
            }

        }
    }

    /*Calculate order/pay total amount*/
    private void setBasicInfo() {
        Double final_amount = 0.00, ConvFee = 0.00;
        PayAmountHelper pamtHelper = new PayAmountHelper(this);
        Double PayAmt = pamtHelper.getPaymentAmount("debitatm");
        // A debit-ATM specific amount of 0 means none is set, so the merchant's general pay amount
        // is used instead.
        if (PayAmt == 0.00) {

            Float paymentAmount = payinfoHandler.getPayAmount();
            // Converting through the Float's text keeps its printed value; for example, 10.1f
            // becomes 10.1, while a plain widening would give 10.100000381469727.
            final_amount = Double.parseDouble(paymentAmount.toString());
        } else {
            final_amount = PayAmt;
        }

        ConvFee = pamtHelper.getConvenienceFee("debitatm");
        // A fee of 0 hides the fee row; any other value is shown with the rupee symbol.
        if (ConvFee == 0.00) {
            linearConvFeeHolder.setVisibility(View.GONE);

        } else {
            linearConvFeeHolder.setVisibility(View.VISIBLE);
            tv_conv_fee.setText("Convenience fee( " + getApplicationContext().getString(R.string.rupees) + " " + ConvFee + " )");
        }

        textview_amt_payble.setText(" " + final_amount);

    }

    /*On bank selected*/
    private void onDebitAtmBankItemClick() {
        final ConnectionDetector check_internet = new ConnectionDetector(this);
        listviewDebitAtmPinBanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The connection is checked on each tap, so a screen opened offline takes a bank
                // once the connection is back.
                if (check_internet.isConnectingToInternet()) {
                    // The chosen bank's id is sent as "bankname", and paymentoption is fixed to
                    // "debitatmview" for this screen.
                    String selected_netBank_id = bankNames.get(position).bank_id;

                    access_key = payinfoHandler.getMerchantAccessKey();
                    paymentoption = "debitatmview";
                    bankname = selected_netBank_id;
                    userAgent = "android";
                    device = "mobile";
                    ismobile = 1;
                    sendDebitAtmPaymentRequest(access_key, paymentoption, bankname, card_num, name_on_card,
                            cardType, exp_date, selected_coupon, otherbankname, cvv, userAgent, device, ismobile);

                } else {
                    showNoInternetSnack();
                }
            }
        });
    }

    /*Send payment request to Process Activity*/
    private void sendDebitAtmPaymentRequest(String access_key, String paymentoption, String bankname,
                                            String card_num, String name_on_card, String cardType,
                                            String exp_date, String selected_coupon, String otherbankname,
                                            String cvv, String userAgent, String device, int ismobile) {

        // The current countdown and progress go with the request so the payment screen can
        // continue the same session. The result arrives in onActivityResult under
        // PWE_REQUEST_CODE.
        Intent intentProcessPayment = new Intent(this, PWEProcessPaymentActivity.class);

        intentProcessPayment.putExtra("rem_minutes", minutes);
        intentProcessPayment.putExtra("rem_seconds", seconds);
        intentProcessPayment.putExtra("current_progress", progress);

        intentProcessPayment.putExtra("access_key", access_key);
        intentProcessPayment.putExtra("paymentoption", paymentoption);
        intentProcessPayment.putExtra("bankname", bankname);
        intentProcessPayment.putExtra("card_num", card_num);
        intentProcessPayment.putExtra("name_on_card", name_on_card);
        intentProcessPayment.putExtra("cardType", cardType);
        intentProcessPayment.putExtra("exp_date", exp_date);
        intentProcessPayment.putExtra("selected_coupon", selected_coupon);
        intentProcessPayment.putExtra("otherbankname", otherbankname);
        intentProcessPayment.putExtra("cvv", cvv);
        intentProcessPayment.putExtra("userAgent", userAgent);
        intentProcessPayment.putExtra("device", device);
        intentProcessPayment.putExtra("ismobile", ismobile);

        // The saved-card extras are always empty strings on this path.
        intentProcessPayment.putExtra("flag_save_card", "");
        intentProcessPayment.putExtra("saved_card_cvv", "");
        intentProcessPayment.putExtra("card_id", "");
        intentProcessPayment.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);
        startActivityForResult(intentProcessPayment, StaticDataModel.PWE_REQUEST_CODE);

    }


    /* Initialize views*/
    private void initViews() {
        // Registered here and unregistered in onDestroy; the receiver shows or hides the
        // no-internet label.
        registerReceiver(broadcastReceiver, new IntentFilter("ConnectivityBroadCast"));
        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);

        progressDialog = new ProgressDialog(this, R.style.PweProgressDialogTheme);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        linearLayoutRoot = (LinearLayout) findViewById(R.id.root_linear_debit_atm_pin);
        listviewDebitAtmPinBanks = (ListView) findViewById(R.id.list_atm_debit_pin_banks);
        textview_amt_payble = (TextView) findViewById(R.id.text_payble_amt);
        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);
        MerchentPaymentInfoHandler payHandler = new MerchentPaymentInfoHandler(this);
        // In "test" payment mode a notice strip is shown on screen.
        if (payHandler.getPaymentMode().equals("test")) {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }

        txnSessionProgress = (ProgressBar) findViewById(R.id.txn_session_progress_bar);
        buttonUserCancell = (Button) findViewById(R.id.button_cancel_txn_cancel_debit_atm);
        buttonUserCancell.setOnClickListener(this);
        linearConvFeeHolder = (LinearLayout) findViewById(R.id.linear_conv_fee_holder);
        tv_conv_fee = (TextView) findViewById(R.id.txt_conv_fee);

        layoutManager_c_rasons = new LinearLayoutManager(this);
        recyclerView_cancellationReason = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        recyclerView_cancellationReason.setHasFixedSize(true);

        buttonContinue = (Button) findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);
        buttonAbort = (Button) findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);


        linearCancellationReason = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        linearMainViewHolder = (LinearLayout) findViewById(R.id.linear_deb_atm_holder);
        editOtherCancelReason = (EditText) findViewById(R.id.edit_other_reason);
        linearOtherReasonHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        linearOtherReasonHolder.setVisibility(View.GONE);

        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        // Clears any expiry flag left by an earlier session, so onResume does not open the timeout
        // screen right away.
        txnTimeOutHandler.setIsTxnSessionExpire(false);
        // The list must be filled before the adapter is built, because the adapter receives
        // bankNames.
        prepareBankNameList();
        setBankNameAdpter();
        getkeyBoardStatus();
        // The search field is looked up last, and searchForBank in onCreate runs after this
        // method, so its listener has a view to attach to.
        edittext_search_bank_list = (EditText) findViewById(R.id.edit_searchview_atm_debit_pin);
    }

    /* Prepare bank list*/
    private void prepareBankNameList() {

        PWEBankCodeHandler pweBankCodes = new PWEBankCodeHandler(this);
        String bankCodeString = pweBankCodes.getBankCodeString();

        // Only entries whose "category" is "Debit Card" are kept. Any parse error or missing key
        // is printed and ends the loop, so banks already added stay and the rest are dropped.
        try {
            JSONArray bankCodeJSONARR = new JSONArray(bankCodeString);
            for (int i = 0; i < bankCodeJSONARR.length(); i++) {

                JSONObject bankObj = bankCodeJSONARR.getJSONObject(i);
                if (bankObj.getString("category").equals("Debit Card")) {

                    String bank_name = bankObj.getString("bank_name");
                    String image = bankObj.getString("image");
                    String bank_id = bankObj.getString("bank_id");

                    // Every entry uses the same local atm_icon drawable; the stored "image" string
                    // is passed alongside it to the model.
                    int image_id = R.drawable.atm_icon;

                    DebitAtmPinBankModel debit_atm = new DebitAtmPinBankModel(bank_name, image_id, bank_id, image);
                    bankNames.add(debit_atm);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /* Set bank list to Debit/ATM pin Adapter*/
    private void setBankNameAdpter() {
        adapterBankList = new DebitAtmPinAdapter(PWEDebitAtmPin.this, bankNames);
        listviewDebitAtmPinBanks.setAdapter(adapterBankList);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // With reasons enabled, the cancel button opens the reasons panel and the confirm dialog
        // waits for the abort button; without reasons it asks for confirmation at once.
        if (viewId == R.id.button_cancel_txn_cancel_debit_atm) {
            if (cancel_rsn_en_flag == 1) {
                doContinueTransaction(false);
            } else {
                showUserCancelDialog();
            }
        }

        // The continue button goes back from the reasons panel to the bank list.
        if (viewId == R.id.btn_continue_txn) {
            if (cancel_rsn_en_flag == 1) {
                doContinueTransaction(true);
            }
        }

        if (viewId == R.id.btn_abort_txn) {
            showUserCancelDialog();
        }


    }

    /* User cancellation dialog*/
    private void showUserCancelDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PWEDebitAtmPin.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Do you really want to cancel the transaction ?");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // A failed validation only closes the dialog, leaving the field error or toast
                // visible and the session running.
                if (validateCancellation()) {
                    status_cancel = 1;
                    sendUserCancelRequest();
                }


                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /*Send cancel request*/
    private void sendUserCancelRequest() {
        MerchentPaymentInfoHandler payinfoHandler = new MerchentPaymentInfoHandler(this);
        String EndPointUrl;
        access_key = payinfoHandler.getMerchantAccessKey();
        // The host differs between test and live mode; both add "/webservice/".
        if (payinfoHandler.getPaymentMode().equals("test")) {
            EndPointUrl = StaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        } else {
            EndPointUrl = StaticDataModel.REST_BASE_URL + "/webservice/";
        }
        progressDialog.show();
        // ToStringConverterFactory makes the response body arrive as a raw String, which
        // handleUserCancelResponse parses itself.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(EndPointUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();

        RetroAPI rApi = retrofit.create(RetroAPI.class);
        // On Android, Retrofit delivers these callbacks on the main thread, so the dialogs and
        // toasts below can be shown directly.
        rApi.userCancelRequest(access_key, status_cancel, cancellation_reason).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A response with no body, such as an error status, only shows a toast; it is not
                // counted as a failure and the activity stays open.
                if (response != null && response.body() != null) {
                    String responseJson = response.body().toString();
                    handleUserCancelResponse(responseJson);
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Only transport failures reach here. The first failure offers a retry, the second
                // gives up; because retryCancelRequest resets the count at 2, the check against 2
                // always passes.
                retry_cancel_count++;

                if (retry_cancel_count <= 2) {
                    retryCancelRequest();
                }

            }
        });

    }

    /* Handle response*/
    private void handleUserCancelResponse(String responseJson) {
        // The timer stops before the JSON is read. If "final_response" cannot be parsed, the
        // caller gets a null "payment_response" with the "user_cancelled" result.
        stopTimer();
        String responseToMerchant = null;
        try {
            responseToMerchant = new JSONObject(responseJson).getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = "user_cancelled";
        PWEDbHelper pweHelper = new PWEDbHelper(this);
        // Records in the local database that the session ended through a user cancel.
        pweHelper.updateTxnSessionTimerStatus("session_expired"
                , "session_expired_cancell_true");

        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response", responseToMerchant);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /* Retry for cancellation*/
    private void retryCancelRequest() {

        // The retry resends with the same status_cancel and re-checks the reason, so a cleared
        // reason field blocks it.
        if (retry_cancel_count == 1) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PWEDebitAtmPin.this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please retry ");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    if (validateCancellation()) {
                        sendUserCancelRequest();
                    }

                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }


        // On the second failure the activity finishes with "user_cancelled" and a fixed message as
        // "payment_response", without any server reply.
        if (retry_cancel_count == 2) {
            retry_cancel_count = 0;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PWEDebitAtmPin.this);
            alertDialog.setCancelable(false);

            alertDialog.setTitle("Failed");
            alertDialog.setMessage("Please check your internet connection !");

            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    String result = "user_cancelled";
                    Intent intent = new Intent();
                    intent.putExtra("result", result);
                    intent.putExtra("payment_response", "This transaction is dropped because weak internet connection !");
                    setResult(RESULT_CANCELED, intent);
                    stopTimer();
                    finish();

                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /*Search for bank name*/
    private void searchForBank() {

        edittext_search_bank_list.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The query is lower-cased with the device locale on every edit, including
                // deletions; the matching itself is done by the adapter's filter.
                String text = edittext_search_bank_list.getText().toString().toLowerCase(Locale.getDefault());

                adapterBankList.filter(text);

            }
        });
    }

    /* Individual activity result*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == StaticDataModel.PWE_REQUEST_CODE) {
            // Both branches stop the countdown first; the invalid-input branch then restores the
            // time the payment screen reports.
            stopTimer();
            if (data.getStringExtra("result").equals("invalid_input_data")) {

                minutes = data.getIntExtra("rem_minutes", 0);
                seconds = data.getIntExtra("rem_seconds", 0);
                progress = data.getIntExtra("rem_progress", 0);

                do_continue_same_trxn = 1;

                // No time left on return counts as expiry at once. Otherwise the countdown
                // restarts from the returned values; for example, 2:10 makes the first new tick
                // show " 02:09 ".
                if (minutes <= 0 && seconds <= 0) {
                    updateRemainingTime(true);
                } else {
                    remaining_time_update_flag = 1;
                    // The values restored above hide stopTimer's stop values from the running
                    // ticks, so the old timers are cancelled before they are replaced.
                    timerSession.cancel();
                    progressTimer.cancel();
                    timerSession = new Timer();
                    progressTimer = new Timer();
                    doTimerTask();
                }

            } else {
                // Any other result, success or failure, is passed unchanged to this activity's
                // caller.
                setResult(resultCode, data);
                finish();
            }
        }
    }

    public void setTimoutResult() {
        stopTimer();
        // Finishes with RESULT_CANCELED and only a "txn_session_timeout" result, without the
        // remaining-time extras.
        String result = "txn_session_timeout";
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /*
   * Override onStart of PWEDebitAtmPin
   * 5 for Debit/ATM Pin Activity
   * */
    @Override
    protected void onStart() {
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 5; // 5 for Debit/ATM Pin Activity
        // Keeps this instance in a static field that other classes can reach while the screen is
        // visible.
        StaticDataModel.topActivityDebAtm = this;
        super.onStart();
    }

    @Override
    protected void onResume() {
        PWEDbHelper pweHelper = new PWEDbHelper(PWEDebitAtmPin.this);
        // Marks the app as in front in both the database and preferences before checking expiry.
        pweHelper.updateAppMinimizeStatus("false");

        /* Get the session flag*/
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(false);

        // An expiry raised while the app was minimized opens the timeout screen here, once the
        // user comes back.
        if (txnTimeOutHandler.IsTxnSessionExpire()) {
            Intent intents = new Intent(PWEDebitAtmPin.this, TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        PWEDbHelper pweHelper = new PWEDbHelper(this);
        pweHelper.updateAppMinimizeStatus("true");

        /* Set the minimize flag*/
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        // While this flag is true, showSessionTimeOut skips opening the timeout screen and leaves
        // it to onResume.
        txnTimeOutHandler.setIsMinimize(true);
        super.onPause();
    }

    /*Broadcast receiver for ConnectivityReceiver*/
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "is_connected" extra from the "ConnectivityBroadCast" broadcast decides whether
            // the no-internet label is shown.
            boolean InternetStatus = intent.getExtras().getBoolean("is_connected");
            if (InternetStatus) {
                tv_internet_label.setVisibility(View.GONE);
            } else {
                tv_internet_label.setVisibility(View.VISIBLE);
            }

        }
    };

    /*No internet Snackbar*/
    private void showNoInternetSnack() {
        Snackbar snackbar = Snackbar
                .make(linearLayoutRoot, "No Internet Connection !", Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
        // Both callbacks are empty; the snackbar only informs and has no action.
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
            }

            @Override
            public void onShown(Snackbar snackbar) {
            }
        });

    }

    /*Session starting flag*/
    public void updateSessionStartFlag(boolean flag) {
        if (flag) {
            // The session tick in doTimerTask counts down only while this static flag is 1.
            StaticDataModel.txnSessionStartFlag = 1;
        } else {
            StaticDataModel.txnSessionStartFlag = 0;
        }
    }

    /* show session time out*/
    public void showSessionTimeOut() {
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        // Clearing the start flag stops further countdown ticks before the timeout screen opens.
        if (!txnTimeOutHandler.IsMinimize()) {
            updateSessionStartFlag(false);
            Intent intents = new Intent(PWEDebitAtmPin.this, TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }
    }

    /*Unregister the connectivity receiver */
    @Override
    protected void onDestroy() {
        try {
            if (broadcastReceiver != null) {
                // Errors from unregistering, such as a receiver that was never registered, are
                // swallowed so destruction still goes on.
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {

        }

        // Cancelling both timers stops further ticks from being posted after the activity is gone.
        timerSession.cancel();
        progressTimer.cancel();
        super.onDestroy();
    }


    /*Animation while no Internet*/
    private void NoInternetAnimation() {
        Animation animation;
        animation = AnimationUtils.loadAnimation(this, R.anim.no_internet);
        // The animation is reset and any running one cleared, so the label's animation starts from
        // the beginning.
        animation.reset();
        tv_internet_label.clearAnimation();
        tv_internet_label.startAnimation(animation);

    }

}
