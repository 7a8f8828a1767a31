package datamodels;

import java.io.Serializable;

/**
 * One coupon offer. Serializable so it can travel to the detail screen as an extra.
 */
public class CouponDataModel implements Serializable {

    public String coupon_id;
    public String coupon_brand;
    public String coupon_offer_title;
    /**
     * Shown after R.string.rupees on the detail screen; whole units only.
     */
    public int coupon_price;
    /**
     * 1 while the user has the coupon selected, else 0.
     */
    public int coupon_selectedFlag;
    /**
     * Full image URL.
     */
    public String coupon_image_location;
}
