package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.TxnTimeoutHandler;
import PWESharedPreferences.screenDimensionHandler;

import SqlliteHelper.PWEDbHelper;

import adapters.CancellationReasonAdapter;
import adapters.CustomSpinnerAdapter;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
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
import listeners.DetectSoftKeyboardHelper;

import org.json.JSONException;
import org.json.JSONObject;

import receivers.ConnectivityReceiver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Activity to set debit card details
 */


public class PWEDebitCardActivity extends AppCompatActivity implements View.OnClickListener, DetectSoftKeyboardHelper.Listener {

    /**
     * Remaining session time, read from the starting intent in onCreate. Because these are static,
     * every instance shares them; the session tick in doTimerTask counts them down, stopTimer
     * zeroes them to end those ticks, and processPayment forwards them to the next activity.
     */
    public static int minutes;
    public static int seconds;
    /**
     * Advances by one per progress tick up to 100; stopTimer sets it to
     * StaticDataModel.TXN_STOP_PROGRESS_CODE, which makes the progress tick cancel its timer.
     */
    public static int progress;

    /***
     * Variables for transaction cancel
     */
    public static int minutes_to_back;
    /**
     * These three hold the counters that stopTimer saw just before zeroing them, so
     * setCancelResult can still return the real remaining time and progress after the timers are
     * stopped.
     */
    public static int seconds_to_back;
    public static int progress_to_back;

    /**
     * 1 when the current card type needs the Luhn check, 0 when it does not. The card number
     * watcher sets it from the matched CardValidationModel and onClick reads it. When no rule
     * matches, it keeps its last value, starting from the 1 that onCreate sets.
     */
    private static int lunhFlag;

    /**
     * Icon of the last matched card type, drawn at the right end of the card number field.
     */
    Drawable cardDrawable;
    EditText editCardNumber, editNameOnCard,editCVVNumber;
    /**
     * The month spinner's position doubles as the month number, because index 0 of CCExpiryMonths
     * is "None". The year spinner's selected text is parsed as the year.
     */
    private Spinner spinnerExpYear, spinnerExpMonth;
    Button buttonPayDebit;
    /**
     * Its click path depends on cancel_rsn_en_flag in onClick.
     */
    public Button buttonUserCancell;
    CustomSpinnerAdapter spinnerMonthAdapter, spinnerYearAdapter;
    /**
     * doContinueTransaction shows linearMainViewHolder and linearCancellationReason in turn.
     * linearLayoutcertificateHolder is hidden while the soft keyboard takes up the screen, and the
     * CVV and expiry holders are hidden while the user has no CVV.
     */
    LinearLayout linearMainViewHolder,linearLayoutRoot,linearSaveCardCheckHolder,
            linearLayoutCvvHolder, linearLayoutcertificateHolder,linearLayoutCheckCvvHolder,
            linearLayoutExpDateHolder;
    /**
     * broadcastReceiver shows or hides this label on connectivity broadcasts, and
     * NoInternetAnimation animates it once.
     */
    public TextView tv_internet_label;
    /**
     * setBasicInfo fills the fee and amount labels once, and initViews gives tv_card_note a fixed
     * heading.
     */
    private TextView tv_conv_fee,tv_amount_to_pay,tv_card_note;
    private TextView textview_amt_payble;

    /***
     * 1 when the card has a CVV, 0 when the user has none
     */
    public static  int  is_cvv = 1;
    /**
     * chechebox_no_cvv drives is_cvv and the visibility of the CVV and expiry rows;
     * chechebox_save_card drives save_card_flag.
     */
    private CheckBox chechebox_no_cvv,chechebox_save_card;
    /**
     * Coupon ids from the starting intent, passed on unchanged to PWEProcessPaymentActivity under
     * two extras.
     */
    private ArrayList<String> selectedCouponIdList;

    /**
     * Hidden by setBasicInfo when the convenience fee is zero.
     */
    private LinearLayout linearConvFeeHolder;
    /**
     * Visible only when the stored payment mode is exactly "test".
     */
    private LinearLayout linear_test_env_notif_holder;

    /**
     * variables for cancellation of transaction
     */
    private LinearLayoutManager layoutManager_c_rasons;
    /**
     * Continue returns from the cancellation panel to the card form; Abort opens the cancel
     * confirmation dialog.
     */
    private Button buttonContinue,buttonAbort;

    /**
     * linearOtherReasonHolder holds editOtherCancelReason and is shown only while the last reason,
     * "Any other reason", is selected.
     */
    LinearLayout linearOtherReasonHolder,linearCancellationReason;
    /**
     * Lists crList. initViews sets the layout manager and fixed size; the adapter is attached
     * later, and only when cancel reasons are enabled.
     */
    private RecyclerView recyclerView_cancellationReason;
    private EditText editOtherCancelReason;
    private ConnectivityReceiver inn_conn_rec;


    /***
     * if the other reason flag is true then the edit text field for the cancellation
     * reason entered by the user is shown
     *
     */
    private boolean is_other_reason_flag;

    /**
     * Built in initCancelReasonAdapter only when cancel reasons are enabled.
     */
    private CancellationReasonAdapter cancellation_reason_adapter;
    private int cancel_rsn_en_flag; // set to 1 when payinfoHandler.getIsCReasonEabled() == 1





    /**
     * Handler class
     */
    public MerchentPaymentInfoHandler payinfoHandler;
    /**
     * Card type rules, filled in order by setCardValidatorExpression. The number watcher uses the
     * first rule whose regex matches, so this order decides which type wins when several prefixes
     * fit.
     */
    ArrayList<CardValidationModel> listCardExpression = new ArrayList<>();
    /**
     * Global variables
     */
    public String access_key=null,paymentoption=null,bankname="",card_num="",cardType="",
            name_on_card="", exp_date="",otherbankname=null, selected_coupon=null, cvv="";
    /**
     * userAgent, device and ismobile are set to "android", "mobile" and 1 in onClick before being
     * passed to processPayment.
     */
    public String userAgent=null,device=null;
    public int ismobile = 1;
    /**
     * Type string of the last matched card rule, sent as cardType. It stays "" until some rule
     * matches.
     */
    public String selected_card_type = "";
    private String paymentRequestEncrypted;
    /**
     * Incremented by the session tick each time a minute is taken off.
     */
    public int count;

    /**
     * setExpiryDateInputs captures these once. Calendar.MONTH is zero-based, so one is added to
     * make currentMonth run from 1 to 12, like the month spinner positions.
     */
    int currentYear;
    int currentMonth;

    /***
     * Transaction variables
     */
    public static int do_continue_same_trxn = 0;
    /**
     * do_continue_same_trxn becomes 1 when the payment screen returns invalid_input_data, and is
     * reported back as continue_same_txn on back press. retry_cancel_count counts failed cancel
     * requests and drives retryCancelRequest.
     */
    public static int retry_cancel_count = 0;






    /***
     * Variables for timer
     */

    boolean cancelTransaction = false;

    /**
     * Rebuilt on each doTimerTask call, since a TimerTask can be scheduled only once.
     */
    TimerTask mTimerTask;
    TimerTask progressTimerTask;
    /**
     * Spinner contents, each starting with "None". setExpiryDateInputs fills them before initViews
     * builds the spinner adapters on them.
     */
    ArrayList<String> CCExpiryYears = new ArrayList<>();
    ArrayList<String> CCExpiryMonths = new ArrayList<>();
    /**
     * The timer threads post each tick to these main-thread Handlers, so views and the shared
     * counters are only touched on the main thread.
     */
    final Handler handler = new Handler();
    /**
     * Fixed-rate timers for the session and progress ticks. They are cancelled by the ticks
     * themselves, by onActivityResult before a restart, and by onDestroy.
     */
    Timer timerSession = new Timer();
    Timer progressTimer = new Timer();
    /**
     * Set on each progress tick.
     */
    public ProgressBar txnSessionProgress;
    private static int setErrorFlag;
    final Handler progresshandler = new Handler();
    /**
     * Non-cancellable "Please wait..." dialog, shown while a cancel request is in flight and
     * dismissed in both Retrofit callbacks.
     */
    private ProgressDialog progressDialog;

    /**
     * card save option variables
     */
    private String save_card_flag ="";
    /**
     * 1 when the starting intent's saved_card_flag is 1, which shows the save card checkbox;
     * save_card_flag holds "true" only while that box is checked.
     */
    private int is_save_card = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /***
         * The following code snippet is set to check screen size, and corresponding to that
         * the activity layout is set.
         */
        screenDimensionHandler scHandler = new screenDimensionHandler(this);
        // Tablets, meaning large or xlarge screens, always get the full layout. Other devices get
        // the small layout when screenDimensionHandler reports a height of 1000 or less.
        if(isTablet(this)){
            setContentView(R.layout.activity_pwedebit_card);
        }
        else {
            if(scHandler.getScHeight()<=1000){
                setContentView(R.layout.activity_pwedebit_card_small);
            }else {
                setContentView(R.layout.activity_pwedebit_card);
            }
        }

        /**
         * Initialize all global variables
         */
        lunhFlag = 1;
        // Static fields outlive the activity, so values left by an earlier instance are reset here
        // before any view or timer reads them.
        setErrorFlag = 0;
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        create_options_menu_flag = 0;
        remaining_time_update_flag = 1;
        is_cvv = 1;
        cancellation_reason = "";

        /***
         * getting the remaining time from intent
         */
        Intent intentRemTime = getIntent();
        // Missing extras give zero time and progress, in which case the first session tick finds
        // 00:00 and cancels the session timer at once.
        selectedCouponIdList = intentRemTime.getStringArrayListExtra("selectedCouponIdList");
        minutes = intentRemTime.getIntExtra("rem_minutes",0);
        seconds = intentRemTime.getIntExtra("rem_seconds",0);
        progress = intentRemTime.getIntExtra("current_progress",0);
        is_save_card  =  intentRemTime.getIntExtra("saved_card_flag",0);
        /**
         * Inflate toolbar with custom
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // onOptionsItemSelected routes the home button to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /**
         * Initialize the Merchant object
         */
        MerchentPaymentInfoHandler minfo = new MerchentPaymentInfoHandler(this);
        getSupportActionBar().setTitle(minfo.getMerchantName());

        /***
         * Setting variable for app minimise
         */
        StaticDataModel.IS_APP_MINIMIZE = 0;
        //Initialising the views
        initViews();

        /**
         * Initialize cancellation reason list here
         */
        configureCancellationReason();

        // Runs after initViews, which assigns tv_internet_label; configureCancellationReason above
        // likewise needs payinfoHandler and the reason RecyclerView that initViews sets up.
        NoInternetAnimation();
    }



    /**
     * method to configure the cancellation reason list adapater
     */

    private void configureCancellationReason() {
        // When reasons are disabled, cancel_rsn_en_flag 0 makes the cancel button go straight to
        // the confirmation dialog, and validateCancellation accepts any state.
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            cancel_rsn_en_flag = 1;
            // The reasons string is read as a JSON-like array by removing brackets, turning the ","
            // between two reasons into a line break, removing quotes and splitting on line breaks.
            // For example, ["A","B, C"] gives A and B, C. An empty string gives one empty reason.
            String[] reasonArray = payinfoHandler.getCancelReasons().replace("[","").replace("]","").replace("\",\"","\n").replace("\"","").split("\n");
            // Ids follow array positions, and "Any other reason" is appended last with the next
            // id. It is therefore always the final list position, which the selection listener
            // checks for.
            crList = new ArrayList<>();
            for (int i = 0;i<reasonArray.length;i++){
                crList.add(new CancellationReasonModel(i,reasonArray[i],false));
            }
            crList.add(new CancellationReasonModel(reasonArray.length,"Any other reason",false));
            initCancelReasonAdapter();
        } else
        {
            cancel_rsn_en_flag = 0;
        }
    }



    private List<CancellationReasonModel> crList = new ArrayList<>();


    /**
     * method to initilize cancellation reason adapter
     */
    private void initCancelReasonAdapter(){

        cancellation_reason_adapter = new CancellationReasonAdapter(crList,
                getApplicationContext(),this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);
        // Keeps at most one reason selected: the tapped position is flagged, all others are
        // cleared, then the list redraws.
        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel reason,
                                     boolean selection_flag, int Position) {
                /**
                 * Set corresponding select or not select
                 */
                for (int i =0; i< crList.size(); i++){
                    if (i == Position){
                        crList.get(i).setSelected_flag(true);
                    }
                    else {
                        crList.get(i).setSelected_flag(false);
                    }
                }
                cancellation_reason_adapter.notifyDataSetChanged();
                // The last position is the free-text reason: its edit field is shown and
                // cancellation_reason is cleared, so validateCancellation reads the typed text
                // instead. Any other position stores that reason's text directly.
                if (Position == crList.size()-1){
                    linearOtherReasonHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag = true;
                    cancellation_reason = "";
                }
                else {
                    linearOtherReasonHolder.setVisibility(View.GONE);
                    is_other_reason_flag = false;
                    cancellation_reason = reason.getReason();
                }
            }
        });
    }


    /**
     * Returns true when reasons are disabled. Otherwise a free-text reason must be non-empty, with
     * an error set on its field, or a listed reason must have been picked, with a toast if not.
     * For free text, the field's text is copied into cancellation_reason so the cancel request
     * sends it.
     */
    public boolean validateCancellation(){

        boolean flag = true;
        if (payinfoHandler.getIsCReasonEabled() == 1)
        {
            if (is_other_reason_flag){
                cancellation_reason = editOtherCancelReason.getText().toString();
                if (cancellation_reason == null || cancellation_reason.equals("")
                        || cancellation_reason.isEmpty()){
                    flag = false;
                    editOtherCancelReason.setError("Please enter reason.");
                }
            }
            else {
                if (cancellation_reason == null || cancellation_reason.equals("")
                        || cancellation_reason.isEmpty()){
                    flag = false;
                    Toast.makeText(getApplicationContext(),"Please select " +
                            "cancellation reason",Toast.LENGTH_LONG).show();
                }
            }
        }
        return flag;
    }


    /**
     * true shows the card form and hides the reason panel; false does the reverse.
     */
    private void doContinueTransaction(boolean do_continue){
        if (do_continue){
            linearMainViewHolder.setVisibility(View.VISIBLE);
            linearCancellationReason.setVisibility(View.GONE);
        }
        else {
            linearMainViewHolder.setVisibility(View.GONE);
            linearCancellationReason.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Checks the configuration's screen size bucket; only the large and xlarge buckets count as
     * tablets.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Starts two fixed-rate tasks: the session tick every 1000 ms, running once at the start, and
     * the progress tick every StaticDataModel.TXN_SESSION_PROGRESS_INTERVAL. Both read the static
     * counters, so stopTimer ends them by changing values rather than by cancelling. Calling this
     * again needs fresh Timer objects if the old ones were cancelled.
     */
    public void  doTimerTask(){

        mTimerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // The timer stops when both counters are zero at the start of a tick. This
                        // is how stopTimer ends the session timer, and also how an already
                        // finished countdown ends. The tick ends there, so seconds never go below
                        // zero.
                        if (minutes == 0 && seconds == 0){
                            if (create_options_menu_flag == 1){
                                pwe_dc_menu.findItem(R.id.menu_txn_session_time).setTitle("Session cancelled");
                            }
                            /**
                             * Cancel the timer totally
                             */
                            timerSession.cancel();
                            return;
                        }

                        // The countdown only moves while the shared txnSessionStartFlag is 1;
                        // updateSessionStartFlag(false) freezes it without stopping the timer.
                        if(StaticDataModel.txnSessionStartFlag == 1) {
                            // With no minutes left, seconds simply drop, so 00:05 becomes 00:04.
                            // Neither branch below fires then, because both need minutes above 0.
                            if (minutes == 0 && StaticDataModel.txnSessionStartFlag == 1) {
                                seconds--;
                            }
                            // With both counters positive, only seconds drop: 03:20 becomes 03:19.
                            if (seconds > 0 && minutes > 0) {
                                seconds--;
                            }
                            // When seconds run out with minutes left, one minute is taken and
                            // seconds restarts at 59, so 02:00 is followed by 01:59. count records
                            // how many minutes have been used this way.
                            else if (seconds == 0 && minutes > 0) {
                                seconds = 59;
                                minutes--;
                                count++;
                            }
                            // Reaching 00:00 here, as after 00:01, ends the session: the expiry
                            // path runs and the timer is cancelled. The flag checks skip the menu
                            // updates once stopTimer has run.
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
           timerSession.scheduleAtFixedRate(mTimerTask, 0, 1000);



        progressTimerTask = new TimerTask() {
            public void run() {
                progresshandler.post(new Runnable() {
                    public void run() {
                        // Once stopTimer has set the stop code, the progress timer is cancelled.
                        if(progress == StaticDataModel.TXN_STOP_PROGRESS_CODE)
                        {
                            progressTimer.cancel();
                        }

                        // The bar is set to progress and then progress is advanced, so values 0 to
                        // 99 are shown and progress ends at 100, after which ticks change nothing.
                        if (progress<=99)
                        {
                            txnSessionProgress.setProgress(progress);
                            progress = progress + 1;

                        }

                    }
                });
            }
        };
            progressTimer.scheduleAtFixedRate(progressTimerTask, 0, StaticDataModel.TXN_SESSION_PROGRESS_INTERVAL);
        }// END :: doTimerTask

    /**
     * Method to update remaining time
     * If remaining time = 0 then show dialog to user to set time up
     */
    private int create_options_menu_flag = 0;
    /**
     * 1 lets timer ticks write the remaining time into the menu; stopTimer sets 0, and
     * onActivityResult sets 1 again when a countdown resumes. create_options_menu_flag becomes 1
     * only once the menu exists, so ticks before that skip the title.
     */
    public int remaining_time_update_flag = 1;
    /**
     * Writes the time as mm:ss with zero padding and a space on each side, so 5 minutes and 7
     * seconds give " 05:07 ". On expiry it stores the expired flag, which onResume checks, and
     * calls showSessionTimeOut, which opens the timeout screen only while the app is not
     * minimized.
     */
    private void updateRemainingTime(boolean sessionExpired) {
        MenuItem mi = null;
        if (create_options_menu_flag==1){
          mi = pwe_dc_menu.findItem(R.id.menu_txn_session_time);
        }
        if (sessionExpired){
            if (create_options_menu_flag==1){
               mi.setTitle("Session Expired !");
            }
            /**
             * Mark the transaction session as expired
             */
            TxnTimeoutHandler txnTimeout = new TxnTimeoutHandler(this);
            txnTimeout.setIsTxnSessionExpire(true);
            showSessionTimeOut();
        }
        else {
            String min = Integer.toString(minutes);
            String sec = Integer.toString(seconds);
            if (min.length() == 1) {
                min = "0" + min;
            }
            if (sec.length() == 1) {
                sec = "0" + sec;
            }
            if (create_options_menu_flag==1){
               mi.setTitle(" " + min + ":" + sec +" ");
            }
        }
    }


    /***
     * object for Menu to update the remaining time
     */
    private Menu pwe_dc_menu;
    private MenuItem timerMenuItem;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both menu callbacks keep the menu so timer ticks can find the session time item by id.
        pwe_dc_menu = menu;
        create_options_menu_flag = 1;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pwe_debit_card, menu);
        pwe_dc_menu = menu;
        create_options_menu_flag = 1;
        return true;
    }

    /**
     * tv_conv_fee,tv_amount_to_pay
     * Method to initialise the widgets
     */
    private void initViews() {
        //Intialise no Internet receiver
        registerReceiver(broadcastReceiver, new IntentFilter("ConnectivityBroadCast"));
        /***
         * Initialise no internet label
         */
        tv_internet_label = (TextView)findViewById(R.id.no_internet_text);
        /**
         * Linear layout and textview initialisations
         */
        linearConvFeeHolder = (LinearLayout) findViewById(R.id.linear_conv_fee_holder);
        // initViews wires everything in order: views first, then the timers, then amounts, card
        // rules, the number watcher and the checkbox listeners, since each of these reads views
        // assigned here.
        tv_amount_to_pay = (TextView)findViewById(R.id.txt_amount_to_pay);
        tv_conv_fee = (TextView)findViewById(R.id.txt_conv_fee);
        tv_card_note = (TextView)findViewById(R.id.txt_card_note);
        tv_card_note.setText("Debit Card Details");


        // Fills CCExpiryMonths and CCExpiryYears before the spinner adapters below are built on
        // those lists.
        setExpiryDateInputs();

        /****
         * Creating object and
         * Variable Initilise
         */
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        //Initialize process dailog
        progressDialog = new ProgressDialog(this,R.style.PweProgressDialogTheme);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        linearLayoutcertificateHolder = (LinearLayout) findViewById(R.id.linear_layout_certificates);
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        linearLayoutRoot = (LinearLayout)findViewById(R.id.root_linear_debit_card);
        linearSaveCardCheckHolder = (LinearLayout)findViewById(R.id.linear_check_save_card_holder);
        linearLayoutCvvHolder = (LinearLayout)findViewById(R.id.linear_cvv_number_holder);
        linearLayoutCheckCvvHolder = (LinearLayout)findViewById(R.id.linear_check_cvv_holder);
        linearLayoutExpDateHolder = (LinearLayout)findViewById(R.id.linear_exp_date_holder_dc);
        linear_test_env_notif_holder = (LinearLayout)findViewById(R.id.linear_test_notification_holder);
        final MerchentPaymentInfoHandler payHandler = new MerchentPaymentInfoHandler(this);

        if(payHandler.getPaymentMode().equals("test"))
        {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        }
        else
        {
            linear_test_env_notif_holder.setVisibility(View.GONE);

        }

        /**
         * Initialise variables for cancellation reason
         */

        layoutManager_c_rasons = new LinearLayoutManager(this);
        // The reason list is prepared here, but configureCancellationReason attaches its adapter
        // later, and only when reasons are enabled.
        recyclerView_cancellationReason = (RecyclerView)findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        recyclerView_cancellationReason.setHasFixedSize(true);

        buttonContinue = (Button) findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);

        buttonAbort = (Button)findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);


        linearCancellationReason = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        linearMainViewHolder = (LinearLayout) findViewById(R.id.linear_dc_view_holder);
        editOtherCancelReason = (EditText)findViewById(R.id.edit_other_reason);
        linearOtherReasonHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        // The free-text reason field starts hidden and appears only when "Any other reason" is
        // picked.
        linearOtherReasonHolder.setVisibility(View.GONE);


        buttonPayDebit = (Button) findViewById(R.id.button_pay_debit_card_opt);

        editCVVNumber = (EditText)findViewById(R.id.edit_cvv_number);
        chechebox_no_cvv = (CheckBox)findViewById(R.id.check_dont_have_cvv);

        chechebox_save_card = (CheckBox)findViewById(R.id.check_save_card);
        if(is_save_card == 1)
        {
            linearSaveCardCheckHolder.setVisibility(View.VISIBLE);

        }
        else
        {
            linearSaveCardCheckHolder.setVisibility(View.GONE);
        }



        editNameOnCard = (EditText) findViewById(R.id.edit_name_on_card);
        buttonPayDebit.setOnClickListener(this);
        // validateCardDetails adds this field's watcher near the end of initViews.
        editCardNumber = (EditText) findViewById(R.id.edit_debit_card_number);
        txnSessionProgress = (ProgressBar) findViewById(R.id.txn_session_progress_bar);

        buttonUserCancell = (Button) findViewById(R.id.button_cancel_trxn_debit);
        buttonUserCancell.setOnClickListener(this);
        /***
         * Drop down for month and year
         */
        spinnerExpMonth = (Spinner)findViewById(R.id.spin_deb_exp_month);
        spinnerExpYear = (Spinner)findViewById(R.id.spin_deb_exp_yr);
        // Offsets the year drop-down by 30 pixels; the call exists from API 16 onward.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) spinnerExpYear.setDropDownVerticalOffset(30);

        //Calling Timer task
        doTimerTask();


        ArrayAdapter<String> aspCArrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_layout, CCExpiryMonths);
        // The spinners use CustomSpinnerAdapter over the lists filled by setExpiryDateInputs,
        // labelled "Month" and "Year".
        spinnerMonthAdapter = new CustomSpinnerAdapter(this,CCExpiryMonths,"Month");
        spinnerExpMonth.setAdapter(spinnerMonthAdapter);
        spinnerYearAdapter = new CustomSpinnerAdapter(this,CCExpiryYears,"Year");
        spinnerExpYear.setAdapter(spinnerYearAdapter);
        /***
         * Variable for reset the timeout
         */
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        // Clears any stored session-expired flag from an earlier run, so onResume does not open
        // the timeout screen for this new session.
        txnTimeOutHandler.setIsTxnSessionExpire(false);
        /*
        Calling the necessary methods.
         */
        setBasicInfo();
        // setCardValidatorExpression must fill listCardExpression before validateCardDetails adds
        // the watcher that reads it; setBasicInfo needs payinfoHandler and buttonPayDebit, which
        // are assigned above.
        setCardValidatorExpression();
        validateCardDetails();
        oncheckChange();
        getkeyBoardStatus();
    }


    /**
     * The root view's height minus the activity root's height is taken as the space the soft
     * keyboard uses.
     */
    private void getkeyBoardStatus(){
        // getting the root layout of the activity and setting up a global layout listener on this view
        final View activityRootView = findViewById(R.id.root_linear_debit_card);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // The threshold is 300 dp, converted to pixels for the screen's density. The
                // certificate strip is hidden while the height difference is above that.
                if (heightDiff > dpToPx(PWEDebitCardActivity.this, 300)) { // if the difference is large, it's probably a keyboard...
                    linearLayoutcertificateHolder.setVisibility(View.GONE);

                }
                else{
                    linearLayoutcertificateHolder.setVisibility(View.VISIBLE);

                }

            }
        });
    }

    /**
     * Converts dp to pixels using the screen density; 300 dp at a density of 2.0 gives 600 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /*
   Stop timer
    */
    public void stopTimer()
    {
        /**
         * To update the remainig time
         */
        remaining_time_update_flag = 0;
        // Saving the counters before zeroing them lets back press report the real remaining time.
        // Zero minutes and seconds make the next session tick cancel timerSession, and the stop
        // code makes the next progress tick cancel progressTimer, so stopping takes effect on the
        // following tick.
        minutes_to_back = minutes;
        seconds_to_back = seconds;
        progress_to_back = progress;
        minutes = 0;
        seconds = 0;
        progress = StaticDataModel.TXN_STOP_PROGRESS_CODE;

    }

    /*
    Set basic infromation
     */
    private void setBasicInfo() {
        // The debit card amount from PayAmountHelper is used when it is not 0. When it is 0, the
        // merchant's stored amount is used instead, converted to a Double through its string form.
        // Amounts print in Double's string form, so 250 shows as 250.0.
        Double final_amount = 0.0;
        Double ConvFee = 0.0;
        Double payAmt;

        PayAmountHelper pamtHelper = new PayAmountHelper(this);
        payAmt = pamtHelper.getPaymentAmount("debitcard");

        if(payAmt == 0){
            Float paymentAmount = payinfoHandler.getPayAmount();
            final_amount = Double.parseDouble(paymentAmount.toString());
        }
        else
        {
            final_amount=payAmt;
        }


        // A zero fee hides the fee row. Otherwise the fee is shown with the rupees string, for
        // example a fee of 10 reads as 10.0 inside the brackets.
        ConvFee = pamtHelper.getConvenienceFee("debitcard");
        if(ConvFee == 0)
        {
            linearConvFeeHolder.setVisibility(View.GONE);
        }
        else
        {
            linearConvFeeHolder.setVisibility(View.VISIBLE);
            tv_conv_fee.setText("Convenience fee( " + getApplicationContext().getString(R.string.rupees) +" "+ ConvFee +" )");

        }



        buttonPayDebit.setText("Pay  " + getApplicationContext().getString(R.string.rupees)+" "+ final_amount);
        tv_amount_to_pay.setText(" " + getApplicationContext().getString(R.string.rupees)+" "+ final_amount);

    }



    /*
    Method for those people who does not have card's cvv
     */
    private void oncheckChange() {

        /**
         * Set a on click listner for check disabled
         */
        chechebox_no_cvv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // is_cvv 0 hides both the CVV and expiry rows; validateAllFields then skips their
            // checks, and onClick sends an empty CVV and expiry with iscvv "on". Checking the box
            // also gives the check row wrap width, aligned left.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (chechebox_no_cvv.isChecked()) {
                    is_cvv = 0;
                    linearLayoutCvvHolder.setVisibility(View.GONE);
                    linearLayoutExpDateHolder.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.LEFT;
                    linearLayoutCheckCvvHolder.setLayoutParams(layoutParams);
                } else {
                    is_cvv = 1;
                    linearLayoutCvvHolder.setVisibility(View.VISIBLE);
                    linearLayoutExpDateHolder.setVisibility(View.VISIBLE);
                }
            }
        });

        /**
         * Check listener for save card
         */
        chechebox_save_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                 // save_card_flag is passed to the payment screen as flag_save_card.
                 if(chechebox_save_card.isChecked())
                 {
                     save_card_flag = "true" ;

                 }
                 else
                 {
                     save_card_flag = "";

                 }
            }
        });


    }

    /*
    Method to set expiry month and year
     */
    private void setExpiryDateInputs() {

        // Must run only once, since each call appends to the lists and a second call would repeat
        // every entry.
        Calendar now = Calendar.getInstance();
        currentYear = now.get(Calendar.YEAR);
        currentMonth = now.get(Calendar.MONTH) + 1;

        /***
         * Changing calender time upto 30 year from current date
         */
        CCExpiryYears.add("None");

        // The year list holds "None" followed by 31 years starting with the current one, 32
        // entries in all. The month list holds "None" and then 12 months, so each month's index
        // equals its number, which onClick and validateAllFields rely on.
        for(int i  = currentYear;i<=currentYear+30;i++)
        {
            CCExpiryYears.add(Integer.toString(i));

        }

        /**
         * Expiry months adding
         */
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


    /*
    Method to validate card details
     */
    private void validateCardDetails() {


        // The watcher's work is in afterTextChanged; onTextChanged only clears the card icon when
        // the field becomes empty.
        editCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.toString().isEmpty()) {
                    editCardNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }

            @Override
            public void afterTextChanged(Editable cardString) {

                String ccNum = cardString.toString();
                InputFilter[] FilterArray = new InputFilter[1];


                // Rules are tried in list order, and the loop stops at the first match, setting
                // the Luhn flag, CVV length, icon and selected_card_type. For example, the seven
                // digits 4111111 reach the visa rule, while the six digits 411111 match none. With
                // no match, all four keep the values from the last match.
                for (CardValidationModel cardModel : listCardExpression) {
                    if (ccNum.matches(cardModel.getCard_reg_exp())) {

                        if (cardModel.isLuhnFlag()) {
                            lunhFlag = 1;
                        } else {
                            lunhFlag = 0;
                        }
                        // The amex type allows a 4-digit CVV and every other type allows 3; each
                        // match replaces the CVV field's filters.
                        if(cardModel.getCard_type().equals("amex")){
                            //amex 4 digit filter
                            FilterArray[0] = new InputFilter.LengthFilter(4);
                            editCVVNumber.setFilters(FilterArray);
                        }else{
                            FilterArray[0] = new InputFilter.LengthFilter(3);
                            editCVVNumber.setFilters(FilterArray);
                        }
                        cardDrawable = ContextCompat.getDrawable(getApplicationContext(), cardModel.getCard_image());
                        editCardNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, cardDrawable, null);
                        if(cardModel.getCard_type()!=null)
                        {
                            selected_card_type = cardModel.getCard_type();
                        }

                        break;
                    }
                }


            }
        });
    }


    /*
    Set Card validation expression
     */
    private void setCardValidatorExpression() {

        //elo
        String eloType = "elo";
        // Each rule is a type string, a regex, an icon and a Luhn flag. Most regexes only test a
        // prefix and allow any digits after it. The visa, mastercard, amex, dinersclub and jcb
        // rules need a minimum length before they match, and the discover regex matches exactly
        // four digits only.
        String eloReg = "^(4011|4312|4389|4514|4573|4576|5041|5066|5067|509|6362|6363|650|6516|6550)\\d*";
        int eloImg = R.drawable.elo_icon;
        boolean eloLunhFlag = true;
        CardValidationModel eloModel = new CardValidationModel(eloType, eloReg, eloImg, eloLunhFlag);
        listCardExpression.add(eloModel);

        //visaelectron
        String vElectronType = "visaelectron";
        String vElectronReg = "^(4026|417500|4405|4508|4844|4913|4917)\\d*";
        int vElectronImg = R.drawable.visa_electron;
        boolean vElectronlunhFlag = true;
        CardValidationModel vElectronModel = new CardValidationModel(vElectronType, vElectronReg, vElectronImg, vElectronlunhFlag);
        listCardExpression.add(vElectronModel);

        //maestro
        String maestroType = "maestro";
        String maestroReg = "^(5018|5020|504433|5038|6304|6031|6220|6759|676[1-3])\\d*";
        int maestroImg = R.drawable.maestro_icon;
        boolean maestrolunhFlag = true;
        CardValidationModel maestroModel = new CardValidationModel(maestroType, maestroReg, maestroImg, maestrolunhFlag);
        listCardExpression.add(maestroModel);

        //forbrugsforeningen
        String forbrugsType = "forbrugsforeningen";
        String forbrugsReg = "^(600)\\d*";
        // forbrugsforeningen reuses the elo icon.
        int forbrugsImg = R.drawable.elo_icon;
        boolean forbrugslunhFlag = true;
        CardValidationModel forbrugsModel = new CardValidationModel(forbrugsType, forbrugsReg, forbrugsImg, forbrugslunhFlag);
        listCardExpression.add(forbrugsModel);

        //dankort
        String dankortType = "dankort";
        String dankortReg = "^(5019)\\d*";
        int dankortImg = R.drawable.dankort_icon;
        boolean dankortlunhFlag = true;
        CardValidationModel dankortModel = new CardValidationModel(dankortType, dankortReg, dankortImg, dankortlunhFlag);
        listCardExpression.add(dankortModel);

        //visa
        String visaType = "visa";
        String visaReg = "^4[0-9]{6,}$";
        int visaImg = R.drawable.debit_icon;
        boolean visalunhFlag = true;
        CardValidationModel visaModel = new CardValidationModel(visaType, visaReg, visaImg, visalunhFlag);
        listCardExpression.add(visaModel);

        //mastercard
        String masterType = "mastercard";
        String masterReg = "^(5[1-5]|2[2-7])[0-9]{5,}$";
        int masterImg = R.drawable.master_card_icon;
        boolean masterFlag = true;
        CardValidationModel masterModel = new CardValidationModel(masterType, masterReg, masterImg, masterFlag);
        listCardExpression.add(masterModel);

        //amex
        String amexType = "amex";
        String amexReg = "^3[47][0-9]{5,}$";
        int amexImg = R.drawable.amex_icon;
        boolean amexFlag = true;
        CardValidationModel amexModel = new CardValidationModel(amexType, amexReg, amexImg, amexFlag);
        listCardExpression.add(amexModel);

        //dinersclub
        String DcType = "dinersclub";
        String DcReg = "^3(?:0[0-5]|[68][0-9])[0-9]{4,}$";
        int DcImg = R.drawable.diners_club_icon;
        boolean DcFlag = true;
        CardValidationModel DcModel = new CardValidationModel(DcType, DcReg, DcImg, DcFlag);
        listCardExpression.add(DcModel);

        //rupay
        String rupayType = "rupay";
        String rupayReg = "^(508[5-9]|60(6|7)[0-9]|608[0-5]|65(2|3)[0-9])\\d*";
        int rupayImg = R.drawable.rupay_icon;
        boolean rupayFlag = true;
        CardValidationModel rupayModel = new CardValidationModel(rupayType, rupayReg, rupayImg, rupayFlag);
        listCardExpression.add(rupayModel);

        //discover
        String discoverType = "discover";
        String discoverReg = "^6(?:011|5[0-9]{2})$";
        int discoverImg = R.drawable.discover_icon;
        boolean discoverFlag = true;
        CardValidationModel discoverModel = new CardValidationModel(discoverType, discoverReg, discoverImg, discoverFlag);
        listCardExpression.add(discoverModel);

        //unionpay
        String unionType = "unionpay";
        String unionReg = "^(62|88)\\d*";
        int unionImg = R.drawable.union_pay_icon;
        // unionpay is the only rule with the Luhn flag off, so numbers of that type skip
        // creditCardValidator in onClick.
        boolean unionFlag = false;
        CardValidationModel unionModel = new CardValidationModel(unionType, unionReg, unionImg, unionFlag);
        listCardExpression.add(unionModel);

        //jcb
        String jcbType = "jcb";
        String jcbReg = "^(?:2131|1800|35[0-9]{3})[0-9]{3,}$";
        int jcbImg = R.drawable.jcb_icon;
        boolean jcbFlag = true;
        CardValidationModel jcbModel = new CardValidationModel(jcbType, jcbReg, jcbImg, jcbFlag);
        listCardExpression.add(jcbModel);

    }


    /**
     * Every click first checks connectivity. Without it, only the no-internet snackbar appears,
     * whatever was clicked, including the cancel and reason buttons.
     */
    @Override
    public void onClick(View view) {

        ConnectionDetector check_internet = new ConnectionDetector(this);
        int viewId = view.getId();

         if(check_internet.isConnectingToInternet()) {

                 if (viewId == R.id.button_pay_debit_card_opt) {
                         String cardNumber = editCardNumber.getText().toString();


                         String base_cn ="";
                         String base_name_on_c ="";
                         String base_exp_dt ="";
                         String base_cvv ="";


                         // The Luhn check runs before field validation. On a Luhn failure, only
                         // the card number error is shown. A type with the Luhn check off skips it.
                         if (lunhFlag == 0 || creditCardValidator(cardNumber)) {
                             // validateAllFields sets its own errors and toasts; only when it
                             // returns true is anything encrypted or sent.
                             if (validateAllFields()) {
                                 /***
                                  * Variable Order #        1 => Access Key
                                  *                         2 => Payment Option (paymentoption)
                                  *                         3 => Bank Name
                                  *                         4 => Card Number
                                  *                         5 => Name on Card
                                  *                         6 => Card Type (VISA/Mastercard etc)
                                  *                         7 => Expiry Date
                                  *                         8 => Selected Coupons
                                  *                         9 => Other Bank Name
                                  *                         10 => Card CVV
                                  *                         11 => User Agent
                                  *                         12 => Device
                                  *                         13 => Mobile (1/0)
                                  *                         14 => CVV flag (on/off)
                                  */

                                 access_key = payinfoHandler.getMerchantAccessKey();
                                 paymentoption = "debitcardview";
                                 card_num = editCardNumber.getText().toString();
                                 name_on_card = editNameOnCard.getText().toString();
                                 cardType = selected_card_type;
                                 // The month position is the month number, zero-padded: position 7
                                 // gives "07", so exp_date reads as 07/ followed by the selected
                                 // year text.
                                 String exp_month = Integer.toString(spinnerExpMonth.getSelectedItemPosition());
                                 if(exp_month.length() == 1)
                                 {
                                     exp_month = "0"+exp_month;
                                 }
                                 String exp_year = spinnerExpYear.getSelectedItem().toString();
                                 // is_cvv_param is "off" when a CVV is given and "on" when paying
                                 // without one; in the second case the expiry date and CVV are
                                 // sent empty.
                                 if(is_cvv==1) {
                                     exp_date = exp_month + "/" + exp_year;
                                     cvv = editCVVNumber.getText().toString();
                                     is_cvv_param = "off";
                                 }
                                 else
                                 {
                                     /**
                                      * turn on payment without cvv
                                      */
                                     is_cvv_param = "on";
                                     exp_date = "";
                                     cvv = "";
                                 }
                                 RsaHelper rsaHelp = new RsaHelper();


                                 try {

                                     // Each field is encrypted separately with the RSA public key
                                     // from StaticDataModel and then Base64-encoded without line
                                     // breaks. If encryption throws, the stack trace is printed,
                                     // any field not yet encoded keeps the empty string set above,
                                     // and processPayment is still called.
                                     byte[] num_arr = rsaHelp.RSAEncrypt(card_num, RsaHelper.loadPublicKey(StaticDataModel.public_key_for_rsa));
                                     base_cn = Base64.encodeToString(num_arr, Base64.NO_WRAP);

                                     byte[] name_arr = rsaHelp.RSAEncrypt(name_on_card, RsaHelper.loadPublicKey(StaticDataModel.public_key_for_rsa));
                                     base_name_on_c = Base64.encodeToString(name_arr, Base64.NO_WRAP);

                                     byte[] ctype_arr = rsaHelp.RSAEncrypt(cardType, RsaHelper.loadPublicKey(StaticDataModel.public_key_for_rsa));
                                     String base_ctype = Base64.encodeToString(ctype_arr, Base64.NO_WRAP);

                                     byte[] exp_date_arr = rsaHelp.RSAEncrypt(exp_date, RsaHelper.loadPublicKey(StaticDataModel.public_key_for_rsa));
                                     base_exp_dt = Base64.encodeToString(exp_date_arr, Base64.NO_WRAP);

                                     /*
                                     Encrypt the CVV
                                      */
                                     byte[] cvv_arr = rsaHelp.RSAEncrypt(cvv, RsaHelper.loadPublicKey(StaticDataModel.public_key_for_rsa));
                                     base_cvv = Base64.encodeToString(cvv_arr, Base64.NO_WRAP);


                                 } catch (GeneralSecurityException e) {
                                     e.printStackTrace();
                                 } catch (IOException e) {
                                     e.printStackTrace();
                                 }
                                 userAgent = "android";
                                 device = "mobile";
                                 ismobile = 1;
                                 //OnClick Invoking processPayment activity and passing data through intent.
                                 processPayment(access_key, paymentoption, bankname,
                                         base_cn, base_name_on_c, cardType, base_exp_dt, selectedCouponIdList,
                                         otherbankname, base_cvv, userAgent, device, ismobile,is_cvv_param);
                             }
                         } else {
                             editCardNumber.setError("Invalid Card Number");
                         }
                 }


            // With reasons enabled, the cancel button switches to the reason panel first, and
            // btn_abort_txn there opens the confirmation. Otherwise the cancel button opens the
            // confirmation directly.
            if (viewId == R.id.button_cancel_trxn_debit) {
                if (cancel_rsn_en_flag == 1) {
                    doContinueTransaction(false);
                } else {
                    showUserCancelDialog();
                }
            }
             // Continue acts only when reasons are enabled, and returns to the card form.
             if (viewId == R.id.btn_continue_txn){
                 if (cancel_rsn_en_flag == 1){
                     doContinueTransaction(true);
                 }
            }
            if (viewId == R.id.btn_abort_txn){
                showUserCancelDialog();
            }



        }
        else
        {
            /**
             * SHOW NO INTERNET CONNECTION MESSAGE
             */
            showNoInternetSnack();

        }

    }

    /**
     * Sent as the status in the cancel request; it is set to 1 when the user confirms.
     */
    private static int status_cancel;

    /**
     * Static, so it survives between instances. onCreate resets it, and the reason list and
     * validateCancellation fill it.
     */
    private static String cancellation_reason = "";



    /**
     * Non-cancellable confirmation. On Ok the reason is validated first; if that fails, the dialog
     * closes with the error shown and nothing is sent, so the user can fix the reason and try
     * again.
     */
    private void showUserCancelDialog() {

        AlertDialog.Builder alertDialog;
        alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        alertDialog.setCancelable(false);
        alertDialog.setMessage("Do you really want to cancel the transaction ?");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (validateCancellation()){
                    cancelTransaction = true;
                    status_cancel = 1;
                    sendUserCancelRequest();
                }
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }


    /**
     * Builds a Retrofit client with ToStringConverterFactory, so the response body arrives as a
     * String, and enqueues the cancel call. A non-null body goes to handleUserCancelResponse, a
     * null body only shows a toast, and a network failure goes through retryCancelRequest.
     */
    private void sendUserCancelRequest(){

        MerchentPaymentInfoHandler payinfoHandler = new MerchentPaymentInfoHandler(this);
        /**
         * GETTTING MERCHANT ACCESS_KEY
         */
        access_key = payinfoHandler.getMerchantAccessKey();
        /**
         * set base url
         */
        String EndPointUrl;
        // Test mode uses REST_BASE_URL_TEST and any other mode uses the live base URL; both get
        // /webservice/ appended.
        if(payinfoHandler.getPaymentMode().equals("test")) {
            EndPointUrl = StaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        }
        else {
            EndPointUrl = StaticDataModel.REST_BASE_URL + "/webservice/";
        }

        progressDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(EndPointUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI rApi = retrofit.create(RetroAPI.class);

        // The request carries the merchant access key, status_cancel and cancellation_reason.
        Call<String> call = rApi.userCancelRequest(access_key,status_cancel,cancellation_reason);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (progressDialog!=null){progressDialog.dismiss();}
                if (response!=null && response.body()!=null){
                    String responseJson = response.body().toString();
                    handleUserCancelResponse(responseJson);
                }
                else {
                    Toast.makeText(getApplicationContext(),"Please try again",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                if (progressDialog!=null){progressDialog.dismiss();}
                // The first failure asks the user to retry and the second gives up.
                // retryCancelRequest resets the count to 0 on the second failure, so a later
                // failure starts the cycle again at 1.
                retry_cancel_count++;
                if (retry_cancel_count <= 2) {
                    retryCancelRequest();
                }
            }
        });
    }

    /**
     * Stops the timers and takes final_response from the JSON body, leaving it null if the body
     * cannot be parsed or lacks that key. It then marks the session cancelled in the local
     * database and returns RESULT_CANCELED to the caller, with result user_cancelled and that
     * response.
     */
    private void handleUserCancelResponse(String responseJson){

        stopTimer();
        String responseToMerchant = null;
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            responseToMerchant = jsonObject.getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = "user_cancelled";

        PWEDbHelper dbHelper = new PWEDbHelper(this);
        dbHelper.updateTxnSessionTimerStatus("session_expired", "session_expired_cancell_true");
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response",responseToMerchant);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }


    /**
     * On the first failure the user can resend the request, after the reason is checked again. On
     * the second, the count is reset and Ok ends the activity with user_cancelled and a fixed
     * connection message, stopping the timers before finishing.
     */
    private void retryCancelRequest(){

        if (retry_cancel_count==1){

            AlertDialog.Builder alertDialog;
            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please retry ");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (validateCancellation()){
                        sendUserCancelRequest();
                    }

                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        }
        if (retry_cancel_count==2){
            retry_cancel_count = 0;
            AlertDialog.Builder alertDialog;
            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Failed");
            alertDialog.setMessage("Please check your internet connection !");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /**
                     * Confirm here
                     */
                    String result = "user_cancelled";
                    Intent intent = new Intent();
                    intent.putExtra("result", result);
                    intent.putExtra("payment_response","This transaction is dropped because weak internet connection !");
                    setResult(Activity.RESULT_CANCELED, intent);
                    stopTimer();
                    finish();
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        }
    }



    /*
     Transfer the control to the process payment activity with data through the intent.
    */
    private void processPayment(final String access_key,
                                final String paymentoption,
                                final String bankname,
                                final String card_num,
                                final String name_on_card,
                                final String cardType,
                                final String exp_date,
                                final ArrayList<String> selected_coupon,
                                final String otherbankname,
                                final String cvv,
                                final String userAgent,
                                final String device,
                                final int ismobile,final String iscvv

    ) {

        //Init
        Intent intentProcessPayment = new Intent(this, PWEProcessPaymentActivity.class);

        /***
         * Processing intent to next intent
         */
        intentProcessPayment.putExtra("rem_minutes",minutes); //PASSING MINUTES TO NEXT
        // Remaining minutes, seconds and progress travel with the request so the payment screen
        // can continue the same countdown. onActivityResult reads them back from the returned
        // intent as rem_minutes, rem_seconds and rem_progress.
        intentProcessPayment.putExtra("rem_seconds",seconds); // PASSING SECONDS TO NEXT
        intentProcessPayment.putExtra("current_progress", progress); // PASSING PROGRESS TO NEXT

        /*
        Pass data to next intent
         */
        intentProcessPayment.putExtra("access_key", access_key);
        // Card number, name, expiry and CVV arrive here already encrypted and Base64-encoded;
        // cardType is the plain type string.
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
        intentProcessPayment.putExtra("iscvv", iscvv);
        // flag_save_card is "true" or ""; saved_card_cvv and card_id are always empty from this
        // screen.
        intentProcessPayment.putExtra("flag_save_card", save_card_flag);
        intentProcessPayment.putExtra("saved_card_cvv", "");
        intentProcessPayment.putExtra("card_id", "");
        intentProcessPayment.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);
        // The result comes back to onActivityResult under StaticDataModel.PWE_REQUEST_CODE.
        startActivityForResult(intentProcessPayment, StaticDataModel.PWE_REQUEST_CODE);
    }// END :: processpayment


    /*
    Set User Clicks on actionBar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is handled as a back press, which returns back_pressed to the
        // caller.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /*
    Credit card validator  ---> luhn algorithm.
     */
    protected boolean creditCardValidator(String cardNumber) {
        // Luhn check: from the second-to-last digit leftward, every other digit is doubled, a
        // result above 9 becomes its digit sum through j % 10 + 1, and the number passes when the
        // total is a multiple of 10. For 79927398713 the digits become 7 9 9 4 7 6 9 7 7 2 3,
        // totalling 70, so it passes. Any non-digit makes parseInt throw and the method returns
        // false; an empty string sums to 0 and returns true.
        try {
            int[] ints = new int[cardNumber.length()];
            for (int i = 0; i < cardNumber.length(); i++) {
                ints[i] = Integer.parseInt(cardNumber.substring(i, i + 1));
            }
            for (int i = ints.length - 2; i >= 0; i = i - 2) {
                int j = ints[i];
                j = j * 2;
                if (j > 9) {
                    j = j % 10 + 1;
                }
                ints[i] = j;
            }
            int sum = 0;
            for (int i = 0; i < ints.length; i++) {
                sum += ints[i];
            }
            if (sum % 10 == 0) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }



    //Validating form
    public boolean validateAllFields() {
        // Sets an error on each failing field rather than stopping at the first, so all problems
        // show at once. CVV and expiry are checked only while is_cvv is not 0.
        boolean validationFlag = true;

        if (is_cvv != 0) {



            String cvvRegex = "[0-9]+";
            Pattern pattern = Pattern.compile(cvvRegex);
            Matcher matcher = pattern.matcher(editCVVNumber.getText().toString());
            // find succeeds on any digit anywhere, so this check fails only for text with no digit
            // at all. The length checks below can then replace the error text, so an empty field
            // ends with "Enter CVV Number".
            if (!matcher.find()) {
                editCVVNumber.setError("Enter valid cvv number !");
                validationFlag = false;
            }
            if (editCVVNumber.getText().toString().isEmpty()) {
                editCVVNumber.setError("Enter CVV Number");
                validationFlag = false;
            } else if (editCVVNumber.getText().toString().length() < 3) {
                editCVVNumber.setError("Invalid CVV Number");
                validationFlag = false;
            }


            int selected_exp_month = spinnerExpMonth.getSelectedItemPosition();
            String selected_exp_year = spinnerExpYear.getSelectedItem().toString();

            // Both spinners must be past "None". The card counts as expired only for a month
            // before the current one in a year not after the current one. So in month 5, month 4
            // of this year fails, while month 4 of next year and month 5 of this year pass.
            if (!selected_exp_year.equals("None") && selected_exp_month > 0) {
                int selected_year = Integer.parseInt(selected_exp_year);
                if ((selected_exp_month < currentMonth && selected_year <= currentYear)) {
                    Toast.makeText(this,"Your card has been expired",Toast.LENGTH_LONG).show();
                    validationFlag = false;
                }
            } else {
                Toast.makeText(this,"Please select Expiry Date",Toast.LENGTH_LONG).show();
                validationFlag = false;
            }
        }
        if (editNameOnCard.getText().toString().isEmpty()) {
            editNameOnCard.setError("Enter Name");
            validationFlag = false;
        }

        if (editCardNumber.getText().toString().isEmpty()) {
            editCardNumber.setError("Enter Card Number");
            validationFlag = false;
        }


        return validationFlag;
    }// END :: validateAllFields


    /*
    Overriding Activity Result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any result for the payment request first stops the timers. invalid_input_data means the
        // user stays here: the returned time and progress are restored, and the countdown restarts
        // if any time is left; with none left, the session is marked expired. Every other result
        // is passed up unchanged and this activity finishes.
        if (requestCode == StaticDataModel.PWE_REQUEST_CODE) {

            //Stop session timer hnadler
            stopTimer();
            /**
             * To check success payment
             */

            if (data.getStringExtra("result").equals("invalid_input_data")){
                minutes = data.getIntExtra("rem_minutes",0);
                seconds = data.getIntExtra("rem_seconds",0);
                progress = data.getIntExtra("rem_progress",0);
                do_continue_same_trxn = 1;
                if (minutes<=0 && seconds<=0){
                    updateRemainingTime(true);
                }
                else {
                    // Re-enables the menu updates that stopTimer turned off.
                    remaining_time_update_flag = 1;

                    // The values restored above hide stopTimer's stop values from the running
                    // ticks, so the old timers are cancelled here. A cancelled java.util.Timer
                    // cannot be scheduled again, so new Timer objects are needed before
                    // doTimerTask restarts the countdown.
                    timerSession.cancel();
                    progressTimer.cancel();
                    timerSession = new Timer();
                    progressTimer = new Timer();
                    doTimerTask();
                }

            }
            else {
                setResult(resultCode,data);
                finish();
            }

        }

    }

    @Override
    public void onBackPressed() {
        // setCancelResult stops the timers, sets the back_pressed result with the time saved by
        // stopTimer, and calls finish before the normal back handling runs.
        setCancelResult();
        super.onBackPressed();
    }

    private void setCancelResult(){
        stopTimer();

        String result = "back_pressed";
        Intent intent = new Intent();
        intent.putExtra("result", result);
        // These are the values stopTimer saved, because minutes and seconds are already zero at
        // this point.
        intent.putExtra("rem_minutes",minutes_to_back);
        intent.putExtra("rem_seconds",seconds_to_back);
        intent.putExtra("rem_progress",progress_to_back);
        intent.putExtra("continue_same_txn",do_continue_same_trxn);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }


    /*
        Set timeout result
        */
    public void setTimoutResult() {
        // Ends with result txn_session_timeout and no remaining time.
        stopTimer();
        String result = "txn_session_timeout";
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }



    //Net connectivity reciever
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // initViews registers this receiver for the "ConnectivityBroadCast" action and
            // onDestroy unregisters it; the is_connected extra decides whether the no-internet
            // label shows.
            boolean isConnected = intent.getExtras().getBoolean("is_connected");
            if(isConnected) {



                tv_internet_label.setVisibility(View.GONE);

            }
            else {
                tv_internet_label.setVisibility(View.VISIBLE);

            }

        }
    };
    /***
     * Overriding activities
     */
    @Override
    protected void onStart() {
        // Records this screen as the top of the payment stack in StaticDataModel and stores this
        // instance there.
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 2;
        StaticDataModel.topActivityDC = PWEDebitCardActivity.this;
        super.onStart();
    }

    @Override
    protected void onResume() {
        //Updating app minmise status
        PWEDbHelper dbHelper = new PWEDbHelper(this);
        // Marks the app as in the foreground, both in the database and in TxnTimeoutHandler, then
        // opens the timeout screen if the session expired while the app was away.
        // showSessionTimeOut holds that screen back while the app is minimized, so this is where
        // it appears after a return.
        dbHelper.updateAppMinimizeStatus("false");

        /**
         * App minimise status
         */
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(false);
        /**
         * Check if is timeout from previous
         */
        if(txnTimeOutHandler.IsTxnSessionExpire())
        {
            /**
             * session key is true means the session is expired
             */
            Intent intents = new Intent(this,TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }





        super.onResume();
    }
    @Override
    protected void onPause() {
        //Updating app minimise status
        PWEDbHelper dbHelper = new PWEDbHelper(this);
        // The minimized flag set here is what makes showSessionTimeOut hold back the timeout
        // screen until onResume.
        dbHelper.updateAppMinimizeStatus("true");
        /***
         * Variable true for activity is minimize
         */
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(true);
        super.onPause();
    }

    private void showNoInternetSnack()
    {
        // Shows a long snackbar on the root layout; its callback methods are empty.
        Snackbar snackbar = Snackbar.make(linearLayoutRoot, "No Internet Connection !", Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
        snackbar.setCallback(new Snackbar.Callback() {

            @Override
            public void onDismissed(Snackbar snackbar, int event) {

            }

            @Override
            public void onShown(Snackbar snackbar) {

            }
        });

    }


    /**
     * Set in onClick to "off" or "on" before processPayment sends it as iscvv.
     */
    public  String is_cvv_param = null;

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {

        // Shows a toast each time the keyboard helper reports the keyboard.
        Toast.makeText(getApplicationContext(),"Keyboard shown",Toast.LENGTH_LONG).show();

    }


    /**
     * Writes the shared flag that gates every session tick in doTimerTask; false pauses the
     * countdown without cancelling the timer.
     */
    public void updateSessionStartFlag(boolean flag){
        if (flag){
            StaticDataModel.txnSessionStartFlag = 1;
        }
        else {
            StaticDataModel.txnSessionStartFlag = 0;
        }
    }




    public void showSessionTimeOut()
    {
        TxnTimeoutHandler  txnTimeOutHandler = new TxnTimeoutHandler(this);
        // When the app is minimized, only the stored flags remain and onResume opens the timeout
        // screen later. Otherwise the countdown is paused and TransactionTimeOutExpire opens in a
        // new task.
        if(!txnTimeOutHandler.IsMinimize())
        {
            updateSessionStartFlag(false);
            Intent intents = new Intent(this,TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }

    }

    /***
     * On destroy unregister broadcast
     */

    @Override
    protected void onDestroy() {

        // unregisterReceiver throws when the receiver is not registered; the exception is caught
        // so the timers below are still cancelled.
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        }
        catch (Exception e)
        {

        }

        timerSession.cancel();
        progressTimer.cancel();
        super.onDestroy();
    }

    /**
     * Starts the no_internet animation on the label once; onCreate calls it last, after the label
     * has been found.
     */
    private void NoInternetAnimation() {
        Animation animation;
        animation=AnimationUtils.loadAnimation(this,R.anim.no_internet);
        animation.reset();
        tv_internet_label.clearAnimation();
        tv_internet_label.startAnimation(animation);
    }

}
