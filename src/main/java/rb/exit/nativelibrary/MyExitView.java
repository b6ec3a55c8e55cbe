/*
 * The exit screen of a Play-store install: a full-screen view that asks to exit, with the place
 * of a rectangle banner above the question. Yes closes the app, No goes back to it.
 */
package rb.exit.nativelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MyExitView {
    static Activity mActivity;

    public static void init(Activity activity) {
        mActivity = activity;
    }

    public static void OpenExitScreen(boolean is_ad_purchased, boolean open_google_exit_ad, String ad_id) {
        final Dialog exit_dialog = new Dialog(mActivity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        exit_dialog.setContentView(R.layout.exit_screen);

        RelativeLayout rel_rect_banner = exit_dialog.findViewById(R.id.exit_rel_rect_banner);
        if (!is_ad_purchased && open_google_exit_ad) {
            // the banner's place stays reserved while the ad loads, and stays empty if none comes
            AdView adView = new AdView(mActivity);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(ad_id);
            rel_rect_banner.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            rel_rect_banner.setVisibility(View.GONE);
        }

        exit_dialog.findViewById(R.id.exit_btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
                mActivity.finishAffinity();
            }
        });
        exit_dialog.findViewById(R.id.exit_btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
            }
        });
        exit_dialog.show();
    }
}
