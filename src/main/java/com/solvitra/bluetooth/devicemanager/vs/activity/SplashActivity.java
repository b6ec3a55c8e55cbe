/*
 * Decides how the app starts while the system splash screen is up. After a 1 s delay and then a
 * further 5 s, the purchase flag, network state and store check pick one of two paths. One path
 * goes straight on after 3 s. The other runs Google's User Messaging Platform consent check and
 * then loads an AdMob interstitial. The consent step stores EEA_USER and ADS_CONSENT_SET in
 * FastSave, so later launches can skip the form. The Ad_Show flag is shared by a 15 s fallback
 * timer and the ad callbacks. The next screen is StartActivity or PermissionsActivity, depending
 * on the stored permissions_granted flag.
 */
package com.solvitra.bluetooth.devicemanager.vs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.solvitra.bluetooth.devicemanager.vs.EUGeneralClass;
import com.solvitra.bluetooth.devicemanager.vs.EUGeneralHelper;
import com.solvitra.bluetooth.devicemanager.vs.FireBaseInitializeApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity {

    String TAG = "SplashActivity :";
    // consent form
    ConsentForm mConsentForm;
    /**
     * Held as a field because the success listener and LoadConsentForm read the status from it; it
     * is assigned in DoConsentProcess, so LoadConsentForm must not run before that.
     */
    ConsentInformation mConsentInformation;
    // admob interstitial
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;
    /**
     * Multiplied by 1000 in ContinueWithoutAdsProcess, so 3 gives 3000 ms; with the 1 s and 5 s
     * delays before it, the no-ads path reaches the next screen about 9 s after onCreate.
     */
    int waiting_second = 3;	// delay in seconds before opening the next screen without ads
    /**
     * Marks an interstitial load as pending. LoadAdMobInterstitialAd sets it. HomeScreen,
     * HomeScreenWithoutFinish and onAdLoaded clear it. The 15 s timer and both load callbacks only
     * navigate while it is still set.
     */
    boolean Ad_Show = false;
    /**
     * Purchase state captured once in SetView; the delayed branch uses this value rather than a
     * fresh query.
     */
    boolean in_app_check = false;

    /**
     * Read by ContentViewCallback each time the splash asks whether to stay. Only LoadConsentForm
     * sets it to false, just before showing a required form. On every other path the splash
     * remains until this activity finishes.
     */
    private boolean keepSplashOn = true;
    /**
     * Milliseconds before mRunnable runs SetView.
     */
    private final int SPLASH_API_DELAY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as the splash screen library requires.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        // The condition is checked repeatedly, so setting keepSplashOn later takes effect without
        // registering it again.
        splashScreen.setKeepOnScreenCondition(new ContentViewCallback());
        // Delay the initial API call using a Handler
        new Handler().postDelayed(mRunnable, SPLASH_API_DELAY);

    }

    // Runnable for specified delay
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            //not allow to check for open ad before this activity
            EUGeneralHelper.is_show_open_ad = false;
            // Reaching SetView takes 1 s, and its own decision waits another 5 s.
            SetView();
        }
    };

    private void SetView() {
        in_app_check = FireBaseInitializeApp.IsAdPurchased();
        new Handler (Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks run in order: purchase first, then connectivity, then store. Only an
                // online Google Play install without a purchase reaches the consent and ad path.
                if (in_app_check) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    ContinueWithoutAdsProcess();
                } else {
                    if (EUGeneralClass.isOnline(SplashActivity.this)) {
                        // internet connection available
                        if (FireBaseInitializeApp.IsGooglePlayUser()) {
                            DoConsentProcess();
                        }else{
                            // installed from another store, so no ads are displayed
                            ContinueWithoutAdsProcess();
                        }
                    } else {
                        // internet connection not available
                        ContinueWithoutAdsProcess();
                    }
                }
            }
        }, 5000);
    }


    /**
     * Requests the current consent status from UMP with the under-age tag off. On success it
     * records whether consent applies and then either loads the form or continues to ads. Any
     * update failure goes to ErrorProcess.
     */
    private void DoConsentProcess() {
        /* ****************************************** GDPR Consent ****************************************** */
        // Set tag for under age of consent. Here false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(SplashActivity.this);
        mConsentInformation.requestConsentInfoUpdate(
                SplashActivity.this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // EEA_USER becomes true for every status other than NOT_REQUIRED,
                        // including OBTAINED and UNKNOWN.
                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            FastSave.getInstance().saveBoolean("EEA_USER", false);
                            Log.e(TAG, "User Consent not required!");
                        } else {
                            FastSave.getInstance().saveBoolean("EEA_USER", true);
                            Log.e(TAG, "User Consent required!");
                        }
                        if (mConsentInformation.isConsentFormAvailable()) {
                            Log.e(TAG, "Consent Form needed!");
                            // A form being available overrides the line above, so EEA_USER ends up
                            // true whenever a form exists, even if the status was NOT_REQUIRED.
                            FastSave.getInstance().saveBoolean("EEA_USER", true);
                            // ADS_CONSENT_SET is only written after the form has been dismissed
                            // once, so later launches skip the form and go straight to ads.
                            if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                                Log.e(TAG, "Consent already set!");
                                ContinueAdsProcess();
                            } else {
                                LoadConsentForm();
                            }
                        } else {
                            Log.e(TAG, "Consent From not needed!");
                            ContinueAdsProcess();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        ErrorProcess();
                    }
                });
        /* ****************************************** GDPR Consent ****************************************** */
    }

    /**
     * Loads the form and shows it only while the status is REQUIRED. With any other status, or
     * once the form is dismissed, the flow continues to ContinueAdsProcess. A load failure goes to
     * ErrorProcess.
     */
    public void LoadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                SplashActivity.this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        mConsentForm = consentForm;
                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            // Releases the splash just before showing the form so the form is not
                            // kept behind it.
                            keepSplashOn = false;
                            consentForm.show(
                                    SplashActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // consent form was closed
                                            LoadConsentForm();
                                            // Written after the form closes, whatever the choice
                                            // or formError; the ADS_CONSENT_SET check in
                                            // DoConsentProcess depends on it.
                                            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                                            ContinueAdsProcess();
                                        }
                                    });
                        } else {
                            ContinueAdsProcess();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        ErrorProcess();
                    }
                });
    }

    /**
     * Fallback when consent info or the form fails to load. The purchase state is queried again,
     * and without a purchase the ad path still runs.
     */
    private void ErrorProcess() {
        if (!FireBaseInitializeApp.IsAdPurchased()) {
            ContinueAdsProcess();
        } else {
            ContinueWithoutAdsProcess();
        }
    }





    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or an
     * empty string if MD5 is unavailable.
     */
    public final static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps a negative byte to 0 to 255, so byte -1 becomes ff
                // instead of the sign-extended ffffffff.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single-digit values, for example 10 gives a and becomes 0a. Every byte
                // becomes two characters, and the 16-byte digest yields 32.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts the ad path with a 15 s timer that opens the home screen if Ad_Show is still set,
     * then begins the interstitial load. Installs not from Google Play go to
     * ContinueWithoutAdsProcess instead.
     */
    private void ContinueAdsProcess() {
        Log.e("SplashScreen", "Continue Ads process call!");
        if (FireBaseInitializeApp.IsGooglePlayUser()) {
            // Posted before the load starts, so it also covers a load that has not called back
            // within 15 s.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Ad_Show) {
                        // if interstitial does not open in 15 second then call at that time home screen
                        HomeScreen();
                    }
                }
            }, 15000);
            LoadAdMobInterstitialAd();
        } else {
            ContinueWithoutAdsProcess();
        }
    }

    /**
     * Sets the static is_ad_closed flag, then opens the home screen after waiting_second seconds.
     */
    private void ContinueWithoutAdsProcess() {
        EUGeneralHelper.is_ad_closed = true;

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeScreen();
            }
        }, waiting_second * 1000);
    }

    // Interstitial Ad

    // AdMob
    private void LoadAdMobInterstitialAd() {
        interstitial_adRequest = new AdRequest.Builder().build();
        // Set before the load so the 15 s timer and both callbacks see the ad path as pending.
        Ad_Show = true;
        InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                SplashActivity.this.ad_mob_interstitial = interstitialAd;
                // The ad was loaded successfully. Now you can show loaded ad.
                if (Ad_Show) {
                    // Only acts while some activity of the process is at least STARTED. Otherwise
                    // nothing happens here, and the 15 s timer, with Ad_Show still set, opens the
                    // home screen.
                    if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                        // display ads when application is visible
                        HomeScreenWithoutFinish();
                        // The next screen is started and this activity finished before the ad is
                        // shown over it. Ad_Show is cleared so the 15 s timer does not open the
                        // home screen a second time.
                        Ad_Show = false;
                        DisplayInterstitialAd();
                        overridePendingTransition(0, 0);
                    }
                }
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                SplashActivity.this.ad_mob_interstitial = null;
                // After a failed load the no-ads path opens the home screen in 3 s. HomeScreen
                // then clears Ad_Show, so the 15 s timer does nothing.
                if (Ad_Show) {
                    ContinueWithoutAdsProcess();
                }
            }
        });
    }

    /**
     * Registers the full-screen callbacks, then shows the ad and blocks open ads. Dismissal
     * re-enables open ads and finishes this activity.
     */
    private void DisplayInterstitialAd() {
        if(ad_mob_interstitial != null){
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.e("TAG", "The ad was dismissed.");
                    // is_ad_closed and is_show_open_ad are static flags in EUGeneralHelper;
                    // dismissal sets both to true.
                    EUGeneralHelper.is_ad_closed = true;
                    finish();
                    overridePendingTransition(0, 0);
                    EUGeneralHelper.is_show_open_ad = true;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.e("TAG", "The ad failed to show.");
                    EUGeneralHelper.is_ad_closed = true;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't  /   show it a second time.
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }

        ad_mob_interstitial.show(this);
        // Open ads stay blocked until onAdDismissedFullScreenContent sets this back to true; a
        // failed show leaves it false.
        EUGeneralHelper.is_show_open_ad = false;
    }



    // Intent
    private void HomeScreenWithoutFinish() {
        // Identical to HomeScreen, including the finish() call. Both clear Ad_Show first so the 15
        // s timer will not navigate again.
        Ad_Show = false;

        SharedPreferences prefs = this.getSharedPreferences("AppPrefs",Context.MODE_PRIVATE);
        // permissions_granted defaults to false, so a first launch or missing preference goes to
        // PermissionsActivity.
        boolean permissionsGranted = prefs.getBoolean("permissions_granted", false);
        if (permissionsGranted) {
            Intent intent = new Intent(SplashActivity.this, StartActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, PermissionsActivity.class);
            startActivity(intent);
            finish();
        }
    }
    private void HomeScreen() {
        Ad_Show = false;

        SharedPreferences prefs = this.getSharedPreferences("AppPrefs",Context.MODE_PRIVATE);
        boolean permissionsGranted = prefs.getBoolean("permissions_granted", false);
        if (permissionsGranted) {
            Intent intent = new Intent(SplashActivity.this, StartActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, PermissionsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the task is moved back, the activity finished and the
        // process killed, so the app fully exits.
        ExitApp();
    }

    private void ExitApp() {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Returns keepSplashOn each time the splash screen asks whether to stay.
     */
    private class ContentViewCallback implements SplashScreen.KeepOnScreenCondition {
        @Override
        public boolean shouldKeepOnScreen() {
            // keep the splash visible until the consent form is shown
            return keepSplashOn;
        }
    }
}
