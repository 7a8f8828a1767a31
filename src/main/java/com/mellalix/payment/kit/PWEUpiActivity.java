/*
 * Runs a UPI payment screen. The user enters a virtual address, a Retrofit call starts the
 * request, and a bottom sheet then polls transaction status every 3 seconds until a settled
 * response arrives, the user cancels, or an error counter passes its limit. Two java.util.Timer
 * tasks post to main-thread Handlers: one counts down the session minutes and seconds shown in the
 * menu, and the other advances the session progress bar. Cancelling can go through a reason list,
 * when merchant info enables it, and then a confirmation dialog before the cancel request is sent.
 * The result paths call stopTimer, put a "result" extra on an Intent and finish.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.TxnTimeoutHandler;
import PWESharedPreferences.screenDimensionHandler;

import SqlliteHelper.PWEDbHelper;

import adapters.CancellationReasonAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.StaticDataModel;

import helper.PayAmountHelper;
import helper.ToStringConverterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import listeners.CancelReasonListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PWEUpiActivity extends AppCompatActivity implements View.OnClickListener{

    //declalre session initialiser variables:-
    public static int progress;
    /**
     * Remaining session time. The session timer counts it down once per second. Because the field
     * is static, the value outlives this instance, so onCreate reloads it from the launching
     * Intent.
     */
    public static int minutes;
    public static int seconds;
    /**
     * Snapshot that stopTimer takes of progress, minutes and seconds just before zeroing them.
     * setCancelResult returns it to the caller as rem_progress, rem_minutes and rem_seconds.
     */
    public static int progress_to_back;
    public static int minutes_to_back;
    public static int seconds_to_back;

    /**
     * Counts failed user-cancel requests. A count of 1 shows a retry dialog, and a count of 2
     * shows a give-up dialog and resets it to 0. onCreate also zeroes it, because it is static.
     */
    public static int retry_cancel_count = 0;
    /**
     * onCreate sets this to 0, and setCancelResult returns it to the caller as continue_same_txn.
     */
    public static int do_continue_same_trxn = 0;
    /**
     * Layout manager for the cancellation-reason list, created in initViews before the adapter is
     * attached.
     */
    private LinearLayoutManager layoutManager_c_rasons;
    /**
     * Counts minute rollovers of the session countdown. The timer tick increments it each time
     * seconds wrap to 59.
     */
    public int count;
    private RecyclerView recyclerView_cancellationReason;
    /**
     * Reason text sent with the user cancel request. The list listener sets it to the chosen
     * entry, or to "" for the free-text entry. validateCancellation rejects an empty value, so a
     * request never goes out without a reason while reasons are enabled.
     */
    private static String cancellation_reason = "";
    /**
     * Cancel status sent to the server. showUserCancelDialog sets it to 1 just before
     * sendUserCancelRequest.
     */
    private static int status_cancel;
    /**
     * Options menu captured in onCreateOptionsMenu and onPrepareOptionsMenu. Timer code uses it
     * only after create_options_menu_flag becomes 1.
     */
    private Menu pwe_upi_menu;
    public TextView tv_internet_label;


    LinearLayout linearCancellationReason;
    /**
     * 1 when merchant info enables cancellation reasons. It decides whether the cancel button
     * opens the reason panel or goes straight to the confirmation dialog.
     */
    private int cancel_rsn_en_flag;
    private CancellationReasonAdapter cancellation_reason_adapter;
    /**
     * True while the last list entry, the free-text "Any other reason", is selected. In that case
     * validateCancellation reads editOtherCancelReason instead of the stored reason.
     */
    private boolean is_other_reason_flag;
    private EditText editOtherCancelReason;
    LinearLayout linearOtherReasonHolder, linearMainViewHolder;
    private TextView textview_payeble_amount,tv_conv_fee;
    private LinearLayout linearLayoutRoot, linearLayoutcertificateHolder,linearcancelButtonHolder,linearConvFeeHolder;
    private LinearLayout linear_test_env_notif_holder;

    //Initialize progressbar variables:-
    public ProgressBar txnSessionProgress;

    // initialize layout variables
    public Button buttonProceedPay, buttonUserCancell;

    private Button buttonAbort, buttonContinue, btn_cancel_upi_request;
    /**
     * Created during construction on the main thread, so the countdown Runnables posted here run
     * on the UI thread and can touch the menu.
     */
    final Handler handler = new Handler();

    //Initialize timer :-
    Timer timerSession = new Timer();

    /**
     * Handler and Timer pair that drive the progress bar. A cancelled java.util.Timer cannot be
     * scheduled again, so each instance starts these timers only once, in doTimerTask.
     */
    final Handler progresshandler = new Handler();
    Timer progressTimer = new Timer();
    TimerTask mTimerTask;
    TimerTask progressTimerTask;

    /**
     * Non-cancelable "Please wait..." dialog. It is shown while user-cancel and UPI-cancel
     * requests are in flight and dismissed in their callbacks.
     */
    private ProgressDialog progressDialog;
    public MerchentPaymentInfoHandler payinfoHandler;
    public String access_key = "";
    /**
     * Bottom sheet that shows the progress of the UPI request. openBottomUPI creates it, and the
     * initiate, poll and cancel handlers dismiss it.
     */
    public Dialog mBottomSheetDialog;
    private EditText et_upi_address;
    /**
     * Request parameters stored by sendUpiRequest. checkUPITransactionStatus reuses them for every
     * status poll, so they must be set before the first poll.
     */
    public String paymentoption = "", upiVA = "", userAgent = "", device = "";
    public int ismobile = 1;
    private ArrayList<String> selected_coupon;
    private ArrayList<String> selectedCouponIdList;
    private ImageView ivSendRequest;
    private ProgressBar progressUpiLoader;
    /**
     * While 1, the session timer writes the remaining time to the menu. stopTimer sets it to 0 so
     * no further expiry handling runs after a result has been chosen.
     */
    public int remaining_time_update_flag = 1;
    private TextView tv_upi_req_text;

    /**
     * Set once the user cancels the pending UPI request. callAsynchronousTask then stops
     * scheduling polls, and a "true" status from a poll still in flight is ignored.
     */
    boolean cancelRequest = false;
    /**
     * Becomes true only after the initiate call succeeds. Until then the bottom-sheet cancel
     * button does nothing, because there is no request to cancel.
     */
    boolean allowCancel = false;

    /**
     * Retry budgets for the status poll. Each counter allows three retries, and the fourth failure
     * opens the error screen. They are static, so onCreate zeroes them.
     */
    private static int TXN_CHECK_STATUS_EXCEPT_COUNT_1 = 0; //Used when except occured.
    private static int TXN_CHECK_STATUS_EXCEPT_COUNT_2 = 0; //Used when except occured.
    private static int TXN_CHECK_STATUS_SERVER_COUNT_ERROR = 0; // Used when Server Error occured.

    /**
     * Retry budgets for cancelling the UPI request. They work the same way: three "Please try
     * again" toasts, then the error screen.
     */
    private static int CANCEL_UPI_EXCEPT_COUNT_1 = 0; //Used when except occured.
    private static int CANCEL_UPI_EXCEPT_COUNT_2 = 0; //Used when except occured.
    private static int CANCEL_UPI_SERVER_ERROR_COUNT = 0; // Used when Server Error occured.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new screenDimensionHandler(this);

        setContentView(R.layout.activity_upi_layout);

        // These counters are static and would otherwise carry a previous screen's failures into
        // this one.
        TXN_CHECK_STATUS_EXCEPT_COUNT_1 = 0; //Used when except occured.
        TXN_CHECK_STATUS_EXCEPT_COUNT_2 = 0; //Used when except occured.
        TXN_CHECK_STATUS_SERVER_COUNT_ERROR = 0; // Used when Server Error occured.

        CANCEL_UPI_EXCEPT_COUNT_1 = 0; //Used when except occured.
        CANCEL_UPI_EXCEPT_COUNT_2 = 0; //Used when except occured.
        CANCEL_UPI_SERVER_ERROR_COUNT = 0; // Used when Server Error occured.

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Cancelling the UPI request is locked until a new initiate call succeeds.
        allowCancel = false;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MerchentPaymentInfoHandler minfo = new MerchentPaymentInfoHandler(PWEUpiActivity.this);
        getSupportActionBar().setTitle(minfo.getMerchantName());

        // Marks the app as not minimized in shared static state.
        StaticDataModel.IS_APP_MINIMIZE = 0;
        // initViews must run before configureCancellationReason, which reads payinfoHandler and
        // attaches its adapter to the RecyclerView found there.
        initViews();
        configureCancellationReason();

        // Starts the blinking animation on the no-internet label. The connectivity receiver shows
        // or hides that label.
        NoInternetAnimation();

        Intent intentRemTime = getIntent();

        selectedCouponIdList = intentRemTime.getStringArrayListExtra("selectedCouponIdList");
        // Without coupons the list holds one empty string, so selectedCouponIdList.toString()
        // sends "[]" rather than failing on null.
        if (selectedCouponIdList == null) {
            selectedCouponIdList = new ArrayList<String>();
            selectedCouponIdList.add("");
        }

        // Both default to 0. A 0:00 start makes the first timer tick take its 0:00 branch and
        // cancel the session timer straight away.
        minutes = intentRemTime.getIntExtra("rem_minutes", 0);
        seconds = intentRemTime.getIntExtra("rem_seconds", 0);

        // Progress bar position handed over from the launching screen, so the bar continues where
        // it was.
        progress = intentRemTime.getIntExtra("current_progress", 0);

        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        // Static fields are cleared so a reason or retry count from an earlier instance is not
        // reused.
        cancellation_reason = "";

        remaining_time_update_flag = 1;
        // The menu may not exist yet, so timer code must not touch pwe_upi_menu until a menu
        // callback sets this to 1.
        create_options_menu_flag = 0;


        payinfoHandler = new MerchentPaymentInfoHandler(this);
        // The access key is loaded before the timers start, and each network method reloads it
        // before its call.
        access_key = payinfoHandler.getMerchantAccessKey();
        // Both timers start here and read the minutes, seconds and progress values set above.
        doTimerTask();
        setBasicInfo();
    }

    public void showError(int server_error, int invalid_input_details, String error, String error_desc, String response_false) {
        /*-----
            server_error = 0 => Not a server error.
            server_error = 1 => Server error occured
            invalid_input_details = 0 => Not a invalid_input_details;
            invalid_input_details = 1 => Invalid_input_details occured
         */
        Intent intentShowError = new Intent(this, PWEErrorActivity.class);
        // The error screen reads these extras. Callers pass "NA" as response_false in every call
        // shown here.
        intentShowError.putExtra("error", error);
        intentShowError.putExtra("error_desc", error_desc);
        intentShowError.putExtra("false_response", response_false);
        intentShowError.putExtra("is_server_error", server_error);
        intentShowError.putExtra("is_invalid_input_details", invalid_input_details);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing error screen in the task.
        // This activity is not finished here.
        intentShowError.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentShowError);
    }

    private void configureCancellationReason() {
        // With reasons disabled the list stays empty, and the cancel button skips the reason
        // panel.
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            cancel_rsn_en_flag = 1;
            // The stored reasons arrive as a JSON-like array string. Brackets are stripped, the ","
            // between two reasons becomes a line break, quotes are stripped and the rest is split
            // on line breaks, so a reason that contains a comma stays one entry.
            String[] reasonArray = payinfoHandler.getCancelReasons().replace("[", "").replace("]", "").replace("\",\"", "\n").replace("\"", "").split("\n");
            // Each entry's id is its index. For example, a stored value of ["Too slow","Changed
            // mind"] becomes "Too slow" (0) and "Changed mind" (1).
            crList = new ArrayList<>();
            for (int i = 0; i < reasonArray.length; i++) {
                crList.add(new CancellationReasonModel(i, reasonArray[i], false));
            }
            // The free-text entry always goes last, at index reasonArray.length (2 in the example
            // above). The selection listener detects it by comparing Position with crList.size() -
            // 1.
            crList.add(new CancellationReasonModel(reasonArray.length, "Any other reason", false));
            initCancelReasonAdapter();
        } else {
            cancel_rsn_en_flag = 0;
        }
    }

    public void openBottomUPI() {
        // Inflated with no parent. The Dialog below hosts the view instead.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_upi, null);
        mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // The sheet spans the full width and only as much height as its content needs, and it is
        // anchored to the bottom further down.
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ivSendRequest = (ImageView) view.findViewById(R.id.image_upi_req);
        progressUpiLoader = (ProgressBar) view.findViewById(R.id.progress_upi_request);
        tv_upi_req_text = (TextView) view.findViewById(R.id.txt_upi_req);
        btn_cancel_upi_request = (Button) view.findViewById(R.id.button_cancel_upi_request);

        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        // This overrides the setCancelable(true) above. Back presses and outside taps cannot close
        // the sheet, so it closes only through the response handlers.
        mBottomSheetDialog.setCancelable(false);

        // Taps are ignored until the initiate call succeeds and sets allowCancel. A tap after that
        // stops polling and asks the server to cancel.
        btn_cancel_upi_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowCancel) {
                    cancelRequest = true;
                    cancelUPIRequest();
                }
            }
        });
        mBottomSheetDialog.show();
        // The sheet views found above are used by processPayment and its callbacks, so the request
        // goes out only after they exist.
        sendUpiRequest();
    }

    private void sendUpiRequest() {
        // Values go into fields rather than locals because every later status poll sends the same
        // values.
        paymentoption = "upiview";
        upiVA = et_upi_address.getText().toString();
        userAgent = "userAgent";
        device = "android";
        ismobile = 1;
        // ismobile travels as the string "1" in the request.
        processPayment(paymentoption, upiVA, userAgent, device, ismobile);
    }

    private void processPayment(String paymentoption, String upiVA, String userAgent, String device, int ismobile) {
        // Reloads merchant info so the latest stored access key and payment mode are used for this
        // call.
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        access_key = payinfoHandler.getMerchantAccessKey();
        // Resets the sheet to its sending state: the send icon is visible and the spinner is
        // hidden.
        ivSendRequest.setVisibility(View.VISIBLE);
        progressUpiLoader.setVisibility(View.GONE);
        tv_upi_req_text.setText("Sending request");
        String EndPointUrl;
        // "test" mode selects the test base URL. The trailing "/" is needed because Retrofit
        // requires base URLs to end with a slash.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            EndPointUrl = StaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        } else {
            EndPointUrl = StaticDataModel.REST_BASE_URL + "/webservice/";
        }
        Retrofit retrofit = new Retrofit.Builder().baseUrl(EndPointUrl).addConverterFactory(new ToStringConverterFactory()).build();
        RetroAPI rApi = retrofit.create(RetroAPI.class);
        // ArrayList.toString renders the coupon ids as text, for example "[c1, c2]", or "[]" for
        // the placeholder list.
        Call<String> call = rApi.submitInitiateUPI(paymentoption, upiVA, access_key, selectedCouponIdList.toString(), userAgent, device, Integer.toString(ismobile));
        // On Android, Retrofit delivers enqueue callbacks on the main thread, which is why the
        // handlers below can update views directly.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response != null) {
                        // When the HTTP response has no body, body() is null and toString throws.
                        // The catch below then shows a toast and closes the sheet.
                        String responseJson = response.body().toString();
                        handleSubmitInitiateResponse(responseJson);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
                        if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                            mBottomSheetDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Exception occured, Please try again.", Toast.LENGTH_LONG).show();
                    if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                        mBottomSheetDialog.dismiss();
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Server error occured, Please try again.", Toast.LENGTH_LONG).show();
                if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                    mBottomSheetDialog.dismiss();
                }
            }
        });
    }

    private void handleSubmitInitiateResponse(String responseJson) {
        if (responseJson != null) {
            try {
                JSONObject jObj = new JSONObject(responseJson);
                // The "status" value is read as text, so a JSON boolean true and a string "true"
                // both match. A missing key throws JSONException and reaches the catch below.
                if (jObj.getString("status").equals("true")) {
                    ivSendRequest.setVisibility(View.GONE);
                    progressUpiLoader.setVisibility(View.VISIBLE);
                    tv_upi_req_text.setText(jObj.getString("message"));
                    // Cancelling is allowed only from this point, because a request now exists on
                    // the server.
                    allowCancel = true;
                    // The first status poll runs immediately. Later polls are spaced 3000 ms apart
                    // by callAsynchronousTask.
                    checkUPITransactionStatus();
                } else {
                    // On a rejected request, the server's error text is shown when present, and
                    // the sheet closes so the user can edit the address and retry.
                    if (jObj.has("error")) {
                        String errors = jObj.getString("error");
                        Toast.makeText(this, errors, Toast.LENGTH_LONG).show();
                    }
                    if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                        mBottomSheetDialog.dismiss();
                    }
                }
            } catch (JSONException e) {
                if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                    mBottomSheetDialog.dismiss();
                }
                Toast.makeText(this, "Exception occured - UPI Initiate, Please try again.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else {
            if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                mBottomSheetDialog.dismiss();
            }
            Toast.makeText(this, "Empty response UPI Initiate,Please try again", Toast.LENGTH_LONG).show();
        }
    }

    private List<CancellationReasonModel> crList = new ArrayList<>();

    private void initCancelReasonAdapter() {
        cancellation_reason_adapter = new CancellationReasonAdapter(crList, getApplicationContext(), this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);
        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel reason, boolean selection_flag, int Position) {
                // Keeps selection single: the tapped position is marked and every other entry is
                // cleared before the list is redrawn.
                for (int i = 0; i < crList.size(); i++) {
                    if (i == Position) {
                        crList.get(i).setSelected_flag(true);
                    } else {
                        crList.get(i).setSelected_flag(false);
                    }
                }
                cancellation_reason_adapter.notifyDataSetChanged();
                if (Position == (crList.size() - 1)) {
                    // The last entry is "Any other reason": the user types it in.
                    linearOtherReasonHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag = true;
                    cancellation_reason = "";
                } else {
                    linearOtherReasonHolder.setVisibility(View.GONE);
                    is_other_reason_flag = false;
                    // A listed reason is stored right away, while free text is read only when
                    // validateCancellation runs.
                    cancellation_reason = reason.getReason();
                }
            }
        });
    }

    public boolean validateCancellation() {
        boolean flag = true;
        // With reasons disabled the method returns true without any check.
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            if (is_other_reason_flag) {
                // The typed text replaces any earlier selection at validation time. An empty field
                // sets an error on the field instead of showing a toast.
                cancellation_reason = editOtherCancelReason.getText().toString();
                if ((cancellation_reason == null) || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    flag = false;
                    editOtherCancelReason.setError("Please enter reason.");
                } else {
                    flag = true;
                }
            } else {
                if ((cancellation_reason == null) || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    flag = false;
                    Toast.makeText(getApplicationContext(), "Please select cancellation reason", Toast.LENGTH_LONG).show();

                } else {
                    flag = true;
                }
            }
        }
        return flag;
    }

    private void doContinueTransaction(boolean do_continue) {
        // The main payment view and the reason panel are mutually exclusive: true shows the
        // payment form and false shows the reasons.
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
        // Both menu callbacks record the menu and set the flag. Timer ticks check the flag first,
        // because they can fire before the menu is built.
        pwe_upi_menu = menu;
        create_options_menu_flag = 1;
        return super.onPrepareOptionsMenu(menu);
    }

    private int create_options_menu_flag = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pwe_debit_atm_pin, menu);
        // From this point the timer can write "MM:SS" into menu_txn_session_time.
        pwe_upi_menu = menu;
        create_options_menu_flag = 1;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow behaves like back, so it also returns the remaining time and finishes.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isTablet(Context context) {
        // Masks the size bits of screenLayout and returns true for the large and xlarge size
        // classes.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    private void initViews() {
        // The receiver listens for the "ConnectivityBroadCast" action. onDestroy unregisters it.
        registerReceiver(broadcastReceiver, new IntentFilter("ConnectivityBroadCast"));
        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);
        linearConvFeeHolder = (LinearLayout) findViewById(R.id.linear_conv_fee_holder);
        tv_conv_fee = (TextView) findViewById(R.id.txt_conv_fee);
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        linearLayoutcertificateHolder = (LinearLayout) findViewById(R.id.linear_layout_certificates);
        linearcancelButtonHolder = (LinearLayout) findViewById(R.id.linear_cancel_button_holder);
        et_upi_address = (EditText) findViewById(R.id.edit_upi_address);
        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);
        MerchentPaymentInfoHandler payHandler = new MerchentPaymentInfoHandler(this);
        // A banner shows when merchant info is in "test" mode.
        if (payHandler.getPaymentMode().equals("test")) {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }
        layoutManager_c_rasons = new LinearLayoutManager(this);
        recyclerView_cancellationReason = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        recyclerView_cancellationReason.setHasFixedSize(true);

        buttonContinue = (Button) findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);
        buttonAbort = (Button) findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);

        linearCancellationReason = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        linearMainViewHolder = (LinearLayout) findViewById(R.id.linear_nb_view_holder);
        editOtherCancelReason = (EditText) findViewById(R.id.edit_other_reason);
        linearOtherReasonHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        // The free-text reason field stays hidden until the last list entry is selected.
        linearOtherReasonHolder.setVisibility(View.GONE);


        textview_payeble_amount = (TextView) findViewById(R.id.text_payble_amt);


        linearLayoutRoot = (LinearLayout) findViewById(R.id.linear_root_pwenet);

        txnSessionProgress = (ProgressBar) findViewById(R.id.txn_session_progress_bar);

        buttonUserCancell = (Button) findViewById(R.id.button_cancel_upi);
        buttonUserCancell.setOnClickListener(this);
        buttonProceedPay = (Button) findViewById(R.id.button_pay_upi);
        buttonProceedPay.setOnClickListener(this);

        // Clears any stored expiry at start, so onResume does not send a new session straight to
        // the timeout screen.
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsTxnSessionExpire(false);

        progressDialog = new ProgressDialog(this, R.style.PweProgressDialogTheme);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        // Registers the layout listener that hides footer views while the keyboard is open.
        getkeyBoardStatus();
    }

    private void setCancelResult() {
        // stopTimer must run first so that minutes_to_back, seconds_to_back and progress_to_back
        // hold the time left before they are put into the Intent.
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

    public void stopTimer() {
        // Stops menu updates and snapshots the time for the caller. It then zeroes minutes and
        // seconds, so the next session tick takes its 0:00 branch and cancels timerSession.
        // Setting progress to TXN_STOP_PROGRESS_CODE makes the next progress tick cancel
        // progressTimer.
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
        // setCancelResult sets the result and calls finish before the default back handling runs.
        setCancelResult();
        super.onBackPressed();
    }

    private void getkeyBoardStatus() {
        final View activityRootView = findViewById(R.id.linear_root_pwenet);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // This is the height difference between the window root and the content
                        // root. Above the dp threshold, converted to pixels for this screen's
                        // density, the keyboard is taken as open, and the certificate and cancel
                        // footers are hidden to free space.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > dpToPx(PWEUpiActivity.this, StaticDataModel.KEYBOARD_SETTING_HEIGHT_DP)) { // its probably a keyboard...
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
     * COMPLEX_UNIT_DIP scales the value by the screen density, so KEYBOARD_SETTING_HEIGHT_DP is
     * taken as dp and compared in pixels.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    //Session timer helper function start.
    public void doTimerTask() {
        // This runs every 1000 ms on the main thread through handler. At 0:00 the menu title
        // changes, the timer is cancelled and the tick ends. The countdown moves only while
        // StaticDataModel.txnSessionStartFlag is 1.
        mTimerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // The 0:00 check comes before the start-flag check, so an exhausted or
                        // stopped session ends its timer even while the countdown is paused.
                        if (minutes == 0 && seconds == 0) {
                            if (create_options_menu_flag == 1) {
                                pwe_upi_menu.findItem(R.id.menu_txn_session_time).setTitle("Session cancelled");
                            }
                            timerSession.cancel();
                            return;
                        }
                        if (StaticDataModel.txnSessionStartFlag == 1) {
                            // In the last minute seconds are decremented here, for example 0:05 to
                            // 0:04. Neither branch below matches while minutes is 0. The step from
                            // 0:01 to 0:00 then triggers expiry.
                            if (minutes == 0 && StaticDataModel.txnSessionStartFlag == 1) {
                                seconds--;
                            }

                            // On a minute rollover seconds are set to 59, so each minute lasts 60
                            // ticks. For example, 2:01 becomes 2:00, then 1:59. This ordering
                            // keeps seconds from going negative while minutes are above 0.
                            if (seconds > 0 && minutes > 0) {
                                seconds--;
                            } else if (seconds == 0 && minutes > 0) {
                                seconds = 59;
                                minutes--;
                                // count records each minute that has fully elapsed.
                                count = count + 1;
                            }

                            if (minutes == 0 && seconds == 0) {
                                //do here for timeout
                                if (remaining_time_update_flag == 1) {
                                    // Expiry marks the session expired and may open the timeout
                                    // screen. Afterwards the timer is cancelled so this runs only
                                    // once.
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
        // The first tick runs at once, then one tick every 1000 ms.
        timerSession.scheduleAtFixedRate(mTimerTask, 0, 1000);

        progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                progresshandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // stopTimer sets this code to stop the progress timer. Cancelling prevents
                        // further ticks, but the rest of this tick still runs.
                        if (progress == StaticDataModel.TXN_STOP_PROGRESS_CODE) {
                            progressTimer.cancel();
                        }
                        // The bar advances one step per tick. The last value drawn is 99, after
                        // which progress stays at 100 and updates stop.
                        if (progress <= 99) {
                            txnSessionProgress.setProgress(progress);
                            progress++;
                        }
                    }
                });
            }
        };
        // The tick period comes from StaticDataModel.TXN_SESSION_PROGRESS_INTERVAL, independent of
        // the 1000 ms countdown.
        progressTimer.scheduleAtFixedRate(progressTimerTask, 0, StaticDataModel.TXN_SESSION_PROGRESS_INTERVAL);

    }

    private void updateRemainingTime(boolean sessionExpired) {
        MenuItem mi = null;
        // mi stays null until the menu exists, which is why each use is guarded by the same flag.
        if (create_options_menu_flag == 1) {
            mi = pwe_upi_menu.findItem(R.id.menu_txn_session_time);
        }

        if (sessionExpired) {
            if (create_options_menu_flag == 1) {
                mi.setTitle("Session Expired !");
            }
            // The expired flag is stored so that onResume sends the user to the timeout screen if
            // the app was in the background when time ran out.
            TxnTimeoutHandler txnTimeout = new TxnTimeoutHandler(this);
            txnTimeout.setIsTxnSessionExpire(true);
            showSessionTimeOut();
        } else {
            // Both parts are padded to two digits. For example, 4 minutes 7 seconds shows as "
            // 04:07 ".
            String min = Integer.toString(minutes);
            String sec = Integer.toString(seconds);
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

    //Session timer helper function end.
    private void setBasicInfo() {
        Double final_amount = 0.0;
        Double ConvFee = 0.0;
        PayAmountHelper pamtHelper = new PayAmountHelper(this);
        // The amount for "upi" comes from PayAmountHelper. A value of 0.0 means none was set, and
        // the merchant's stored amount is used instead.
        Double PayAmt = pamtHelper.getPaymentAmount("upi");

        if (PayAmt == 0.0) {
            final_amount = Double.parseDouble(new Float(payinfoHandler.getPayAmount()).toString());
        } else {
            final_amount = PayAmt;
        }
        ConvFee = pamtHelper.getConvenienceFee("upi");
        // The convenience-fee line appears only for a non-zero fee, shown as the rupee symbol
        // followed by the fee value.
        if (ConvFee == 0.0) {
            linearConvFeeHolder.setVisibility(View.GONE);
        } else {
            linearConvFeeHolder.setVisibility(View.VISIBLE);
            tv_conv_fee.setText("Convenience fee( " + getApplicationContext().getString(R.string.rupees) + " " + ConvFee + " )");
        }
        textview_payeble_amount.setText(" " + final_amount);
    }


    public void setTimoutResult() {
        // Unlike setCancelResult, no remaining time is returned, because the session is over.
        stopTimer();
        String result = "txn_session_timeout";

        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onStart() {
        // Records this instance as the topmost UPI screen in static state, together with a
        // stack-top code.
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 10;
        StaticDataModel.topActivityUPI = this;
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Marks the app as in the foreground. If the session expired while the app was away, this
        // opens the timeout screen that showSessionTimeOut skipped.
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
        // Marks the app as minimized. showSessionTimeOut then skips opening the timeout screen,
        // and onResume opens it later.
        new PWEDbHelper(this).updateAppMinimizeStatus("true");
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(true);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // With reasons enabled, cancel first swaps to the reason panel, and the abort button there
        // asks for confirmation. Without reasons it asks for confirmation at once.
        if (id == R.id.button_cancel_upi) {
            if (cancel_rsn_en_flag == 1) {
                doContinueTransaction(false);
            } else {
                showUserCancelDialog();
            }
        }

        if (id == R.id.btn_continue_txn) {
            if (cancel_rsn_en_flag == 1) {
                doContinueTransaction(true);
            }
        }


        // The bottom sheet opens, and so sends the request, only for an address that passes
        // validateAllFields.
        if (id == R.id.button_pay_upi) {

            if (validateAllFields()) {
                openBottomUPI();
            }

        }

        if (id == R.id.btn_abort_txn) {
            showUserCancelDialog();
        }
    }

    private boolean validateAllFields() {
        boolean validationFlag = true;
        String upiVia = et_upi_address.getText().toString();

        if (upiVia == null) {
            validationFlag = false;
            et_upi_address.setError("Please enter UPI virtual Address");

        } else if (upiVia.isEmpty() || upiVia.equals("")) {
            validationFlag = false;
            et_upi_address.setError("Please enter UPI virtual Address");
        } else {
            // An address must contain "@" that is neither first nor last. For example, "name@bank"
            // passes, while "@bank", "name@" and "namebank" each set an error and return false.
            if (upiVia.contains("@")) {
                if (upiVia.startsWith("@")) {
                    et_upi_address.setError("Please enter valid UPI virtual Address");
                    validationFlag = false;
                }
                if (upiVia.endsWith("@")) {
                    et_upi_address.setError("Please enter valid UPI virtual Address");
                    validationFlag = false;
                }
            } else {
                et_upi_address.setError("Please enter valid UPI virtual Address");
                validationFlag = false;
            }

        }
        return validationFlag;
    }

    private void showUserCancelDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PWEUpiActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Do you really want to cancel the transaction ?");
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // If validation fails, no request is sent. The dialog still closes, and
                        // the field error or toast tells the user what is missing.
                        if (validateCancellation()) {
                            status_cancel = 1;
                            sendUserCancelRequest();
                        }
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    private void sendUserCancelRequest() {
        // Reloads merchant info so the cancel call uses the current access key and payment mode.
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        access_key = payinfoHandler.getMerchantAccessKey();
        progressDialog.show();
        String EndPointUrl;
        if (payinfoHandler.getPaymentMode().equals("test")) {
            EndPointUrl = StaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        } else {
            EndPointUrl = StaticDataModel.REST_BASE_URL + "/webservice/";
        }
        Retrofit retrofit = new Retrofit.Builder().baseUrl(EndPointUrl).addConverterFactory(new ToStringConverterFactory()).build();
        RetroAPI rApi = retrofit.create(RetroAPI.class);
        // Sends the access key, the status of 1 and the chosen reason text.
        Call<String> call = rApi.userCancelRequest(access_key, status_cancel, cancellation_reason);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A missing body only shows a toast. The screen stays open and the retry count is
                // not changed.
                if (response != null && response.body() != null) {
                    String responseJson = response.body().toString();
                    handleUserCancelResponse(responseJson);
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressDialog.dismiss();
                // Only network failures count. The first shows a retry dialog and the second ends
                // the transaction. The count resets at 2, so the limit check here never sees 3.
                retry_cancel_count++;
                if (retry_cancel_count <= 2) {
                    retryCancelRequest();
                }
            }
        });
    }

    private void handleUserCancelResponse(String responseJson) {
        // Time is stopped before the result is built, so the timers stop changing shared state.
        stopTimer();
        JSONObject jObj = null;
        String responseToMerchant = null;
        try {
            jObj = new JSONObject(responseJson);
            // If final_response is missing or the body is not JSON, responseToMerchant stays null,
            // and the screen still finishes as user_cancelled.
            responseToMerchant = jObj.getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = "user_cancelled";
        // Persists the session as expired by user cancel.
        new PWEDbHelper(this).updateTxnSessionTimerStatus("session_expired", "session_expired_cancell_true");
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response", responseToMerchant);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void retryCancelRequest() {
        // After the first failure, the user can resend. The reason is validated again before the
        // request goes out.
        if (retry_cancel_count == 1) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PWEUpiActivity.this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please retry ");
            alertDialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (validateCancellation()) {
                                sendUserCancelRequest();
                            }
                            dialog.dismiss();
                        }
                    });
            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
        // After the second failure, the count resets. The screen finishes as user_cancelled with a
        // fixed connectivity message in place of a server response.
        if (retry_cancel_count == 2) {
            retry_cancel_count = 0;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PWEUpiActivity.this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Failed");
            alertDialog.setMessage("Please check your internet connection !");
            alertDialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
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

    public void updateSessionStartFlag(boolean flag) {
        // This static flag gates the countdown in doTimerTask. False freezes the displayed time
        // without cancelling the timer.
        if (flag) {
            StaticDataModel.txnSessionStartFlag = 1;
        } else {
            StaticDataModel.txnSessionStartFlag = 0;
        }
    }

    public void showSessionTimeOut() {
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        // While the app is minimized, nothing opens here. onResume opens the timeout screen on
        // return, based on the stored expiry flag.
        if (!txnTimeOutHandler.IsMinimize()) {
            updateSessionStartFlag(false);
            Intent intents = new Intent(this, TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }
    }

    @Override
    protected void onDestroy() {
        // Errors from dismissing or unregistering are swallowed, so onDestroy always reaches the
        // timer cancels below.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }

        } catch (Exception e) {

        }
        // Both timers are cancelled so no further ticks are scheduled after the views are gone.
        timerSession.cancel();
        progressTimer.cancel();
        super.onDestroy();

    }

    private void NoInternetAnimation() {
        // The animation is reset and restarted, so a repeated call starts it from the beginning.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.no_internet);
        animation.reset();
        tv_internet_label.clearAnimation();
        tv_internet_label.startAnimation(animation);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's boolean is_connected extra decides the label: it is hidden when
            // connected and shown otherwise.
            if (intent.getExtras().getBoolean("is_connected")) {
                tv_internet_label.setVisibility(View.GONE);
            } else {
                tv_internet_label.setVisibility(View.VISIBLE);
            }
        }
    };

    public void cancelUPIRequest() {
        // The progress dialog covers the sheet while the cancel call is in flight.
        if (progressDialog != null) {
            progressDialog.show();
        }

        payinfoHandler = new MerchentPaymentInfoHandler(this);
        access_key = payinfoHandler.getMerchantAccessKey();
        // The sheet returns to its send-icon state with a cancelling message, because polling has
        // stopped.
        ivSendRequest.setVisibility(View.VISIBLE);
        progressUpiLoader.setVisibility(View.GONE);
        tv_upi_req_text.setText("Cancelling your upi payment");
        String EndPointUrl;
        if (payinfoHandler.getPaymentMode().equals("test")) {
            // Cancel and status calls use the "/upi/" base path, while initiate and user cancel
            // use "/webservice/".
            EndPointUrl = StaticDataModel.REST_BASE_URL_TEST + "/upi/";
        } else {
            EndPointUrl = StaticDataModel.REST_BASE_URL + "/upi/";
        }
        Retrofit retrofit = new Retrofit.Builder().baseUrl(EndPointUrl).addConverterFactory(new ToStringConverterFactory()).build();
        RetroAPI rApi = retrofit.create(RetroAPI.class);
        // Only the access key identifies the request to cancel.
        Call<String> call = rApi.cancelUPIRequest(access_key);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A null body or a parse failure in the handler lands in this catch. The first
                // three failures show a toast and the fourth opens the error screen, for example
                // counts 1, 2 and 3 give toasts and count 4 gives the error.
                if (response != null) {
                    try {
                        String responseJson = response.body().toString();
                        handlecancelUPIRequest(responseJson);
                    } catch (Exception e) {
                        CANCEL_UPI_EXCEPT_COUNT_1 = CANCEL_UPI_EXCEPT_COUNT_1 + 1;
                        if (CANCEL_UPI_EXCEPT_COUNT_1 <= 3) {
                            Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
                        } else {
                            showError(0, 0, "UPI Exception.", "Kindly initiate new transaction", "NA");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Network failures have a separate budget of three toasts before the server-error
                // screen, flagged with is_server_error 1.
                CANCEL_UPI_SERVER_ERROR_COUNT = CANCEL_UPI_SERVER_ERROR_COUNT + 1;
                if (CANCEL_UPI_SERVER_ERROR_COUNT <= 3) {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
                } else {
                    showError(1, 0, "Server error occured.", "Kindly initiate new transaction", "NA");
                }

            }
        });
    }

    private void handlecancelUPIRequest(String responseJson) {
        if (responseJson != null) {
            try {
                JSONObject jObj = new JSONObject(responseJson);
                // On a confirmed cancel, the sheet closes and the server's payment_response
                // decides the result. Otherwise a toast is shown, and cancelRequest stays true, so
                // polling does not resume.
                if (jObj.getString("status").equals("true")) {
                    if (mBottomSheetDialog != null) {
                        mBottomSheetDialog.dismiss();
                    }
                    onUPIResponse(jObj.getString("payment_response"));
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                CANCEL_UPI_EXCEPT_COUNT_2 = CANCEL_UPI_EXCEPT_COUNT_2 + 1;
                if (CANCEL_UPI_EXCEPT_COUNT_2 <= 3) {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
                } else {
                    showError(0, 0, "UPI Exception.", "Kindly initiate new transaction.", "NA");
                }
            }
        } else {
            // An empty response goes straight to the error screen, with no retry budget.
            showError(0, 0, "UPI Exception.", "Empty server response.", "NA");
        }

    }

    public void onUPIResponse(String json_response) {
        // The result is applied on the UI thread, whichever thread the caller ran on.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject resultJson = new JSONObject(json_response);
                    // stopTimer runs only after the JSON parses. A parse failure opens the error
                    // screen instead of finishing with a result.
                    stopTimer();
                    // This "status" belongs to the inner payment response: "success" maps to
                    // RESULT_OK, and any other value maps to payment_failed. The full JSON text is
                    // forwarded in both cases.
                    if (resultJson.getString("status").equals("success")) {
                        String result = "payment_successfull";

                        Intent intent = new Intent();
                        intent.putExtra("result", result);
                        intent.putExtra("payment_response", json_response);
                        setResult(RESULT_OK, intent);
                        finish();

                    } else {
                        String result = "payment_failed";
                        Intent intent = new Intent();
                        intent.putExtra("result", result);
                        intent.putExtra("payment_response", json_response);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showError(0, 0, "Exception occured.", "Kindly initiate new transaction", "NA");
                }
            }
        });
    }

    public void checkUPITransactionStatus() {
        String EndPointUrl;
        // The payment mode is read from the stored payinfoHandler, which processPayment refreshed
        // before the first poll.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            EndPointUrl = StaticDataModel.REST_BASE_URL_TEST + "/upi/";
        } else {
            EndPointUrl = StaticDataModel.REST_BASE_URL + "/upi/";
        }
        Retrofit retrofit = new Retrofit.Builder().baseUrl(EndPointUrl).addConverterFactory(new ToStringConverterFactory()).build();
        RetroAPI rApi = retrofit.create(RetroAPI.class);
        // Sends the same values as the initiate call, except the mobile flag.
        Call<String> call = rApi.checkUpiTransactionStatus(paymentoption, upiVA, access_key, selectedCouponIdList.toString(), userAgent, device);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null response body makes toString throw, which the catch below counts like a
                // parse error.
                if (response != null) {
                    try {
                        String responseJson = response.body().toString();
                        JSONObject jsonObject = new JSONObject(responseJson);
                        // "false" means the payment is still pending, so another poll follows unless
                        // the request was cancelled or the screen is finishing. Any status other
                        // than "false" or "true" ends polling with no further action.
                        if (jsonObject.getString("status").equals("false")) {
                            // Not settled yet: poll again.
                            callAsynchronousTask();
                        } else if (jsonObject.getString("status").equals("true") && !cancelRequest) {
                            if (mBottomSheetDialog != null) {
                                mBottomSheetDialog.dismiss();
                            }
                            onUPIResponse(jsonObject.getString("payment_response"));
                        }
                    } catch (Exception e) {
                        // Parse and body errors allow three more polls. The fourth error opens the
                        // error screen.
                        TXN_CHECK_STATUS_EXCEPT_COUNT_1 = TXN_CHECK_STATUS_EXCEPT_COUNT_1 + 1;
                        if (TXN_CHECK_STATUS_EXCEPT_COUNT_1 <= 3) {
                            callAsynchronousTask();
                        } else {
                            showError(0, 0, "UPI Exception.", "Kindly inititate new transaction.", "NA");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures keep polling up to three times, then open the server-error
                // screen.
                TXN_CHECK_STATUS_SERVER_COUNT_ERROR = TXN_CHECK_STATUS_SERVER_COUNT_ERROR + 1;
                if (TXN_CHECK_STATUS_SERVER_COUNT_ERROR <= 3) {
                    callAsynchronousTask();
                } else {
                    showError(1, 0, "Server error occured.", "Kindly inititate new transaction.", "NA");
                }
            }
        });
    }

    /**
     * Schedules the next status poll 3000 ms later on a Handler tied to the calling thread's
     * looper, then runs checkUPITransactionStatus off that thread. Each "false" status and each
     * counted error within limits lands here, so polling goes on until a "true" status, a cancel,
     * the screen finishing, or the error counters pass 3.
     */
    public void callAsynchronousTask() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // This is checked when the delay ends, so a cancel or finish during the 3-second
                // wait stops the loop.
                if (cancelRequest || isFinishing()) {
                    return;
                }
                // An AsyncTask instance can run only once, so each poll creates a new task.
                PerformBackgroundTask performBackgroundTask = new PerformBackgroundTask();
                performBackgroundTask.execute();
            }
        }, 3000);
    }


    /**
     * Moves the poll's enqueue call off the main thread. It returns null, and nothing is delivered
     * to onPostExecute.
     */
    public class PerformBackgroundTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Only the enqueue runs here. Retrofit still delivers the poll's callbacks on the main
            // thread.
            checkUPITransactionStatus();

            return null;
        }

    }


    public void setErrorResult(int stop_on_back, String response, int is_server_error) {
        // Finishes with RESULT_CANCELED and payment_failed, carrying the given response text. No
        // remaining time is returned.
        stopTimer();
        String result = "payment_failed";
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response", response);
        setResult(RESULT_CANCELED, intent);
        finish();

    }
}
