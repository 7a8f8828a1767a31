/*
 * Callback reporting a coupon, whether it was selected, and its position.
 */
package listeners;

import datamodels.CouponDataModel;

public interface selectedCouponListener {

    void selectedCouponPrice(CouponDataModel coupon, boolean selected, int position);
}
