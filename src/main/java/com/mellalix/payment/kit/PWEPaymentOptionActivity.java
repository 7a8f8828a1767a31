package com.mellalix.payment.kit;

import android.support.v7.app.AppCompatActivity;

// PLACEHOLDER until the entry-screen developer replaces this file.
public class PWEPaymentOptionActivity extends AppCompatActivity {
    public void stopTimer() {
    }

    public void setTimoutResult() {
    }
}
