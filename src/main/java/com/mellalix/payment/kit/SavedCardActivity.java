/*
 * Shows the saved cards of a payment session, lets the user pick one (with CVV when the card needs
 * it) or delete one, and hands the payment to PWEProcessPaymentActivity or cancels the
 * transaction. A session countdown and a progress bar run on two java.util.Timer objects and post
 * each tick to the main thread. Remaining time and progress are kept in static fields, which come
 * in through the launching intent and go back in the result intent. Cancelling either asks for a
 * reason in a second panel or goes straight to a confirmation dialog, then calls the cancel web
 * service and finishes with RESULT_CANCELED. Card deletion calls a web service and then rewrites
 * both the on-screen list and the stored saved-card JSON.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.TxnTimeoutHandler;

import SqlliteHelper.PWEDbHelper;

import adapters.CancellationReasonAdapter;
import adapters.CardsAdapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.CardDataModel;
import datamodels.StaticDataModel;

import helper.PayAmountHelper;
import helper.RsaHelper;
import helper.ToStringConverterFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import listeners.CancelReasonListener;
import listeners.ConnectionDetector;
import listeners.CvvListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import receivers.ConnectivityReceiver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Each button on this screen routes through the one onClick below and is told apart by view id.
 */
public class SavedCardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static countdown and progress values that the timer tasks read and change on every tick;
     * onCreate loads them from the launching intent.
     */
    public static int minutes, seconds, progress;

    /**
     * Snapshot written by stopTimer() just before it zeroes the live countdown, so
     * setCancelResult() can still return the time that was left.
     */
    public static int minutes_to_back, seconds_to_back, progress_to_back;

    /**
     * Created when the activity is constructed on the main thread, so posts through this Handler
     * run where views and the menu may be touched.
     */
    final Handler handler = new Handler();
    Timer timerSession = new Timer();


    Timer progressTimer = new Timer();
    final Handler progresshandler = new Handler();

    /**
     * While 1, timer ticks refresh the menu clock; stopTimer() sets it to 0 so ticks after a stop
     * leave the title alone.
     */
    public int remaining_time_update_flag = 1;
    /**
     * Set to 1 once the options menu exists; every access to pwe_saved_card_menu is guarded by
     * this flag.
     */
    private int create_options_menu_flag = 0;
    boolean cancelTransaction = false;
    /**
     * Static, so they outlive this instance; onCreate resets both to 0. do_continue_same_trxn
     * becomes 1 after the payment screen returns invalid_input_data and is sent back in the
     * back-press result.
     */
    public static int retry_cancel_count = 0, do_continue_same_trxn = 0;

    public String access_key = "";


    public int count;
    private static int setErrorFlag, status_cancel, lunhFlag;
    /**
     * Holds the chosen cancellation reason and is sent to the cancel web service; it stays empty
     * while "Any other reason" is selected until validateCancellation() reads the text field.
     */
    private static String cancellation_reason = "";
    /**
     * 1 when the merchant has cancellation reasons turned on; it decides whether the cancel button
     * opens the reason panel or the confirmation dialog.
     */
    private int cancel_rsn_en_flag;

    public TextView tv_internet_label;

    public MerchentPaymentInfoHandler payinfoHandler;

    private TextView tv_amount_to_pay, tv_conv_fee, tv_card_note;
    LinearLayout linearLayoutExpDateHolder, linearLayoutCheckCvvHolder;

    private ProgressDialog progressDialog;
    private ArrayList<CardDataModel> cardDataList = new ArrayList<>();
    private CardsAdapter card_list_adapter;
    private CancellationReasonAdapter cancellation_reason_adapter;


    LinearLayout linearLayoutCvvHolder;

    private LinearLayout linearConvFeeHolder;

    private RecyclerView recyclerView_Cards, recyclerView_cancellationReason;
    private LinearLayoutManager layoutManager_cards;

    private LinearLayoutManager layoutManager_c_rasons;

    /**
     * True while the last, free-text entry of the reason list is selected.
     */
    private boolean is_other_reason_flag;

    /**
     * Filled by the card adapter's CVV listener; card_id stays empty until a card is picked.
     */
    private String card_id = "", card_type = "", cvv = "";
    /**
     * Starts at 1 with an empty cvv, so checkIfCardSelected() rejects a payment until a card is
     * chosen and, if it needs one, a CVV is entered.
     */
    private int is_cvv = 1;

    private EditText editOtherCancelReason;
    LinearLayout linearOtherReasonHolder;
    private LinearLayout linear_test_env_notif_holder;
    private ConnectivityReceiver inn_conn_rec;


    LinearLayout linearLayoutRoot, linearLayoutcertificateHolder;

    private ArrayList<String> selectedCouponIdList;
    Button buttonPaySavedCard;
    Button buttonUserCancell;
    LinearLayout linearMainViewHolder, linearCancellationReason;
    private Button buttonContinue, buttonAbort;
    private String saved_card = "", paymentoption = "";
    public ProgressBar txnSessionProgress;
    private String is_cvv_param = "", exp_date = "";
    private String
            selected_coupon = null, otherbankname = "", userAgent = "", device = "";
    public int ismobile = 1;

    /**
     * Menu whose session-time item shows the countdown; null until the framework creates the
     * options menu.
     */
    private Menu pwe_saved_card_menu;
    /**
     * Reason rows for the cancellation panel; the last row is always the free-text "Any other
     * reason" entry that configureCancellationReason() appends.
     */
    private List<CancellationReasonModel> crList = new ArrayList<>();

    private String bankname="";


    /**
     * Resets the static state a previous instance may have left behind, reads the remaining
     * session time and coupon ids from the intent, then builds the views. initViews() must run
     * before configureCancellationReason(), because the reason adapter is attached to a
     * RecyclerView that initViews() looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_card);


        // These fields are static or carried between screens, so they are cleared on each create
        // rather than relying on field initialisers.
        setErrorFlag = 0;
        cancellation_reason = "";
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        create_options_menu_flag = 0;
        remaining_time_update_flag = 1;
        is_cvv = 1;

        payinfoHandler = new MerchentPaymentInfoHandler(this);
        Intent intentRemTime = getIntent();

        selectedCouponIdList = intentRemTime.getStringArrayListExtra("selectedCouponIdList");

        // Missing extras default to 0; with 0:00 the first session tick shows "Session cancelled"
        // and stops the timer.
        minutes = intentRemTime.getIntExtra("rem_minutes", 0);
        seconds = intentRemTime.getIntExtra("rem_seconds", 0);
        progress = intentRemTime.getIntExtra("current_progress", 0);

        // Raw JSON array of saved cards; setBasicInfo() parses it into cardDataList.
        saved_card = payinfoHandler.getSavedCards();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MerchentPaymentInfoHandler minfo = new MerchentPaymentInfoHandler(this);
        getSupportActionBar().setTitle(minfo.getMerchantName());

        // Marks the app as in the foreground for code that reads this shared static.
        StaticDataModel.IS_APP_MINIMIZE = 0;

        initViews();
        configureCancellationReason();
        NoInternetAnimation();
    }

    /**
     * Builds the reason list only when the merchant setting is 1. With three stored reasons the
     * rows get ids 0, 1 and 2, and "Any other reason" gets id 3 and sits at the last position.
     */
    private void configureCancellationReason() {

        if (payinfoHandler.getIsCReasonEabled() == 1) {
            cancel_rsn_en_flag = 1;
            // The stored reasons are treated as a flat list: brackets are stripped, the ","
            // between two reasons becomes a line break, quotes are stripped and the text is split
            // on line breaks. A reason that itself contains a comma stays one entry.
            String[] reasonArray = payinfoHandler.getCancelReasons().replace("[", "").replace("]", "").replace("\",\"", "\n").replace("\"", "").split("\n");
            crList = new ArrayList<>();

            for (int i = 0; i < reasonArray.length; i++) {
                crList.add(new CancellationReasonModel(i, reasonArray[i], false));
            }
            // The selection listener treats the last position as the free-text option, so this
            // entry has to be appended after all stored reasons.
            crList.add(new CancellationReasonModel(reasonArray.length, "Any other reason", false));
            initCancelReasonAdapter();

        } else {
            cancel_rsn_en_flag = 0;
        }
    }

    /**
     * Attaches the reason list and a listener that keeps exactly one row selected.
     */
    private void initCancelReasonAdapter() {

        cancellation_reason_adapter = new CancellationReasonAdapter(crList, getApplicationContext(), SavedCardActivity.this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);

        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel reason, boolean selection_flag, int Position) {

                // Clears every other row so only the tapped position shows as selected.
                for (int i = 0; i < crList.size(); i++) {

                    if (i == Position) {
                        crList.get(i).setSelected_flag(true);

                    } else {
                        crList.get(i).setSelected_flag(false);
                    }
                }
                cancellation_reason_adapter.notifyDataSetChanged();

                // For the last row the reason text is left empty here and read from the edit box
                // later in validateCancellation().
                if (Position == crList.size() - 1) {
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
     * Returns true at once when reasons are disabled. Otherwise a free-text choice needs non-empty
     * text in the edit box (an error is set on the box if not), and a list choice needs a selected
     * reason (a toast is shown if not).
     */
    public boolean validateCancellation() {

        boolean flag = true;
        if (payinfoHandler.getIsCReasonEabled() == 1) {

            if (is_other_reason_flag) {
                cancellation_reason = editOtherCancelReason.getText().toString();

                if (cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    flag = false;
                    editOtherCancelReason.setError("Please enter reason.");
                } else {
                    flag = true;
                }
            } else {

                if (cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    flag = false;
                    Toast.makeText(getApplicationContext(), "Please select cancellation reason", Toast.LENGTH_LONG).show();
                } else {
                    flag = true;
                }
            }
        }

        return flag;
    }

    /**
     * Swaps between the card view and the reason panel; true shows the cards again.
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

    /**
     * Looks up the views, wires the click listeners and starts the timers. The connectivity
     * receiver is registered here and unregistered in onDestroy().
     */
    private void initViews() {
        registerReceiver(broadcastReceiver, new IntentFilter("ConnectivityBroadCast"));
        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);

        payinfoHandler = new MerchentPaymentInfoHandler(this);

        // This themed dialog is replaced further down in this method by a plain ProgressDialog,
        // and that later object is the one every show() and dismiss() call uses.
        progressDialog = new ProgressDialog(this, R.style.PweProgressDialogTheme);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        linearConvFeeHolder = (LinearLayout) findViewById(R.id.linear_conv_fee_holder);
        tv_amount_to_pay = (TextView) findViewById(R.id.txt_amount_to_pay);
        tv_conv_fee = (TextView) findViewById(R.id.txt_conv_fee);
        tv_card_note = (TextView) findViewById(R.id.txt_card_note);
        tv_card_note.setText("Use Saved Cards");

        recyclerView_Cards = (RecyclerView) findViewById(R.id.rvCards);
        layoutManager_cards = new LinearLayoutManager(this);
        recyclerView_Cards.setLayoutManager(layoutManager_cards);
        recyclerView_Cards.setHasFixedSize(true);


        linearLayoutcertificateHolder = (LinearLayout) findViewById(R.id.linear_layout_certificates);


        payinfoHandler = new MerchentPaymentInfoHandler(this);

        linearLayoutRoot = (LinearLayout) findViewById(R.id.root_linear_saved_card);

        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);
        MerchentPaymentInfoHandler payHandler = new MerchentPaymentInfoHandler(this);

        // In test mode a notice strip is shown on screen.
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
        linearMainViewHolder = (LinearLayout) findViewById(R.id.linear_save_cardview_holder);

        editOtherCancelReason = (EditText) findViewById(R.id.edit_other_reason);
        linearOtherReasonHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);

        linearOtherReasonHolder.setVisibility(View.GONE);

        txnSessionProgress = (ProgressBar) findViewById(R.id.txn_session_progress_bar);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        buttonPaySavedCard = (Button) findViewById(R.id.button_pay_saved_card);
        buttonPaySavedCard.setOnClickListener(this);

        buttonUserCancell = (Button) findViewById(R.id.button_cancel_trxn_sc);
        buttonUserCancell.setOnClickListener(this);

        // setBasicInfo() writes to the pay button and fee views, so it must run after they are
        // found above.
        doTimerTask();
        setBasicInfo();
        getkeyBoardStatus();
    }

    /**
     * Works out the amount and convenience fee for the pay button and loads the saved cards into
     * the list. With customer surcharge on, the surcharge JSON having a "savedcard" key selects
     * the saved-card pricing; a missing key or unparsable JSON falls back to "creditcard".
     */
    private void setBasicInfo() {

        Double ConvFee = 0.0;
        PayAmountHelper pamtHelper = new PayAmountHelper(this);
        String payment_type = "creditcard";
        if (payinfoHandler.getIsCustomerSurcharge() == 1) {
            String tdrs = payinfoHandler.getCustomerSurchargeDetails();
            try {
                JSONObject jObj = new JSONObject(tdrs);
                if (jObj.has("savedcard")) {
                    payment_type = "savedcard";

                } else {
                    payment_type = "creditcard";
                }

            } catch (JSONException e) {
                payment_type = "creditcard";
               
                e.printStackTrace();
            }

        }
        // The helper's amount is used unless it is 0.0; then the stored pay amount, a Float, goes
        // through its string form into a Double.
        Double new_amount = pamtHelper.getPaymentAmount(payment_type);

        Double final_amount;

        if (new_amount == 0.0) {
            Float paymentAmount = payinfoHandler.getPayAmount();
            final_amount = Double.parseDouble(paymentAmount.toString());
        } else {

            final_amount = new_amount;
        }

        ConvFee = pamtHelper.getConvenienceFee(payment_type);

        // A zero fee hides the fee row; otherwise it is shown with the fee value.
        if (ConvFee == 0.0) {
            linearConvFeeHolder.setVisibility(View.GONE);
        } else {
            linearConvFeeHolder.setVisibility(View.VISIBLE);
            tv_conv_fee.setText("Convenience fee( " + getApplicationContext().getString(R.string.rupees) + " " + ConvFee + " )");
        }

        buttonPaySavedCard.setText("Pay  " + getApplicationContext().getString(R.string.rupees) + " " + final_amount);
        tv_amount_to_pay.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + final_amount);

        // Each entry needs saved_card_id, saved_card_number and card_type. A JSONException ends
        // the loop, so cards parsed before the bad entry stay in the list.
        try {
            JSONArray cardJArray = new JSONArray(saved_card);
            for (int i = 0; i < cardJArray.length(); i++) {

                JSONObject jObj = cardJArray.getJSONObject(i);
                cardDataList.add(new CardDataModel(jObj.getInt("saved_card_id"), jObj.getString("saved_card_number"),
                        jObj.getString("card_type")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initializeAdapter(cardDataList);
    }

    /**
     * Replaces the list field with the given list and installs the adapter and its listener, which
     * records the selected card or starts a deletion.
     */
    private void initializeAdapter(ArrayList<CardDataModel> cardDataList) {

        this.cardDataList = cardDataList;
        card_list_adapter = new CardsAdapter(cardDataList, getApplicationContext(), SavedCardActivity.this);

        MerchentPaymentInfoHandler mpd = new MerchentPaymentInfoHandler(this);

        recyclerView_Cards.setAdapter(card_list_adapter);

        card_list_adapter.setSelectedCvvListener(new CvvListener() {
            @Override
            public void selectedCardDetails(CardDataModel card, String cardCvv, int selectedCardPosition, boolean cardHasCvv) {

                // A card that needs no CVV clears cvv and sets is_cvv to 0, so
                // checkIfCardSelected() accepts it and the pay click sends is_cvv_param "on".
                if (cardHasCvv) {
                    card_id = Integer.toString(card.card_id);
                    card_type = card.card_type;
                    cvv = cardCvv;
                    is_cvv = 1;
                } else {
                    card_id = Integer.toString(card.card_id);
                    card_type = card.card_type;
                    cvv = "";
                    is_cvv = 0;
                }

            }

            @Override
            public void deleteCard(CardDataModel card, int selectedCardPosition) {
                String card_id = Integer.toString(card.card_id);
                deleteSavedCard(card_id, selectedCardPosition);
            }
        });
    }

    /**
     * Calls the delete-card web service for the given card id with the merchant access key. The
     * progress dialog stays up until a response or failure arrives; a body-less response or a
     * network failure dismisses it and shows a toast.
     */
    public void deleteSavedCard(String card_id, final int selected_card_position) {

        String EndPointUrl;
        progressDialog.show();

        // Test mode uses the test base URL; the "/webservice/" suffix is the same for both.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            EndPointUrl = StaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        } else {
            EndPointUrl = StaticDataModel.REST_BASE_URL + "/webservice/";
        }
        // ToStringConverterFactory makes the Call carry the raw response text as a String, which
        // handleDeleteCardResponse() parses itself.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(EndPointUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI rApi = retrofit.create(RetroAPI.class);

        String access_id = payinfoHandler.getMerchantAccessKey();

        rApi.deleteSavedCard(access_id, card_id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response != null && response.body() != null) {
                    String responseJson = response.body().toString();
                    handleDeleteCardResponse(responseJson, selected_card_position);

                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Server error occured,Please try again.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Expects a JSON body with a boolean "status". The position is the adapter position of the
     * deleted card and indexes both the in-memory list and the stored JSON array, which were built
     * from the same stored JSON in the same order.
     */
    private void handleDeleteCardResponse(String responseJson, int position) {

        try {
            JSONObject resObj = new JSONObject(responseJson);
            boolean status = resObj.getBoolean("status");
            if (status) {
                // If the removal fails, the stored list is left as it was. A JSONException shows a
                // toast and closes the progress dialog.
                cardDataList.remove(position);
                card_list_adapter.removeCard(cardDataList);

                // Copies every stored card except the one at the deleted position. For example,
                // stored [A, B, C] with position 1 becomes [A, C].
                JSONArray savedCards = new JSONArray(payinfoHandler.getSavedCards());
                JSONArray newlist = new JSONArray();
                int len = savedCards.length();
                if (savedCards != null) {
                    for (int i = 0; i < len; i++) {
                        if (i != position) {
                            newlist.put(savedCards.get(i));
                        }
                    }
                }
                payinfoHandler.setSavedCards(newlist.toString());

            } else {
                Toast.makeText(getApplicationContext(), "Unable to delete the card ,Please try again.", Toast.LENGTH_LONG).show();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // Runs on both branches, so the dialog is closed after success too.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Exception occured,Please try again.", Toast.LENGTH_LONG).show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Hides the certificate strip while the soft keyboard appears to be open, judged on every
     * layout pass.
     */
    private void getkeyBoardStatus() {

        final View activityRootView = findViewById(R.id.root_linear_saved_card);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Full window height minus the content root's height; the keyboard shrinks the
                // content, so this gap grows when it opens.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                if (heightDiff > dpToPx(SavedCardActivity.this, 300)) { // a large height difference probably means the soft keyboard is open
                    linearLayoutcertificateHolder.setVisibility(View.GONE);

                } else {
                    linearLayoutcertificateHolder.setVisibility(View.VISIBLE);

                }

            }
        });
    }

    /**
     * Converts density-independent pixels to pixels for this display; at density 2.0 the 300 dp
     * threshold above is 600 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // This flag lets the timer tasks know pwe_saved_card_menu is no longer null.
        pwe_saved_card_menu = menu;

        create_options_menu_flag = 1;

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates the menu holding the session-time item and records it for the timer ticks.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.saved_card_menu_file, menu);
        pwe_saved_card_menu = menu;
        create_options_menu_flag = 1;

        return true;
    }

    /**
     * Starts both timers. The session task runs at once and then every 1000 ms; the progress task
     * runs at once and then every TXN_SESSION_PROGRESS_INTERVAL ms. Each Timer can be scheduled
     * only once, so a restart needs new Timer objects.
     */
    public void doTimerTask() {
        mTimerTask = new TimerTask() {
            public void run() {


                handler.post(new Runnable() {
                    public void run() {


                        // Both timers run on their own background thread, so each tick posts its
                        // work through a Handler to the main thread, where the menu and progress
                        // bar may be touched. A tick that finds 0:00 (after stopTimer(), or on a
                        // screen opened with no time left) cancels the timer and ends there.
                        if (minutes == 0 && seconds == 0) {
                            if (create_options_menu_flag == 1) {
                                pwe_saved_card_menu.findItem(R.id.menu_txn_session_time).setTitle("Session cancelled");

                            }
                            timerSession.cancel();
                            return;
                        }

                        // The countdown moves only while the shared session-start flag is 1;
                        // updateSessionStartFlag(false) after a timeout pauses it without
                        // cancelling the timer.
                        if (StaticDataModel.txnSessionStartFlag == 1) {

                            // In the last minute the seconds fall on every tick. This branch does not
                            // test seconds: a tick that starts at 0:00 has already ended above.
                            if (minutes == 0 && StaticDataModel.txnSessionStartFlag == 1) {
                                seconds--;
                            }

                            // From 2:30 this ticks to 2:29; at 0:xx only the decrement above
                            // applies, because minutes is 0.
                            if (seconds > 0 && minutes > 0) {
                                seconds--;
                            }

                            // A tick that finds the seconds at 0 while minutes remain takes one
                            // minute off and sets the seconds to 59. For example, 1:01 ticks to
                            // 1:00, then 0:59, so each minute is 60 ticks.
                            else if (seconds == 0 && minutes > 0) {
                                seconds = 59;
                                minutes--;
                                count = count + 1;
                            }

                            // Reaching 0:00 through a tick reports expiry once and cancels the
                            // timer, so the expiry screen is not opened again.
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
        // Fixed-rate scheduling keeps the ticks near one second apart on average even if a tick
        // runs late.
        timerSession.scheduleAtFixedRate(mTimerTask, 0, 1000);

        progressTimerTask = new TimerTask() {
            public void run() {


                progresshandler.post(new Runnable() {
                    public void run() {

                        // stopTimer() sets progress to the stop code, and the next tick cancels
                        // this timer.
                        if (progress == StaticDataModel.TXN_STOP_PROGRESS_CODE) {
                            progressTimer.cancel();
                        }

                        // The bar is set to 0 through 99 and progress stops growing at 100.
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
     * On expiry marks the session expired in TxnTimeoutHandler and shows the timeout screen;
     * otherwise writes the time as mm:ss into the menu item if the menu exists.
     */
    private void updateRemainingTime(boolean sessionExpired) {

        MenuItem mi = null;
        if (create_options_menu_flag == 1) {
            mi = pwe_saved_card_menu.findItem(R.id.menu_txn_session_time);

        }

        if (sessionExpired) {

            if (create_options_menu_flag == 1) {
                mi.setTitle("Session Expired !");

            }

            TxnTimeoutHandler txnTimeout = new TxnTimeoutHandler(this);

            txnTimeout.setIsTxnSessionExpire(true);
            showSessionTimeOut();
        } else {

            // Single digits get a leading zero, so 3 minutes 7 seconds shows as " 03:07 ".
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

    /**
     * The back key returns the remaining time to the caller through setCancelResult(), which also
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        setCancelResult();

        super.onBackPressed();

    }

    /**
     * stopTimer() runs first because it copies the live time into the *_to_back fields that this
     * intent sends.
     */
    private void setCancelResult() {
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
     * Ends the screen after a session timeout; unlike the back-press result, no remaining time is
     * sent.
     */
    public void setTimoutResult() {
        stopTimer();
        String result = "txn_session_timeout";
        Intent intent = new Intent();
        intent.putExtra("result", result);

        setResult(RESULT_CANCELED, intent);
        finish();
    }


    /**
     * Zeroing minutes and seconds makes the next session tick hit its 0:00 branch and cancel the
     * timer, and the stop code does the same for the progress timer. The menu stays unchanged
     * because the update flag is cleared first.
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

    TimerTask mTimerTask;
    TimerTask progressTimerTask;

    /**
     * Records this instance as the top payment screen in shared static fields before the framework
     * start.
     */
    @Override
    protected void onStart() {
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 9;
        StaticDataModel.topActivitySC = this;
        super.onStart();
    }

    /**
     * Opens the timeout screen only while the app is not minimized; if it is, the expired flag set
     * in updateRemainingTime() makes onResume() open it later.
     */
    public void showSessionTimeOut() {
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        if (!txnTimeOutHandler.IsMinimize()) {
            updateSessionStartFlag(false);
            Intent intents = new Intent(this, TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }
    }

    /**
     * Writes the shared flag that the session tick checks before counting down.
     */
    public void updateSessionStartFlag(boolean flag) {
        if (flag) {
            StaticDataModel.txnSessionStartFlag = 1;
        } else {
            StaticDataModel.txnSessionStartFlag = 0;
        }
    }

    /**
     * Every button needs a connection at the time of the click; without one only the snackbar is
     * shown.
     */
    @Override
    public void onClick(View v) {

        ConnectionDetector check_internet = new ConnectionDetector(this);

        int id = v.getId();
        if (check_internet.isConnectingToInternet()) {

            if (id == R.id.button_pay_saved_card) {
                // Fails only when the current choice needs a CVV and none was entered, which is
                // also the state before any card is chosen.
                if (checkIfCardSelected()) {


                    String base_name_on_c = "", base_cn = "", base_exp_dt = "";
                    String base_cvv = "";
                    access_key = payinfoHandler.getMerchantAccessKey();
                    paymentoption = "savedcardview";


                    // A card with CVV sends "off" and a card without one sends "on".
                    if (is_cvv == 1) {
                        is_cvv_param = "off";
                    } else {
                        is_cvv_param = "on";
                    }

                    RsaHelper rsaHelp = new RsaHelper();
                    try {

                        // The CVV is RSA-encrypted with the bundled public key and Base64-encoded
                        // without line breaks. If key loading or encryption throws, base_cvv stays
                        // "" and the payment still goes ahead.
                        byte[] cvv_arr = rsaHelp.RSAEncrypt(this.cvv, RsaHelper.loadPublicKey(StaticDataModel.public_key_for_rsa));
                        base_cvv = Base64.encodeToString(cvv_arr, Base64.NO_WRAP);


                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    userAgent = "android";
                    device = "mobile";
                    ismobile = 1;

                    // Number, name and expiry go out empty because the saved card is identified by
                    // card_id.
                    processPayment(card_id, access_key, paymentoption, bankname,
                            base_cn, base_name_on_c, card_type, base_exp_dt, selectedCouponIdList, otherbankname,
                            base_cvv, userAgent, device, ismobile, is_cvv_param);


                } else {
                    Toast.makeText(getApplicationContext(), "Please select card and enter CVV.", Toast.LENGTH_LONG).show();
                }
            }


            // With reasons enabled the cancel button only opens the reason panel; the confirmation
            // dialog comes from the abort button there.
            if (id == R.id.button_cancel_trxn_sc) {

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

            if (id == R.id.btn_abort_txn) {

                showUserCancelDialog();

            }

        } else {
            showNoInternetSnack();
        }

    }


    /**
     * Returns false only when is_cvv is 1 and cvv is empty; a card with is_cvv 0 always passes.
     */
    private boolean checkIfCardSelected() {

        boolean flag = true;

        if (is_cvv == 1 && cvv.equals("")) {
            flag = false;
        } else if (is_cvv == 0) {
            flag = true;
        }

        return flag;
    }

    /**
     * Passes the current countdown, the card choice and the request fields to the payment screen
     * and waits for its result in onActivityResult().
     */
    private void processPayment(String card_id, String access_key, String paymentoption, String bankname,
                                String base_cn, String base_name_on_c, String cardType, String exp_date, ArrayList<String> selectedCouponIdList,
                                String otherBankName, String base_cvv, String userAgent, String device, int ismobile, String iscvv) {

        Intent intentProcessPayment = new Intent(this, PWEProcessPaymentActivity.class);

        intentProcessPayment.putExtra("rem_minutes", minutes);
        intentProcessPayment.putExtra("rem_seconds", seconds);
        intentProcessPayment.putExtra("current_progress", progress);

        intentProcessPayment.putExtra("access_key", access_key);
        intentProcessPayment.putExtra("paymentoption", paymentoption);
        intentProcessPayment.putExtra("bankname", bankname);
        intentProcessPayment.putExtra("card_num", base_cn);
        intentProcessPayment.putExtra("name_on_card", base_name_on_c);
        intentProcessPayment.putExtra("cardType", cardType);
        intentProcessPayment.putExtra("exp_date", exp_date);
        intentProcessPayment.putExtra("selected_coupon", selected_coupon);
        intentProcessPayment.putExtra("otherbankname", otherBankName);
        // The plain cvv extra is always empty; the encrypted value goes in saved_card_cvv.
        intentProcessPayment.putExtra("cvv", "");
        intentProcessPayment.putExtra("userAgent", userAgent);
        intentProcessPayment.putExtra("device", device);
        intentProcessPayment.putExtra("ismobile", ismobile);
        intentProcessPayment.putExtra("iscvv", iscvv);
        intentProcessPayment.putExtra("flag_save_card", "");
        intentProcessPayment.putExtra("saved_card_cvv", base_cvv);
        intentProcessPayment.putExtra("card_id", card_id);
        intentProcessPayment.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);

        startActivityForResult(intentProcessPayment, StaticDataModel.PWE_REQUEST_CODE);
    }


    /**
     * Shows a plain long snackbar on the root layout; the callback methods are empty.
     */
    private void showNoInternetSnack() {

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one processPayment() uses to start PWEProcessPaymentActivity.
        // stopTimer() runs first, and a restart below cancels the old timers before it replaces
        // them.
        if (requestCode == StaticDataModel.PWE_REQUEST_CODE) {
            stopTimer();
            // "invalid_input_data" means the payment screen sent the user back with the time it
            // had left; any other result is passed straight to this screen's caller.
            if (data.getStringExtra("result").equals("invalid_input_data")) {

                minutes = data.getIntExtra("rem_minutes", 0);
                seconds = data.getIntExtra("rem_seconds", 0);
                progress = data.getIntExtra("rem_progress", 0);
                do_continue_same_trxn = 1;

                // With no time left this reports expiry instead of restarting the countdown.
                if (minutes <= 0 && seconds <= 0) {
                    updateRemainingTime(true);
                } else {
                    remaining_time_update_flag = 1;
                    // The restored time means the old ticks never see stopTimer()'s 0:00, so the
                    // old timers are cancelled here. A java.util.Timer cannot be scheduled again
                    // once cancelled, so fresh Timer objects are needed before doTimerTask() runs.
                    timerSession.cancel();
                    progressTimer.cancel();
                    timerSession = new Timer();
                    progressTimer = new Timer();
                    doTimerTask();
                }


            } else {
                // Forwards the payment screen's result code and data unchanged and closes this
                // screen.
                setResult(resultCode, data);
                finish();
            }

        }

    }

    /**
     * Confirmation dialog for cancelling. Ok sends the cancel request only if
     * validateCancellation() passes; the dialog closes either way, leaving the user on the same
     * screen after a failed check.
     */
    private void showUserCancelDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        alertDialog.setCancelable(false);
        alertDialog.setMessage("Do you really want to cancel the transaction ?");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (validateCancellation()) {
                    cancelTransaction = true;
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

    /**
     * Posts the cancel status and reason with the merchant access key. A failure raises the static
     * retry count, and retryCancelRequest() acts on the first two failures.
     */
    private void sendUserCancelRequest() {

        payinfoHandler = new MerchentPaymentInfoHandler(this);
        access_key = payinfoHandler.getMerchantAccessKey();
        String EndPointUrl;

        if (payinfoHandler.getPaymentMode().equals("test")) {
            EndPointUrl = StaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        } else {
            EndPointUrl = StaticDataModel.REST_BASE_URL + "/webservice/";
        }

        progressDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(EndPointUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();

        RetroAPI rApi = retrofit.create(RetroAPI.class);
        // status_cancel is 1 here because showUserCancelDialog() sets it before this call.
        rApi.userCancelRequest(access_key, status_cancel, cancellation_reason).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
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
                // The count reaches 2 at most, because retryCancelRequest() resets it to 0 at 2.
                retry_cancel_count++;
                if (retry_cancel_count <= 2) {
                    retryCancelRequest();
                }
            }
        });
    }


    /**
     * Ends the screen after the server accepts the cancel. final_response is passed to the caller,
     * or null if the body is not JSON or lacks that key; the session record is marked as expired
     * by cancellation first.
     */
    private void handleUserCancelResponse(String responseJson) {
        stopTimer();
        String responseToMerchant = null;

        JSONObject resObj = null;
        try {
            resObj = new JSONObject(responseJson);
            responseToMerchant = resObj.getString("final_response");


        } catch (JSONException e) {

            e.printStackTrace();
        }


        String result = "user_cancelled";
        PWEDbHelper pweDb = new PWEDbHelper(this);
        pweDb.updateTxnSessionTimerStatus("session_expired", "session_expired_cancell_true");
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response", responseToMerchant);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * After the first failure the user may resend with a re-validated reason. After the second,
     * the count resets and Ok finishes the screen as user-cancelled with a connection message
     * instead of a server response.
     */
    private void retryCancelRequest() {

        if (retry_cancel_count == 1) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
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

        if (retry_cancel_count == 2) {

            retry_cancel_count = 0;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Failed");
            alertDialog.setMessage("Please check your internet connection !");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    String result = "user_cancelled";

                    stopTimer();
                    Intent intent = new Intent();
                    intent.putExtra("result", result);
                    intent.putExtra("payment_response", "This transaction is dropped because weak internet connection !");
                    setResult(RESULT_CANCELED, intent);
                    finish();

                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

    /**
     * Marks the app as not minimized and opens the timeout screen if the session expired while it
     * was in the background.
     */
    @Override
    protected void onResume() {
        PWEDbHelper pweDb = new PWEDbHelper(this);
        pweDb.updateAppMinimizeStatus("false");

        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(this);
        txnTimeOutHandler.setIsMinimize(false);
        if (txnTimeOutHandler.IsTxnSessionExpire()) {
            Intent intents = new Intent(this, TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);
        }

        super.onResume();
    }

    /**
     * The toolbar up arrow behaves like the back key and returns the remaining time.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the dialog to avoid a leaked window, unregisters the receiver with any exception
     * ignored, and cancels both timers so no tick runs after destruction.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
        }

        timerSession.cancel();
        progressTimer.cancel();
        super.onDestroy();
    }

    /**
     * Receives the "ConnectivityBroadCast" action registered in initViews(); it expects a boolean
     * "is_connected" extra and shows the offline label when it is false.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetworkConnected = intent.getExtras().getBoolean("is_connected");

            if (isNetworkConnected) {
                tv_internet_label.setVisibility(View.GONE);
            } else {
                tv_internet_label.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Restarts the label's animation from the beginning whether or not the label is visible.
     */
    private void NoInternetAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.no_internet);
        animation.reset();
        tv_internet_label.clearAnimation();
        tv_internet_label.startAnimation(animation);
    }


}
