/*
 * Shows a searchable list of wallets and cash cards, each row with its name and a logo from
 * StaticDataModel.IMAGES_BASE_URL plus cash_card_img_url. The list passed in is shared with
 * ArrayAdapter, so clearing and refilling it in filter changes what the adapter counts and draws.
 * back_up_cash_card_list is copied at construction and keeps the full set for every later filter.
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

import datamodels.CashCardWalletDataModel;
import datamodels.StaticDataModel;

import java.util.ArrayList;
import java.util.Locale;

public class WalletListAdapter extends ArrayAdapter<CashCardWalletDataModel> {

    private final Activity context;
    private ArrayList<CashCardWalletDataModel> cash_card_names;
    private ArrayList<CashCardWalletDataModel> back_up_cash_card_list;

    public WalletListAdapter(Activity context, ArrayList<CashCardWalletDataModel> cash_card_names) {
        super(context, R.layout.item_wallet_cashcard, cash_card_names);

        this.context = context;
        // Because this is the same list object the caller passed, the caller's list also shrinks
        // and grows with each filter.
        this.cash_card_names = cash_card_names;

        back_up_cash_card_list = new ArrayList<>();

        back_up_cash_card_list.addAll(cash_card_names);
    }

    /**
     * A new row is inflated on every call. The net_bank_icon placeholder shows until the logo at
     * the built URL loads.
     */
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.item_wallet_cashcard, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.text_wallet_pay_cash);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img_wallet_logo);

        txtTitle.setText(cash_card_names.get(position).bank_name);

        String bank_code_image_url = StaticDataModel.IMAGES_BASE_URL + cash_card_names.get(position).cash_card_img_url;

        Glide
                .with(context)
                .load(bank_code_image_url)
                .dontAnimate()
                .placeholder(R.drawable.net_bank_icon)
                .into(imageView);


        return rowView;
    }


    /**
     * Lowercases both the query and each name with the default locale. For example, "pay" keeps
     * any name containing "Pay" or "PAY", and an empty query restores the full backup.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // The list is cleared first, so a query with no match leaves the list empty.
        cash_card_names.clear();
        if (charText.length() == 0) {
            cash_card_names.addAll(back_up_cash_card_list);
        } else {
            for (CashCardWalletDataModel cash_card : back_up_cash_card_list) {
                if (cash_card.bank_name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    cash_card_names.add(cash_card);
                }
            }
        }
        notifyDataSetChanged();
    }

}
