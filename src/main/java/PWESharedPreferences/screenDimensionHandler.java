package PWESharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Screen height in pixels, kept in the private preferences file "pwe_screen_dimension". Until one
 * is stored, the display's current height is returned.
 */
public class screenDimensionHandler {

    private SharedPreferences preferences;
    private int display_height;

    public screenDimensionHandler(Context context) {
        preferences = context.getSharedPreferences("pwe_screen_dimension", Context.MODE_PRIVATE);
        // Read once here, so the fallback is the height when this object was made, not the height
        // at the later call.
        display_height = context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getScHeight() {
        return preferences.getInt("sc_height", display_height);
    }

    public void setScHeight(int sc_height) {
        preferences.edit().putInt("sc_height", sc_height).apply();
    }
}
