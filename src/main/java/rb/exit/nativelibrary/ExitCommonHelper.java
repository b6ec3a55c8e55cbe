/*
 * Application subclass that holds mutable static flags, an ad id and a shared Context for app-wide
 * use.
 */
package rb.exit.nativelibrary;

import android.app.Application;
import android.content.Context;

public class ExitCommonHelper extends Application {
    public static String ad_id = "";
    public static boolean is_play_store_install;
    public static boolean is_hide_ad;

    public static Context mContext;
}
