package PWESharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session flags kept in the private preferences file "pwe_txn_timeout", so that a screen's
 * onResume can see that the session expired while the app was in the background.
 */
public class TxnTimeoutHandler {

    private SharedPreferences preferences;

    public TxnTimeoutHandler(Context context) {
        preferences = context.getSharedPreferences("pwe_txn_timeout", Context.MODE_PRIVATE);
    }

    public void setIsTxnSessionExpire(boolean is_txn_session_expire) {
        // The coupon screen's countdown sets this true at expiry. It is set false again whenever a
        // session starts.
        preferences.edit().putBoolean("is_txn_session_expire", is_txn_session_expire).apply();
    }

    public boolean IsTxnSessionExpire() {
        return preferences.getBoolean("is_txn_session_expire", false);
    }

    public void setIsMinimize(boolean is_minimize) {
        preferences.edit().putBoolean("is_minimize", is_minimize).apply();
    }

    public boolean IsMinimize() {
        // True between onPause and onResume. While it is set, an expiry is only recorded, not
        // shown.
        return preferences.getBoolean("is_minimize", false);
    }
}
