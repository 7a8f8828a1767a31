/*
 * Fills a coupon detail screen from the CouponDataModel in the starting intent: the brand as
 * toolbar title and as text, the offer title, the price after the rupee string, and the image
 * loaded by Glide. On each start it stores itself in StaticDataModel.topActivityCoupDet. The
 * toolbar's up arrow acts as the back key.
 */
package com.mellalix.payment.kit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import datamodels.CouponDataModel;
import datamodels.StaticDataModel;

/**
 * Shows one coupon, sent by CouponsAdapter under "selectedCoupon". The session clock keeps running
 * on the coupon list below.
 */
public class PWECouponsDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwecoupons_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The cast assumes the extra holds a CouponDataModel. If the extra is absent,
        // getSerializableExtra returns null and the next line throws a NullPointerException.
        CouponDataModel coupon = (CouponDataModel) getIntent().getSerializableExtra("selectedCoupon");
        getSupportActionBar().setTitle(coupon.coupon_brand);
        ((TextView) findViewById(R.id.text_coupon_detail_brand)).setText(coupon.coupon_brand);
        ((TextView) findViewById(R.id.text_coupon_detail_offer_title)).setText(coupon.coupon_offer_title);
        ((TextView) findViewById(R.id.text_coupon_detail_price)).setText(getString(R.string.rupees) + " " + coupon.coupon_price);
        // The placeholder drawable shows until the load finishes. dontAnimate stops Glide from
        // cross-fading it into the loaded image.
        Glide
                .with(this)
                .load(coupon.coupon_image_location)
                .dontAnimate()
                .placeholder(R.drawable.placeholder)
                .into((ImageView) findViewById(R.id.img_coupon_detail));
    }

    @Override
    protected void onStart() {
        StaticDataModel.topActivityCoupDet = this;
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
