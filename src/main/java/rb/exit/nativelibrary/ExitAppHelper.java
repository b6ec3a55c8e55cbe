/*
 * Application subclass that exposes one mutable static URL prefix, rate_url.
 */
package rb.exit.nativelibrary;

import android.app.Application;

public class ExitAppHelper extends Application {
    public static String rate_url = "https://play.google.com/store/apps/details?id=";
}
