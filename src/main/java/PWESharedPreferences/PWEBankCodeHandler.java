package PWESharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session's bank list, kept in the private preferences file "pwe_bank_codes": JSON array text
 * of {category, eb_category, bank_name, bank_id, image} objects.
 */
public class PWEBankCodeHandler {

    private SharedPreferences preferences;

    public PWEBankCodeHandler(Context context) {
        // A separate file from the merchant data. Each new session replaces the whole list.
        preferences = context.getSharedPreferences("pwe_bank_codes", Context.MODE_PRIVATE);
    }

    public String getBankCodeString() {
        // "[]" until a session stores the list, so parsing it gives an empty array.
        return preferences.getString("bank_code_string", "[]");
    }

    public void setBankCodeString(String bank_code_string) {
        preferences.edit().putString("bank_code_string", bank_code_string).apply();
    }
}
