/*
 * Supplies spinner views that are built in code rather than inflated, from a list of strings and a
 * hint. When the first item is selected, the closed spinner shows the grey hint instead of that
 * item's text, so item 0 acts as a placeholder. The drop-down shows every entry, item 0 included,
 * as centred black text on a white background.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private final Context activity;
    private ArrayList<String> list;
    private String hint;

    public CustomSpinnerAdapter(Context context,ArrayList<String> list,String hint){
        this.list = list;
        this.activity = context;
        this.hint = hint;
    }

    @Override
    public int getCount(){
        return list.size();
    }

    @Override
    public Object getItem(int i){
        return list.get(i);
    }

    @Override
    public long getItemId(int i){
        // Ids are just the positions.
        return i;
    }


    /**
     * A new LinearLayout and TextView are built on every call. convertView is ignored, so no
     * drop-down row is reused.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        LinearLayout linear_view = new LinearLayout(activity);
        linear_view.setPadding(13,13,13,13);
        linear_view.setGravity(Gravity.CENTER);
        TextView txt = new TextView(activity);
        linear_view.setBackgroundColor(Color.parseColor("#ffffff"));

        // Apply the text view text size
        txt.setPadding(5,5,5,5);
        txt.setTextSize(16);
        txt.setText(list.get(position));
        txt.setGravity(Gravity.CENTER);
        txt.setTextColor(Color.parseColor("#000000"));
        linear_view.addView(txt);
        return linear_view;
    }

    /**
     * Both colours are set on the same view, so position 0 shows only the grey hint and every
     * other position shows black text.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewgroup){
        TextView txt = new TextView(activity);
        txt.setGravity(Gravity.CENTER);
        txt.setPadding(10, 10, 10, 10);
        txt.setTextSize(16);

        // The first entry is shown as the hint
        if(i==0){
            txt.setHint(hint);
        }else{
            txt.setText(list.get(i));
        }
        txt.setHintTextColor(Color.parseColor("#808080"));
        txt.setTextColor(Color.parseColor("#000000"));

        return txt;
    }
}
