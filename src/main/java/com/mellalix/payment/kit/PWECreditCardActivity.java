/*
 * Collects credit-card details for one payment, checks them, encrypts each sensitive field on its
 * own with an RSA public key, and hands the Base64 results to PWEProcessPaymentActivity for a
 * result. A session countdown and a progress bar start from values in the launching Intent and
 * live in static fields. Timer threads only post ticks to main-thread Handlers, which change that
 * state and the menu title. Cancelling can pass through an optional reason list, a confirm dialog
 * and a Retrofit cancel request with one retry. Each path that finishes the activity calls
 * stopTimer first, so the ticks see zero time and stop.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.TxnTimeoutHandler;
import PWESharedPreferences.screenDimensionHandler;

import SqlliteHelper.PWEDbHelper;

import adapters.CancellationReasonAdapter;
import adapters.CustomSpinnerAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.CardValidationModel;
import datamodels.StaticDataModel;

import helper.PayAmountHelper;
import helper.RsaHelper;
import helper.ToStringConverterFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listeners.CancelReasonListener;
import listeners.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

import receivers.ConnectivityReceiver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A single onClick serves the pay, cancel, continue and abort buttons, and branches on the clicked
 * view's id.
 */
public class PWECreditCardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Incremented by the session tick each time a whole minute is taken from the countdown.
     */
    public int count;

    /**
     * The countdown and progress values are static, so they are shared between the timer ticks,
     * stopTimer and onActivityResult. The *_to_back copies hold what stopTimer saw just before it
     * zeroed the live values, so the back-press result can report the real remaining time.
     */
    public static int minutes, seconds, minutes_to_back, seconds_to_back, progress, progress_to_back;
    /**
     * Counts failed cancel requests. A first failure offers a retry, and a second shows the final
     * failure dialog and resets the count to 0.
     */
    public static int retry_cancel_count = 0;
    /**
     * Set to 1 when the payment screen returns invalid_input_data. It goes back to the caller as
     * continue_same_txn on back press.
     */
    public static int do_continue_same_trxn = 0;
    public ProgressBar txnSessionProgress;
    public TextView tv_internet_label;
    /**
     * While 1, each tick refreshes the menu timer and can trigger the expiry handling. stopTimer
     * sets it to 0, so a tick that is still queued after a stop changes nothing on screen.
     */
    public int remaining_time_update_flag = 1;
    /**
     * Card patterns in priority order. The card-number watcher stops at the first pattern that
     * matches, so moving entries changes which type a prefix resolves to.
     */
    ArrayList<CardValidationModel> listCardExpression = new ArrayList<>();
    EditText editCVVNumber,editCardNumber,editNameOnCard;
    LinearLayout linearLayoutRoot,linearLayoutCvvHolder,linearLayoutCheckCvvHolder,linearLayoutExpDateHolder,linearLayoutcertificateHolder
            ,linearSaveCardCheckHolder;
    Drawable cardDrawable;
    int currentMonth, currentYear;
    Button buttonPayCredit;
    /**
     * Both lists begin with "None", so a month's spinner position equals its month number, and
     * position 0 means nothing is chosen.
     */
    ArrayList<String> CCExpiryYears=new ArrayList<>();
    ArrayList<String> CCExpiryMonths=new ArrayList<>();
    private Spinner spinnerExpMonth, spinnerExpYear;
    CustomSpinnerAdapter spinnerMonthAdapter, spinnerYearAdapter;
    /**
     * With 1, the expiry date and CVV typed by the user are sent. With any other value, fixed
     * placeholders go out and is_cvv_param becomes "on".
     */
    public static int is_cvv=1;//Default= 1
    /**
     * lunhFlag is 1 when the matched card type needs a Luhn check. setErrorFlag is written by the
     * CVV watcher. status_cancel is sent as the status of the cancel request.
     */
    private static int lunhFlag, setErrorFlag, status_cancel;
    TimerTask mTimerTask, progressTimerTask;
    /**
     * Both Handlers are created while the activity is built on the main thread, so the Runnables
     * posted from the Timer threads touch views on the main thread.
     */
    final Handler handler = new Handler();
    final Handler progresshandler = new Handler();
    /**
     * Each java.util.Timer runs its task on its own background thread and cannot be scheduled
     * again once cancelled, so a restart needs new Timer objects.
     */
    Timer timerSession = new Timer();
    Timer progressTimer=new Timer();
    public MerchentPaymentInfoHandler payinfoHandler;
    /**
     * These values are filled in by onClick just before processPayment. bankname and otherbankname
     * go into the payment Intent as they stand.
     */
    public String access_key=null, paymentoption=null, bankname=null, card_num="",
            name_on_card="", cardType="", exp_date="", selected_coupon=null,otherbankname=null;
    public String cvv="", userAgent=null, device=null;
    public int ismobile=1;
    /**
     * Coupon ids from the launching Intent. They are forwarded unchanged to the payment screen.
     */
    private ArrayList<String> selectedCouponIdList;
    public String selected_card_type="";
    public String is_cvv_param=null;
    private ProgressDialog progressDialog;
    /**
     * Static and reset in onCreate. It is filled either from the tapped reason in the list or from
     * the free-text box, and it is sent with the cancel request.
     */
    private static String cancellation_reason="";
    /**
     * Becomes 1 once the menu exists. Every access to pwe_cc_menu checks it, because timer ticks
     * can arrive before the menu is created.
     */
    private int create_options_menu_flag=0;
    private TextView textview_amt_payble,tv_conv_fee,tv_card_note,tv_amount_to_pay;
    private Menu pwe_cc_menu;
    private MenuItem timerMenuItem;
    /**
     * Copied from the merchant setting in configureCancellationReason. With 1, Cancel opens the
     * reason panel instead of the confirm dialog.
     */
    private  int cancel_rsn_en_flag;
    private LinearLayoutManager layoutManager_c_rasons;
    private RecyclerView recyclerView_cancellationReason;
    private CancellationReasonAdapter cancellation_reason_adapter;
    private List <CancellationReasonModel> crList = new ArrayList<>();
    private LinearLayout linearCancellationReason, linearMainViewHolder,linearOtherReasonHolder,linearConvFeeHolder,linear_test_env_notif_holder;
    private EditText editOtherCancelReason;
    private boolean is_other_reason_flag;
    private Button buttonAbort,buttonContinue;
    public Button buttonUserCancell;
    private CheckBox chechebox_save_card;
    private ConnectivityReceiver inn_conn_rec;
    /**
     * "true" while the save-card box is checked, otherwise empty. It is sent to the payment screen
     * as flag_save_card.
     */
    private String save_card_flag="";
    /**
     * Read from the saved_card_flag extra. Only 1 shows the save-card checkbox.
     */
    private int is_save_card=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets always get the regular layout. Other devices whose height from
        // screenDimensionHandler is 1000 or less get the small layout.
        screenDimensionHandler scHandler=new screenDimensionHandler(this);
        if (isTablet(this)){
            setContentView(R.layout.activity_pwecredit_card);
        } else {
            if (scHandler.getScHeight()<=1000){
                setContentView(R.layout.activity_pwecredit_card_small);
            } else {
                setContentView(R.layout.activity_pwecredit_card);
            }

        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because the toolbar was installed as the action bar
        // on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Marks the app as in the foreground, so an expiry during this screen opens the timeout
        // screen at once.
        TxnTimeoutHandler txnTimeOutHandler=new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(false);

        // These statics outlive the activity within the process. Resetting them keeps a previous
        // launch's flags and reason from leaking into this one.
        lunhFlag=1;
        setErrorFlag=0;
        is_cvv=1;
        create_options_menu_flag=0;
        retry_cancel_count=0;
        do_continue_same_trxn=0;
        remaining_time_update_flag=1;
        cancellation_reason="";

        // A missing extra gives 0. With 0 minutes and 0 seconds, the very first tick cancels the
        // session timer and does not count down.
        Intent intentRemTime=getIntent();
        selectedCouponIdList = intentRemTime.getStringArrayListExtra("selectedCouponIdList");
        minutes=intentRemTime.getIntExtra("rem_minutes",0);
        seconds=intentRemTime.getIntExtra("rem_seconds",0);
        progress=intentRemTime.getIntExtra("current_progress",0);
        is_save_card=intentRemTime.getIntExtra("saved_card_flag",0);

        // The timers start before the views are found. This works because their Runnables go to
        // the main looper and cannot run until onCreate returns.
        doTimerTask();
        StaticDataModel.IS_APP_MINIMIZE=0;
        // initViews must come first: it creates payinfoHandler and the RecyclerView that
        // configureCancellationReason reads and fills.
        initViews();
        configureCancellationReason();
        NoInternetAnimation();

    }

    /**
     * Builds crList only when the merchant enables reasons. Otherwise the flag is 0, and Cancel
     * goes straight to the confirm dialog.
     */
    private void configureCancellationReason() {
        if(payinfoHandler.getIsCReasonEabled()==1){
            cancel_rsn_en_flag=1;
            // The reasons arrive as one string in JSON array form. Brackets are stripped, the ","
            // between two reasons becomes a line break, quotes are stripped and the rest is split
            // on line breaks, so ["Too slow","Wrong amount, twice"] becomes Too slow and Wrong
            // amount, twice.
            String[] reasonArray=payinfoHandler.getCancelReasons().replace("[", "").replace("]", "").replace("\",\"", "\n").replace("\"", "").split("\n");
            // Each model's id equals its list position, which is what the selection listener
            // compares against.
            crList = new ArrayList<CancellationReasonModel>();
            for(int i=0; i<reasonArray.length; i++){
                crList.add(new CancellationReasonModel(i, reasonArray[i],false));
            }
            // The added entry is always last, at position crList.size()-1, which the selection
            // listener treats as the free-text choice.
            crList.add(new CancellationReasonModel(reasonArray.length,"Any other reason",false));
            initCancelReasonAdapter();
        } else {
            cancel_rsn_en_flag=0;
        }
    }

    /**
     * Binds crList to the RecyclerView. The listener keeps exactly one reason marked and keeps
     * cancellation_reason in step with it.
     */
    private void initCancelReasonAdapter() {
        cancellation_reason_adapter = new CancellationReasonAdapter(crList,getApplicationContext(),this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);

        // Track the selected cancellation reason
        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel reason,boolean selection_flag, int Position) {
                // Single selection: only the tapped position ends up true and all others false, so
                // an earlier pick is cleared.
                for(int i=0; i<crList.size(); i++){
                    if(i == Position){
                        crList.get(i).setSelected_flag(true);
                    }
                    else{
                        crList.get(i).setSelected_flag(false);
                    }
                }
                // The whole list is redrawn so that the previously checked row loses its mark.
                cancellation_reason_adapter.notifyDataSetChanged();
                // Choosing the last row shows the text box and clears the reason, so that
                // validateCancellation reads the typed text instead.
                if (Position == crList.size()-1){
                    linearOtherReasonHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag=true;
                    cancellation_reason="";
                } else {
                    linearOtherReasonHolder.setVisibility(View.GONE);
                    is_other_reason_flag=false;
                    cancellation_reason=reason.getReason();
                }
            }
        });
    }



    /**
     * When reasons are disabled it always returns true. Otherwise it needs either non-empty free
     * text, when "Any other reason" is picked, or a picked list reason. It shows an error on the
     * field or a toast when that is missing.
     */
    public boolean validateCancellation(){
        boolean flag=true;
        if(payinfoHandler.getIsCReasonEabled()==1){
            if(is_other_reason_flag){
                // Free text is read at confirm time, not on each keystroke, so the latest typing
                // is what gets sent.
                cancellation_reason=editOtherCancelReason.getText().toString();
                if(!(cancellation_reason==null || cancellation_reason.equals("") || cancellation_reason.isEmpty())){
                    flag=true;
                } else {
                    flag=false;
                    editOtherCancelReason.setError("Please enter reason.");
                }
            } else {
                if (!(cancellation_reason==null || cancellation_reason.equals("")|| cancellation_reason.isEmpty())) {
                    flag=true;
                } else {
                    flag=false;
                    Toast.makeText(getApplicationContext(),"Please select cancellation reason",Toast.LENGTH_LONG).show();
                }
            }
        }
        return flag;

    }


    /**
     * Swaps between the card form and the reason panel. Only one of the two is visible at any
     * time.
     */
    private void doContinueTransaction(boolean do_continue){
        if(do_continue){
            linearMainViewHolder.setVisibility(View.VISIBLE);
            linearCancellationReason.setVisibility(View.GONE);
        } else {
            linearMainViewHolder.setVisibility(View.GONE);
            linearCancellationReason.setVisibility(View.VISIBLE);
        }
    }


    public boolean isTablet(Context context) {
        // Large and xlarge screens count as tablets.
        boolean xlarge=((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Keeps the menu so the timer ticks can rewrite the session-time item. The flag tells them it
     * is safe to do so.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pwe_credit_card, menu);
        pwe_cc_menu=menu;
        create_options_menu_flag=1;
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * The menu reference is refreshed each time the menu is prepared, so ticks write to the
     * current instance.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        pwe_cc_menu=menu;
        create_options_menu_flag=1;
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Starts two repeating timers: the session countdown every 1000 ms, and the progress bar every
     * TXN_SESSION_PROGRESS_INTERVAL ms, both with no initial delay. All state changes happen in
     * the posted Runnables on the main thread.
     */
    public void doTimerTask() {
        mTimerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Runs on the main thread through handler. Zero time on entry means the
                        // countdown was stopped from outside or never had time. The timer is
                        // cancelled here and the tick ends, so seconds never go below zero.
                        if(minutes==0 && seconds==0){
                            timerSession.cancel();
                            if(create_options_menu_flag==1){
                                pwe_cc_menu.findItem(R.id.menu_txn_session_time).setTitle("Session cancelled");
                            }
                            timerSession.cancel();
                            return;
                        }
                        // The countdown only moves while StaticDataModel.txnSessionStartFlag is 1.
                        // showSessionTimeOut sets it to 0, which freezes the clock.
                        if(StaticDataModel.txnSessionStartFlag==1) {
                            // In the last minute only the seconds fall, so 00:05 becomes 00:04.
                            // The next branch is skipped because minutes is 0.
                            if (minutes == 0 && StaticDataModel.txnSessionStartFlag==1) {
                                seconds--;
                            }

                            // With minutes left, the seconds simply fall, so 01:30 becomes 01:29.
                            if (seconds > 0 && minutes > 0) {
                                seconds--;
                            }
                            // With minutes left and seconds at zero, one minute is taken and seconds
                            // becomes 59, so 02:00 is followed by 01:59.
                            else if (seconds == 0 && minutes > 0) {
                                seconds = 59;
                                minutes--;
                                count++;
                            }

                            // The tick that reaches 00:00 runs the expiry handling once and
                            // cancels the timer, so no later tick repeats it. For example, 00:01
                            // goes to 00:00 here.
                            if (minutes == 0 && seconds == 0) {
                                if(remaining_time_update_flag==1) {
                                    updateRemainingTime(true);
                                }
                                timerSession.cancel();
                            } else {
                                if(remaining_time_update_flag==1) {
                                    updateRemainingTime(false);
                                }
                            }
                        }
                    }
                });
            }
        };
        // scheduleAtFixedRate keeps a fixed rate, so if ticks are delayed, later runs come closer
        // together to catch up.
        timerSession.scheduleAtFixedRate(mTimerTask, 0, 1000);

        progressTimerTask=new TimerTask() {
            @Override
            public void run() {
                progresshandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // stopTimer puts the stop code into progress, and the next progress tick
                        // cancels this timer.
                        if(progress == StaticDataModel.TXN_STOP_PROGRESS_CODE){
                            progressTimer.cancel();
                        }
                        // The bar rises by one per tick until progress passes 99. For example, 99
                        // draws 99 and becomes 100, after which the tick draws nothing more.
                        if(progress<=99) {
                            txnSessionProgress.setProgress(progress);
                            progress++;
                        }
                    }
                });
            }
        };
        progressTimer.scheduleAtFixedRate(progressTimerTask,0,StaticDataModel.TXN_SESSION_PROGRESS_INTERVAL);
    }

    /**
     * mi stays null when the menu does not exist yet, and each use of it is guarded by the same
     * flag.
     */
    private void updateRemainingTime(boolean sessionExpired) {
        MenuItem mi = null;
        if(create_options_menu_flag==1) {
            mi = pwe_cc_menu.findItem(R.id.menu_txn_session_time);
        }
        // The expiry is recorded in TxnTimeoutHandler first, so that onResume can still open the
        // timeout screen if the app is in the background now.
        if (sessionExpired){
            if(create_options_menu_flag==1) {
                mi.setTitle("Session Expired !");
            }
            TxnTimeoutHandler txnTimeout=new TxnTimeoutHandler(this);
            txnTimeout.setIsTxnSessionExpire(true);
            showSessionTimeOut();
        } else {
            // Both parts are padded to two digits, so 3 minutes and 7 seconds show as " 03:07 ",
            // while 12:45 stays as it is.
            String min = Integer.toString(minutes);
            String sec = Integer.toString(seconds);
            if (min.length() == 1) {
                min = "0" + min;
            }
            if (sec.length() == 1) {
                sec = "0" + sec;
            }
            if(create_options_menu_flag==1) {
                mi.setTitle(" "+min + ":" + sec+" ");
            }
        }

    }

    /**
     * The order matters: the expiry lists are filled before their adapters are made,
     * payinfoHandler exists before setBasicInfo uses it, and the card patterns are loaded before
     * the card-number watcher is attached.
     */
    private void initViews() {
        // Listens for the "ConnectivityBroadCast" action to show or hide the offline label.
        // onDestroy unregisters it.
        registerReceiver(broadcastReceiver,new IntentFilter("ConnectivityBroadCast"));
        tv_internet_label=(TextView)findViewById(R.id.no_internet_text);
        setExpiryDateInputs();
        payinfoHandler=new MerchentPaymentInfoHandler(this);
        linearLayoutcertificateHolder=(LinearLayout)findViewById(R.id.linear_layout_certificates);
        linear_test_env_notif_holder=(LinearLayout)findViewById(R.id.linear_test_notification_holder);
        linearSaveCardCheckHolder=(LinearLayout)findViewById(R.id.linear_check_save_card_holder);

        MerchentPaymentInfoHandler payHandler=new MerchentPaymentInfoHandler(this);
        // Only the payment mode "test" shows the test-environment banner.
        if (payHandler.getPaymentMode().equals("test")){
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }

        //Conv fee and amounts views
        linearConvFeeHolder=(LinearLayout)findViewById(R.id.linear_conv_fee_holder);
        tv_amount_to_pay=(TextView)findViewById(R.id.txt_amount_to_pay);
        tv_conv_fee=(TextView)findViewById(R.id.txt_conv_fee);
        tv_card_note=(TextView)findViewById(R.id.txt_card_note);
        tv_card_note.setText("Credit Card Details");

        // The dialog cannot be dismissed by the user. It stays up while the cancel request is in
        // flight and is closed in both Retrofit callbacks.
        progressDialog = new ProgressDialog(this, R.style.PweProgressDialogTheme);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);


        MerchentPaymentInfoHandler minfo=new MerchentPaymentInfoHandler(this);
        getSupportActionBar().setTitle(minfo.getMerchantName());// Setting merchant name tittle

        layoutManager_c_rasons=new LinearLayoutManager(this);
        recyclerView_cancellationReason=(RecyclerView)findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        recyclerView_cancellationReason.setHasFixedSize(true);

        buttonContinue=(Button)findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);
        buttonAbort=(Button)findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);
        linearCancellationReason=(LinearLayout)findViewById(R.id.linear_cancellation_reason_holder);
        linearMainViewHolder=(LinearLayout)findViewById(R.id.linear_cc_details_holder);
        editOtherCancelReason=(EditText)findViewById(R.id.edit_other_reason);
        linearOtherReasonHolder=(LinearLayout)findViewById(R.id.linear_other_reason_text_holder);
        // The free-text reason box stays hidden until the last reason is picked.
        linearOtherReasonHolder.setVisibility(View.GONE);


        //Layouts views
        linearLayoutRoot = (LinearLayout) findViewById(R.id.root_linear_layout_credit_card);
        linearLayoutCvvHolder = (LinearLayout) findViewById(R.id.linear_cvv_number_holder);
        linearLayoutCheckCvvHolder = (LinearLayout) findViewById(R.id.linear_check_cvv_holder);
        linearLayoutExpDateHolder = (LinearLayout) findViewById(R.id.linear_exp_date_holder_cc);
        if(is_save_card==1){
            linearSaveCardCheckHolder.setVisibility(View.VISIBLE);
        } else {
            linearSaveCardCheckHolder.setVisibility(View.GONE);
        }
        chechebox_save_card=(CheckBox)findViewById(R.id.check_save_card);

        buttonPayCredit= (Button) findViewById(R.id.button_pay_credit_card_opt);
        buttonPayCredit.setOnClickListener(this);
        editCVVNumber = (EditText) findViewById(R.id.edit_credit_cvv_number);
        editNameOnCard = (EditText) findViewById(R.id.edit_name_credit_card);
        editCardNumber = (EditText) findViewById(R.id.edit_credit_card_number);
        spinnerExpMonth = (Spinner) findViewById(R.id.spinn_exp_month);
        spinnerExpYear = (Spinner) findViewById(R.id.spin_exp_yr);
        // setDropDownVerticalOffset exists on Spinner only from API 16, which is why the call is
        // behind the version check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            spinnerExpYear.setDropDownVerticalOffset(30);
        }

        txnSessionProgress = (ProgressBar) findViewById(R.id.txn_session_progress_bar);
        buttonUserCancell=(Button)findViewById(R.id.button_cancel_trxn_credit_card);
        buttonUserCancell.setOnClickListener(this);

        //Initialize the spinner adapters

        spinnerMonthAdapter=new CustomSpinnerAdapter(this,CCExpiryMonths,"Month");
        spinnerExpMonth.setAdapter(spinnerMonthAdapter);
        spinnerYearAdapter= new CustomSpinnerAdapter(this,CCExpiryYears,"Year");
        spinnerExpYear.setAdapter(spinnerYearAdapter);

        // Clears any expiry flag left from an earlier session, so that onResume does not jump to
        // the timeout screen at once.
        TxnTimeoutHandler txnTimeOutHandler=new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsTxnSessionExpire(false);

        setBasicInfo();
        setCardValidatorExpression();
        validateCardDetails();
        oncheckChange();
        getkeyBoardStatus();
    }

    /**
     * Mirrors the checkbox into save_card_flag, which processPayment sends on.
     */
    private void oncheckChange() {
        chechebox_save_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (chechebox_save_card.isChecked()){
                    save_card_flag="true";
                } else {
                    save_card_flag="";
                }
            }
        });
    }

    /**
     * Shows the amount on the pay button and the amount label. The credit-card amount from
     * PayAmountHelper is used, unless it is 0, in which case the merchant's pay amount is used
     * instead.
     */
    private void setBasicInfo() {
        Double ConvFee,final_amount=0.0;
        PayAmountHelper pamtHelper=new PayAmountHelper(this);
        Double payAmt=pamtHelper.getPaymentAmount("creditcard");
        if(payAmt==0){
            Float paymentAmount=payinfoHandler.getPayAmount();
            // Going through the Float's string keeps its short decimal form: 10.1f becomes 10.1
            // rather than 10.100000381469727.
            final_amount= Double.parseDouble( new Float(paymentAmount).toString());
        } else {
            final_amount=payAmt;
        }
        ConvFee=pamtHelper.getConvenienceFee("creditcard");
        // A zero fee hides the fee row. Any other fee is shown with the rupee string resource.
        if (ConvFee==0){
            linearConvFeeHolder.setVisibility(View.GONE);
        } else {
            linearConvFeeHolder.setVisibility(View.VISIBLE);
            tv_conv_fee.setText("Convenience fee( "+ getApplicationContext().getString(R.string.rupees)+" "+ConvFee+" )");
        }

        // The amount is printed with Double's own formatting, so 250 shows as "250.0".
        buttonPayCredit.setText("Pay  "+ getApplicationContext().getString(R.string.rupees) +" "+final_amount);
        tv_amount_to_pay.setText(" "+ getApplicationContext().getString(R.string.rupees) +" "+final_amount);

    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added to get 1 to 12. The years run from the current
     * year to 30 years ahead, inclusive, which gives 31 years after "None".
     */
    private void setExpiryDateInputs() {
        Calendar now=Calendar.getInstance();
        currentYear=now.get(Calendar.YEAR);
        currentMonth=now.get(Calendar.MONTH)+1;
        CCExpiryYears.add("None");
        for (int i=currentYear;i<=currentYear+30;i++){
            CCExpiryYears.add(Integer.toString(i));
        }

        CCExpiryMonths.add("None");
        CCExpiryMonths.add("Jan (01)");
        CCExpiryMonths.add("Feb (02)");
        CCExpiryMonths.add("Mar (03)");
        CCExpiryMonths.add("Apr (04)");
        CCExpiryMonths.add("May (05)");
        CCExpiryMonths.add("June (06)");
        CCExpiryMonths.add("July (07)");
        CCExpiryMonths.add("Aug (08)");
        CCExpiryMonths.add("Sep (09)");
        CCExpiryMonths.add("Oct (10)");
        CCExpiryMonths.add("Nov (11)");
        CCExpiryMonths.add("Dec (12)");
    }

    /**
     * The card-number watcher matches the whole text against every pattern on each change. If
     * nothing matches, the previous type, icon and CVV limit stay. The icon is cleared only when
     * the field becomes empty.
     */
    private void validateCardDetails() {
        editCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if(charSequence.toString().isEmpty()){
                    editCardNumber.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );
                }
            }

            @Override
            public void afterTextChanged(Editable cardString) {
                String ccNum=cardString.toString();
                InputFilter[] FilterArray=new InputFilter[1];
                // The first match wins. For example, "402612" passes the elo prefixes and matches
                // visaelectron. "4" alone matches nothing, because the visa pattern needs 4
                // followed by at least six digits.
                for (CardValidationModel cardModel:listCardExpression){
                    if (ccNum.matches(cardModel.getCard_reg_exp())){
                        if(cardModel.isLuhnFlag()){
                            lunhFlag=1;
                        } else {
                            lunhFlag=0;
                        }
                        //Set CVV length according to the card type entered
                        if(cardModel.getCard_type().equals("amex")){
                            // The "amex" type allows a 4-digit CVV, and every other type 3. A new
                            // filter replaces the old one each time, so switching card type resets
                            // the limit.
                            FilterArray[0] = new InputFilter.LengthFilter(4);
                            editCVVNumber.setFilters(FilterArray);
                        } else {
                            FilterArray[0] = new InputFilter.LengthFilter(3);
                            editCVVNumber.setFilters(FilterArray);
                        }

                        //Set the Image in the EditText according to the Card Type
                        cardDrawable = ContextCompat.getDrawable(getApplicationContext(),cardModel.getCard_image());
                        editCardNumber.setCompoundDrawablesWithIntrinsicBounds( null, null, cardDrawable, null );
                        // The type string is kept for cardType in the payment Intent.
                        if(cardModel.getCard_type()!=null){
                            selected_card_type=cardModel.getCard_type();
                        }
                        break;
                    }
                }
            }
        });

        // Checks the character at the start of each change. A non-digit clears the whole field and
        // sets the error flag.
        editCVVNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    if (Character.isDigit(charSequence.toString().charAt(start)))
                    {
                        setErrorFlag = 0;
                        editCVVNumber.setError(null);
                        editCVVNumber.refreshDrawableState();
                    }
                    else
                    {
                        editCVVNumber.setError("Please enter valid cvv number !");
                        editCVVNumber.setText("");
                        setErrorFlag=1;
                    }
                } catch (StringIndexOutOfBoundsException se)
                {
                    se.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });


    }

    /**
     * Loads the card patterns in priority order. Patterns ending in \d* match as soon as their
     * prefix is typed, so earlier entries win on shared prefixes: for example, "6220..." resolves
     * to maestro before unionpay is tried.
     */
    private void setCardValidatorExpression() {
        String eloType="elo";
        String eloReg="^(4011|4312|4389|4514|4573|4576|5041|5066|5067|509|6362|6363|650|6516|6550)\\d*";
        int eloImg=R.drawable.elo_icon;
        boolean  eloLunhFlag =true;
        CardValidationModel eloModel=new CardValidationModel( eloType,  eloReg, eloImg, eloLunhFlag);
        listCardExpression.add(eloModel);

        String vElectronType="visaelectron";
        String vElectronReg="^(4026|417500|4405|4508|4844|4913|4917)\\d*";
        int vElectronImg=R.drawable.visa_electron;
        boolean  vElectronlunhFlag =true;
        CardValidationModel vElectronModel=new CardValidationModel( vElectronType,  vElectronReg, vElectronImg, vElectronlunhFlag);
        listCardExpression.add(vElectronModel);

        String maestroType="maestro";
        String maestroReg="^(5018|5020|5038|6304|6031|6220|6759|676[1-3])\\d*";
        int maestroImg=R.drawable.maestro_icon;
        boolean  maestrolunhFlag =true;
        CardValidationModel maestroModel=new CardValidationModel( maestroType,  maestroReg, maestroImg,  maestrolunhFlag);
        listCardExpression.add(maestroModel);

        String forbrugsType="forbrugsforeningen";
        String forbrugsReg="^(600)\\d*";
        int forbrugsImg=R.drawable.elo_icon;
        boolean  forbrugslunhFlag =true;
        CardValidationModel forbrugsModel =new CardValidationModel( forbrugsType,  forbrugsReg, forbrugsImg, forbrugslunhFlag);
        listCardExpression.add( forbrugsModel);

        String dankortType="dankort";
        String dankortReg="^(5019)\\d*";
        int dankortImg=R.drawable.dankort_icon;
        boolean  dankortlunhFlag =true;
        CardValidationModel dankortModel =new CardValidationModel( dankortType,  dankortReg, dankortImg,  dankortlunhFlag);
        listCardExpression.add( dankortModel);

        String visaType="visa";
        String visaReg="^4[0-9]{6,}$";
        int visaImg=R.drawable.debit_icon;
        boolean  visalunhFlag =true;
        CardValidationModel visaModel=new CardValidationModel( visaType,  visaReg, visaImg,  visalunhFlag);
        listCardExpression.add(visaModel);

        String masterType="mastercard";
        String masterReg="^(5[1-5]|2[2-7])[0-9]{5,}$";
        int masterImg=R.drawable.master_card_icon;
        boolean masterFlag=true;
        CardValidationModel masterModel=new CardValidationModel(masterType, masterReg,masterImg,masterFlag);
        listCardExpression.add(masterModel);

        String amexType="amex";
        String amexReg="^3[47][0-9]{5,}$";
        int amexImg=R.drawable.amex_icon;
        boolean amexFlag=true;
        CardValidationModel amexModel=new CardValidationModel(amexType, amexReg,amexImg,amexFlag);
        listCardExpression.add(amexModel);

        String DcType="dinersclub";
        String DcReg="^3(?:0[0-5]|[68][0-9])[0-9]{4,}$";
        int DcImg=R.drawable.diners_club_icon;
        boolean DcFlag=true;
        CardValidationModel DcModel=new CardValidationModel(DcType, DcReg,DcImg,DcFlag);
        listCardExpression.add(DcModel);

        String rupayType="rupay";
        // This comes before discover, so "6521" resolves to rupay.
        String rupayReg="^(508[5-9]|60(6|7)[0-9]|608[0-5]|65(2|3)[0-9])\\d*";
        int rupayImg=R.drawable.rupay_icon;
        boolean rupayFlag=true;
        CardValidationModel rupayModel=new CardValidationModel(rupayType, rupayReg,rupayImg,rupayFlag);
        listCardExpression.add(rupayModel);

        String discoverType="discover";
        // Anchored at four digits, so only "6011" or "65" plus two digits match, and longer
        // numbers keep whatever type matched before.
        String discoverReg="^6(?:011|5[0-9]{2})$";
        int discoverImg=R.drawable.discover_icon;
        boolean discoverFlag=true;
        CardValidationModel discoverModel=new CardValidationModel(discoverType, discoverReg,discoverImg,discoverFlag);
        listCardExpression.add(discoverModel);


        String unionType="unionpay";
        String unionReg="^(62|88)\\d*";
        int unionImg=R.drawable.union_pay_icon;
        boolean unionFlag=false;
        CardValidationModel unionModel=new CardValidationModel(unionType, unionReg,unionImg,unionFlag);
        listCardExpression.add(unionModel);

        String jcbType="jcb";
        String jcbReg="^(?:2131|1800|35[0-9]{3})[0-9]{3,}$";
        int jcbImg=R.drawable.jcb_icon;
        boolean jcbFlag=true;
        CardValidationModel jcbModel=new CardValidationModel(jcbType, jcbReg,jcbImg,jcbFlag);
        listCardExpression.add(jcbModel);

    }

    @Override
    public void onClick(View view) {

        // Every button needs connectivity. Offline, nothing else runs and a snackbar is shown.
        int viewId=view.getId();
        ConnectionDetector cd=new ConnectionDetector(this);
        if(cd.isConnectingToInternet()){
            if (viewId==R.id.button_pay_credit_card_opt){
                    // lunhFlag is set by the card-number watcher from the first matching pattern.
                    // unionpay is the only type that sets it to 0, and so skips the Luhn check.
                        String cardNumber=editCardNumber.getText().toString();

                        //Base64 encoded private data
                        String base_cn="",base_name_on_c="",base_exp_dt="",base_cvv="";
                        // The left side short-circuits. When the Luhn check fails,
                        // validateAllFields is not evaluated, so only the card-number error
                        // appears. When it passes, the else-if below is false, so only field
                        // errors appear.
                        if ((lunhFlag==0 || creditCardValidator(cardNumber)) && validateAllFields()){
                            access_key=payinfoHandler.getMerchantAccessKey();
                            paymentoption="creditcardview";
                            card_num=editCardNumber.getText().toString();

                            name_on_card=editNameOnCard.getText().toString();
                            cardType=selected_card_type;
                            // The month is the spinner position, padded to two digits: March at
                            // position 3 becomes "03", and the expiry becomes "03/" followed by
                            // the selected year text.
                            String exp_month=Integer.toString(spinnerExpMonth.getSelectedItemPosition());
                            if(exp_month.length()==1){
                                exp_month="0"+exp_month;
                            }
                            String exp_year=spinnerExpYear.getSelectedItem().toString();
                            // Without CVV, fixed placeholders are sent, and is_cvv_param flips to
                            // "on".
                            if(is_cvv==1){
                                exp_date=exp_month+"/"+exp_year;
                                cvv=editCVVNumber.getText().toString();
                                is_cvv_param="off";
                            } else {
                                is_cvv_param="on";
                                exp_date="00/0000";
                                cvv="0";
                            }
                            userAgent="android";
                            device="mobile";
                            ismobile=1;

                            //Creating an RSA object to encrypt private data with Public key
                            RsaHelper rsaHelp=new RsaHelper();
                            try {
                                byte[] num_arr=rsaHelp.RSAEncrypt(card_num,RsaHelper.loadPublicKey(StaticDataModel.public_key_for_rsa));
                                base_cn = Base64.encodeToString(num_arr,Base64.NO_WRAP);

                                byte[] name_arr=rsaHelp.RSAEncrypt(name_on_card,RsaHelper.loadPublicKey(StaticDataModel.public_key_for_rsa));
                                base_name_on_c=Base64.encodeToString(name_arr,Base64.NO_WRAP);

                                byte[] exp_date_arr=rsaHelp.RSAEncrypt(exp_date,RsaHelper.loadPublicKey(StaticDataModel.public_key_for_rsa));
                                base_exp_dt=Base64.encodeToString(exp_date_arr,Base64.NO_WRAP);

                                byte[] cvv_arr=rsaHelp.RSAEncrypt(cvv,RsaHelper.loadPublicKey(StaticDataModel.public_key_for_rsa));
                                base_cvv = Base64.encodeToString(cvv_arr,Base64.NO_WRAP);
                            } catch (GeneralSecurityException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Only the encrypted, encoded strings go to processPayment. The access
                            // key, card type and the other values are sent as plain text.
                            processPayment(access_key,paymentoption,bankname,base_cn,base_name_on_c,cardType,base_exp_dt,selectedCouponIdList
                                    ,otherbankname,base_cvv,userAgent,device,ismobile,is_cvv_param);
                        } else if (lunhFlag==1 && !creditCardValidator(cardNumber)){
                            editCardNumber.setError("Invalid Card Number");
                        }
            }
            // With reasons enabled, Cancel first shows the reason panel, and the confirm dialog
            // comes from Abort. Without reasons, Cancel opens the dialog at once.
            if(viewId==R.id.button_cancel_trxn_credit_card){
                if(cancel_rsn_en_flag ==1){
                    doContinueTransaction(false);
                } else {
                    showUserCancelDialog();
                }
            }

            if(viewId==R.id.btn_continue_txn){
                if(cancel_rsn_en_flag ==1){
                    doContinueTransaction(true);
                }
            }

            if(viewId==R.id.btn_abort_txn){
                showUserCancelDialog();
            }
        } else {
            showNoInternetSnack();
        }


    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Ok sends the request only if
     * validateCancellation passes, and it dismisses either way, leaving the user on the panel to
     * correct the reason.
     */
    private void showUserCancelDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PWECreditCardActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Do you really want to cancel the transaction ?");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(validateCancellation()){
                    status_cancel =1;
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

    /**
     * Uses the test or live base URL by payment mode. ToStringConverterFactory gives back the raw
     * body as a String. enqueue runs the call asynchronously, and on Android, Retrofit delivers
     * the callbacks on the main thread.
     */
    private void sendUserCancelRequest() {
        MerchentPaymentInfoHandler payinfoHandler=new MerchentPaymentInfoHandler(this);
        access_key=payinfoHandler.getMerchantAccessKey();
        progressDialog.show();

        String EndPointUrl;
        if (payinfoHandler.getPaymentMode().equals("test")){
            EndPointUrl= StaticDataModel.REST_BASE_URL_TEST+"/webservice/";
        } else{
            EndPointUrl= StaticDataModel.REST_BASE_URL+"/webservice/";
        }

        Retrofit retrofit=new Retrofit.Builder()
                .baseUrl(EndPointUrl)
                .addConverterFactory( new ToStringConverterFactory())
                .build();

        RetroAPI rApi=retrofit.create(RetroAPI.class);
        Call <String> call = rApi.userCancelRequest(access_key, status_cancel,cancellation_reason);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(progressDialog!=null) {
                    progressDialog.dismiss();
                }
                // A missing body shows a toast and does not count as a failure, so no retry dialog
                // appears.
                if (response!=null && response.body()!=null) {

                    String responseJson = response.body().toString();
                    handleUserCancelResponse(responseJson);

                } else {
                    Toast.makeText(getApplicationContext(),"Please try again",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if(progressDialog!=null) {
                    progressDialog.dismiss();
                }
                // Trace: the first failure gives a count of 1 and the retry prompt. If that
                // attempt fails too, the count reaches 2, the final dialog appears and the count
                // returns to 0. So the retry dialog is never reached with a higher count.
                retry_cancel_count++;
                if(retry_cancel_count<=2) {
                    retryCancelRequest();
                }
            }
        });
    }

    private void retryCancelRequest() {
        if(retry_cancel_count==1){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PWECreditCardActivity.this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please retry ");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The retry sends the cancel request again with the same reason and the
                    // status_cancel value that is already set.
                    if(validateCancellation()){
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
        // On the second failure the activity finishes with a user_cancelled result and a message
        // about the connection, instead of waiting for the server.
        if(retry_cancel_count==2){
            retry_cancel_count=0;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PWECreditCardActivity.this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Failed");
            alertDialog.setMessage("Please check your internet connection !");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    String result = "user_cancelled";
                    Intent intent = new Intent();
                    intent.putExtra("result", result);
                    intent.putExtra("payment_response", "This transaction is dropped because weak internet connection !");
                    // Callers tell outcomes apart by the "result" extra: user_cancelled,
                    // back_pressed or txn_session_timeout.
                    setResult(RESULT_CANCELED, intent);
                    // stopTimer runs before finish so that the pending ticks see zero time and
                    // cancel their timers.
                    stopTimer();
                    finish();
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        }
    }

    /**
     * Stops the clock, reads "final_response" from the server JSON, records the cancelled session
     * in PWEDbHelper and finishes with user_cancelled. If the JSON cannot be parsed, the
     * payment_response extra is null.
     */
    private void handleUserCancelResponse(String responseJson) {
        stopTimer();
        JSONObject jsonPaymentRessponse = null;
        String responseToMerchant=null;

        try {
            jsonPaymentRessponse = new JSONObject(responseJson);
            responseToMerchant= jsonPaymentRessponse.getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PWEDbHelper pwedb= new PWEDbHelper(this);
        pwedb.updateTxnSessionTimerStatus("session_expired","session_expired_cancell_true");
        String result = "user_cancelled";
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response", responseToMerchant);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Passes the remaining time and progress so the next screen can carry on the countdown. The
     * result comes back to onActivityResult under PWE_REQUEST_CODE. saved_card_cvv and card_id are
     * empty because the card is entered here, not chosen from saved cards.
     */
    private void processPayment(String access_key, String paymentoption, String bankname, String card_num,
                                String name_on_card, String cardType, String exp_date, ArrayList<String> selected_coupon,
                                String otherbankname, String cvv, String userAgent, String device, int ismobile,
                                String iscvv) {

        Intent intentPayment=new Intent(this,PWEProcessPaymentActivity.class);
        intentPayment.putExtra("rem_minutes",minutes);
        intentPayment.putExtra("rem_seconds",seconds);
        intentPayment.putExtra("current_progress",progress);
        intentPayment.putExtra("access_key",access_key);
        intentPayment.putExtra("paymentoption",paymentoption);
        intentPayment.putExtra("bankname",bankname);
        intentPayment.putExtra("card_num",card_num);
        intentPayment.putExtra("name_on_card",name_on_card);
        intentPayment.putExtra("cardType",cardType);
        intentPayment.putExtra("exp_date",exp_date);
        // onClick passes selectedCouponIdList as selected_coupon, so the same list goes out under
        // both this key and selectedCouponIdList.
        intentPayment.putExtra("selected_coupon",selected_coupon);
        intentPayment.putExtra("otherbankname",otherbankname);
        intentPayment.putExtra("cvv",cvv);
        intentPayment.putExtra("userAgent",userAgent);
        intentPayment.putExtra("device",device);
        intentPayment.putExtra("ismobile",ismobile);
        intentPayment.putStringArrayListExtra("selectedCouponIdList",selectedCouponIdList);
        intentPayment.putExtra("iscvv",iscvv);
        intentPayment.putExtra("flag_save_card",save_card_flag);
        intentPayment.putExtra("saved_card_cvv","");
        intentPayment.putExtra("card_id","");
        startActivityForResult(intentPayment,StaticDataModel.PWE_REQUEST_CODE);
    }

    //Validate the credit card with LUHN algorithm
    protected boolean creditCardValidator(String cardNumber)
    {
        // Any non-digit, including a space, makes parseInt throw, and the catch returns false. An
        // empty string sums to 0 and passes here; validateAllFields reports the empty number on
        // its own.
        try{
            int[] ints = new int[cardNumber.length()];
            for (int i = 0; i < cardNumber.length(); i++)
            {
                ints[i] = Integer.parseInt(cardNumber.substring(i, i + 1));
            }

            // Starting at the second digit from the right, every other digit is doubled. A doubled
            // value above 9 is replaced by the sum of its digits: 7 gives 14, and 14 % 10 + 1 = 5.
            for (int i = ints.length - 2; i >= 0; i = i - 2)
            {
                int j = ints[i];
                j = j * 2;
                if (j > 9)
                {
                    j = j % 10 + 1;
                }
                ints[i] = j;

            }

            int sum = 0;
            for (int i = 0; i < ints.length; i++)
            {
                sum += ints[i];
            }
            // Trace: 79927398713 sums to 70 after doubling, so it passes. Changing its last digit
            // to 4 makes the sum 71, so it fails.
            if (sum % 10 == 0)
            {
                return true;
            }
            else{
                return false;
            }

        } catch(Throwable th){
            return false;
        }

    }

    /**
     * Every check runs even after one fails, so all invalid fields get their error at once. The
     * CVV checks apply only while is_cvv is not 0.
     */
    public boolean validateAllFields(){
        boolean validationFlag=true;
        if(is_cvv!=0) {
            String cvvRegex="[0-9]+";
            Pattern pattern= Pattern.compile(cvvRegex);
            Matcher matcher= pattern.matcher(editCVVNumber.getText().toString());
            // find() succeeds if any digit appears anywhere, so this rejects only text with no
            // digit at all.
            if(!matcher.find()){
                editCVVNumber.setError("Enter valid cvv number !");
                validationFlag=false;
            }
            if (editCVVNumber.getText().toString().isEmpty()) {
                editCVVNumber.setError("Enter CVV Number");
                validationFlag = false;
            } else if(editCVVNumber.getText().toString().length()<3){
                editCVVNumber.setError("Invalid CVV Number");
                validationFlag=false;
            }
        }

        if (editNameOnCard.getText().toString().isEmpty()){
            editNameOnCard.setError("Enter Name");
            validationFlag=false;
        }

        if (editCardNumber.getText().toString().isEmpty()){
            editCardNumber.setError("Enter Card Number");
            validationFlag=false;
        }

        //Validation for expiry Date
        int selected_exp_month= spinnerExpMonth.getSelectedItemPosition();
        String selected_exp_year= spinnerExpYear.getSelectedItem().toString();
        // Position 0 and the text "None" are the placeholders, so either one still unchosen fails
        // here.
        if((selected_exp_year.equals("None"))||(selected_exp_month<=0)){
            Toast.makeText(this,"Please select Expiry Date",Toast.LENGTH_LONG).show();
            validationFlag=false;
        } else {
            int selected_year=Integer.parseInt(selected_exp_year);
            // The year list starts at the current year, so this rejects only an earlier month in
            // the current year. With the current month being 6, month 5 is rejected and month 6
            // passes.
            if((selected_exp_month<currentMonth)&&(selected_year<=currentYear)){
                Toast.makeText(this,"Your card has been expired",Toast.LENGTH_LONG).show();
                validationFlag=false;
            }
        }
        return validationFlag;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The toolbar's up arrow acts like the back key and finishes with the back_pressed result.
        if (id==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Treats the form as having the keyboard open when the root view is more than
     * KEYBOARD_SETTING_HEIGHT_DP shorter than the window's root, and hides the certificate strip
     * to give room.
     */
    private void getkeyBoardStatus() {
        final View activityRootView =findViewById(R.id.root_linear_layout_credit_card);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView()
                        .getHeight() - activityRootView.getHeight();
                if (heightDiff > dpToPx(PWECreditCardActivity.this, StaticDataModel.KEYBOARD_SETTING_HEIGHT_DP)) {
                    linearLayoutcertificateHolder.setVisibility(View.GONE);
                }else {
                    linearLayoutcertificateHolder.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Converts using the display density, so 100 dp becomes 200 px at density 2.0.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Saves the live values for the back-press result, then zeros them. The next session tick sees
     * 00:00 and cancels its timer, and the progress tick sees the stop code and cancels its own.
     * The flag set to 0 keeps any queued tick from touching the title.
     */
    public void stopTimer(){
        remaining_time_update_flag=0;
        minutes_to_back=minutes;
        seconds_to_back=seconds;
        progress_to_back=progress;
        minutes=0;
        seconds=0;
        progress = StaticDataModel.TXN_STOP_PROGRESS_CODE;
    }

    /**
     * Returns the time and progress saved by stopTimer, so the caller can resume the same session
     * with what was left.
     */
    private void setCancelResult(){
        stopTimer();
        String result="back_pressed";
        Intent intent= new Intent();
        intent.putExtra("result",result);
        intent.putExtra("rem_minutes",minutes_to_back);
        intent.putExtra("rem_seconds",seconds_to_back);
        intent.putExtra("rem_progress",progress_to_back);
        intent.putExtra("continue_same_txn",do_continue_same_trxn);
        setResult(RESULT_CANCELED,intent);
        finish();
    }


    @Override
    public void onBackPressed() {
        // setCancelResult already calls finish. The super call then runs the normal back handling
        // on an activity that is finishing.
        setCancelResult();
        super.onBackPressed();
    }

    /**
     * Ends the screen with txn_session_timeout and no remaining time.
     */
    public void setTimoutResult(){
        stopTimer();
        String result="txn_session_timeout";
        Intent intent= new Intent();
        intent.putExtra("result",result);
        setResult(RESULT_CANCELED,intent);
        finish();
    }


    @Override
    protected void onStart() {
        // Publishes this instance in static fields as the top payment screen, for code outside
        // this class to reach.
        StaticDataModel.PAY_ACTIVITY_STACK_TOP=1;
        StaticDataModel.topActivityCC=this;
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == StaticDataModel.PWE_REQUEST_CODE){
            stopTimer();
            // invalid_input_data keeps this screen open for correction and takes back the
            // remaining time and progress. Any other result is passed on unchanged and this screen
            // closes.
            if(data.getStringExtra("result").equals("invalid_input_data")){
                minutes=data.getIntExtra("rem_minutes",0);
                seconds=data.getIntExtra("rem_seconds",0);
                progress=data.getIntExtra("rem_progress",0);
                do_continue_same_trxn=1;
                if((minutes>0) || (seconds>0)){
                    remaining_time_update_flag=1;
                    // A cancelled java.util.Timer can never be scheduled again. The values restored
                    // above hide stopTimer's stop values from the running ticks, so both timers are
                    // cancelled here and fresh Timer objects restart the countdown.
                    timerSession.cancel();
                    progressTimer.cancel();
                    timerSession=new Timer();
                    progressTimer=new Timer();
                    doTimerTask();
                } else {
                    // No time is left, so the expiry handling runs at once instead of starting
                    // timers that would stop on their first tick.
                    updateRemainingTime(true);
                }
            } else {
                setResult(resultCode,data);
                finish();
            }

        }
    }

    @Override
    protected void onResume() {
        // Records in both the database and TxnTimeoutHandler that the app is in the foreground. If
        // the session expired while the app was in the background, the timeout screen opens now.
        PWEDbHelper pWEDbHelper = new PWEDbHelper(this);
        pWEDbHelper.updateAppMinimizeStatus("false");


        TxnTimeoutHandler txnTimeOutHandler=new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(false);
        if (txnTimeOutHandler.IsTxnSessionExpire()){
            Intent intents= new Intent(this,TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The minimized state set here makes showSessionTimeOut hold back the timeout screen until
        // onResume.
        PWEDbHelper pWEDbHelper = new PWEDbHelper(this);
        pWEDbHelper.updateAppMinimizeStatus("true");
        TxnTimeoutHandler txnTimeOutHandler=new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(true);

        super.onPause();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is expected to carry an "is_connected" boolean extra, which shows or
            // hides the offline label.
            boolean is_connected = intent.getExtras().getBoolean("is_connected");
            if(is_connected){
                tv_internet_label.setVisibility(View.GONE);
            } else{
                tv_internet_label.setVisibility(View.VISIBLE);
            }
        }
    };

    private void showNoInternetSnack() {
        Snackbar snackbar = Snackbar.make(linearLayoutRoot, "No Internet Connection !", Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
            }

            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
            }
        });
    }

    public void updateSessionStartFlag(boolean flag){
        if(flag){
            StaticDataModel.txnSessionStartFlag=1;
        } else {
            StaticDataModel.txnSessionStartFlag=0;
        }
    }

    /**
     * Freezes the countdown by clearing the start flag, then opens the timeout screen. This
     * happens only in the foreground; in the background, the expire flag recorded earlier lets
     * onResume open it later.
     */
    public void showSessionTimeOut(){
        TxnTimeoutHandler txnTimeOutHandler=new TxnTimeoutHandler(this);
        if (!txnTimeOutHandler.IsMinimize()){
            updateSessionStartFlag(false);
            Intent intents= new Intent(this,TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped in a
        // try.
        try {
            if(broadcastReceiver!=null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e){

        }
        // Cancelling both timers stops any further posts to Handlers that belong to a destroyed
        // activity.
        timerSession.cancel();
        progressTimer.cancel();
        super.onDestroy();
    }

    private void NoInternetAnimation() {
        // The animation is reset and any running one is cleared before it starts, so each call
        // restarts it from the beginning.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.no_internet);
        animation.reset();
        tv_internet_label.clearAnimation();
        tv_internet_label.startAnimation(animation);
    }
}
