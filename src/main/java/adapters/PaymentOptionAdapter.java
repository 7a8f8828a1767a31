/*
 * Lists payment options with a search filter. Each row shows the model's bank_name and a drawable
 * resource given by bank_img_id. The constructor's list is shared with ArrayAdapter and edited in
 * place by filter, while a backup copy keeps the full set.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import datamodels.PayMethodCommonListModel;

import java.util.ArrayList;
import java.util.Locale;

public class PaymentOptionAdapter extends ArrayAdapter<PayMethodCommonListModel> {

    private final Activity context;
    private ArrayList<PayMethodCommonListModel> pay_opt_list;
    private ArrayList<PayMethodCommonListModel> back_up_pay_opt_list;

    public PaymentOptionAdapter(Activity context, ArrayList<PayMethodCommonListModel> pay_opt_list) {
        super(context, R.layout.item_payment_option, pay_opt_list);

        this.context = context;
        this.pay_opt_list = pay_opt_list;
        back_up_pay_opt_list = new ArrayList<>();

        back_up_pay_opt_list.addAll(pay_opt_list);

    }

    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call, and the recycled view is ignored.
        View rowView = inflater.inflate(R.layout.item_payment_option, null, true);
        TextView textPaymentOpt = (TextView) rowView.findViewById(R.id.text_payment_option);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img_payment_option);
        textPaymentOpt.setText(pay_opt_list.get(position).bank_name);
        // The image is a local resource id, so no network load happens here.
        imageView.setImageResource(pay_opt_list.get(position).bank_img_id);
        return rowView;
    }

    /**
     * Matches by case-insensitive substring using the default locale, and an empty query restores
     * everything. For example, "card" keeps both "Credit Card" and "Debit Card".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        pay_opt_list.clear();
        if (charText.length() == 0) {
            pay_opt_list.addAll(back_up_pay_opt_list);
        } else {
            for (PayMethodCommonListModel pay_opt : back_up_pay_opt_list) {
                if (pay_opt.bank_name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    pay_opt_list.add(pay_opt);
                }
            }
        }
        notifyDataSetChanged();
    }
}
