/*
 * Shows a receipt screen filled entirely from the launching Intent's extras. It writes the same
 * date, receipt number, name and card number into two parallel groups of views, the Sahyadri and
 * Sakal sections, plus one amount line. The "ComingFrom" extra picks which keys are read:
 * "Registration" uses FirstName with a gender-based salutation and CardNo, while any other value
 * uses Name and ICardNo. initView must run before the extras are applied because every setText
 * relies on the fields it fills. The Done view, the back key and any options item all close the
 * screen.
 */
package com.galretra.s3k.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galretra.s3k.R;

public class ReceiptActivity extends AppCompatActivity {
    /**
     * View references bound once in initView. Each Sahyadri field has a Sakal counterpart that
     * gets the same value, and only the Sahyadri section has an amount view.
     */
    TextView tvRADone, tvRASahyadriDate, tvRASahyadriReceiptNo, tvRASahyadriName, tvRASahyadriCardNo, tv_cr_sahyadri_amount,
            tvRASakalDate, tvRASakalReceiptNo, tvRASakalName, tvRASakalCardNo;

    String ComingFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_reciept);

        setTitle("Receipt");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initView();

        // Read after initView so the views already exist. The value decides which extra keys are
        // used below, and it is compared with equals, so "Registration" must match exactly,
        // including case.
        ComingFrom = getIntent().getExtras().getString("ComingFrom");

        if (ComingFrom.equals("Registration")) {

            String salutation;
            // Only the exact value "M" gives "Mr. "; any other gender value, including "m", gives
            // "Mrs. ".
            if (getIntent().getExtras().getString("Gender").equals("M")) {
                salutation = "Mr. ";
            } else {
                salutation = "Mrs. ";
            }

            tvRASahyadriDate.setText("Date : " + getIntent().getExtras().getString("Date"));
            tvRASahyadriReceiptNo.setText("Receipt No : " + getIntent().getExtras().getString("ReceiptNo"));
            tvRASahyadriName.setText(salutation + getIntent().getExtras().getString("FirstName"));
            tvRASahyadriCardNo.setText(getIntent().getExtras().getString("CardNo"));

            // When the extra is absent the amount defaults to 3500. Only 3500 and 4600 have
            // wording: 4600, for example, shows "Rs.- 4600/- (Rupees Four Thousands Six Hundreds
            // Only)". Any other number leaves the amount view's text as the layout sets it.
            int amount = getIntent().getExtras().getInt("sahyadri_amount", 3500);
            if (amount == 3500) {
                tv_cr_sahyadri_amount.setText("Rs.- " + amount + "/- (Rupees Three Thousands Five Hundreds Only)");
            } else if (amount == 4600) {
                tv_cr_sahyadri_amount.setText("Rs.- " + amount + "/- (Rupees Four Thousands Six Hundreds Only)");
            }

            tvRASakalDate.setText("Date : " + getIntent().getExtras().getString("Date"));
            tvRASakalReceiptNo.setText("Receipt No : " + getIntent().getExtras().getString("ReceiptNo"));
            tvRASakalName.setText(salutation + getIntent().getExtras().getString("FirstName"));
            tvRASakalCardNo.setText(getIntent().getExtras().getString("CardNo"));

        } else {
            // Non-registration callers pass the full name under "Name" and the card under
            // "ICardNo", and no salutation is added.
            tvRASahyadriDate.setText("Date : " + getIntent().getExtras().getString("Date"));
            tvRASahyadriReceiptNo.setText("Receipt No : " + getIntent().getExtras().getString("ReceiptNo"));
            tvRASahyadriName.setText(getIntent().getExtras().getString("Name"));
            tvRASahyadriCardNo.setText(getIntent().getExtras().getString("ICardNo"));

            int amount = getIntent().getExtras().getInt("sahyadri_amount", 3500);
            if (amount == 3500) {
                tv_cr_sahyadri_amount.setText("Rs.- " + amount + "/- (Rupees Three Thousands Five Hundreds Only)");
            } else if (amount == 4600) {
                tv_cr_sahyadri_amount.setText("Rs.- " + amount + "/- (Rupees Four Thousands Six Hundreds Only)");
            }

            tvRASakalDate.setText("Date : " + getIntent().getExtras().getString("Date"));
            tvRASakalReceiptNo.setText("Receipt No : " + getIntent().getExtras().getString("ReceiptNo"));
            tvRASakalName.setText(getIntent().getExtras().getString("Name"));
            tvRASakalCardNo.setText(getIntent().getExtras().getString("ICardNo"));
        }

        tvRADone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Looks up the views in content_reciept, so it must follow setContentView in onCreate or the
     * lookups find nothing.
     */
    private void initView() {
        tvRADone = (TextView) findViewById(R.id.tv_RA_done);

        tvRASahyadriDate = (TextView) findViewById(R.id.tv_CR_sahyadri_date);
        tvRASahyadriReceiptNo = (TextView) findViewById(R.id.tv_CR_sahyadri_receipt_no);
        tvRASahyadriName = (TextView) findViewById(R.id.tv_CR_sahyadri_name);
        tvRASahyadriCardNo = (TextView) findViewById(R.id.tv_CR_sahyadri_card_no);
        tv_cr_sahyadri_amount = (TextView) findViewById(R.id.tv_cr_sahyadri_amount);

        tvRASakalDate = (TextView) findViewById(R.id.tv_CR_sakal_date);
        tvRASakalReceiptNo = (TextView) findViewById(R.id.tv_CR_sakal_receipt_no);
        tvRASakalName = (TextView) findViewById(R.id.tv_CR_sakal_name);
        tvRASakalCardNo = (TextView) findViewById(R.id.tv_CR_sakal_card_no);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
