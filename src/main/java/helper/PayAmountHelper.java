package helper;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import PWESharedPreferences.MerchentPaymentInfoHandler;

/**
 * Amount and convenience fee for one pay type ("creditcard", "debitcard", "savedcard",
 * "netbanking", "cashcard", "debitatm", "upi"). With customer surcharge on, the surcharge details
 * are a JSON object mapping a pay type to its fee in rupees, e.g. {"creditcard":12.5}. Both
 * methods return 0 when no fee applies, and the screens then use the stored pay amount.
 */
public class PayAmountHelper {

    private MerchentPaymentInfoHandler payinfoHandler;

    public PayAmountHelper(Context context) {
        payinfoHandler = new MerchentPaymentInfoHandler(context);
    }

    /**
     * The stored pay amount plus the type's fee, rounded to paise.
     */
    public Double getPaymentAmount(String pay_type) {
        double fee = getConvenienceFee(pay_type);
        // Checked first, so with no fee the result is 0 rather than the bare amount.
        if (fee == 0) {
            return 0.0;
        }
        // Through Float.toString, as on the screens, so 10.1f counts as 10.1.
        double amount = Double.parseDouble(Float.toString(payinfoHandler.getPayAmount()));
        // E.g. 100 plus a fee of 2.347 gives 102.347, stored as 102.35.
        return Math.round((amount + fee) * 100) / 100.0;
    }

    public Double getConvenienceFee(String pay_type) {
        // Only a flag of 1 turns fees on.
        if (payinfoHandler.getIsCustomerSurcharge() != 1) {
            return 0.0;
        }
        try {
            // A pay type missing from the details, or not a number, gives 0.
            return new JSONObject(payinfoHandler.getCustomerSurchargeDetails()).optDouble(pay_type, 0);
        } catch (JSONException e) {
            // Details that do not parse also mean no fee.
            return 0.0;
        }
    }
}
