/*
 * Lists saved cards, each row showing the card text, a brand icon, a CVV field, a checkbox that
 * hides that field, and a remove button. Each CVV change, each tick of the checkbox and each
 * remove tap is sent to the CvvListener with the card and its position: typed text with true for
 * CVV entry, an empty string with false when the box is ticked. Binding resets the row's CVV
 * state, so any CVV typed for a card is cleared when its row is rebound or the list is replaced
 * through removeCard.
 */
package adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellalix.payment.kit.R;

import datamodels.CardDataModel;

import java.util.ArrayList;
import java.util.List;

import listeners.CvvListener;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardsViewHolder> {
    public Context context;
    public AppCompatActivity activity;
    private int is_filter_flag = 0;
    public Drawable isSelectedDrawable;
    private List<CardDataModel> cardDataList;
    private CvvListener selectedCvvListener;

    /**
     * Needs to be set before rows can be edited or tapped, since the watcher and click handlers
     * call it without a null check.
     */
    public void setSelectedCvvListener(CvvListener selectedcvvListener){
        this.selectedCvvListener = selectedcvvListener;
    }


    /**
     * The list is held by reference until removeCard replaces it with a copy.
     */
    public CardsAdapter(List<CardDataModel> cardDataModelList, Context context, AppCompatActivity activity) {
        this.cardDataList = cardDataModelList;
        this.context = context;
        this.activity = activity;
        this.is_filter_flag = 0;
        isSelectedDrawable = ContextCompat.getDrawable(context, R.drawable.selected_icon);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CardsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_saved_card, viewGroup, false);
        CardsViewHolder card_view_holder = new CardsViewHolder(v);
        return card_view_holder;
    }

    @Override
    public void onBindViewHolder(final CardsViewHolder cardViewHolder, final int position) {
        cardViewHolder.textview_card.setText(cardDataList.get(position).card_str);
        // A holder is rebound to other cards: the watcher of its previous card is removed and the
        // row's checkbox, CVV field and visibility are reset before this card's handlers are set.
        cardViewHolder.edit_cvv.removeTextChangedListener(cardViewHolder.cvvWatcher);
        cardViewHolder.check_is_cvv.setOnCheckedChangeListener(null);
        cardViewHolder.check_is_cvv.setChecked(false);
        // The old watcher and checkbox listener are already detached, so clearing the field and
        // unticking the box here send no callbacks for the card this row showed before.
        cardViewHolder.edit_cvv.setText("");
        cardViewHolder.edit_cvv.setVisibility(View.VISIBLE);
        // The watcher is stored in the holder so the next bind can remove exactly this instance;
        // without that a recycled row would report keystrokes for several cards.
        cardViewHolder.edit_cvv.addTextChangedListener(cardViewHolder.cvvWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fires on every change, including clearing; for example unticking the checkbox
                // sets the text to "" and reports "" with true for this card.
                selectedCvvListener.selectedCardDetails(cardDataList.get(position),s.toString(), position,true);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Ticking reports the card with an empty CVV and false, then hides the field; unticking
        // clears and shows the field, which in turn reaches the listener through the watcher.
        cardViewHolder.check_is_cvv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(cardViewHolder.check_is_cvv.isChecked()){
                    selectedCvvListener.selectedCardDetails(cardDataList.get(position),"", position,false);
                    cardViewHolder.edit_cvv.setVisibility(View.GONE);
                }else{
                    cardViewHolder.edit_cvv.setText("");
                    cardViewHolder.edit_cvv.setVisibility(View.VISIBLE);

                }
            }
        });
        cardViewHolder.cBtnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter does not remove the row itself; the listener is expected to pass the
                // updated list back through removeCard.
                selectedCvvListener.deleteCard(cardDataList.get(position),position);
            }
        });

        // Brand names are matched exactly and case-sensitively; a type matching none of them
        // leaves whatever image the view already holds, which on a recycled row may be another
        // card's icon.
        if (cardDataList.get(position).card_type.equals("mastercard")) {
            Glide.with(context).load(R.drawable.icon_mastercard_large).dontAnimate().placeholder(R.drawable.placeholder).into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("rupay")) {
            Glide.with(context).load(R.drawable.rupay_icon).dontAnimate().placeholder(R.drawable.placeholder).into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("elo")) {
            Glide.with(context).load(R.drawable.elo_icon).dontAnimate().placeholder(R.drawable.placeholder).into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("visaelectron")) {
            Glide.with(context).load(R.drawable.visa_electron).dontAnimate().placeholder(R.drawable.placeholder).into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("maestro")) {
            Glide.with(context).load(R.drawable.maestro_icon).dontAnimate().placeholder(R.drawable.placeholder).into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("forbrugsforeningen")) {
            Glide.with(context).load(R.drawable.elo_icon).dontAnimate().placeholder(R.drawable.placeholder).into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("dankort")) {
            Glide.with(context).load(R.drawable.dankort_icon).dontAnimate().placeholder(R.drawable.placeholder).into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("visa")) {
            Glide.with(context).load(R.drawable.icon_visa_large).dontAnimate().placeholder(R.drawable.placeholder).into(cardViewHolder.image_card_type);
        } else  if (cardDataList.get(position).card_type.equals("amex")) {
            Glide.with(context).load(R.drawable.amex_icon).dontAnimate().placeholder(R.drawable.placeholder).into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("dinersclub")) {
            Glide.with(context).load(R.drawable.diners_club_icon).dontAnimate().placeholder(R.drawable.placeholder).into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("discover")) {
            Glide.with(context).load(R.drawable.discover_icon).dontAnimate().placeholder(R.drawable.placeholder).into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("unionpay")) {
            Glide.with(context).load(R.drawable.union_pay_icon).dontAnimate().placeholder(R.drawable.placeholder).into(cardViewHolder.image_card_type);
        } else if (cardDataList.get(position).card_type.equals("jcb")) {
            Glide.with(context).load(R.drawable.jcb_icon).dontAnimate().placeholder(R.drawable.placeholder).into(cardViewHolder.image_card_type);
        }


        cardViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Copying into a new ArrayList means later edits to the caller's list do not change what is
     * shown, and notifyDataSetChanged rebinds every row, resetting all CVV fields.
     */
    public void removeCard(ArrayList<CardDataModel> newcardList){
        cardDataList = new ArrayList<>();
        cardDataList.addAll(newcardList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cardDataList.size();
    }

    public class CardsViewHolder extends RecyclerView.ViewHolder {
        private CardView cv;
        private TextView textview_card;
        private ImageView image_card_type;
        private CheckBox check_is_cvv;
        private EditText edit_cvv;
        private ImageButton cBtnRemove;
        /**
         * Holds the watcher attached at the last bind; it is null until the first bind.
         */
        private TextWatcher cvvWatcher;

        CardsViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cardviewCard);
            textview_card = (TextView) itemView.findViewById(R.id.text_saved_card_no);
            check_is_cvv = (CheckBox)itemView.findViewById(R.id.check_dont_have_cvv);
            edit_cvv = (EditText) itemView.findViewById(R.id.edit_cvv_number);
            cBtnRemove = (ImageButton) itemView.findViewById(R.id.ib_remove_card);
            image_card_type = (ImageView) itemView.findViewById(R.id.img_card_type);
        }
    }


}
