package PWESharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Merchant and transaction data of the current payment session, kept in the private preferences
 * file "pwe_merchant_payment_info". The entry screen stores it; the payment screens read it.
 */
public class MerchentPaymentInfoHandler {

    private SharedPreferences preferences;

    public MerchentPaymentInfoHandler(Context context) {
        // Every instance opens the same file. apply() updates the shared in-memory copy at once
        // and writes to disk later, so a value set here is readable through another instance
        // straight away.
        preferences = context.getSharedPreferences("pwe_merchant_payment_info", Context.MODE_PRIVATE);
    }

    public String getMerchantAccessKey() {
        // Empty until the session response stores a key.
        return preferences.getString("merchant_access_key", "");
    }

    public void setMerchantAccessKey(String merchant_access_key) {
        preferences.edit().putString("merchant_access_key", merchant_access_key).apply();
    }

    /**
     * "test" selects the test server; any other value means live.
     */
    public String getPaymentMode() {
        return preferences.getString("payment_mode", "");
    }

    public void setPaymentMode(String payment_mode) {
        // A null value removes the key, so getPaymentMode then returns "" and the session runs
        // against the live server.
        preferences.edit().putString("payment_mode", payment_mode).apply();
    }

    public String getMerchantName() {
        return preferences.getString("merchant_name", "");
    }

    public void setMerchantName(String merchant_name) {
        preferences.edit().putString("merchant_name", merchant_name).apply();
    }

    public float getPayAmount() {
        // 0 until the session response stores the amount.
        return preferences.getFloat("pay_amount", 0f);
    }

    public void setPayAmount(float pay_amount) {
        preferences.edit().putFloat("pay_amount", pay_amount).apply();
    }

    /**
     * 1 shows the cancellation reasons before a cancel.
     */
    public int getIsCReasonEabled() {
        return preferences.getInt("is_c_reason_enabled", 0);
    }

    public void setIsCReasonEabled(int is_c_reason_enabled) {
        preferences.edit().putInt("is_c_reason_enabled", is_c_reason_enabled).apply();
    }

    /**
     * JSON array text of the reasons, e.g. ["Changed my mind","Wrong amount"].
     */
    public String getCancelReasons() {
        // The "[]" default still parses as an empty JSON array before any reasons are stored.
        return preferences.getString("cancel_reasons", "[]");
    }

    public void setCancelReasons(String cancel_reasons) {
        preferences.edit().putString("cancel_reasons", cancel_reasons).apply();
    }

    /**
     * JSON array text of {saved_card_id, saved_card_number, card_type} objects, in display order.
     */
    public String getSavedCards() {
        // Same "[]" default: an empty list before a session has stored any cards.
        return preferences.getString("saved_cards", "[]");
    }

    public void setSavedCards(String saved_cards) {
        preferences.edit().putString("saved_cards", saved_cards).apply();
    }

    public int getIsCustomerSurcharge() {
        return preferences.getInt("is_customer_surcharge", 0);
    }

    public void setIsCustomerSurcharge(int is_customer_surcharge) {
        preferences.edit().putInt("is_customer_surcharge", is_customer_surcharge).apply();
    }

    /**
     * JSON object text keyed by pay type; see PayAmountHelper.
     */
    public String getCustomerSurchargeDetails() {
        // The "{}" default parses as an empty JSON object.
        return preferences.getString("customer_surcharge_details", "{}");
    }

    public void setCustomerSurchargeDetails(String customer_surcharge_details) {
        preferences.edit().putString("customer_surcharge_details", customer_surcharge_details).apply();
    }

    public long getCouponAllowedWorthLong() {
        return preferences.getLong("coupon_allowed_worth", 0);
    }

    public void setCouponAllowedWorthLong(long coupon_allowed_worth) {
        preferences.edit().putLong("coupon_allowed_worth", coupon_allowed_worth).apply();
    }

    public long getCouponSelectedWorthLong() {
        // Running sum of the selected coupons' prices. Each new session resets it to 0.
        return preferences.getLong("coupon_selected_worth", 0);
    }

    public void setCouponSelectedWorthLong(long coupon_selected_worth) {
        preferences.edit().putLong("coupon_selected_worth", coupon_selected_worth).apply();
    }
}
