/*
 * Callback reporting a cancellation reason's selection state and list position.
 */
package listeners;

import datamodels.CancellationReasonModel;

public interface CancelReasonListener {

    void selectReason(CancellationReasonModel reason, boolean selection_flag, int position);
}
