/*
 * Checks network connectivity and caches the most recent result in a public static flag that other
 * code can read.
 */
package rb.exit.nativelibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ExitCommonClass {
    public static boolean is_online;
    /**
     * Static, so every new instance replaces the Context kept from earlier ones.
     */
    private static Context mContext;

    public ExitCommonClass(Context context) {
        mContext = context;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is only connecting passes this check but then fails the stricter test
        // below.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            // True is returned only when the network is both available and fully connected.
            if (activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
                is_online = true;
                return true;
            }
            is_online = false;
            return false;
        }
        is_online = false;
        return false;
    }
}
