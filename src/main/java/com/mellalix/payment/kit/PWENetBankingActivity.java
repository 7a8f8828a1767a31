/*
 * Shows a net-banking bank picker, built from a stored JSON bank list, with a search box, and
 * hands the chosen bank to PWEProcessPaymentActivity for result. A session countdown and a
 * progress bar run on two java.util.Timer tasks that post to the main thread. They share the
 * static minutes, seconds and progress fields, which arrive as intent extras and leave as extras
 * or result data. Cancelling goes through an optional reason panel, a confirm dialog and a
 * Retrofit cancel call with up to two failure prompts, then finishes with a RESULT_CANCELED
 * intent. onCreate must run initViews before configureCancellationReason and read the remaining
 * time before doTimerTask starts.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.PWEBankCodeHandler;
import PWESharedPreferences.TxnTimeoutHandler;
import PWESharedPreferences.screenDimensionHandler;

import SqlliteHelper.PWEDbHelper;

import adapters.CancellationReasonAdapter;
import adapters.NetBankExpListAdapter;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.NetBankingChild;
import datamodels.NetBankingGroupModel;
import datamodels.StaticDataModel;

import helper.PayAmountHelper;
import helper.ToStringConverterFactory;

import java.util.ArrayList;
import java.util.List;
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

/**
 * Implements View.OnClickListener itself, so the cancel, continue and abort buttons all route to
 * onClick, which branches on the view id.
 */
public class PWENetBankingActivity extends AppCompatActivity implements  View.OnClickListener{

    private ExpandableListView netbankExpandList;
    private NetBankExpListAdapter bankListAdapter;
    /**
     * Groups built by SetNetBankGroups: index 0 holds the major banks and index 1 the rest. Child
     * clicks read from it while no search text has been entered.
     */
    private ArrayList<NetBankingGroupModel> bankListItems = new ArrayList<NetBankingGroupModel>();
    /**
     * Holds the latest result of the adapter's filterData. Child clicks index this list instead
     * once is_filter_flag is 1.
     */
    private ArrayList<NetBankingGroupModel> filteredNbList = new ArrayList<NetBankingGroupModel>();
    private String selected_net_bank_id = null;
    private EditText edittext_search_net_banking;
    private TextView textview_payeble_amount;
    private ProgressDialog progressDialog;
    private LinearLayout linearLayoutRoot;
    private ConnectivityReceiver inn_conn_rec;
    public TextView tv_internet_label;
    private LinearLayout linearConvFeeHolder;
    private TextView  tv_conv_fee;
    MerchentPaymentInfoHandler paymentInfoHandler;
    private ArrayList<String> selectedCouponIdList;
    public ProgressBar txnSessionProgress;
    public int count;
    /**
     * The live countdown and progress values. Being static, they outlive an instance, which is why
     * onCreate and onActivityResult overwrite them from intent data before the timers run.
     */
    public static int minutes, seconds, progress;
    /**
     * Snapshot taken by stopTimer just before the live values are zeroed. setCancelResult returns
     * it to the caller so the countdown can resume there.
     */
    public static int minutes_to_back, seconds_to_back, progress_to_back;
    /**
     * Counts failed cancel requests. A value of 1 shows a retry prompt and 2 shows the final
     * failure dialog and resets it to 0.
     */
    public static int retry_cancel_count = 0;
    /**
     * Stays 0 unless the payment screen returns "invalid_input_data". It goes back to the caller
     * as the "continue_same_txn" extra.
     */
    public static int do_continue_same_trxn = 0;
    public Button buttonUserCancell;
    private Button buttonContinue,buttonAbort;
    /**
     * Set to 1 just before the first cancel request and sent as that request's status value.
     */
    private static int status_cancel;
    /**
     * Reason text sent with the cancel request. An empty value means no reason has been chosen
     * yet, which validateCancellation rejects when reasons are enabled.
     */
    private static  String cancellation_reason = "";
    private LinearLayout linearLayoutcertificateHolder;
    private LinearLayout linearcancelButtonHolder;
    private LinearLayout linear_test_env_notif_holder;
    public MerchentPaymentInfoHandler payinfoHandler;
    /**
     * Mirrors the stored reasons-enabled setting. It decides whether the cancel button opens the
     * reason panel or goes straight to the confirm dialog.
     */
    private int cancel_rsn_en_flag;
    LinearLayout linearCancellationReason, linearMainViewHolder;
    LinearLayout linearOtherReasonHolder;
    private CancellationReasonAdapter cancellation_reason_adapter;
    private EditText editOtherCancelReason;
    /**
     * True while the last list entry ("Any other reason") is selected. In that case
     * validateCancellation takes the reason from editOtherCancelReason.
     */
    private boolean is_other_reason_flag;
    private LinearLayoutManager layoutManager_c_rasons;
    private RecyclerView recyclerView_cancellationReason;


    //End Points
    public String access_key = null;
    public String paymentoption = null;
    public String bankname = null;
    /**
     * The card fields are passed through sendNetBankPaymentRequest, but nothing in this class
     * assigns them, so they go out as null extras on a net-banking request.
     */
    public String card_num = null;
    public String name_on_card = null;
    public String cardType = null;
    public String exp_date = null;
    private ArrayList<String> selected_coupon;
    public String otherbankname = null;
    public String cvv = null;
    public String userAgent = null;
    public String device = null;
    public int ismobile = 1;
    /**
     * 1 lets timer ticks write the menu title and trigger expiry. stopTimer sets it to 0 so a late
     * tick cannot raise the expiry screen after the activity has stopped its countdown.
     */
    public int remaining_time_update_flag = 1;
    /**
     * Becomes 1 once the menu exists. Every findItem on pwe_net_bank_menu is guarded by it because
     * the first timer tick fires at delay 0, possibly before the menu is created.
     */
    private int create_options_menu_flag = 0;
    /**
     * Switches to 1 on the first text change. After that, child clicks index filteredNbList, and
     * only onCreate puts it back to 0.
     */
    private int is_filter_flag = 0;
    private List<CancellationReasonModel> crList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets always get the full layout. On phones, a height of 1000 or less from
        // screenDimensionHandler selects the small layout. Both layouts must define every id that
        // initViews looks up.
        screenDimensionHandler scHandler = new screenDimensionHandler(PWENetBankingActivity.this);
        if (isTablet(PWENetBankingActivity.this)){
            setContentView(R.layout.activity_pwenet_banking);
        }else {
            if (scHandler.getScHeight() <= 1000) {
                setContentView(R.layout.activity_pwenet_banking_small);
            }else {
                setContentView(R.layout.activity_pwenet_banking);
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null because setSupportActionBar ran on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MerchentPaymentInfoHandler minfo = new MerchentPaymentInfoHandler(this);
        getSupportActionBar().setTitle(minfo.getMerchantName());
        StaticDataModel.IS_APP_MINIMIZE = 0;
        // initViews creates payinfoHandler and the reason RecyclerView that
        // configureCancellationReason uses. It also sets tv_internet_label, which
        // NoInternetAnimation animates, so this order is required.
        initViews();
        configureCancellationReason();
        NoInternetAnimation();

        // Remaining time comes from the caller. Missing extras default to 0, and a 0:00 start
        // makes the first tick show "Session cancelled" and stop the countdown.
        Intent intentRemTime = getIntent();
        selectedCouponIdList = intentRemTime.getStringArrayListExtra("selectedCouponIdList");
        minutes = intentRemTime.getIntExtra("rem_minutes",0);
        seconds = intentRemTime.getIntExtra("rem_seconds",0);
        progress = intentRemTime.getIntExtra("current_progress",0);

        // These are reset because several of them are static and would otherwise carry values over
        // from an earlier instance of this screen.
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        cancellation_reason = "";
        remaining_time_update_flag = 1;
        create_options_menu_flag = 0;
        is_filter_flag = 0;
        // Started only after minutes, seconds and progress are read, since the first tick runs
        // immediately.
        doTimerTask();
        setBasicInfo();
        onclickBankName();
    }

    private void configureCancellationReason(){
        // With reasons disabled, crList stays empty, no adapter is attached and cancel goes
        // straight to the confirm dialog.
        if(payinfoHandler.getIsCReasonEabled() == 1){
            cancel_rsn_en_flag = 1;
            String cancelReasons = payinfoHandler.getCancelReasons();
            // The stored reasons are a JSON-style array string. Its brackets are stripped, the ","
            // between two reasons becomes a line break, the quotes go, and it is split on line
            // breaks, so a reason that contains a comma stays one entry.
            String[] reasonArray = cancelReasons.replace("[", "").replace("]", "").replace("\",\"", "\n").replace("\"", "").split("\n");
            // A stored value of "[]" strips down to an empty string, and splitting it yields one
            // blank entry. For example, '["Too slow","Changed mind"]' gives ids 0 and 1, then "Any
            // other reason" as id 2.
            crList = new ArrayList<>();
            for (int i = 0; i < reasonArray.length; i++){
                crList.add(new CancellationReasonModel(i,reasonArray[i], false));
            }
            // Appended with an id equal to the parsed count so it is always the last row. The
            // selection listener treats the last position as the free-text choice.
            crList.add(new CancellationReasonModel(reasonArray.length,"Any other reason", false));
            initCancelReasonAdapter();
        }else {
            cancel_rsn_en_flag = 0;
        }

    }

    private void initCancelReasonAdapter(){
        // The adapter gets the same crList instance, so the selection flags set in the listener
        // show after notifyDataSetChanged.
        cancellation_reason_adapter = new CancellationReasonAdapter(crList, getApplicationContext(), this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);
        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel reason, boolean selection_flag, int Position) {
                // Keeps a single selection: only the tapped position stays flagged, and all others
                // are cleared.
                for(int i = 0; i < crList.size(); i++){
                    if(i == Position){
                        crList.get(i).setSelected_flag(true);
                    }else {
                        crList.get(i).setSelected_flag(false);
                    }
                }
                cancellation_reason_adapter.notifyDataSetChanged();
                // The last row is "Any other reason". Clearing cancellation_reason here forces
                // validateCancellation to read the typed text instead of a row picked earlier.
                if(Position == (crList.size() - 1)){
                    linearOtherReasonHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag = true;
                    cancellation_reason = "";
                }else {
                    linearOtherReasonHolder.setVisibility(View.GONE);
                    is_other_reason_flag = false;
                    cancellation_reason = reason.getReason();
                }
            }
        });
    }

    /**
     * Returns true without checks when reasons are disabled. Otherwise it requires a non-empty
     * reason, either typed or selected, and flags the missing one with a field error or a toast.
     * Both confirm dialogs call it before sending the cancel request.
     */
    public boolean validateCancellation(){
        boolean flag = true;
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            if (is_other_reason_flag) {
                cancellation_reason = editOtherCancelReason.getText().toString();
                if (cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    flag = false;
                    editOtherCancelReason.setError("Please enter reason.");
                }
            }else{
                if (cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    flag = false;
                    Toast.makeText(getApplicationContext(), "Please select cancellation reason", Toast.LENGTH_LONG).show();
                }
            }
        }
        return flag;
    }

    /**
     * true returns to the bank list and hides the reason panel; false does the reverse. The two
     * panels are never visible together.
     */
    private void doContinueTransaction(boolean do_continue){
        if(do_continue){
            linearMainViewHolder.setVisibility(View.VISIBLE);
            linearCancellationReason.setVisibility(View.GONE);
        }else{
            linearMainViewHolder.setVisibility(View.GONE);
            linearCancellationReason.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Kept so the timer ticks can retitle the session-time item outside the menu callbacks.
     */
    private Menu pwe_net_bank_menu;
    private MenuItem timerMenuItem;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Stored again here because the framework may pass the menu again before showing it. Both
        // callbacks raise the flag that unlocks the timer's menu updates.
        pwe_net_bank_menu = menu;
        create_options_menu_flag = 1;
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu must contain menu_txn_session_time, since updateRemainingTime and the
        // timer tick look it up by that id.
        getMenuInflater().inflate(R.menu.menu_pwe_debit_atm_pin, menu);
        pwe_net_bank_menu = menu;
        create_options_menu_flag = 1;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it returns the same cancel result
        // with the remaining time.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the screen-size bucket from the current configuration.
     */
    public boolean isTablet(Context context) {
        // Both large and extra-large screens count as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    private void onclickBankName(){
        // The listener returns false, so the list's default child-click handling still runs after
        // the payment screen is launched.
        netbankExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                String selected_net_bank_id;
                ConnectionDetector check_internet = new ConnectionDetector(PWENetBankingActivity.this);
                // The request is only built when ConnectionDetector reports a connection.
                // Otherwise a snackbar is shown and nothing is launched.
                if(check_internet.isConnectingToInternet()){
                    // The list index must match whatever the adapter is currently showing: the
                    // full groups before any search, the filtered groups after it.
                    if(is_filter_flag == 0){
                        selected_net_bank_id = bankListItems.get(groupPosition).getItems().get(childPosition).getBankId();
                    }else {
                        selected_net_bank_id = filteredNbList.get(groupPosition).getItems().get(childPosition).getBankId();
                    }
                    access_key = payinfoHandler.getMerchantAccessKey();
                    paymentoption = "netbankingview";
                    // Group 0 is the "Popular Bank" group, whose bank id is sent as bankname. Any
                    // other group sends the literal "otherbank" and puts the id in otherbankname.
                    if(groupPosition == 0){
                        bankname = selected_net_bank_id;
                    }else {
                        bankname = "otherbank";
                        otherbankname = selected_net_bank_id;
                    }
                    userAgent = "android";
                    device = "mobile";
                    ismobile = 1;
                    selected_coupon = selectedCouponIdList;
                    sendNetBankPaymentRequest(access_key, paymentoption, bankname, card_num, name_on_card, cardType, exp_date,
                            selected_coupon, otherbankname, cvv, userAgent, device, ismobile);
                }else{
                    showNoInternetSnack();
                }
                return false;
            }
        });
    }

    private void initViews(){
        // Listens for the app's "ConnectivityBroadCast" action. onDestroy unregisters it.
        registerReceiver(broadcastReceiver, new IntentFilter("ConnectivityBroadCast"));
        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);
        linearConvFeeHolder = (LinearLayout) findViewById(R.id.linear_conv_fee_holder);
        tv_conv_fee = (TextView) findViewById(R.id.txt_conv_fee);
        paymentInfoHandler = new MerchentPaymentInfoHandler(this);
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        netbankExpandList = (ExpandableListView) findViewById(R.id.net_bank_exp_list);
        linearLayoutcertificateHolder = (LinearLayout) findViewById(R.id.linear_layout_certificates);
        linearcancelButtonHolder = (LinearLayout) findViewById(R.id.linear_cancel_button_holder);
        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);
        MerchentPaymentInfoHandler payHandler = new MerchentPaymentInfoHandler(this);
        // The test-environment notice shows only when the stored payment mode is exactly "test".
        if (payHandler.getPaymentMode().equals("test")) {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }

        layoutManager_c_rasons = new LinearLayoutManager(PWENetBankingActivity.this);
        recyclerView_cancellationReason = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        // Fixed size is declared because the reason list is built once in
        // configureCancellationReason.
        recyclerView_cancellationReason.setHasFixedSize(true);

        buttonContinue = (Button) findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);
        buttonAbort = (Button) findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);
        linearCancellationReason = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        linearMainViewHolder = (LinearLayout) findViewById(R.id.linear_nb_view_holder);
        editOtherCancelReason = (EditText) findViewById(R.id.edit_other_reason);
        linearOtherReasonHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        // The free-text box stays hidden until "Any other reason" is selected.
        linearOtherReasonHolder.setVisibility(View.GONE);


        // When the bank data fails to parse, the list is empty, no group exists to expand and the
        // screen shows no banks.
        bankListItems = SetNetBankGroups();
        bankListAdapter = new NetBankExpListAdapter(PWENetBankingActivity.this,bankListItems);
        netbankExpandList.setAdapter(bankListAdapter);
        if(bankListItems.size() != 0){
            netbankExpandList.expandGroup(0);
        }

        edittext_search_net_banking = (EditText) findViewById(R.id.edit_search_nb_bank);
        textview_payeble_amount = (TextView) findViewById(R.id.text_payble_amt);                              //Payable amount
        linearLayoutRoot = (LinearLayout) findViewById(R.id.linear_root_pwenet);


        txnSessionProgress = (ProgressBar)findViewById(R.id.txn_session_progress_bar);
        buttonUserCancell = (Button)findViewById(R.id.button_cancel_txn_pwe_net_banking);
        buttonUserCancell.setOnClickListener(this);

        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(PWENetBankingActivity.this);
        // Clears any expiry flag left from an earlier session so onResume does not open the expiry
        // screen straight away.
        txnTimeOutHandler.setIsTxnSessionExpire(false);
        progressDialog = new ProgressDialog(PWENetBankingActivity.this, R.style.PweProgressDialogTheme);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it while the cancel request is pending. The
        // request callbacks dismiss it.
        progressDialog.setCancelable(false);

        // Both helpers depend on views looked up above, so they run last.
        getkeyBoardStatus();
        searchBankForNetBanking();
    }



    /**
     * stopTimer must run first: it copies the live time into the *_to_back fields that are put
     * into the result just after.
     */
    private void setCancelResult () {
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

    /**
     * Snapshots the live values, then zeroes the countdown and sets progress to the stop code. The
     * next session tick then sees 0:00 and cancels its timer, and the next progress tick sees the
     * stop code and cancels its own.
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


    @Override
    public void onBackPressed() {
        // setCancelResult already calls finish; super.onBackPressed then follows the default back
        // handling.
        setCancelResult();
        super.onBackPressed();
    }

    /**
     * Shows or hides the certificate strip and cancel button on every layout pass, depending on
     * whether the soft keyboard appears to be open.
     */
    private void getkeyBoardStatus() {
        final View activityRootView = findViewById(R.id.linear_root_pwenet);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap between the window's root view and this layout grows when the keyboard
                // takes space. It is compared with a dp threshold converted to pixels so the test
                // works across screen densities.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > dpToPx(PWENetBankingActivity.this, StaticDataModel.KEYBOARD_SETTING_HEIGHT_DP)) {
                   //if keyboard is open hide views
                    linearLayoutcertificateHolder.setVisibility(View.GONE);
                    linearcancelButtonHolder.setVisibility(View.GONE);
                } else {
                  //if keyboard is colsed
                  linearLayoutcertificateHolder.setVisibility(View.VISIBLE);
                  linearcancelButtonHolder.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * COMPLEX_UNIT_DIP scales the value by the screen density, so it is returned in pixels.
     */
    public static float dpToPx(Context context, float valueInDp) {
        // For example, at density 2.0, 150 dp gives 300 px.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    //Timer Code region****************************************************************************************
    final Handler handler = new Handler();
    /**
     * A cancelled Timer cannot take new tasks, which is why onActivityResult replaces both Timer
     * fields before calling doTimerTask again.
     */
    Timer timerSession = new Timer();
    TimerTask mTimerTask;
    Timer progressTimer = new Timer();
    TimerTask progressTimerTask;
    final Handler progresshandler = new Handler();


    /**
     * Schedules two fixed-rate tasks: the session countdown every 1000 ms and the progress bar
     * every TXN_SESSION_PROGRESS_INTERVAL ms, both starting at once. Each posts its work to a
     * main-thread Handler.
     */
    public void doTimerTask() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This checks for expiry before the countdown. If the timer was already at
                        // 0:00 when it started, the menu shows "Session cancelled" and the timer
                        // stops without raising the expiry screen, and this tick ends here.
                        if (minutes == 0 && seconds == 0) {
                            if(create_options_menu_flag == 1){
                                pwe_net_bank_menu.findItem(R.id.menu_txn_session_time).setTitle("Session cancelled");
                            }
                            timerSession.cancel();
                            return;
                        }

                        // Counting happens only while the static txnSessionStartFlag is 1.
                        // showSessionTimeOut sets it to 0, after which ticks do nothing while the
                        // timer keeps firing.
                        if(StaticDataModel.txnSessionStartFlag == 1){
                            // In the last minute the decrement happens here, and neither branch
                            // below matches while minutes is 0. So 00:05 becomes 00:04 with
                            // exactly one step per tick.
                            if(minutes == 0 && StaticDataModel.txnSessionStartFlag == 1){
                                seconds--;
                            }
                            // With minutes above 0, seconds are decremented here. At 0 the tick
                            // borrows a minute instead and sets seconds to 59, so each minute
                            // lasts 60 ticks. For example, 01:01 goes 01:00, then 00:59.
                            if (seconds > 0 && minutes > 0) {
                                seconds--;
                            } else if (seconds == 0 && minutes > 0) {
                                seconds = 59;
                                minutes--;
                                count++;
                            }

                            // Reaching 0:00 through counting raises expiry once and then cancels
                            // the timer, so no further ticks run.
                            if (minutes == 0 && seconds == 0) {
                                if(remaining_time_update_flag == 1) {
                                    updateRemainingTime(true);
                                }
                                timerSession.cancel();
                            }else{
                                if(remaining_time_update_flag == 1) {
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
            @Override
            public void run() {
                progresshandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The stop code comes from stopTimer and ends this timer, independent of
                        // the session timer.
                        if (progress == StaticDataModel.TXN_STOP_PROGRESS_CODE) {
                            progressTimer.cancel();
                        }
                        // The bar is set before the increment, so progress stops changing at 100.
                        // For example, 98 shows 98 and becomes 99, then shows 99 and becomes 100,
                        // and later ticks skip this block.
                        if(progress <= 99) {
                            txnSessionProgress.setProgress(progress);
                            progress = progress + 1;
                        }
                    }
                });

            }
        };
        progressTimer.scheduleAtFixedRate(progressTimerTask, 0, StaticDataModel.TXN_SESSION_PROGRESS_INTERVAL);

    }

    /**
     * On expiry it titles the menu, stores the expired flag and asks showSessionTimeOut to open
     * the expiry screen. Otherwise it writes zero-padded mm:ss, for example 4 min 7 s as " 04:07
     * ". Minutes of 100 or more print three digits.
     */
    private void updateRemainingTime(boolean sessionExpired){
        MenuItem mi = null;
        if(create_options_menu_flag == 1){
            // mi is only fetched when the menu exists. Every later use is behind the same flag
            // check, so it is never dereferenced while null.
            mi = pwe_net_bank_menu.findItem(R.id.menu_txn_session_time);
        }
        if (sessionExpired){
            if(create_options_menu_flag == 1){
                mi.setTitle("Session Expired !");
            }
            TxnTimeoutHandler txnTimeout = new TxnTimeoutHandler(PWENetBankingActivity.this);
            txnTimeout.setIsTxnSessionExpire(true);
            showSessionTimeOut();
        }else {
            String min = Integer.toString(minutes);
            String sec = Integer.toString(seconds);
            if (min.length() == 1) {
                min = "0" + min;
            }
            if (sec.length() == 1) {
                sec = "0" + sec;
            }
            if(create_options_menu_flag == 1){
                mi.setTitle(" " + min + ":" + sec + " ");
            }
        }
    }


    private void setBasicInfo(){
        Double final_amount = 0.00;
        PayAmountHelper pamtHelper = new PayAmountHelper(PWENetBankingActivity.this);
        // PayAmountHelper's net-banking amount is preferred. A value of 0.00 means none was found,
        // so the merchant's stored pay amount is used instead.
        Double PayAmt = pamtHelper.getPaymentAmount("netbanking");
        if(PayAmt == 0.00){
            Float paymentAmount = payinfoHandler.getPayAmount();
            // Parsing the Float's string form keeps its short decimal: 10.1f becomes 10.1 rather
            // than the 10.100000381469727 a direct widening gives.
            final_amount = Double.parseDouble(paymentAmount.toString());
        }else{
            final_amount = PayAmt;
        }

        Double ConvFee = pamtHelper.getConvenienceFee("netbanking");
        // A zero fee hides the fee row. Any other value is shown with the rupee symbol string.
        if(ConvFee == 0.00){
            linearConvFeeHolder.setVisibility(View.GONE);
        }else{
            linearConvFeeHolder.setVisibility(View.VISIBLE);
            tv_conv_fee.setText("Convenience fee( "+getApplicationContext().getString(R.string.rupees)+" "+ConvFee+" )");
        }
        textview_payeble_amount.setText(" "+final_amount);

    }




    private void searchBankForNetBanking() {

        // The same text is filtered in both onTextChanged and afterTextChanged, so each edit
        // filters twice. Both set is_filter_flag so later clicks index filteredNbList.
        edittext_search_net_banking.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                is_filter_flag = 1;
                String query  = charSequence.toString();
                filteredNbList = bankListAdapter.filterData(query);
                // The groups are re-expanded after filtering so matches are visible without
                // tapping a group header.
                expandAll();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                is_filter_flag = 1;
                String nb = editable.toString();
                filteredNbList = bankListAdapter.filterData(nb);
                expandAll();
            }
        });
    }

    //for expending all group
    private void expandAll(){
        // Uses the adapter's current group count, so it follows the filtered result rather than
        // bankListItems.
        int count = bankListAdapter.getGroupCount();
        for (int i = 0; i < count; i++){
            netbankExpandList.expandGroup(i);
        }
    }

    //For setting list NetbankingGroup
    private ArrayList<NetBankingGroupModel> SetNetBankGroups() {

        // The order matters: the first name receives the major banks and the second the rest.
        // onclickBankName relies on group 0 being the major group.
        String[] net_bank_group_names = new String[]{"Popular Bank", "Other Bank"};
        PWEBankCodeHandler ban_code_handler = new PWEBankCodeHandler(PWENetBankingActivity.this);
        // The stored string must be a JSON array of objects with "category", "eb_category",
        // "bank_name", "image" and "bank_id". A missing key or bad JSON throws before any group is
        // added, so the catch returns an empty list.
        String bankCodeString = ban_code_handler.getBankCodeString();

        NetBankingGroupModel group;
        ArrayList<NetBankingGroupModel> list = new ArrayList<>();

        try {
            JSONArray bankCodeJSONARR = new JSONArray(bankCodeString);
            ArrayList<String> bank_name_minor = new ArrayList<String>();
            ArrayList<String> bank_name_major = new ArrayList<String>();
            ArrayList<String> bank_id_major = new ArrayList<String>();
            ArrayList<String> bank_id_minor = new ArrayList<String>();
            ArrayList<String> bank_image_major = new ArrayList<String>();
            ArrayList<String> bank_image_minor = new ArrayList<String>();
            // Ends as the count of major banks, so group 0 takes exactly the majors.
            int majorBankCount = 0;

            for (int i = 0; i < bankCodeJSONARR.length(); i++) {
                JSONObject bankDetJson = bankCodeJSONARR.getJSONObject(i);
                String category = bankDetJson.getString("category");
                // Only entries whose category is exactly "Net Banking" are used. Within them,
                // "major" goes to the first group and any other eb_category to the second.
                if (category.equals("Net Banking")) {

                    String eb_category = bankDetJson.getString("eb_category");
                    if (eb_category.equals("major")) {
                        bank_name_major.add(bankDetJson.getString("bank_name"));
                        bank_image_major.add(bankDetJson.getString("image"));
                        bank_id_major.add(bankDetJson.getString("bank_id"));
                        majorBankCount++;
                    } else  {
                        bank_name_minor.add(bankDetJson.getString("bank_name"));
                        bank_image_minor.add(bankDetJson.getString("image"));
                        bank_id_minor.add(bankDetJson.getString("bank_id"));
                    }
                }

            }
            // The minor banks are appended after the majors, so one set of parallel lists holds
            // both groups in order. The three lists stay aligned because every entry adds to all
            // three.
            bank_name_major.addAll(bank_name_minor);
            bank_id_major.addAll(bank_id_minor);
            bank_image_major.addAll(bank_image_minor);

            // j is not reset between groups. The first pass covers 0 to majorBankCount - 1, then
            // size becomes the combined total. For example, 3 majors and 5 minors give group 0
            // indices 0–2 and group 1 indices 3–7.
            int j = 0;
            int size = majorBankCount;
            for (String group_name : net_bank_group_names) {
                group = new NetBankingGroupModel();
                group.setName(group_name);
                ArrayList<NetBankingChild> ch_list = new ArrayList<>();

                for (; j < size; j++) {
                    NetBankingChild ch = new NetBankingChild();
                    ch.setName(bank_name_major.get(j));
                    ch.setBankId(bank_id_major.get(j));
                    ch.setImage_Path(bank_image_major.get(j));
                    ch_list.add(ch);
                }
                group.setItems(ch_list);
                // Both groups are added even when one is empty, as long as parsing succeeded.
                list.add(group);
                size = bank_name_major.size();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }



    private void sendNetBankPaymentRequest(String access_key, String paymentoption, String bankname, String card_num,
                                     String name_on_card, String cardType, String exp_date, ArrayList<String> selected_coupon,
                                     String otherbankname, String cvv, String userAgent, String device, int ismobile){
        Intent intentProcessPayment = new Intent(PWENetBankingActivity.this,PWEProcessPaymentActivity.class);

        // The live remaining time goes along so the payment screen can continue the same
        // countdown. It comes back in onActivityResult.
        intentProcessPayment.putExtra("rem_minutes",minutes);
        intentProcessPayment.putExtra("rem_seconds",seconds);
        intentProcessPayment.putExtra("current_progress",progress);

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

        // The saved-card extras are sent as empty strings, since this screen never uses a saved
        // card.
        intentProcessPayment.putExtra("flag_save_card", "");
        intentProcessPayment.putExtra("saved_card_cvv", "");
        intentProcessPayment.putExtra("card_id", "");
        // The coupon list is sent twice, as "selected_coupon" (the same list held in
        // selected_coupon) and as "selectedCouponIdList".
        intentProcessPayment.putStringArrayListExtra("selectedCouponIdList",selectedCouponIdList);

        // The result comes back in onActivityResult under PWE_REQUEST_CODE.
        startActivityForResult(intentProcessPayment, StaticDataModel.PWE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        if(requestCode == StaticDataModel.PWE_REQUEST_CODE){
            // The old Timer objects are cancelled below before the retry replaces them. A cancelled
            // Timer cannot be rescheduled, which is why new Timer instances are made before
            // doTimerTask runs again.
            stopTimer();
            // "invalid_input_data" keeps the user here to pick again, with the time the payment
            // screen returned. Any other result is passed to this screen's caller unchanged, and
            // this screen closes.
            if(data.getStringExtra("result").equals("invalid_input_data")){
                do_continue_same_trxn = 1;
                minutes = data.getIntExtra("rem_minutes",0);
                seconds = data.getIntExtra("rem_seconds",0);
                progress = data.getIntExtra("rem_progress",0);
                // A returned time of 0:00 or less goes straight to expiry and starts no new
                // timers. For example, 0 min 0 s expires at once, while 0 min 30 s restarts the
                // countdown from 00:30.
                if(minutes <= 0 && seconds <= 0) {
                    updateRemainingTime(true);
                }else{
                    // stopTimer just set this flag to 0, so it must be raised again or the
                    // restarted ticks would never update the menu or raise expiry.
                    remaining_time_update_flag = 1;
                    timerSession.cancel();
                    progressTimer.cancel();
                    timerSession = new Timer();
                    progressTimer = new Timer();
                    doTimerTask();
                }
            }else{
                setResult(resultCode,data);
                finish();
            }
        }
    }

    //setTimeoutResult
    public void setTimoutResult(){
        stopTimer();
        String result = "txn_session_timeout";
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_CANCELED, intent);
        finish();
    }


    @Override
    protected void onStart() {
        // Publishes this instance in static StaticDataModel fields and sets stack level 3 before
        // the activity becomes visible.
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 3;
        StaticDataModel.topActivityNB = PWENetBankingActivity.this;
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Clears the minimized state both in the database and in TxnTimeoutHandler.
        new PWEDbHelper(PWENetBankingActivity.this).updateAppMinimizeStatus("false");
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(PWENetBankingActivity.this);
        txnTimeOutHandler.setIsMinimize(false);

        // showSessionTimeOut skips the expiry screen while the app is minimized. This check opens
        // it on return if the session ran out in the background.
        if(txnTimeOutHandler.IsTxnSessionExpire()){
            Intent intents = new Intent(PWENetBankingActivity.this, TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);

        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Marks the app minimized in both stores so an expiry while in the background does not
        // launch the expiry screen. onResume shows it later instead.
        new PWEDbHelper(PWENetBankingActivity.this).updateAppMinimizeStatus("true");
        new TxnTimeoutHandler(PWENetBankingActivity.this).setIsMinimize(true);
        super.onPause();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry an "is_connected" boolean. Its value only toggles the
            // no-internet label and does not block any action.
            boolean isConnected = intent.getExtras().getBoolean("is_connected");
            if(isConnected){
                tv_internet_label.setVisibility(View.GONE);
            }else{
                tv_internet_label.setVisibility(View.VISIBLE);
            }
        }
    };

    private void showNoInternetSnack() {

        // Anchored to the root layout, so the snackbar shows at the bottom of this screen.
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

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == R.id.button_cancel_txn_pwe_net_banking){
            // With reasons enabled, cancel first swaps to the reason panel, and Abort there opens
            // the dialog. Without reasons it opens the confirm dialog directly.
            if(cancel_rsn_en_flag == 1){
                doContinueTransaction(false);
            }else {
                showUserCancelDialog();
            }
        }
        // Continue does nothing when reasons are disabled, since the reason panel is never shown
        // then.
        if(viewId == R.id.btn_continue_txn){
            if(cancel_rsn_en_flag == 1){
                doContinueTransaction(true);
            }
        }
        if(viewId == R.id.btn_abort_txn){
            showUserCancelDialog();
        }


    }

    private void showUserCancelDialog() {
        //Alert Dialog
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PWENetBankingActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Do you really want to cancel the transaction ?");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // When validation fails, no request is sent and the dialog still closes, leaving
                // the reason panel open so the user can correct the reason.
                if(validateCancellation()) {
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

    private void sendUserCancelRequest() {

        // This local handler shadows the field of the same name within this method.
        MerchentPaymentInfoHandler payinfoHandler = new MerchentPaymentInfoHandler(PWENetBankingActivity.this);
        access_key = payinfoHandler.getMerchantAccessKey();
        String EndPointUrl;
        progressDialog.show();
        // The stored payment mode picks the test or live base URL, and "/webservice/" is appended
        // to either.
        if(payinfoHandler.getPaymentMode().equals("test")){
            EndPointUrl = StaticDataModel.REST_BASE_URL_TEST+"/webservice/";
        }else {
            EndPointUrl = StaticDataModel.REST_BASE_URL+"/webservice/";
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(EndPointUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();

        RetroAPI rApi = retrofit.create(RetroAPI.class);
        Call<String> call = rApi.userCancelRequest(access_key, status_cancel, cancellation_reason);

        // enqueue runs the call in the background, and Retrofit on Android delivers both callbacks
        // on the main thread, so they can touch the dialog and views.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                // An error reply has a null body, so it takes the else branch.
                if(response != null && response.body() != null){
                    String responseJson = response.body().toString();
                    handleUserCancelResponse(responseJson);
                }else{
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                // The first failure gives count 1 and a retry prompt. The second gives 2, the
                // final dialog and a reset to 0, so the count never passes 2.
                retry_cancel_count = retry_cancel_count + 1;
                if(retry_cancel_count <= 2) {
                    retryCancelRequest();
                }
            }
        });
    }

    /**
     * Any body ends the screen as "user_cancelled". If "final_response" cannot be read,
     * payment_response is null.
     */
    private void handleUserCancelResponse(String responseJson){
        stopTimer();
        String responseToMerchant = null;
        try{
            JSONObject respObj = new JSONObject(responseJson);
            responseToMerchant = respObj.getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = "user_cancelled";
        // Marks the stored session as expired by cancellation before the result is returned.
        new PWEDbHelper(PWENetBankingActivity.this).updateTxnSessionTimerStatus("session_expired", "session_expired_cancell_true");
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response", responseToMerchant);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void retryCancelRequest(){
        // After one failure the user may resend. The reason is validated again before sending.
        if(retry_cancel_count == 1){
            //Alert Dialog
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PWENetBankingActivity.this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please retry ");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(validateCancellation()) {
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
        // After the second failure the only button ends the screen as "user_cancelled" with a
        // fixed connection message, since this dialog has no negative button.
        if(retry_cancel_count == 2){
            retry_cancel_count = 0;
            //Alert Dialog
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PWENetBankingActivity.this);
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


    /**
     * The static flag gates the countdown in doTimerTask: 0 pauses decrementing without cancelling
     * the timer.
     */
    public void updateSessionStartFlag(boolean flag){
        if(flag){
            StaticDataModel.txnSessionStartFlag = 1;
        }else {
            StaticDataModel.txnSessionStartFlag = 0;
        }
    }

    public void showSessionTimeOut(){
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(PWENetBankingActivity.this);
        // Skipped while minimized. onResume opens the expiry screen later from the stored expired
        // flag.
        if(!txnTimeOutHandler.IsMinimize()) {
            // The countdown is paused before the expiry screen opens so no further ticks change
            // the time.
            updateSessionStartFlag(false);
            Intent intents = new Intent(PWENetBankingActivity.this, TransactionTimeOutExpire.class);
            // FLAG_ACTIVITY_NEW_TASK launches TransactionTimeOutExpire in a new task.
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }
    }

    @Override
    protected void onDestroy() {
        try{
            // A dialog still showing when the activity is destroyed would leak its window, so it
            // is dismissed first.
            if(progressDialog != null){
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
            if(broadcastReceiver != null){
                unregisterReceiver(broadcastReceiver);
            }

        }catch (Exception e){

        }
        // Both timers are cancelled so their tasks stop posting to this activity's views after it
        // is gone.
        timerSession.cancel();
        progressTimer.cancel();
        super.onDestroy();
    }

    private void NoInternetAnimation(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.no_internet);
        // Resetting and clearing first makes the no-internet animation start over from the
        // beginning.
        animation.reset();
        tv_internet_label.clearAnimation();
        tv_internet_label.startAnimation(animation);
    }
}
