/*
 * Shows an error text built from the "error" and "error_desc" extras. Its OK button and the back
 * key both hand the outcome to the screen below, through the references kept in StaticDataModel,
 * and then close this screen. The "is_invalid_input_details", "is_server_error" and
 * "false_response" extras are read once in onCreate and kept in fields for that step.
 */
package com.mellalix.payment.kit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import datamodels.StaticDataModel;

/**
 * Shows an error raised by PWEProcessPaymentActivity or PWEUpiActivity. Closing it ends that
 * screen: invalid card details go back to the card screen, any other error returns the error
 * result.
 */
public class PWEErrorActivity extends AppCompatActivity {

    private int is_invalid_input_details;
    private int is_server_error;
    private String false_response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pweerror);

        Intent intentError = getIntent();
        is_invalid_input_details = intentError.getIntExtra("is_invalid_input_details", 0);
        is_server_error = intentError.getIntExtra("is_server_error", 0);
        false_response = intentError.getStringExtra("false_response");

        TextView tv_error = (TextView) findViewById(R.id.text_error_message);
        tv_error.setText(intentError.getStringExtra("error") + "\n" + intentError.getStringExtra("error_desc"));

        Button buttonErrorOk = (Button) findViewById(R.id.button_error_ok);
        buttonErrorOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The invalid-input flag is checked first: a value of 1 sends the processing screen back
        // to its options, whatever screen is on top. Otherwise a stack top of 10 routes
        // setErrorResult to the UPI screen, and any other value routes it to the processing
        // screen.
        if (is_invalid_input_details == 1) {
            StaticDataModel.topActivityProcPay.backToPaymentOptions();
        } else if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 10) {
            StaticDataModel.topActivityUPI.setErrorResult(1, false_response, is_server_error);
        } else {
            StaticDataModel.topActivityProcPay.setErrorResult(1, false_response, is_server_error);
        }
        finish();
    }
}
