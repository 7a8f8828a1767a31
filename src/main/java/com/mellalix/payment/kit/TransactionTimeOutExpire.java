/*
 * Shows the session-expired screen. Its OK button and the back key both call setTimoutResult on
 * the screen that StaticDataModel.PAY_ACTIVITY_STACK_TOP names, then close this screen. Screens
 * register themselves by setting that code and their reference, as the payment option list does
 * with code 4 in onStart and onResume.
 */
package com.mellalix.payment.kit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import datamodels.StaticDataModel;

/**
 * Tells the user the session has expired. Closing it ends the screen on top with the
 * "txn_session_timeout" result, which each screen below passes on. Calling it twice is harmless.
 */
public class TransactionTimeOutExpire extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_time_out_expire);

        Button buttonTimeoutOk = (Button) findViewById(R.id.button_timeout_ok);
        buttonTimeoutOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Codes 1 to 10 each select one stored screen reference. Any other value makes no call,
        // and only this screen closes. The code is read when the button is pressed, so it reflects
        // whichever screen registered last.
        switch (StaticDataModel.PAY_ACTIVITY_STACK_TOP) {
            case 1:
                StaticDataModel.topActivityCC.setTimoutResult();
                break;
            case 2:
                StaticDataModel.topActivityDC.setTimoutResult();
                break;
            case 3:
                StaticDataModel.topActivityNB.setTimoutResult();
                break;
            case 4:
                StaticDataModel.topActivityPayOpt.setTimoutResult();
                break;
            case 5:
                StaticDataModel.topActivityDebAtm.setTimoutResult();
                break;
            case 6:
                StaticDataModel.topActivityWallet.setTimoutResult();
                break;
            case 7:
                StaticDataModel.topActivityProcPay.setTimoutResult();
                break;
            case 8:
                StaticDataModel.topActivityCoup.setTimoutResult();
                break;
            case 9:
                StaticDataModel.topActivitySC.setTimoutResult();
                break;
            case 10:
                StaticDataModel.topActivityUPI.setTimoutResult();
                break;
        }
        finish();
    }
}
