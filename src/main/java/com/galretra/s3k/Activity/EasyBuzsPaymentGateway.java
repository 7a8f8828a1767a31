/*
 * Starts an external payment screen when a text view is tapped, then records the outcome on the
 * server. PaymentMethod packs a fixed set of transaction extras into an intent and starts the
 * payment kit's PWECouponsActivity for a result. onActivityResult reads back the "result" and
 * "payment_response" strings and, when a response is present, hands both to AddTransactionAPI.
 * That method parses the response as JSON and posts its fields to the S3kMember_Reg endpoint
 * through Retrofit, with a non-cancelable progress dialog shown until the asynchronous call
 * answers or fails.
 */
package com.galretra.s3k.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galretra.s3k.ApiResult.AddTransactionResult;
import com.galretra.s3k.ApiServices;
import com.galretra.s3k.ApiUrl;
import com.galretra.s3k.R;
import com.mellalix.payment.kit.PWECouponsActivity;

import datamodels.StaticDataModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EasyBuzsPaymentGateway extends AppCompatActivity {
    /**
     * Tap target that starts the payment flow; assigned in onCreate and used only there.
     */
    TextView tvPaymentGateway;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_buzs_payment_gateway);

        // Must run after setContentView, because findViewById searches the layout that call
        // inflated and returns null before it.
        tvPaymentGateway = (TextView) findViewById(R.id.tv_payment_gateway);
        tvPaymentGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentMethod();
            }
        });

    }

    // Starts the Mellalix payment screen with fixed transaction data
    private void PaymentMethod() {
        // Explicit intent aimed at the payment kit's activity; the extras below use the key names
        // that activity reads.
        Intent intentProceed = new Intent(EasyBuzsPaymentGateway.this, PWECouponsActivity.class);

        intentProceed.putExtra("trxn_id", "3");
        // Float.valueOf("1") gives a boxed Float of 1.0, so the amount travels as a number rather
        // than a String.
        intentProceed.putExtra("trxn_amount", Float.valueOf("1"));
        intentProceed.putExtra("trxn_prod_info", "Sample Testing");
        intentProceed.putExtra("trxn_firstname", "Lorem");
        intentProceed.putExtra("trxn_email_id", "");
        intentProceed.putExtra("trxn_phone", "9000000000");
        intentProceed.putExtra("trxn_key", "YOUR_MERCHANT_KEY");
        intentProceed.putExtra("trxn_udf1", "");
        intentProceed.putExtra("trxn_udf2", "");
        intentProceed.putExtra("trxn_udf3", "");
        intentProceed.putExtra("trxn_udf4", "");
        intentProceed.putExtra("trxn_udf5", "");
        intentProceed.putExtra("trxn_address1", "");
        intentProceed.putExtra("trxn_address2", "");
        intentProceed.putExtra("trxn_city", "");
        intentProceed.putExtra("trxn_state", "");
        intentProceed.putExtra("trxn_country", "");
        intentProceed.putExtra("trxn_zipcode", "");
        // The coupon flag goes in as an int extra (1), unlike the string extras around it.
        intentProceed.putExtra("trxn_is_coupon_enabled", 1);
        intentProceed.putExtra("trxn_salt", "YOUR_MERCHANT_SALT");
        intentProceed.putExtra("unique_id", "1");
        intentProceed.putExtra("pay_mode", "production");

        // The request code is sent with the intent, and the kit's answer comes back through
        // onActivityResult below.
        startActivityForResult(intentProceed, StaticDataModel.PWE_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Defaults of "" are kept only while data is null; getStringExtra returns null for a
        // missing key, so both can become null once data exists.
        String result = "";
        String payment_response = "";
        // data is null when the started activity finishes without returning an intent, and then
        // nothing is logged or posted.
        if (data != null) {
            result = data.getStringExtra("result");
            payment_response = data.getStringExtra("payment_response");
            Log.e("PayMent Result", result);

            // The server call runs only when the kit returned a payment_response; result is passed
            // along so AddTransactionAPI can pick its argument set.
            if (payment_response != null) {
                AddTransactionAPI(result, payment_response);
            }

            try {
                if (result.contains("payment_successfull")) {

                } else if (result.contains("txn_session_timeout")) {

                } else if (result.contains("back_pressed")) {

                } else if (result.contains("user_cancelled")) {

                } else if (result.contains("error_server_error")) {

                } else if (result.contains("trxn_not_allowed")) {

                } else if (result.contains("bank_back_pressed")) {


                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "" + result;
            }
        }

    }

    /**
     * Turns the payment kit's JSON response into one form-encoded POST and shows a blocking dialog
     * while the call is in flight.
     */
    private void AddTransactionAPI(String result, String payment_response) {
        try {
            // Parsing comes before the dialog is shown, so malformed JSON jumps to the catch below
            // without leaving a dialog on screen.
            JSONObject jsonObject = new JSONObject(payment_response);

            // setCancelable(false) means the dialog can't be dismissed by the user, so it stays
            // until one of the enqueue callbacks dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Builds a new Retrofit instance on each call; the Gson converter maps the response
            // body onto AddTransactionResult.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUrl.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
            ApiServices service = retrofit.create(ApiServices.class);

            Call<AddTransactionResult> call;
            if (result.equals("payment_successfull") && result.equals("payment_failed") && result.equals("user_cancelled")) {

                // Arguments bind to addTransactionResult's @Field parameters by position: the
                // first nine are fixed literals, and the rest copy JSON keys. Some keys are
                // renamed on the wire; for example "txnid" is sent as "txtid", "hash" as
                // "hash_key" and "mode" as "payment_mode". optString returns "" for a missing key,
                // so absent fields are posted as empty strings rather than failing.
                call = service.addTransactionResult(
                        "member_id",
                        "reg_year",
                        "Card_no",
                        "",
                        "",
                        "",
                        "01-04-2018",
                        "31-03-2019",
                        "",
                        jsonObject.optString("name_on_card"),
                        jsonObject.optString("deduction_percentage"),
                        jsonObject.optString("net_amount_debit"),
                        jsonObject.optString("txnid"),
                        jsonObject.optString("issuing_bank"),
                        jsonObject.optString("cardCategory"),
                        jsonObject.optString("unmappedstatus"),
                        jsonObject.optString("PG_TYPE"),
                        jsonObject.optString("addedon"),
                        jsonObject.optString("card_type"),
                        jsonObject.optString("error"),
                        jsonObject.optString("cash_back_percentage"),
                        jsonObject.optString("amount"),
                        jsonObject.optString("productinfo"),
                        jsonObject.optString("email"),
                        jsonObject.optString("status"),
                        jsonObject.optString("bank_ref_num"),
                        jsonObject.optString("hash"),
                        jsonObject.optString("firstname"),
                        jsonObject.optString("error_Message"),
                        jsonObject.optString("phone"),
                        jsonObject.optString("easepayid"),
                        jsonObject.optString("cardnum"),
                        jsonObject.optString("key"),
                        jsonObject.optString("bankcode"),
                        jsonObject.optString("mode"),
                        jsonObject.optString("flag")

                );

            } else {

                // The same 36 arguments, in the same order, as the branch above.
                call = service.addTransactionResult(
                        "member_id",
                        "reg_year",
                        "Card_no",
                        "",
                        "",
                        "",
                        "01-04-2018",
                        "31-03-2019",
                        "",
                        jsonObject.optString("name_on_card"),
                        jsonObject.optString("deduction_percentage"),
                        jsonObject.optString("net_amount_debit"),
                        jsonObject.optString("txnid"),
                        jsonObject.optString("issuing_bank"),
                        jsonObject.optString("cardCategory"),
                        jsonObject.optString("unmappedstatus"),
                        jsonObject.optString("PG_TYPE"),
                        jsonObject.optString("addedon"),
                        jsonObject.optString("card_type"),
                        jsonObject.optString("error"),
                        jsonObject.optString("cash_back_percentage"),
                        jsonObject.optString("amount"),
                        jsonObject.optString("productinfo"),
                        jsonObject.optString("email"),
                        jsonObject.optString("status"),
                        jsonObject.optString("bank_ref_num"),
                        jsonObject.optString("hash"),
                        jsonObject.optString("firstname"),
                        jsonObject.optString("error_Message"),
                        jsonObject.optString("phone"),
                        jsonObject.optString("easepayid"),
                        jsonObject.optString("cardnum"),
                        jsonObject.optString("key"),
                        jsonObject.optString("bankcode"),
                        jsonObject.optString("mode"),
                        jsonObject.optString("flag")
                );
            }

            // enqueue sends the request off the main thread, and Retrofit on Android delivers the
            // callbacks on the main thread, where touching the dialog is allowed.
            call.enqueue(new retrofit2.Callback<AddTransactionResult>() {
                @Override
                public void onResponse(retrofit2.Call<AddTransactionResult> call, Response<AddTransactionResult> response) {
                    // Only the dialog is closed; the parsed AddTransactionResult and the HTTP
                    // status are not read.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(retrofit2.Call<AddTransactionResult> call, Throwable t) {
                    // Network or conversion failures end here, again with the dialog closed so the
                    // screen is not left blocked.
                    progressDialog.dismiss();
                }
            });

        } catch (JSONException e) {
            // Only the JSONObject constructor can throw this, because optString returns a default
            // instead of throwing.
            e.printStackTrace();
        }
    }
}
