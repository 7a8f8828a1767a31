/*
 * Turns each incoming connectivity broadcast into an app broadcast named "ConnectivityBroadCast",
 * whose boolean "is_connected" extra reflects the active network.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import listeners.InternetConnectionListener;

/*
Broadcast receiver for receiving the update on Internet Connectivity
*/
public class ConnectivityReceiver extends BroadcastReceiver {

    public InternetConnectionListener internetListener;

    @Override
    public void onReceive(Context context, Intent intent){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Evaluates to false when there is no active network; a network that is still connecting
        // counts as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        // Receivers registered for this action read the result from the "is_connected" extra.
        Intent mesIntent = new Intent("ConnectivityBroadCast");
        mesIntent.putExtra("is_connected",isConnected);

        context.sendBroadcast(mesIntent);
    }
}
