/*
 * Holds one cancellation reason: its id, its display text and a selection flag, the only field
 * that can change after construction.
 */
package datamodels;

public class CancellationReasonModel {

    private int reason_id;
    private String reason;
    private boolean selected_flag;

    public CancellationReasonModel(int reason_id, String reason, boolean selected_flag) {
        this.reason_id = reason_id;
        this.reason = reason;
        this.selected_flag = selected_flag;
    }

    public String getReason() {
        return reason;
    }

    public boolean isSelected_flag() {
        return selected_flag;
    }

    public void setSelected_flag(boolean selected_flag) {
        this.selected_flag = selected_flag;
    }
}
