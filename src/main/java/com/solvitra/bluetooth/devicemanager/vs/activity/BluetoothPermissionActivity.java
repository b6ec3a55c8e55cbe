/*
 * Lists the installed apps that request any of four Bluetooth permission constants from
 * AppConstants, sorted by app label. SetView reads the installed packages, with their permissions,
 * on the main thread. GetInstalledAppsTask then walks that list in the background, builds one
 * BluetoothAppsData for each matching package in array_apps, and sorts the result. The task
 * reports through data_handler on the main looper: message 0 after a full pass and 99 after an
 * exception. The handler then either attaches the adapter or shows the no-data text.
 */
package com.solvitra.bluetooth.devicemanager.vs.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.solvitra.bluetooth.devicemanager.vs.AppConstants;
import com.solvitra.bluetooth.devicemanager.vs.EUGeneralHelper;
import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.adapter.BluetoothAppsAdapter;
import com.solvitra.bluetooth.devicemanager.vs.appads.AdNetworkClass;
import com.solvitra.bluetooth.devicemanager.vs.appads.MyInterstitialAdsManager;
import com.solvitra.bluetooth.devicemanager.vs.classes.BluetoothAppsData;
import com.solvitra.bluetooth.devicemanager.vs.classes.BluetoothPermissionsData;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BluetoothPermissionActivity extends AppCompatActivity {

    /**
     * Holds the live instance from SetView so that other code can reach it; onDestroy sets it back
     * to null.
     */
    public static Activity bluetooth_permission_activity;

    List<PackageInfo> packageList;
    PackageManager packageManager;

    TextView txt_no_data;
    ImageView back_btn;

    Animation push_animation;
    LottieAnimationView lottie_anim_view;
    MyInterstitialAdsManager interstitialAdManager;

    /**
     * Filled only by the background task and read by data_handler after the task posts its
     * message, so the adapter receives the finished, sorted list.
     */
    ArrayList<BluetoothAppsData> array_apps = new ArrayList<>();
    RecyclerView scan_apps_rv_data;

    BluetoothAppsAdapter adapter_apps;
    GetInstalledAppsTask get_apps_task;

    /**
     * Compares labels by locale rules. For example, apple sorts before Banner, whereas
     * String.compareTo would put the upper-case B first.
     */
    Collator sCollator = Collator.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_bluetooth_permission_apps);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        LoadInterstitialAd();

        back_btn = findViewById(R.id.iv_back);
        scan_apps_rv_data = findViewById(R.id.scan_apps_rv_data);
        txt_no_data = findViewById(R.id.scan_apps_txt_no_data);

        bluetooth_permission_activity = BluetoothPermissionActivity.this;

        packageManager = getPackageManager();
        // GET_PERMISSIONS fills requestedPermissions on each PackageInfo, which the task filters
        // on. Without this flag that field would be null and every package would be skipped.
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        txt_no_data = findViewById(R.id.scan_apps_txt_no_data);
        // The no-data text and the animation both start hidden; the task and the handler decide
        // which of them to show.
        txt_no_data.setVisibility(View.GONE);

        lottie_anim_view = findViewById(R.id.animation_view);
        lottie_anim_view.setVisibility(View.GONE);
        
        scan_apps_rv_data = findViewById(R.id.scan_apps_rv_data);
        scan_apps_rv_data.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(BluetoothPermissionActivity.this);
        scan_apps_rv_data.setLayoutManager(layoutManager);

        // An AsyncTask instance can run only once, so a new one is created each time SetView runs.
        get_apps_task = new GetInstalledAppsTask();
        get_apps_task.execute();

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void ShowProgressBar(){
        if(lottie_anim_view!=null){
            lottie_anim_view.setVisibility(View.VISIBLE);
        }
    }

    public void HideProgressBar(){
        if(lottie_anim_view!=null){
            lottie_anim_view.setVisibility(View.GONE);
        }
    }

    private class GetInstalledAppsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            ShowProgressBar();
        }

        /**
         * Returns null on every path; the outcome reaches the UI through data_handler messages,
         * not through the result string.
         */
        @Override
        protected String doInBackground(String... param) {
            try {
                // Cleared first so that a rerun does not keep entries from an earlier pass.
                array_apps.clear();
                Iterator<PackageInfo> iterator = packageList.iterator();
                while (iterator.hasNext()) {
                    PackageInfo packageInfo = iterator.next();
                    // Each text field starts as - and keeps that value when the matching package
                    // value is null.
                    String app_name = "-",app_package = "-",app_version = "-", install_time = "-", last_update_time = "-";
                    Drawable icon_drawable = null;
                    if(packageManager.getApplicationLabel(packageInfo.applicationInfo)!=null) {
                        app_name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString().trim();
                    }
                    if(packageInfo.packageName!=null) {
                        app_package = packageInfo.packageName.trim();
                    }
                    if(packageInfo.versionName!=null) {
                        app_version = packageInfo.versionName.trim();
                    }
                    if(packageInfo.applicationInfo!=null) {
                        icon_drawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);
                    }else{
                        // Falls back to the app's own launcher icon when the package has no
                        // ApplicationInfo.
                        icon_drawable = getResources().getDrawable(R.mipmap.ic_launcher);
                    }
                    install_time = AppConstants.setDateFormat(packageInfo.firstInstallTime);
                    last_update_time = AppConstants.setDateFormat(packageInfo.lastUpdateTime);
                    
                    String[] requestedPermissions = packageInfo.requestedPermissions;
                    // Packages that request no permissions are skipped, after their label, icon
                    // and dates have already been read.
                    if (requestedPermissions == null) {
                        continue;
                    }
                    
                    // A package is kept if its array holds any of the four constants as an exact
                    // match. The loop below then copies each matching entry using a trimmed,
                    // case-insensitive comparison, so a package that requests two of them lists
                    // two permissions.
                    if (Arrays.asList(requestedPermissions).contains(AppConstants.BLUETOOTH_PERMISSION) ||
                        Arrays.asList(requestedPermissions).contains(AppConstants.BLUETOOTH_CONNECT_PERMISSION) ||
                        Arrays.asList(requestedPermissions).contains(AppConstants.BLUETOOTH_ADMIN_PERMISSION) ||
                        Arrays.asList(requestedPermissions).contains(AppConstants.BLUETOOTH_SCAN_PERMISSION)) {
                        BluetoothAppsData curr_app = new BluetoothAppsData();
                        curr_app.app_name = app_name.trim();
                        curr_app.app_package = app_package.trim();
                        curr_app.app_version = app_version.trim();
                        curr_app.install_time = install_time.trim();
                        curr_app.last_update_time = last_update_time.trim();
                        curr_app.icon_drawable = icon_drawable;
                        curr_app.packageInfo = packageInfo;
                        
                        ArrayList<BluetoothPermissionsData> permissions_list = new ArrayList<>();
                        // Only the Bluetooth entries go into the per-app list, while
                        // allPermissions keeps the whole requested array.
                        for (int i = 0; i < requestedPermissions.length; i++) {
                            String requested_permission = requestedPermissions[i].trim();
                            boolean isBluetoothPermission = requested_permission.equalsIgnoreCase(AppConstants.BLUETOOTH_PERMISSION) ||
                                requested_permission.equalsIgnoreCase(AppConstants.BLUETOOTH_CONNECT_PERMISSION) ||
                                requested_permission.equalsIgnoreCase(AppConstants.BLUETOOTH_ADMIN_PERMISSION) ||
                                requested_permission.equalsIgnoreCase(AppConstants.BLUETOOTH_SCAN_PERMISSION);
                                
                            if(isBluetoothPermission) {
                                BluetoothPermissionsData permission_obj = new BluetoothPermissionsData();
                                permission_obj.permission_name = requested_permission;
                                permissions_list.add(permission_obj);
                            }
                        }
                        curr_app.setBluetoothPermissions(permissions_list);
                        curr_app.allPermissions = requestedPermissions;
                        array_apps.add(curr_app);
                    }
                }
                // Sorting finishes before the message is posted, so the order is fixed by the time
                // the handler builds the adapter.
                if(array_apps.size()>0){
                    Collections.sort(array_apps, new Comparator<BluetoothAppsData>() {
                        @Override
                        public int compare(BluetoothAppsData a, BluetoothAppsData b) {
                            return sCollator.compare(a.app_name, b.app_name);
                        }
                    });
                }
                // The message is sent from the background thread; the Handler queues it on the
                // main looper, where views may be changed.
                data_handler.sendMessage(data_handler.obtainMessage(0));
                return null;

            }  catch (Exception e) {
                e.printStackTrace();
                // Any exception during the pass sends 99 instead, and entries already added to
                // array_apps are not shown.
                data_handler.sendMessage(data_handler.obtainMessage(99));
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground. The handler also hides the animation,
            // and setting it to GONE a second time changes nothing.
            HideProgressBar();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    };

    /**
     * Handles the task's result codes on the UI thread; codes other than 0 and 99 are ignored.
     */
    private Handler data_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try{
                        // For an empty result no adapter is created, and only the no-data text is
                        // revealed.
                        if(array_apps.size()>0){
                            txt_no_data.setVisibility(View.GONE);
                            adapter_apps = new BluetoothAppsAdapter(BluetoothPermissionActivity.this, array_apps);
                            scan_apps_rv_data.setAdapter(adapter_apps);
                        }else{
                            txt_no_data.setVisibility(View.VISIBLE);
                        }
                        HideProgressBar();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 99:
                    // The failure code shows the no-data text whatever the list holds at that
                    // point.
                    txt_no_data.setVisibility(View.VISIBLE);
                    HideProgressBar();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        // The banner is requested again on every resume, not only on creation.
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        RelativeLayout relativeLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(this, relativeLayout);
    }

    private void LoadInterstitialAd() {
        // After a successful interstitial, BackScreen finishes the activity; the failure callback
        // does nothing.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }
            @Override
            public void onFailedInterstitialAd() {
                
            }
        };
    }

    /**
     * With a manager present, the interstitial is requested and BackScreen runs only from its
     * success callback. In both cases super.onBackPressed runs afterward, with no exit animation.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so that it no longer points at a destroyed activity.
        bluetooth_permission_activity = null;
    }

    /**
     * Sets the shared EUGeneralHelper.is_show_open_ad flag to true before finishing, with no
     * transition animation.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0,0);
    }

}
