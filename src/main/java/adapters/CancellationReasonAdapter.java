/*
 * Shows a list of cancellation reasons, each row with a radio button whose checked state comes
 * from the model's selected flag. Tapping either the row or its radio button reports that reason
 * and its position to the listener registered through setCancelReasonListener. The adapter never
 * changes a flag itself, so the listener has to update the models and refresh the adapter for the
 * checked state to move.
 */
package adapters;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import datamodels.CancellationReasonModel;

import java.util.List;

import listeners.CancelReasonListener;

public class CancellationReasonAdapter extends RecyclerView.Adapter<CancellationReasonAdapter.CancellViewHolder> {
    public Context context;
    public AppCompatActivity activity;
    private List<CancellationReasonModel> CRList;
    private CancelReasonListener c_r_Listener;
    /**
     * Must be set before any row is tapped, because both click handlers call this listener without
     * a null check.
     */
    public void setCancelReasonListener( CancelReasonListener cancelReasonListener) {
        c_r_Listener = cancelReasonListener;
    }
    /**
     * The list is kept by reference, so changes made through the caller's list appear once the
     * adapter is notified.
     */
    public CancellationReasonAdapter(List<CancellationReasonModel> reasonList, Context context, AppCompatActivity activity) {
        this.CRList = reasonList;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CancellViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cancellation_reason, viewGroup, false);
        CancellViewHolder reasonViewHolder = new CancellViewHolder(v);
        return reasonViewHolder;
    }

    @Override
    public void onBindViewHolder(CancellViewHolder crViewHolder, final int position) {
        crViewHolder.tv_reason.setText(CRList.get(position).getReason());
        // The checked state is set in both branches so a recycled row never keeps the radio state
        // of the reason it showed before.
        if(CRList.get(position).isSelected_flag()){
            crViewHolder.rb_select_reason.setChecked(true);
        }else{
            crViewHolder.rb_select_reason.setChecked(false);
        }
        // Both branches pass true whatever the current flag, so a tap on an already selected
        // reason is reported as a selection again rather than a deselection.
        crViewHolder.linearRootHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CRList.get(position).isSelected_flag()) {
                    c_r_Listener.selectReason(CRList.get(position), true, position);

                } else {
                    c_r_Listener.selectReason(CRList.get(position), true, position);
                }
            }
        });
        // A click toggles the radio button on screen before this runs; the state shown only
        // matches the model again after the listener triggers a rebind.
        crViewHolder.rb_select_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CRList.get(position).isSelected_flag()) {
                    c_r_Listener.selectReason(CRList.get(position), true, position);
                } else {
                    c_r_Listener.selectReason(CRList.get(position), true, position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return CRList.size();
    }

    public class CancellViewHolder extends RecyclerView.ViewHolder {
        private RadioButton rb_select_reason;
        private TextView tv_reason;
        private LinearLayout linearRootHolder;
        /**
         * Looks the three views up once per holder so binding does not repeat findViewById.
         */
        CancellViewHolder(View itemView) {
            super(itemView);
            linearRootHolder = (LinearLayout) itemView.findViewById(R.id.linear_root_c_reason);
            tv_reason = (TextView) itemView.findViewById(R.id.txt_cn_reason);
            rb_select_reason = (RadioButton) itemView.findViewById(R.id.rb_cn_reason);
        }
    }
}
