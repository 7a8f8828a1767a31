/*
 * Shows a searchable list of debit ATM PIN banks, each row with the bank name and a logo loaded
 * from StaticDataModel.IMAGES_BASE_URL plus the model's image_path. The constructor's list is
 * handed to ArrayAdapter and also kept as debit_atm_list, so filter edits it in place and the
 * adapter's count follows. A copy taken at construction holds the full set that every filter
 * starts from.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellalix.payment.kit.R;

import datamodels.DebitAtmPinBankModel;
import datamodels.StaticDataModel;

import java.util.ArrayList;
import java.util.Locale;

public class DebitAtmPinAdapter extends ArrayAdapter<DebitAtmPinBankModel> {

    private final Activity context;
    private ArrayList<DebitAtmPinBankModel> debit_atm_list;
    private ArrayList<DebitAtmPinBankModel> back_up_debit_atm_list;

    /**
     * The caller's list is cleared and refilled by filter, so the caller also sees the filtered
     * contents.
     */
    public DebitAtmPinAdapter(Activity context, ArrayList<DebitAtmPinBankModel> debit_atm_list) {
        super(context, R.layout.item_debit_atm_pin, debit_atm_list);

        this.context = context;
        this.debit_atm_list = debit_atm_list;

        back_up_debit_atm_list = new ArrayList<>();
        back_up_debit_atm_list.addAll(debit_atm_list);

    }

    /**
     * A fresh row is inflated on every call, and the recycled view is not reused.
     */
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.item_debit_atm_pin, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.text_debit_atm_pin_bank);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img_debit_atm_pin);

        txtTitle.setText(debit_atm_list.get(position).bank_name);

        String bank_code_image_url = StaticDataModel.IMAGES_BASE_URL + debit_atm_list.get(position).image_path;

        Glide.with(context).load(bank_code_image_url).dontAnimate().placeholder(R.drawable.net_bank_icon).into(imageView);


        return rowView;
    }

    /**
     * Matches by case-insensitive substring using the default locale, and an empty query restores
     * the full backup. For example, "ank" keeps any bank whose lowercased name contains "ank".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        debit_atm_list.clear();
        if (charText.length() == 0) {
            debit_atm_list.addAll(back_up_debit_atm_list);
        } else {
            for (DebitAtmPinBankModel debit_atm : back_up_debit_atm_list) {
                if (debit_atm.bank_name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    debit_atm_list.add(debit_atm);
                }
            }
        }
        notifyDataSetChanged();
    }

}
