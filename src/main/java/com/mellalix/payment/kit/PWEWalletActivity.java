/*
 * Shows a searchable list of cash-card payment options, counts down the remaining payment-session
 * time, and lets the user cancel the transaction, optionally with a chosen reason. onCreate builds
 * the views and reads the cancel-reason setup. It then takes the remaining minutes, seconds and
 * progress from the launching intent and starts two timers whose ticks post to the main thread.
 * Tapping a list entry passes the session time and payment fields to PWEProcessPaymentActivity.
 * That screen's result either restarts the countdown or is handed back to the caller. The
 * countdown values are static fields shared with stopTimer, which freezes them into the *_to_back
 * fields used when leaving by back.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.PWEBankCodeHandler;
import PWESharedPreferences.TxnTimeoutHandler;
import PWESharedPreferences.screenDimensionHandler;

import SqlliteHelper.PWEDbHelper;

import adapters.CancellationReasonAdapter;
import adapters.WalletListAdapter;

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
import datamodels.CashCardWalletDataModel;
import datamodels.StaticDataModel;

import helper.PayAmountHelper;
import helper.ToStringConverterFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements View.OnClickListener so a single onClick serves the cancel, continue and abort
 * buttons registered in initViews.
 */
public class  PWEWalletActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Filled by prepareCashCardNames before the adapter is built; the item click handler indexes
     * it by list position to get the cash card id.
     */
    private ArrayList<CashCardWalletDataModel> cash_card_names = new ArrayList<CashCardWalletDataModel>();
    private ListView listviewWalletType;
    private EditText edit_text_search_cash_card;
    private TextView textview_payeble_amount;
    WalletListAdapter walletAdapter;
    private LinearLayout linearLayoutRoot;
    /**
     * Both handlers are created with the activity on the main thread, so timer tasks post through
     * them to update views there instead of on the Timer threads.
     */
    final Handler handler = new Handler();
    final Handler progresshandler = new Handler();
    /**
     * Drives the once-per-second countdown; it is cancelled on expiry, on destroy and before a
     * restart in onActivityResult.
     */
    Timer timerSession = new Timer();
    /**
     * Static, so the values outlive this instance; the countdown tick reads and decrements them,
     * while stopTimer and onActivityResult overwrite them.
     */
    public static int minutes = 0, seconds=0;
    public  int count = 0;
    /**
     * Current progress bar value; stopTimer sets it to StaticDataModel.TXN_STOP_PROGRESS_CODE,
     * which tells the progress tick to cancel its timer.
     */
    public static int progress = 0;
    Timer progressTimer = new Timer();
    TextView textview_rem_txn_time;
    public ProgressBar txnSessionProgress;
    public MerchentPaymentInfoHandler payinfoHandler;
    /**
     * Payment fields forwarded by sendWalletPaymentRequest; the item click handler fills
     * access_key, paymentoption, bankname, userAgent and device, and the rest are passed as they
     * stand.
     */
    public String access_key = null, paymentoption = null, bankname = null, card_num = null, name_on_card = null, cardType = null,
            exp_date = null,selected_coupon = null, otherbankname = null, cvv = null, userAgent = null, device = null;
    public int ismobile = 1;
    public Button buttonUserCancell;
    TimerTask mTimerTask;
    /**
     * 1 lets the countdown tick refresh the label; stopTimer sets 0 so later ticks leave the label
     * and expiry handling alone.
     */
    public int remaining_time_update_flag = 1;
    private ConnectivityReceiver inn_conn_rec;
    private ProgressDialog progressDialog;
    public LinearLayout linearLayoutcertificateHolder, linearcancelButtonHolder;
    public TextView tv_internet_label;
    private TextView tv_conv_fee;
    private LinearLayout linearConvFeeHolder,linear_test_env_notif_holder;

    /**
     * Snapshot of the countdown taken by stopTimer just before it zeroes the live values;
     * setCancelResult returns these to the caller.
     */
    public static int minutes_to_back = 0, seconds_to_back=0, progress_to_back = 0;
    TimerTask progressTimerTask;
    private ArrayAdapter<String> temp;


    private RecyclerView recyclerView_cancellationReason;
    private Button buttonContinue,buttonAbort;
    private CancellationReasonAdapter cancellation_reason_adapter;
    private List<CancellationReasonModel> crList = new ArrayList<>();
    private LinearLayoutManager layoutManager_c_rasons;

    /**
     * retry_cancel_count counts failed cancel requests and drives retryCancelRequest;
     * do_continue_same_trxn becomes 1 after an "invalid_input_data" result and is returned by
     * setCancelResult.
     */
    public static int retry_cancel_count = 0,do_continue_same_trxn = 0;
    /**
     * Static reason sent with the cancel request; filled by the reason list or the free-text field
     * and cleared in onCreate.
     */
    private static String cancellation_reason = "";
    private  EditText editOtherCancelReason;
    LinearLayout linearOtherReasonHolder;
    /**
     * True while the last list entry ("Any other reason") is selected; validateCancellation then
     * reads the reason from the text field.
     */
    private boolean is_other_reason_flag;
    /**
     * 1 when reasons are enabled, so the cancel button opens the reason panel first; 0 sends it
     * straight to the confirm dialog.
     */
    private int cancel_rsn_en_flag;
    /**
     * Sent as the status parameter of the cancel request; set to 1 in the confirm dialog before
     * the first send.
     */
    private static int status_cancel;
    LinearLayout linearMainViewHolder,linearCancellationReason;
    private ArrayList<String> selectedCouponIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tablets (large or xlarge screens) always get the full layout, while phones with a
        // reported height of 1000 or less get the small one; a phone reporting 960 therefore uses
        // activity_pwewallet_small.
        super.onCreate(savedInstanceState);

        screenDimensionHandler scHandler = new screenDimensionHandler(this);
        if(isTablet(this)){
            setContentView(R.layout.activity_pwewallet);
        }else{
            if(scHandler.getScHeight() <= 1000 ){
                setContentView(R.layout.activity_pwewallet_small);
            }else{
                setContentView(R.layout.activity_pwewallet);
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar above makes getSupportActionBar non-null here, enabling the up arrow
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MerchentPaymentInfoHandler minfo = new MerchentPaymentInfoHandler(this);
        getSupportActionBar().setTitle(minfo.getMerchantName());

        //setup flag for app minimize
        StaticDataModel.IS_APP_MINIMIZE = 0;

        //initialize all views
        initViews();
        // Must follow initViews, which creates payinfoHandler and the reasons RecyclerView that
        // this call uses.
        configureCancellationReason();
        // Also depends on initViews, since it animates tv_internet_label.
        NoInternetAnimation();

        // These are static, so values left by an earlier instance are cleared before this session
        // starts.
        retry_cancel_count = 0; do_continue_same_trxn = 0; remaining_time_update_flag = 1; cancellation_reason = "";

        final Intent intentRemTime = getIntent();
        // Coupon ids are not used on this screen; they are only forwarded to
        // PWEProcessPaymentActivity.
        selectedCouponIdList= intentRemTime.getStringArrayListExtra("selectedCouponIdList");
        // Missing extras default to 0; doTimerTask, started next, counts down from whatever is
        // read here.
        minutes = intentRemTime.getIntExtra("rem_minutes",0);
        seconds = intentRemTime.getIntExtra("rem_seconds",0);
        progress = intentRemTime.getIntExtra("current_progress",0);
        doTimerTask();
        setBasicInfo();
        // Relies on walletAdapter, which initViews has already created through
        // setCashCardListAdapter.
        searchCashCards();

    }

    /**
     * Turns the stored reason text into list entries by stripping brackets and quotes. For
     * example, ["Too slow","Changed mind"] loses its brackets, the quote-comma-quote between items
     * becomes a newline, and the remaining quotes are removed. Splitting then gives Too slow and
     * Changed mind, with ids 0 and 1. An empty stored string still splits into one empty entry.
     */
    private void configureCancellationReason(){

        if(payinfoHandler.getIsCReasonEabled() == 1){
            cancel_rsn_en_flag = 1;
            // The "," between two reasons becomes a line break, so a reason may contain a comma.
            String []reaSonArray = payinfoHandler.getCancelReasons().replace("[","").replace("]","").replace("\",\"","\n").replace("\"","").split("\n");
            crList = new ArrayList<>();
            for (int i = 0; i < reaSonArray.length; i++){
                crList.add(new CancellationReasonModel(i,reaSonArray[i],false));
            }
            // The free-text option is appended last with id equal to the reason count; the
            // selection listener recognises it only by being the last position, so nothing may be
            // added after it.
            crList.add(new CancellationReasonModel(reaSonArray.length,"Any other reason",false));
            initCancelReasonAdapter();
        }else{
            cancel_rsn_en_flag = 0;
        }
    }

    private void initCancelReasonAdapter(){

        cancellation_reason_adapter = new CancellationReasonAdapter(crList,getApplicationContext(),this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);
        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel reason, boolean selection_flag, int Position) {

                for (int i = 0; i < crList.size(); i++){
                    if(i == Position){
                        crList.get(i).setSelected_flag(true);
                    }else{
                        crList.get(i).setSelected_flag(false);
                    }
                }
                cancellation_reason_adapter.notifyDataSetChanged();
                // Choosing the last entry reveals the text field and clears the stored reason, so
                // validation must take the text typed there.
                if(Position == crList.size()-1){
                    linearOtherReasonHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag = true;
                    cancellation_reason = "";
                }else{
                    linearOtherReasonHolder.setVisibility(View.GONE);
                    is_other_reason_flag = false;
                    cancellation_reason = reason.getReason();
                }
            }
        });
    }

    /**
     * Returns true straight away when reasons are disabled. Otherwise it needs a non-empty reason,
     * taken from the text field for the free-text option or from the list selection. On failure it
     * shows a field error or a toast and returns false.
     */
    public boolean validateCancellation(){
        boolean flag = true;
        if(payinfoHandler.getIsCReasonEabled() == 1) {
            if(is_other_reason_flag){

                cancellation_reason = editOtherCancelReason.getText().toString();

                if(cancellation_reason != null && !cancellation_reason.equals("") && !cancellation_reason.isEmpty()){
                    flag = true;
                }else{
                    flag = false;
                    editOtherCancelReason.setError("Please enter reason.");
                }
            }else{
                if(cancellation_reason != null && !cancellation_reason.equals("") && !cancellation_reason.isEmpty()){
                    flag = true;
                }else{
                    flag = false;
                    Toast.makeText(getApplicationContext(),"Please select cancellation reason",Toast.LENGTH_LONG).show();
                }
            }


        }
        return flag;
    }

    /**
     * true brings back the wallet list and hides the reason panel; false does the reverse so a
     * reason can be picked.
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
     * Shows the payable amount and convenience fee for the "cashcard" option. An exact 0.0 from
     * PayAmountHelper falls back to the merchant amount, and going through the Float's string form
     * keeps its decimal text. For example, 150.1f becomes "150.1" and then 150.1, where widening
     * would give 150.10000610351562.
     */
    private void setBasicInfo() {

        Double ConvFee = 0.0;

        PayAmountHelper pamtHelper = new PayAmountHelper(this);

        Double PayAmt = pamtHelper.getPaymentAmount("cashcard");
        Double final_amount = 0.0;
        if(PayAmt ==  0.0){
            Float paymentAmount = payinfoHandler.getPayAmount();
            final_amount = Double.parseDouble(paymentAmount.toString());
        }else{
            final_amount = PayAmt;
        }


        ConvFee = pamtHelper.getConvenienceFee("cashcard");
        // A zero fee hides the row; otherwise it reads as "Convenience fee( " plus the rupees
        // string resource, the fee and " )".
        if(ConvFee == 0.0){
            linearConvFeeHolder.setVisibility(View.GONE);
        }else{
            linearConvFeeHolder.setVisibility(View.VISIBLE);
            tv_conv_fee.setText("Convenience fee"+"( "+getApplicationContext().getString(R.string.rupees)+" "+ConvFee+" )");
        }

        textview_payeble_amount.setText(" "+final_amount);

    }

    /**
     * Masks the size bits out of screenLayout; a size class of large or xlarge counts as a tablet,
     * and normal or small does not.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Filters the adapter with the full field text after every edit; the two other TextWatcher
     * callbacks do nothing.
     */
    private void searchCashCards(){
        edit_text_search_cash_card.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                walletAdapter.filter(text);
            }
        });
    }


    /**
     * Wires every view the rest of the activity uses, so it must run before any code reading these
     * fields. The connectivity receiver registered first is unregistered in onDestroy.
     */
    private void initViews() {

        registerReceiver(broadcastReceiver,new IntentFilter("ConnectivityBroadCast"));
        tv_internet_label = (TextView)findViewById(R.id.no_internet_text);

        linearConvFeeHolder = (LinearLayout)findViewById(R.id.linear_conv_fee_holder);
        tv_conv_fee = (TextView)findViewById(R.id.txt_conv_fee);

        progressDialog = new ProgressDialog(this,R.style.PweProgressDialogTheme);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // Records this screen as the top payment activity, using code 6 and a static reference;
        // onStart, onResume and onPause repeat it.
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 6;

        StaticDataModel.topActivityWallet = this;

        // Field used by configureCancellationReason, validateCancellation, setBasicInfo and the
        // item click handler.
        payinfoHandler= new MerchentPaymentInfoHandler(this);

        listviewWalletType =  (ListView)findViewById(R.id.list_cash_card);
        edit_text_search_cash_card= (EditText)findViewById(R.id.edit_searchview_cash_card);
        textview_payeble_amount = (TextView)findViewById(R.id.text_payble_amt);
        linearLayoutRoot = (LinearLayout)findViewById(R.id.linear_root_wallet);

        textview_rem_txn_time = (TextView)findViewById(R.id.txn_session_remaining_time);
        txnSessionProgress = (ProgressBar)findViewById(R.id.txn_session_progress_bar);

        layoutManager_c_rasons = new LinearLayoutManager(this);
        recyclerView_cancellationReason = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        recyclerView_cancellationReason.setHasFixedSize(true);

        buttonContinue= (Button)findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);
        buttonAbort = (Button)findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);
        linearCancellationReason = (LinearLayout)findViewById(R.id.linear_cancellation_reason_holder);
        linearMainViewHolder = (LinearLayout)findViewById(R.id.linear_wallet_view_holder);

        editOtherCancelReason = (EditText)findViewById(R.id.edit_other_reason);
        linearOtherReasonHolder = (LinearLayout)findViewById(R.id.linear_other_reason_text_holder);
        // Stays hidden until the last reason entry is picked.
        linearOtherReasonHolder.setVisibility(View.GONE);

        linearLayoutcertificateHolder = (LinearLayout)findViewById(R.id.linear_layout_certificates);
        linearcancelButtonHolder = (LinearLayout)findViewById(R.id.linear_cancel_button_holder);

        linear_test_env_notif_holder = (LinearLayout)findViewById(R.id.linear_test_notification_holder);
        MerchentPaymentInfoHandler payHandler = new MerchentPaymentInfoHandler(this);
        // The test-mode notice is shown only when the payment mode is exactly "test".
        if(payHandler.getPaymentMode().equals("test")){
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        }else{
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }

        buttonUserCancell = (Button)findViewById(R.id.button_cancel_pwe_wallet);
        buttonUserCancell.setOnClickListener(this);

        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        // Clears any stored expiry flag at start, so the check in onResume does not open the
        // expiry screen for a new session.
        txnTimeOutHandler.setIsTxnSessionExpire(false);

        // Names must be loaded before the adapter is built from the same list, and the adapter
        // must exist before searchCashCards adds its filter.
        prepareCashCardNames();
        setCashCardListAdapter();
        getkeyBoardStatus();
    }


    /**
     * Runs on every layout pass. The root view's height minus the activity root's height is
     * compared with the keyboard threshold converted to pixels. For example, with a 1920 px root,
     * a 1200 px view and a 300 px threshold, 720 exceeds 300, so the certificate and cancel rows
     * are hidden.
     */
    private void getkeyBoardStatus(){
        final View activityRootView = findViewById(R.id.linear_root_wallet);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > dpToPx(PWEWalletActivity.this, StaticDataModel.KEYBOARD_SETTING_HEIGHT_DP)) { // a large height difference means the keyboard is showing
                    linearLayoutcertificateHolder.setVisibility(View.GONE);
                    linearcancelButtonHolder.setVisibility(View.GONE);
                }
                else {
                    linearLayoutcertificateHolder.setVisibility(View.VISIBLE);
                    linearcancelButtonHolder.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Multiplies by the display density; for example, 100 dp at density 2.0 gives 200 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    /**
     * Calls stopTimer first so the *_to_back fields hold the live countdown before it is zeroed.
     * It then returns RESULT_CANCELED with "back_pressed", the saved time and the continue flag.
     */
    private void setCancelResult(){
        stopTimer();
        String result = "back_pressed";
        Intent intent = new Intent();
        intent.putExtra("result",result);
        intent.putExtra("rem_minutes",minutes_to_back);
        intent.putExtra("rem_seconds",seconds_to_back);
        intent.putExtra("rem_progress",progress_to_back);
        intent.putExtra("continue_same_txn",do_continue_same_trxn);
        setResult(Activity.RESULT_CANCELED,intent);
        finish();
    }


    /**
     * Zeroing minutes and seconds makes the next countdown tick show "Session cancelled" and
     * cancel timerSession. The stop code makes the next progress tick cancel progressTimer, so
     * both timers wind down on their own.
     */
    public void stopTimer(){
        remaining_time_update_flag = 0;

        minutes_to_back = minutes;
        seconds_to_back = seconds;
        progress_to_back = progress;
        minutes = 0; seconds=0;
        progress = StaticDataModel.TXN_STOP_PROGRESS_CODE;

    }

    @Override
    public void onBackPressed() {
        // setCancelResult sets the result and calls finish before the default back handling runs.
        setCancelResult();
        super.onBackPressed();
    }



    /**
     * Both timers fire immediately and then periodically on their own threads. Each tick only
     * posts a Runnable, so every read and write of views and of the static counters happens on the
     * main thread.
     */
    public void doTimerTask(){

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // With no time left (including when the intent carried no remaining time
                        // and both default to 0), the first tick reports the session as cancelled,
                        // stops the session timer and ends there.
                        if( minutes==0 && seconds==0 ){
                            textview_rem_txn_time.setText("Session cancelled");
                            timerSession.cancel();
                            return;
                        }

                        // While the global session flag is not 1 the ticks do nothing, so the
                        // displayed time freezes.
                        if(StaticDataModel.txnSessionStartFlag == 1){
                            //then show timer to user and decrement by 1
                            if(minutes ==0 && StaticDataModel.txnSessionStartFlag == 1){
                                seconds--;
                            }
                            // Both positive: only seconds drop, so 01:30 becomes 01:29.
                            if(seconds>0 && minutes>0){
                                seconds--;
                            }
                            // When seconds run out while minutes remain, one minute is taken and
                            // seconds restart at 59, so 02:00 is followed by 01:59.
                            else if(seconds == 0 && minutes>0){
                                seconds=59;
                                minutes--;
                                count++;
                            }

                            //when timer is ended
                            if(minutes == 0 && seconds == 0){
                                // Expiry handling runs only while updates are allowed, so once
                                // stopTimer has run, reaching zero only cancels the timer.
                                if(remaining_time_update_flag == 1){
                                    updateRemainingTime(true);
                                }
                                // Cancelling here ends the ticks once the session has expired.
                                timerSession.cancel();
                            }else{
                                if(remaining_time_update_flag == 1){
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
                        // The stop code set by stopTimer cancels this timer; at most one more
                        // scheduled tick can still arrive after cancel.
                        if(progress == StaticDataModel.TXN_STOP_PROGRESS_CODE){
                            progressTimer.cancel();
                        }
                        // The bar advances one step per interval and stops changing once progress
                        // passes 99; later ticks keep firing but do nothing.
                        if(progress<=99){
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
     * On expiry it shows the message, stores the expiry flag for onResume and tries to open the
     * timeout screen. Otherwise it pads each part to two digits, so 3 minutes 7 seconds reads "
     * 03:07 ".
     */
    private void updateRemainingTime(boolean sessionExpired) {
        if(sessionExpired){
            textview_rem_txn_time.setText("Session Expired !");
            TxnTimeoutHandler txnTimeout = new TxnTimeoutHandler(this);
            txnTimeout.setIsTxnSessionExpire(true);
            showSessionTimeOut();
        }else {
            String min = Integer.toString(minutes), sec = Integer.toString(seconds);
            if (min.length() == 1) {
                min = "0" + min;
            }
            if (sec.length() == 1) {
                sec = "0" + sec;
            }
            textview_rem_txn_time.setText(" " + min + ":" + sec + " ");
        }
    }

    /**
     * Parses the stored bank code JSON array and keeps only entries whose category is exactly
     * "Cash Card". Each kept entry carries its name, id and image string plus the same wallet_icon
     * drawable. Any missing field or bad JSON ends the loop, keeping the entries already added.
     */
    private void prepareCashCardNames(){
        PWEBankCodeHandler pweBankCodes = new  PWEBankCodeHandler(this);
        String bankCodeString = pweBankCodes.getBankCodeString();
        try{
            JSONArray bankCodeJSONARR = new JSONArray(bankCodeString);
            for (int i=0; i<bankCodeJSONARR.length();i++){
                JSONObject bankObj = bankCodeJSONARR.getJSONObject(i);
                if(bankObj.getString("category").equals("Cash Card")){
                    String walletType = bankObj.getString("bank_name");
                    String walletImage = bankObj.getString("image");
                    String walletId = bankObj.getString("bank_id");
                    int imageId = R.drawable.wallet_icon;
                    CashCardWalletDataModel bankModel = new CashCardWalletDataModel(walletType, walletId, walletImage, imageId);
                    cash_card_names.add(bankModel);
                }
            }
        }catch (Exception e ){
            e.printStackTrace();
        }
    }


    private void setCashCardListAdapter(){

        walletAdapter = new WalletListAdapter(this, cash_card_names);
        listviewWalletType.setAdapter(walletAdapter);
        final ConnectionDetector check_internet = new ConnectionDetector(this);
        listviewWalletType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No request is made while offline; a snackbar is shown instead.
                if (check_internet.isConnectingToInternet()) {
                    // The position indexes cash_card_names, and the chosen card's id is sent as
                    // bankname.
                    String cash_card_id = cash_card_names.get(position).cash_card_id;
                    access_key = payinfoHandler.getMerchantAccessKey();
                    paymentoption =  "cashcardview";
                    bankname = cash_card_id;
                    userAgent = "android";
                    device = "mobile";
                    ismobile =1;
                    sendWalletPaymentRequest(access_key,paymentoption,bankname,card_num,name_on_card,cardType,exp_date,selected_coupon,otherbankname,cvv,userAgent,device,ismobile);
                }else {
                    showNoInternetSnack();
                }
            }
        });
    }

    /**
     * The three ids are checked with separate ifs, and each view id matches at most one of them.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if(id == R.id.button_cancel_pwe_wallet){
            // With reasons enabled, cancelling first swaps to the reason panel; the abort button
            // there leads to the same confirm dialog.
            if(cancel_rsn_en_flag == 1){
                doContinueTransaction(false);
            }else{
                showUserCancelDialog();
            }
        }

        if(id == R.id.btn_continue_txn && cancel_rsn_en_flag == 1){
            doContinueTransaction(true);
        }

        if(id == R.id.btn_abort_txn){
            showUserCancelDialog();
        }
    }

    /**
     * OK sends the request only when validation passes; in either case the dialog closes, so an
     * invalid reason means reopening it.
     */
    private void showUserCancelDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Do you really want to cancel the transaction ?");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(validateCancellation()){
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
     * A local payinfoHandler hides the field here. The base URL depends on the payment mode, and
     * the string converter makes the body arrive as a raw String. The progress dialog shown before
     * the call is dismissed in both callbacks.
     */
    private void sendUserCancelRequest() {
        final  MerchentPaymentInfoHandler payinfoHandler = new MerchentPaymentInfoHandler(this);
        access_key = payinfoHandler.getMerchantAccessKey();

        progressDialog.show();
        String EndPointUrl = "";
        if( payinfoHandler.getPaymentMode().equals("test")) {
            EndPointUrl = StaticDataModel.REST_BASE_URL_TEST+"/webservice/";
        }else{
            EndPointUrl = StaticDataModel.REST_BASE_URL+"/webservice/";
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(EndPointUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI rApi = retrofit.create(RetroAPI.class);


        Call<String> call = rApi.userCancelRequest(access_key,status_cancel,cancellation_reason);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                // A missing body leaves the user on this screen with a toast; only a body goes on
                // to response handling.
                if (response != null && response.body() != null) {
                    String responseJson = response.body().toString();
                    handleUserCancelResponse(responseJson);
                } else {
                    Toast.makeText(getApplicationContext(),"Please try again",Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                // Each transport failure raises the counter: the first brings a retry prompt and
                // the second a final failure dialog, handled in retryCancelRequest.
                retry_cancel_count++;
                if(retry_cancel_count <= 2){
                    retryCancelRequest();
                }
            }
        });
    }

    /**
     * Freezes the timers, then takes "final_response" from the JSON body. If parsing fails,
     * payment_response is sent as null, yet the activity still records the session status and
     * finishes with "user_cancelled".
     */
    private void handleUserCancelResponse(String responseJson) {

        stopTimer();
        String pg_resp=null;
        try{
            JSONObject jsonObject= new JSONObject(responseJson);
            pg_resp = jsonObject.getString("final_response");
        } catch (JSONException e){
            e.printStackTrace();
        }


        String result = "user_cancelled";
        PWEDbHelper pweDbHelper = new PWEDbHelper(this);
        pweDbHelper.updateTxnSessionTimerStatus("session_expired","session_expired_cancell_true");

        Intent intent = new Intent();
        intent.putExtra("result",result);
        intent.putExtra("payment_response", pg_resp);
        setResult(Activity.RESULT_CANCELED,intent);
        finish();
    }

    /**
     * At count 1 the prompt lets the user validate and resend. At count 2 the counter is reset and
     * the final dialog closes the screen with a fixed message.
     */
    private void retryCancelRequest(){
        if(retry_cancel_count == 1){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please retry ");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(validateCancellation()){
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

        if(retry_cancel_count == 2 ){
            // Resetting here means a later cancel attempt counts its failures from zero again.
            retry_cancel_count = 0;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Failed");
            alertDialog.setMessage("Please check your internet connection !");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String result = "user_cancelled";
                    Intent intent = new Intent();
                    intent.putExtra("result",result);
                    intent.putExtra("payment_response","This transaction is dropped because weak internet connection !");
                    setResult(Activity.RESULT_CANCELED,intent);
                    stopTimer();
                    finish();
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Forwards the live countdown so the next screen continues the same session. The save-card
     * extras are sent empty, and the result returns to onActivityResult under
     * StaticDataModel.PWE_REQUEST_CODE.
     */
    private void sendWalletPaymentRequest(String access_key, String paymentoption,  String bankname, String card_num , String name_on_card, String cardType,String exp_date, String selected_coupon, String otherbankname,String cvv,String userAgent, String device ,int ismobile){

        Intent intentProcessPayment = new Intent(this, PWEProcessPaymentActivity.class);
        intentProcessPayment.putExtra("rem_minutes",minutes);
        intentProcessPayment.putExtra("rem_seconds",seconds);
        intentProcessPayment.putExtra("current_progress",progress);

        intentProcessPayment.putExtra("access_key",access_key);
        intentProcessPayment.putExtra("paymentoption",paymentoption);
        intentProcessPayment.putExtra("bankname",bankname);
        intentProcessPayment.putExtra("card_num",card_num);
        intentProcessPayment.putExtra("name_on_card",name_on_card);
        intentProcessPayment.putExtra("cardType",cardType);
        intentProcessPayment.putExtra("exp_date",exp_date);
        intentProcessPayment.putExtra("selected_coupon",selected_coupon);
        intentProcessPayment.putExtra("otherbankname",otherbankname);
        intentProcessPayment.putExtra("cvv",cvv);
        intentProcessPayment.putExtra("userAgent",userAgent);
        intentProcessPayment.putExtra("device",device);
        intentProcessPayment.putExtra("ismobile",ismobile);
        intentProcessPayment.putExtra("flag_save_card","");
        intentProcessPayment.putExtra("saved_card_cvv","");
        intentProcessPayment.putExtra("card_id","");
        intentProcessPayment.putStringArrayListExtra("selectedCouponIdList",selectedCouponIdList);
        startActivityForResult(intentProcessPayment, StaticDataModel.PWE_REQUEST_CODE);
    }


    /**
     * Digests the string's bytes with the named algorithm and writes each byte as two lowercase
     * hex digits. Masking with 0xFF maps byte -1 to 255, giving "ff", and byte 10 gives "a",
     * padded to "0a". An unknown algorithm name returns an empty string.
     */
    public String hashCal(String type,String str){
        byte[] hashseq=str.getBytes();
        StringBuffer hexString = new StringBuffer();
        try{
            MessageDigest algorithm = MessageDigest.getInstance(type);
            algorithm.reset();
            algorithm.update(hashseq);
            byte messageDigest[] = algorithm.digest();
            for (int i=0;i<messageDigest.length;i++) {
                String hex=Integer.toHexString(0xFF & messageDigest[i]);
                if(hex.length()==1)
                    hexString.append("0");
                hexString.append(hex);
            }
        }catch(NoSuchAlgorithmException nsae){ }
        return hexString.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == StaticDataModel.PWE_REQUEST_CODE) {

            // Stops the timers first, so a result that returns to this screen can restart them
            // from fresh values.
            stopTimer();
            String result = data.getStringExtra("result");

            if(result.equals("invalid_input_data")){
                // stay on the same page and resume the session timer
                do_continue_same_trxn = 1;
                minutes = data.getIntExtra("rem_minutes",0);
                seconds = data.getIntExtra("rem_seconds",0);
                progress = data.getIntExtra("rem_progress",0);
                // If no time is left, the session expires at once instead of restarting the
                // countdown.
                if(minutes <= 0 && seconds <=0){
                    updateRemainingTime(true);
                }else{
                    remaining_time_update_flag = 1;
                    // The values restored above hide stopTimer's stop values from the running
                    // ticks, so the old timers are cancelled here. A cancelled java.util.Timer
                    // cannot be scheduled again, so new Timer instances are needed before
                    // doTimerTask restarts the countdown.
                    timerSession.cancel();
                    progressTimer.cancel();
                    timerSession = new Timer();
                    progressTimer = new Timer();
                    doTimerTask();
                }
            }else{
                // Any other result goes back to this activity's caller unchanged, with the same
                // result code and data.
                setResult(resultCode, data);
                finish();
            }
        }
    }

    /**
     * Stops the timers and ends the screen with "txn_session_timeout" as a cancelled result.
     */
    public void setTimoutResult(){
        stopTimer();
        String result = "txn_session_timeout";
        Intent intent = new Intent();
        intent.putExtra("result",result);
        setResult(Activity.RESULT_CANCELED,intent);
        finish();
    }

    @Override
    protected void onStart() {
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 6;
        StaticDataModel.topActivityWallet = this;
        super.onStart();
    }

    @Override
    protected void onResume() {
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 6;
        StaticDataModel.topActivityWallet = this;
        // Clears the minimize status in both stores. If expiry was recorded while the app was in
        // the background, the timeout screen opens now.
        PWEDbHelper pweDbHelper = new  PWEDbHelper(this);
        pweDbHelper.updateAppMinimizeStatus("false");
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(false);

        if(txnTimeOutHandler.IsTxnSessionExpire()){
            Intent intents = new Intent(this,TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intents);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Marks the app as minimized, so showSessionTimeOut skips opening the timeout screen;
        // onResume opens it later from the stored expiry flag.
        StaticDataModel.IS_APP_MINIMIZE = 1;
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 6;
        StaticDataModel.topActivityWallet = this;
        PWEDbHelper pweDbHelper = new  PWEDbHelper(this);
        pweDbHelper.updateAppMinimizeStatus("true");
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(true);
        super.onPause();
    }

    /**
     * Shows the no-internet label unless the broadcast's is_connected extra is true; a missing
     * extra reads as false.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            boolean isConnected = extras.getBoolean("is_connected");
            if(isConnected){
                tv_internet_label.setVisibility(View.GONE);
            }else{
                tv_internet_label.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * A long white-action snackbar anchored on the root layout; both callbacks do nothing.
     */
    private void showNoInternetSnack(){
        Snackbar snackbar = Snackbar
                .make(linearLayoutRoot, "No Internet Connection !", Snackbar.LENGTH_LONG);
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
     * Writes the global flag that gates the countdown; false freezes it at its current value.
     */
    public void updateSessionStartFlag(boolean flag){

        if(flag){
            StaticDataModel.txnSessionStartFlag = 1;
        }else{
            StaticDataModel.txnSessionStartFlag = 0;
        }
    }

    /**
     * Opens the timeout screen in a new task only while the app is not minimized, and first stops
     * further countdown updates.
     */
    public void showSessionTimeOut(){
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        if(!txnTimeOutHandler.IsMinimize()){
            updateSessionStartFlag(false);
            Intent intents = new Intent(this,TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intents);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow takes the same path as back, so both return the same cancelled result.
        if( item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws for a receiver that is not registered, so the failure is
        // caught to let cleanup continue.
        try{
            if(broadcastReceiver != null){
                unregisterReceiver(broadcastReceiver);
            }
        }catch (Exception e){

        }
        // Cancelling both timers keeps ticks from posting to views after the activity is gone.
        timerSession.cancel();
        progressTimer.cancel();
        super.onDestroy();
    }

    /**
     * Resets and restarts the no-internet animation on the label, so it runs from the beginning
     * each time.
     */
    private void NoInternetAnimation(){

        Animation animation = AnimationUtils.loadAnimation(this,R.anim.no_internet);
        animation.reset();
        tv_internet_label.clearAnimation();
        tv_internet_label.startAnimation(animation);

    }
}
