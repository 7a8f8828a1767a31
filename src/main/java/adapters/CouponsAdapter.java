/*
 * Binds a list of coupon models into RecyclerView cards that show brand, offer title, price and a
 * remote image, and lets the user toggle each coupon's selection by tapping its card. Selection is
 * capped by a budget: each tap reads the allowed worth and the already-selected worth from
 * MerchentPaymentInfoHandler, and a coupon is selected only when the new total stays within the
 * allowance. Each model's coupon_selectedFlag holds its selection state, onBindViewHolder reads it
 * to show or hide the tick icon, and every change is reported to the selectedCouponListener.
 * Tapping a coupon's view image opens PWECouponsDetailActivity with that coupon in the intent.
 */
package adapters;

import PWESharedPreferences.MerchentPaymentInfoHandler;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mellalix.payment.kit.PWECouponsDetailActivity;
import com.mellalix.payment.kit.R;

import datamodels.CouponDataModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import listeners.selectedCouponListener;

public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.CouponViewHolder> {

    /**
     * Every bind and click reads from this list. After setFilter swaps in a new list, the list
     * given to the constructor is no longer read.
     */
    private List<CouponDataModel> CouponDataList;
    private selectedCouponListener selectedCouponListener;
    public static int selected_position;

    /**
     * Loaded once in the constructor and shared by all rows as the right-hand compound drawable of
     * the select button.
     */
    public Drawable isSelectedDrawable;


    public Context context;
    public AppCompatActivity activity;

    private Dialog dialogCouponsDetail;

    /**
     * These four worth values are overwritten on each card tap, so they only hold the figures from
     * the most recent tap.
     */
    public long allowedCouponWorth;
    public long selectedCouponWorth;
    public long current_coupon_cost;
    public long new_selected_worth;

    /**
     * Must be set before any card is tapped, because the card click handler calls this listener
     * directly.
     */
    public void setSelectedCouponListener(selectedCouponListener selectedCouponListener) {
        this.selectedCouponListener = selectedCouponListener;

    }

    public CouponsAdapter(List<CouponDataModel> CouponDataList, Context context, AppCompatActivity activity) {
        this.CouponDataList = CouponDataList;
        this.context = context;
        this.activity = activity;
        is_filter_flag=0;

        //Getting Selected Icon
        isSelectedDrawable = ContextCompat.getDrawable(context, R.drawable.selected_icon);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    private int is_filter_flag = 0;

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_coupon, viewGroup, false);

        CouponViewHolder coup_view_holder = new CouponViewHolder(v);
        return coup_view_holder;
    }




    @Override
    public void onBindViewHolder(CouponViewHolder couponViewHolder, final int position)
    {


        couponViewHolder.textview_coupons_brand.setText(CouponDataList.get(position).coupon_brand);
        couponViewHolder.textview_coupons_title.setText(CouponDataList.get(position).coupon_offer_title);

        // The price is shown as a plain integer with a leading space, and no currency formatting
        // is done here.
        String price = Integer.toString(CouponDataList.get(position).coupon_price);
        couponViewHolder.textview_coupons_price.setText(" " + price);

//        set the selected icon here

        if (CouponDataList.get(position).coupon_selectedFlag == 1) {
            couponViewHolder.buttonSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, isSelectedDrawable, null);
        } else {
            couponViewHolder.buttonSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }



//        View details button

        couponViewHolder.image_view_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CouponDataModel coupon = CouponDataList.get(position);

                Intent intentCouponDetail = new Intent(context, PWECouponsDetailActivity.class);
                Bundle mBundle = new Bundle();
                // The coupon goes into the intent as a Serializable extra under the key
                // selectedCoupon, which the detail screen must read with the same key.
                mBundle.putSerializable("selectedCoupon",coupon);
                intentCouponDetail.putExtras(mBundle);

                activity.startActivity(intentCouponDetail);

            }
        });

        String coupon_image_url = CouponDataList.get(position).coupon_image_location;

        // The placeholder drawable shows until the image at coupon_image_location loads, and
        // dontAnimate turns off Glide's load animation.
        Glide
                .with(context)
                .load(coupon_image_url)
                .dontAnimate()
                .placeholder(R.drawable.placeholder)
                .into(couponViewHolder.image_coupon);

        //Select Button Listener

        couponViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Worth values are read again from the handler on every tap. This adapter does not
                // write them back itself; it only reports the change through the listener.
                MerchentPaymentInfoHandler merchat_info_handler = new MerchentPaymentInfoHandler(context);

                allowedCouponWorth = merchat_info_handler.getCouponAllowedWorthLong();
                selectedCouponWorth = merchat_info_handler.getCouponSelectedWorthLong();
                current_coupon_cost = CouponDataList.get(position).coupon_price;

                // Example: with 500 allowed and 300 already selected, a coupon priced 150 gives
                // 450, which is within 500, so it is selected. A coupon priced 250 gives 550, so
                // the toast is shown instead.
                new_selected_worth = selectedCouponWorth + current_coupon_cost;

                // Deselecting skips the budget check, since removing a coupon can only lower the
                // total.
                if(CouponDataList.get(position).coupon_selectedFlag == 0)
                {

                    //unselectedState
                    if(new_selected_worth <= allowedCouponWorth) {
                        CouponDataList.get(position).coupon_selectedFlag = 1;
                        couponViewHolder.buttonSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, isSelectedDrawable, null);
                        // The listener receives the model, true for a selection, and the position
                        // captured when the row was bound.
                        selectedCouponListener.selectedCouponPrice(CouponDataList.get(position), true, position);
                    }else
                    {
                        Toast.makeText(CouponsAdapter.this.context, "Sorry ! you can not select more coupons", Toast.LENGTH_LONG).show();
                    }

                }else
                {
                    //'Selected State'
                    CouponDataList.get(position).coupon_selectedFlag = 0;
                    couponViewHolder.buttonSelect.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    selectedCouponListener.selectedCouponPrice(CouponDataList.get(position), false, position);
                }


            }
        });


    }
    /**
     * Maps 1 to 12 to short uppercase month labels, with 9 giving the four-letter SEPT. Any other
     * number falls to the default branch and comes back as its decimal text, so 13 gives "13".
     */
    private String getMonthName(int month) {

        String mnth_name = "";
        switch (month) {

            case 1:
                mnth_name = "JAN";
                break;

            case 2:
                mnth_name = "FEB";
                break;

            case 3:
                mnth_name = "MAR";
                break;

            case 4:
                mnth_name = "APR";
                break;

            case 5:
                mnth_name = "MAY";
                break;

            case 6:
                mnth_name = "JUN";
                break;

            case 7:
                mnth_name = "JUL";
                break;

            case 8:
                mnth_name = "AUG";
                break;

            case 9:
                mnth_name = "SEPT";
                break;

            case 10:
                mnth_name = "OCT";
                break;

            case 11:
                mnth_name = "NOV";
                break;

            case 12:
                mnth_name = "DEC";
                break;

            default:

                mnth_name = "" + month;

                break;

        }


        return mnth_name;

    }

    /**
     * Parses a yyyy-MM-dd string with the default locale and reformats it as "d MMM yyyy" with
     * English month abbreviations. On a ParseException the stack trace is printed and null is
     * returned, so callers must handle null.
     */
    private String getDate(String ad_created_date) {

        String output = null;
        SimpleDateFormat input_date_format = new SimpleDateFormat("yyyy-MM-dd");

        try {

            java.util.Date date = input_date_format.parse(ad_created_date);

            SimpleDateFormat output_date_format = new SimpleDateFormat("d MMM yyyy", java.util.Locale.ENGLISH);

            output = output_date_format.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return output;

    }

    @Override
    public int getItemCount() {
        return CouponDataList.size();
    }

    /**
     * Holds the view lookups for one inflated custom_coupon layout, so binding does not repeat
     * findViewById.
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder {

        private CardView cv;
        private TextView textview_coupons_brand, textview_coupons_title, textview_coupons_price;
        private ImageView image_coupon,image_view_coupon;
        private Button buttonView;
        private Button buttonSelect;

        CouponViewHolder(View itemView) {
            super(itemView);
            // Selection is toggled by taps on this card. buttonSelect is used here only to display
            // the tick icon.
            cv = (CardView) itemView.findViewById(R.id.cardviewCoupons);

            textview_coupons_brand = (TextView) itemView.findViewById(R.id.text_coupons_brand_name);
            textview_coupons_title = (TextView) itemView.findViewById(R.id.text_coupons_offer_title);
            textview_coupons_price = (TextView) itemView.findViewById(R.id.text_coupon_price);
            image_coupon = (ImageView) itemView.findViewById(R.id.img_coupon);

            image_view_coupon = (ImageView) itemView.findViewById(R.id.image_view_view_coupon);

            buttonSelect = (Button) itemView.findViewById(R.id.button_select_coupon);
        }
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to newCouponsList do not reach
     * the adapter, then redraws all rows. Selection flags live on the models themselves, so
     * coupons already selected stay ticked after filtering.
     */
    public void setFilter(ArrayList<CouponDataModel> newCouponsList) {
        CouponDataList = new ArrayList<>();
        CouponDataList.addAll(newCouponsList);
        notifyDataSetChanged();
    }
}
