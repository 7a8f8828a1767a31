/*
 * Runs the payment step in a WebView. onCreate reads card, bank, coupon and session-time extras
 * from the launching intent, and initViews builds a hidden HTML form from them whose script posts
 * it to the test or live gateway, chosen by the stored payment mode. While the gateway pages run,
 * two java.util.Timer tasks count the session down once a second and step a progress bar. They
 * post their work to the main thread and share the static minutes, seconds and progress fields,
 * which stopTimer zeroes to end them. The gateway reports its outcome by calling onResponse on the
 * JavaScript object registered as PwePayStatus, and only pages whose URL starts with the gateway's
 * HTTPS address are heard. The success, failure, cancel and timeout paths each set an activity
 * result whose "result" extra names the outcome and then finish, while pause, resume and expiry
 * are tracked through TxnTimeoutHandler and PWEDbHelper.
 */
package com.mellalix.payment.kit;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import PWESharedPreferences.TxnTimeoutHandler;

import SqlliteHelper.PWEDbHelper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import datamodels.StaticDataModel;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import receivers.ConnectivityReceiver;

public class PWEProcessPaymentActivity extends AppCompatActivity {

    WebView webviewProcessPayment;
    String paymentUrl = null;
    boolean cancelTransaction = false;

    ///Variable to check if transaction is completed or not
    public boolean isTransactionCompleted = false;

    ///Configuration Param
    String paymentPostData = null;//to hold payment variables

    /**
     * Created with the activity on the main thread, so runnables posted here from Timer threads
     * run where views may be touched.
     */
    final Handler handler = new Handler();//Handler for timer task
    /**
     * Drives the one-second session countdown; a cancelled java.util.Timer cannot be scheduled
     * again, so the countdown starts only once per activity instance.
     */
    Timer timerSession = new Timer();//Timer variable
    TimerTask progressTimerTask;//Variable to run at specified interval using timer variable
    Timer progressTimer = new Timer();//Timer variable for progress bar
    final Handler progresshandler = new Handler();//Handler for timer task
    public ProgressBar page_loading_progress_bar,txnSessionProgress;//Progress holders
    private ProgressDialog progressDialog;//Progress holders

    //Minutes and seconds for timer task
    public static int minutes,seconds;
    /**
     * Static, so shared across instances: minutes, seconds and progress are seeded from the intent
     * in onCreate and zeroed or set to the stop code by stopTimer, which is how both timer tasks
     * learn to stop.
     */
    public static int progress;

    public static int status_cancel = 0;

    //Retry and cancel transaction call count holder
    public static int retry_cancel_count = 0;

    /**
     * Copies of the time left and the progress, taken by stopTimer just before it zeroes them, so
     * backToPaymentOptions can hand the remaining session back to the caller.
     */
    public static int minutes_to_back,seconds_to_back,progress_to_back;
    /**
     * Incremented once per minute rollover in the session countdown.
     */
    public int count;

    //Test env. notification linear layout
    private LinearLayout linear_test_env_notif_holder;

    //Variables to start timer task repeatedly
    TimerTask mTimerTask;
    /**
     * Must be assigned before initViews, which reads the payment mode from it to choose the form's
     * target host.
     */
    public MerchentPaymentInfoHandler payinfoHandler;

    //Variable to update remaining time
    public int remaining_time_update_flag = 1;

    //Variable text view to show remaining session timer text
    private TextView textview_rem_txn_time;

    //Variables for internet connectivity check
    private ConnectivityReceiver inn_conn_rec;

    /**
     * Defaults to a one-element list holding an empty string; it is posted through its toString
     * form, so that default goes out as [].
     */
    private ArrayList<String> selectedCouponIdList;

    /**
     * Global name under which PWEPaymentStatus is visible to page scripts, which call
     * PwePayStatus.onResponse(...).
     */
    private static final String PAY_STATUS_CHECK_OBJ = "PwePayStatus";

    public String access_key = null;
    public String paymentoption = null;
    public String bankname = null;
    public String card_num = null;
    public String name_on_card = null;
    public String cardType = null;
    public String exp_date = null;
    public String selected_coupon = null;
    public String otherbankname = null;
    public String userAgent = null;
    public String device = null;
    public String is_cvv_param =null;
    public String cvv_string = null;
    String html_form;
    public int ismobile = 1;
    /**
     * True only between a navigation request in shouldOverrideUrlLoading and the next
     * onPageStarted; while it is set, onPageFinished leaves the loader showing.
     */
    private boolean isRedirected;
    /**
     * Written on the main thread by onPageStarted and read on the WebView's JavaScript bridge
     * thread by onResponse, hence volatile.
     */
    private volatile boolean pageFromGateway = false;
    private boolean stop_loader_called = false;

    Timer timerLoader;
    TimerTask mTimerTaskLoader;

    private String save_card_flag = "";
    private String card_id = "";
    private String saved_card_cvv = "";

    /**
     * Order matters here: payinfoHandler must exist before initViews, and initViews must bind the
     * session text and progress bar before doTimerTask starts tasks that write to them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pweprocess_payment);

        isTransactionCompleted = false;

        final Intent intentProcessPay = getIntent();
        paymentUrl = intentProcessPay.getStringExtra("processPaymentUrl");
        paymentPostData = intentProcessPay.getStringExtra("post_data");
        // Marks the app as not minimized in the shared static model when this screen opens.
        StaticDataModel.IS_APP_MINIMIZE = 0;

        // Missing extras default to zero; with 0 minutes and 0 seconds the first countdown tick
        // shows Session cancelled and stops the countdown.
        minutes = intentProcessPay.getIntExtra("rem_minutes",0);
        seconds = intentProcessPay.getIntExtra("rem_seconds",0);
        progress = intentProcessPay.getIntExtra("current_progress",0);

        retry_cancel_count = 0;

        remaining_time_update_flag = 1;

        stop_loader_called = false;
        selectedCouponIdList = intentProcessPay.getStringArrayListExtra("selectedCouponIdList");
        // The form always needs a coupon value, so an absent list becomes [""], which htmlAttr
        // renders as [].
        if(selectedCouponIdList == null){
            selectedCouponIdList=new ArrayList<String>();
            selectedCouponIdList.add("");
        }

        access_key = intentProcessPay.getStringExtra("access_key");
        paymentoption = intentProcessPay.getStringExtra("paymentoption");
        bankname = intentProcessPay.getStringExtra("bankname");
        card_num = intentProcessPay.getStringExtra("card_num");
        name_on_card = intentProcessPay.getStringExtra("name_on_card");
        cardType = intentProcessPay.getStringExtra("cardType");
        exp_date = intentProcessPay.getStringExtra("exp_date");
        is_cvv_param = intentProcessPay.getStringExtra("iscvv");

        save_card_flag = intentProcessPay.getStringExtra("flag_save_card");
        card_id = intentProcessPay.getStringExtra("card_id");
        saved_card_cvv = intentProcessPay.getStringExtra("saved_card_cvv");

        // Posted as checkboxdebit; when the extra is absent it defaults to off.
        if(is_cvv_param == null){
            is_cvv_param = "off";

        }

        // Asks Google Play services to install or update the security provider; either failure is
        // only logged and the payment continues.
        updateSecurityProvider();

        otherbankname = intentProcessPay.getStringExtra("otherbankname");
        cvv_string = intentProcessPay.getStringExtra("cvv");
        // userAgent and device are posted as these fixed literals, not read from the system.
        userAgent = "userAgent";
        device = "device";
        ismobile = intentProcessPay.getIntExtra("ismobile", 0);

        this.payinfoHandler = new MerchentPaymentInfoHandler(this);
        initViews();
        doTimerTask();

    }

    /**
     * Scans the whole message and keeps the last match of regExp (group 0), returning an empty
     * string when nothing matches; e.g. pattern \d{6} over "code 123456, ref 654321" yields
     * 654321.
     */
    private String detectOtp(String axisOtpMsg,String regExp){
        String code = "";

        Pattern patAxis = Pattern.compile(regExp);

        Matcher m = patAxis.matcher(axisOtpMsg);
        while (m.find()) {
            code = m.group(0);
        }

        return code;
    }

    /**
     * Runs once in onCreate, before initViews builds and loads the payment form.
     */
    private void updateSecurityProvider(){
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play services is out of date, disabled, etc.

            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates a non-recoverable error; the ProviderInstaller is not able
            // to install an up-to-date Provider.

            e.printStackTrace();
        }
    }

    /**
     * Loads two javascript: URLs into the current page: the first sets the element with id
     * input_id to receivedOtp, the second clicks the element with id submit_id; the value must be
     * set before the click or the old value is submitted.
     */
    private void fillOtpAndSubmit(String receivedOtp,String input_id, String submit_id){
        webviewProcessPayment.loadUrl("javascript:var x = document.getElementById('"+input_id+"').value = "+receivedOtp+";");
        webviewProcessPayment.loadUrl("javascript:var z = document.getElementById('" + submit_id + "').click();");
    }

    /**
     * The toolbar home button gets the same default handling as any other item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // On press of back button in toolbar.
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Schedules two repeating tasks whose bodies run on the main thread: the session countdown,
     * which reports expiry through updateRemainingTime, and the progress-bar stepper. Both stop
     * themselves once stopTimer has zeroed the clock or set the progress stop code.
     */
    public void doTimerTask() {

        mTimerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // A zero clock at the start of a tick means stopTimer ran or the session
                        // already ended, so the text shows Session cancelled and the countdown
                        // stops.
                        if(minutes==0 && seconds==0) {


                            textview_rem_txn_time.setText("Session cancelled");
                            timerSession.cancel();
                            return;
                        }

                        // The clock only advances while txnSessionStartFlag is 1;
                        // showSessionTimeOut sets it to 0, which freezes the countdown.
                        if(StaticDataModel.txnSessionStartFlag==1) {
                            // In the last minute only this decrement applies, since the next test
                            // needs minutes above zero. Trace: 1:00 becomes 0:59 through the
                            // rollover branch, then 0:58 here on the next tick, and so on down to
                            // 0:00.
                            if(minutes==0 && StaticDataModel.txnSessionStartFlag==1)
                                seconds--;
                            if(seconds>0 && minutes>0)
                                seconds--;
                            else if(seconds==0 && minutes>0) {
                                seconds=59;
                                minutes--;
                                count=count+1;
                            }
                            // On reaching 0:00 the expiry is reported only if stopTimer has not
                            // cleared remaining_time_update_flag; the countdown ends either way.
                            if(minutes==0 && seconds==0) {
                                if(remaining_time_update_flag==1) updateRemainingTime(true);
                                timerSession.cancel();
                            }
                        }

                    }
                });
            }
        };

        // First run at once, then every 1000 ms.
        timerSession.scheduleAtFixedRate(mTimerTask,0,1000);

        //Method to advance the SDK progress bar
        this.progressTimerTask = new TimerTask() {

            @Override
            public void run() {
                progresshandler.post(new Runnable() {

                    public void run() {
                        // stopTimer sets progress to the stop code; cancelling stops later runs,
                        // but this run still goes on to the check below.
                        if(progress == StaticDataModel.TXN_STOP_PROGRESS_CODE)
                        {
                            //Cancel timer task when progress is equal to than the stipulated number
                            progressTimer.cancel();
                        }

                        // Shows the current value, then advances, so the bar stops at 99 while
                        // progress itself ends at 100.
                        if(progress<=99){
                            txnSessionProgress.setProgress(progress);
                            progress++;
                        }
                    }

                });
            }
        };


        // Starts at once and repeats every TXN_SESSION_PROGRESS_INTERVAL milliseconds.
        progressTimer.scheduleAtFixedRate(progressTimerTask, 0,
                StaticDataModel.TXN_SESSION_PROGRESS_INTERVAL);

    }


    /**
     * With sessionExpired true, it records the expiry in TxnTimeoutHandler before calling
     * showSessionTimeOut, so onResume can still show the timeout screen if the app was minimized
     * at that moment. Otherwise it zero-pads to mm:ss; 5 minutes 7 seconds gives " 05:07 ".
     */
    private void updateRemainingTime(boolean sessionExpired) {

        if(sessionExpired) {
            //Update if session is expired on not
            textview_rem_txn_time.setText("Session Expired !");

            TxnTimeoutHandler txnTimeout = new TxnTimeoutHandler(PWEProcessPaymentActivity.this);
            txnTimeout.setIsTxnSessionExpire(true);

           showSessionTimeOut();
        }
        else
        {
            ////Re calculate time holders
            String min = Integer.toString(minutes);
            String sec = Integer.toString(seconds);
            if(min.length() == 1)
            {
                min = "0"+min;
            }
            if(sec.length() == 1)
            {
                sec = "0"+sec;
            }

            textview_rem_txn_time.setText(" "+min+":"+sec+" ");
        }

    }

    //Escape a value for use inside a single-quoted HTML attribute
    private static String htmlAttr(Object value) {
        // & is replaced first so the entities added by the later replacements are not escaped
        // again; a'b&c becomes a&apos;b&amp;c. String.valueOf turns null into the text null and a
        // list into its toString form, such as [id1, id2].
        return String.valueOf(value).replace("&", "&amp;").replace("'", "&apos;")
                .replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * First asks each payment screen still registered in StaticDataModel to stop its timer, then
     * binds views, configures the WebView and loads the self-submitting form.
     */
    private void initViews() {

        //Stop all activities timer task before switching to SDK
        if(StaticDataModel.topActivityCoup!= null){
            StaticDataModel.topActivityCoup.stopTimer();
        }

        if(StaticDataModel.topActivityPayOpt!= null){
            StaticDataModel.topActivityPayOpt.stopTimer();
        }

        if(StaticDataModel.topActivityNB!= null){
            StaticDataModel.topActivityNB.stopTimer();
        }

        if(StaticDataModel.topActivityCC!= null){
            StaticDataModel.topActivityCC.stopTimer();
        }

        if(StaticDataModel.topActivityDC!= null){
            StaticDataModel.topActivityDC.stopTimer();
        }

        if(StaticDataModel.topActivityWallet!= null){
            StaticDataModel.topActivityWallet.stopTimer();
        }

        if(StaticDataModel.topActivityDebAtm!= null){
            StaticDataModel.topActivityDebAtm.stopTimer();
        }

        webviewProcessPayment = (WebView) findViewById(R.id.webview_process_payment);
        textview_rem_txn_time = (TextView) findViewById(R.id.txn_session_remaining_time);
        txnSessionProgress = (ProgressBar) findViewById(R.id.txn_session_progress_bar);
        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);

        //Check payment mode and show notification accordingly
        MerchentPaymentInfoHandler payHandler = new MerchentPaymentInfoHandler(this);
        // Test mode shows the test-environment banner.
        if (payHandler.getPaymentMode().equals("test")) {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }

        // The session clock and bar are hidden, though the timer tasks keep updating them.
        txnSessionProgress.setVisibility(View.GONE);
        textview_rem_txn_time.setVisibility(View.GONE);

        page_loading_progress_bar= (ProgressBar)findViewById(R.id.process_payment_circular_progress_bar);
        page_loading_progress_bar.setVisibility(View.VISIBLE);

        // Built non-cancelable; dismissProgressDialog only dismisses it while it is showing.
        progressDialog = new ProgressDialog(this,R.style.PweProgressDialogTheme);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // Clears any expiry left from an earlier session, so onResume does not jump straight to
        // the timeout screen.
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(PWEProcessPaymentActivity.this);
        txnTimeOutHandler.setIsTxnSessionExpire(false);

        WebSettings PWEwebSettings = webviewProcessPayment.getSettings();
        // JavaScript is required: the loaded form submits itself by script, and the gateway
        // reports back through the PwePayStatus bridge.
        PWEwebSettings.setJavaScriptEnabled(true);

        PWEwebSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, mixed HTTP content follows the WebView's compatibility mode
            // instead of being blocked outright.
            PWEwebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        PWEwebSettings.setDomStorageEnabled(true);
        // No cache, so each gateway page is fetched fresh.
        PWEwebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        PWEwebSettings.setSupportMultipleWindows(false);
        PWEwebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Hardware layer from KitKat on, software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webviewProcessPayment.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            webviewProcessPayment.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PWEwebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Installed before loadData so that the first page's callbacks already set pageFromGateway
        // and the loader state.
        PWEWebViewClient webViewClient = new PWEWebViewClient(this);
        webviewProcessPayment.setWebViewClient(webViewClient);

        // Registered before the page loads, because an added interface is visible to pages loaded
        // after the call.
        PWEPaymentStatus pwePay = new PWEPaymentStatus(this,webviewProcessPayment);  //Create js object
        webviewProcessPayment.addJavascriptInterface(pwePay, PAY_STATUS_CHECK_OBJ);

        // Both documents post the same hidden fields and differ only in the form's action host.
        // Every value goes through htmlAttr, so a quote or angle bracket in a value cannot end the
        // single-quoted attribute early, and the inline script submits the form as soon as the
        // page loads.
        String TesthtmlDocument = "<html>\n" +
                "    <head lang=\"en\">\n" +
                "        <meta charset=\"UTF-8\">\n" +
                "        <title></title>\n" +
                "    </head>\n" +
                "    <body>\n" +
                "    <form action=\"https://testpay.mellalix.in/webservice/submitInitiatePayment\" method=\"post\" id = 'autosubmit-form'>\n" +
                "            " +
                "<input  type='hidden' name='access_key' value='" + htmlAttr(access_key) + "'>\n"+
                "            " +
                "<input  type='hidden' name='saved_card_id' value='" + htmlAttr(card_id) + "'>\n"+
                "            " +
                "<input  type='hidden' name='paymentoption' value='" + htmlAttr(paymentoption) + "'>\n"+
                "            " +
                "<input  type='hidden' name='checkboxdebit' value='" + htmlAttr(is_cvv_param) + "'>\n"+
                "            " +
                "<input  type='hidden' name='bankname' value='" + htmlAttr(bankname) + "'>\n"+
                "            " +
                "<input  type='hidden' name='card_num' value='" + htmlAttr(card_num) + "'>\n"+
                "            " +
                "<input  type='hidden' name='name_on_card' value='" + htmlAttr(name_on_card) + "'>\n"+
                "            " +
                "<input  type='hidden' name='cardType' value='" + htmlAttr(cardType) + "'>\n"+
                "            " +
                "<input  type='hidden' name ='exp_date' value='" + htmlAttr(exp_date) + "'>\n"+
                "            " +
                "<input  type='hidden' name='selected_coupon' value='" + htmlAttr(selectedCouponIdList) + "'>\n"+
                "            " +
                "<input  type='hidden' name='otherbankname' value='" + htmlAttr(otherbankname) + "'>\n"+
                "            " +
                "<input  type='hidden' name ='cvv' value='" + htmlAttr(cvv_string) + "'>\n"+
                "            " +
                "<input  type='hidden' name ='saved_card_cvv' value='" + htmlAttr(saved_card_cvv) + "'>\n"+
                "            " +
                "<input  type='hidden' name='userAgent' value='" + htmlAttr(userAgent) + "'>\n"+
                "            " +
                "<input  type='hidden' name='device' value='" + htmlAttr(device) + "'>\n"+
                "            " +
                "<input  type='hidden' name='checkboxcarddetail' value='" + htmlAttr(save_card_flag) + "'>\n"+
                "            " +
                "<input  type='hidden' name ='isMobile' value='1'>\n" +
                "        </form>\n" +
                "        <script>\n" +
                "    document.getElementById(\"autosubmit-form\").submit();\n" +
                "</script>\n" +
                "    </body>\n" +
                "</html>";
        String LivehtmlDocument = "<html>\n" +
                "    <head lang=\"en\">\n" +
                "        <meta charset=\"UTF-8\">\n" +
                "        <title></title>\n" +
                "    </head>\n" +
                "    <body>\n" +
                "    <form action=\"https://pay.mellalix.in/webservice/submitInitiatePayment\" method=\"post\" id = 'autosubmit-form'>\n" +
                "            " +
                "<input  type='hidden' name='access_key' value='" + htmlAttr(access_key) + "'>\n"+
                "            " +
                "<input  type='hidden' name='saved_card_id' value='" + htmlAttr(card_id) + "'>\n"+
                "            " +
                "<input  type='hidden' name='paymentoption' value='" + htmlAttr(paymentoption) + "'>\n"+
                "            " +
                "<input  type='hidden' name='checkboxdebit' value='" + htmlAttr(is_cvv_param) + "'>\n"+
                "            " +
                "<input  type='hidden' name='bankname' value='" + htmlAttr(bankname) + "'>\n"+
                "            " +
                "<input  type='hidden' name='card_num' value='" + htmlAttr(card_num) + "'>\n"+
                "            " +
                "<input  type='hidden' name='name_on_card' value='" + htmlAttr(name_on_card) + "'>\n"+
                "            " +
                "<input  type='hidden' name='cardType' value='" + htmlAttr(cardType) + "'>\n"+
                "            " +
                "<input  type='hidden' name ='exp_date' value='" + htmlAttr(exp_date) + "'>\n"+
                "            " +
                "<input  type='hidden' name='selected_coupon' value='" + htmlAttr(selectedCouponIdList) + "'>\n"+
                "            " +
                "<input  type='hidden' name='otherbankname' value='" + htmlAttr(otherbankname) + "'>\n"+
                "            " +
                "<input  type='hidden' name ='cvv' value='" + htmlAttr(cvv_string) + "'>\n"+
                "            " +
                "<input  type='hidden' name ='saved_card_cvv' value='" + htmlAttr(saved_card_cvv) + "'>\n"+
                "            " +
                "<input  type='hidden' name='userAgent' value='" + htmlAttr(userAgent) + "'>\n"+
                "            " +
                "<input  type='hidden' name='device' value='" + htmlAttr(device) + "'>\n"+
                "            " +
                "<input  type='hidden' name='checkboxcarddetail' value='" + htmlAttr(save_card_flag) + "'>\n"+
                "            " +
                "<input  type='hidden' name ='isMobile' value='1'>\n" +
                "        </form>\n" +
                "        <script>\n" +
                "    document.getElementById(\"autosubmit-form\").submit();\n" +
                "</script>\n" +
                "    </body>\n" +
                "</html>";

        String htmlDocument;

        // Same payment-mode check as the banner and the gateway prefix in onPageStarted, so the
        // form target and the accepted result origin agree.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            htmlDocument = TesthtmlDocument;
        }else {
            htmlDocument = LivehtmlDocument;
        }

        // loadData gives this page a data: URL, which fails the gateway prefix check, so
        // onResponse ignores calls until the gateway's own pages load.
        webviewProcessPayment.loadData(htmlDocument, "text/html", "UTF-8");


    }
    /**
     * Masks screenLayout down to its size bits and reports true only for the large and xlarge
     * classes.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Clearing remaining_time_update_flag first stops the countdown from reporting expiry once the
     * clock reads 0:00. The time is copied to the *_to_back fields and then zeroed, so the next
     * session tick prints Session cancelled and cancels, and the progress stop code cancels the
     * progress timer. A second call copies the already-zeroed values.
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
     * Ends this screen with RESULT_CANCELED, result invalid_input_data and the time left before
     * stopTimer zeroed it, as rem_minutes, rem_seconds and rem_progress.
     */
    public void backToPaymentOptions() {
        stopTimer();
        String result = "invalid_input_data";

        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("rem_minutes", minutes_to_back);
        intent.putExtra("rem_seconds", seconds_to_back);
        intent.putExtra("rem_progress", progress_to_back);
        setResult(RESULT_CANCELED, intent);
        finish();

    }

    private void stopProgressBar() {
        page_loading_progress_bar.setVisibility(View.GONE);
    }

    /**
     * Back never leaves directly; it asks for confirmation first.
     */
    public void onBackPressed() {
        showStopTransactionDialog();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Stops both timers and returns RESULT_CANCELED with result trxn_not_allowed and the raw
     * response as payment_response.
     */
    public void setErrorResult(int stop_on_back, String response, int is_server_error) {
        stopTimer();
        String result = "trxn_not_allowed";
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response", response);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Same shape as the other exits, with result txn_session_timeout and no payment response.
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
     * Tracks navigation for the page loader and decides, page by page, whether the current page
     * may report a result.
     */
    private class PWEWebViewClient extends WebViewClient {
        private String url = "";
        AppCompatActivity activity;

        public PWEWebViewClient(AppCompatActivity hostActivity) {
            activity = hostActivity;
        }

        /**
         * Returning false lets the WebView load loadToUrl itself; the flag set here makes
         * onPageFinished leave the loader up for the page being replaced.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String loadToUrl) {
            url = loadToUrl;
            isRedirected=true;
            return false;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //Only the gateway's own pages, on the host the form posts to, may report the result
            String gateway = payinfoHandler.getPaymentMode().equals("test") ? "https://testpay.mellalix.in/" : "https://pay.mellalix.in/";
            pageFromGateway = url != null && url.toLowerCase().startsWith(gateway);
            super.onPageStarted(view, url, favicon);
            if (!isRedirected) {
            }
            // Cleared at every page start, so the flag only spans a request and the page start
            // that follows it.
            isRedirected = false;
        }


        /**
         * There is no prompt or retry; the load simply stops while the session timer keeps
         * running.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            //Never load pages with an invalid certificate
            handler.cancel();

        }



        /**
         * Hides the loader, after stoploader's two-second delay, only when no navigation was
         * requested since the last page start.
         */
        public void onPageFinished(WebView view, String url) {
            if(!isRedirected) {
                stoploader();
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * Neither back nor an outside touch closes it. Ok stops the timers and ends with result
     * bank_back_pressed, while Cancel only closes the dialog and leaves the payment page as it is.
     */
    private void showStopTransactionDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Do you really want to stop the transaction ?");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                stopTimer();
                setCancelResult();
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
     * Finishes with RESULT_CANCELED and no remaining-time extras; its one caller stops the timers
     * first.
     */
    private void setCancelResult() {
        String result = "bank_back_pressed";
        Intent intent = new Intent();
        intent.putExtra("result", result);
        setResult(RESULT_CANCELED, intent);
        finish();
    }


    public class PWEPaymentStatus {

        private AppCompatActivity activityPWE = null;
        private WebView webviewProcessPaymentPWE;
        /**
         * Leaves the WebView reference null.
         */
        public PWEPaymentStatus(AppCompatActivity activity) {
            activityPWE = activity;
        }

        public PWEPaymentStatus(AppCompatActivity activity,WebView webviewProcessPayment) {
            activityPWE = activity;
            webviewProcessPaymentPWE = webviewProcessPayment;
        }

        /**
         * Expects JSON with a flag field. Flag 1 opens PWEErrorActivity, with
         * is_invalid_input_details set to 1 only for error_status cardvalidation. Any other flag
         * stops the timers and finishes with payment_successfull and RESULT_OK when status is
         * success, otherwise payment_failed and RESULT_CANCELED, passing the raw JSON as
         * payment_response.
         */
        @JavascriptInterface
        public void onResponse(String json_response) {

            //Accept results only from the gateway's own pages (HTTPS, gateway host)
            if (!pageFromGateway) {
                return;
            }

            //Update transaction status when result is obtained
            isTransactionCompleted = true;

            // isTransactionCompleted is already true at this point, even if the JSON below fails
            // to parse.
            try {

                final JSONObject resultJson = new JSONObject(json_response);

                // A missing flag throws here, and the whole response is ignored apart from a
                // logged stack trace.
                final String errorFlag = resultJson.getString("flag");


                // Starting activities, setResult and finish run on the main thread, since this
                // method runs on the bridge thread.
                activityPWE.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorFlag.equals("1")) {

                            //Check and show error response to merchant
                            try {

                                // All three fields are required; if any is missing, no error
                                // screen opens.
                                String error_status = resultJson.getString("error_status");
                                String error = resultJson.getString("msg");
                                String error_desc = resultJson.getString("msg_desc");
                                int is_server_error = 0;
                                int is_invalid_input_details;

                                if(error_status.equals("cardvalidation"))
                                {
                                    is_invalid_input_details = 1;
                                }else
                                {
                                    is_invalid_input_details = 0;

                                }


                                // This screen is not finished here, so the payment page stays
                                // beneath the error screen.
                                Intent intentShowError = new Intent(PWEProcessPaymentActivity.this, PWEErrorActivity.class);
                                intentShowError.putExtra("error", error);
                                intentShowError.putExtra("error_desc", error_desc);
                                intentShowError.putExtra("is_server_error", is_server_error);
                                intentShowError.putExtra("false_response", "NA");
                                intentShowError.putExtra("is_invalid_input_details",is_invalid_input_details);

                                startActivity(intentShowError);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Both timers are told to stop before the final result is set.
                            stopTimer();
                            String txn_status = "";
                            String result;
                            try {

                                txn_status = resultJson.getString("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only an exact lower-case success counts; anything else, including
                            // the empty string left by a missing status, is a failure.
                            if(txn_status.equals("success")){
                                result = "payment_successfull";
                                Intent intent = new Intent();
                                intent.putExtra("result", result);
                                intent.putExtra("payment_response", json_response);
                                setResult(RESULT_OK, intent);
                                finish();
                            }else{
                                result = "payment_failed";
                                Intent intent = new Intent();
                                intent.putExtra("result", result);
                                intent.putExtra("payment_response", json_response);
                                setResult(RESULT_CANCELED, intent);
                                finish();

                            }


                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onStart() {

        // Records this screen as the top of the payment stack, code 7, and stores a reference to
        // it in StaticDataModel.
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 7;
        StaticDataModel.topActivityProcPay = this;

        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both branches do the same thing: the child's result code and data are passed up
        // unchanged and this screen finishes.
        if (requestCode == StaticDataModel.PWE_REQUEST_CODE) {
            this.setResult(resultCode, data);
            finish();
        } else {
            this.setResult(resultCode, data);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels both timers so their threads end and no further ticks post to this activity's
        // views.
        timerSession.cancel();
        progressTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // Resuming clears the minimized marker in both the database and TxnTimeoutHandler. An
        // expiry recorded while minimized, which showSessionTimeOut skipped, opens the timeout
        // screen now.
        PWEDbHelper pweDB = new PWEDbHelper(this);

        pweDB.updateAppMinimizeStatus("false");

        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(PWEProcessPaymentActivity.this);
        txnTimeOutHandler.setIsMinimize(false);
        if(txnTimeOutHandler.IsTxnSessionExpire())
        {
            //Check if transaction session has been expired or not
            Intent intents = new Intent(this, TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);

        }

        super.onResume();
    }

    @Override
    protected void onPause() {

        // Marks the app as minimized, so showSessionTimeOut defers the timeout screen until
        // onResume.
        PWEDbHelper pweDB = new PWEDbHelper(this);

        pweDB.updateAppMinimizeStatus("true");
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(PWEProcessPaymentActivity.this);
        txnTimeOutHandler.setIsMinimize(true);

        super.onPause();
    }

    /**
     * Setting it false freezes the session countdown, which only advances while the flag is 1.
     */
    public void updateSessionStartFlag(boolean flag) {
        if (flag)
            StaticDataModel.txnSessionStartFlag = 1;
        else
            StaticDataModel.txnSessionStartFlag = 0;
    }

    /**
     * Acts only when not minimized: it freezes the countdown through
     * updateSessionStartFlag(false), then opens TransactionTimeOutExpire in a new task.
     */
    public void showSessionTimeOut() {
        TxnTimeoutHandler txnTimeOutHandler = new TxnTimeoutHandler(PWEProcessPaymentActivity.this);

        if (!txnTimeOutHandler.IsMinimize()) {

            updateSessionStartFlag(false);
            Intent intents = new Intent(this, TransactionTimeOutExpire.class);
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intents);

        }
    }

    /**
     * Hides the page loader after a 2000 ms delay on a fresh Timer. The task posts to the main
     * thread, since views may not be touched from the Timer thread, and then cancels the timer
     * after its single run.
     */
    public void stoploader(){
        stop_loader_called = true;

        mTimerTaskLoader = new TimerTask() {
            public void run()
            {
                handler.post(new Runnable() {
                    public void run()
                    {
                        page_loading_progress_bar.setVisibility(View.GONE);

                        timerLoader.cancel();
                    }
                });
            }
        };
        //Timer variable
        timerLoader = new Timer();
        timerLoader.schedule(mTimerTaskLoader,2000);
    }
}
