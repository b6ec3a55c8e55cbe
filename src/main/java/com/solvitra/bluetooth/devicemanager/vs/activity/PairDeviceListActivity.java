/*
 * Lists the bonded devices passed in as a parcelable Pair_device list and lets the user unpair one
 * through a confirmation dialog. The adapter's first click listener opens the dialog for a row
 * position. Confirming calls the hidden removeBond method by reflection, and only on success is
 * the row removed from both the list and the adapter. An interstitial manager is created at start,
 * shown on back press, and calls BackScreen when the ad succeeds.
 */
package com.solvitra.bluetooth.devicemanager.vs.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.bluetooth.devicemanager.vs.EUGeneralHelper;
import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.adapter.PairedListAdapter;
import com.solvitra.bluetooth.devicemanager.vs.appads.AdNetworkClass;
import com.solvitra.bluetooth.devicemanager.vs.appads.MyInterstitialAdsManager;
import com.solvitra.bluetooth.devicemanager.vs.classes.Pair_device;
import com.solvitra.bluetooth.devicemanager.vs.interfaces.ItemClickListener;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class PairDeviceListActivity extends AppCompatActivity {
    ArrayList<Pair_device> pair_device_list = new ArrayList<>();
    PairedListAdapter pairedListAdapter;
    RecyclerView rv_paired_list;
    TextView txt_no_data;
    ImageView iv_back;
    Animation push_animation;

    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_pair_device_list);
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        // The interstitial manager is built before the list loads, so it already exists when
        // onBackPressed checks it.
        LoadInterstitialAd();

        pair_device_list = new ArrayList<>();
        // Replaces the empty list from the line above; the intent must carry extras holding a
        // "deviceName" parcelable list, or this line throws.
        pair_device_list = getIntent().getExtras().getParcelableArrayList("deviceName");
        txt_no_data = findViewById(R.id.lbl_no_data);
        txt_no_data.setVisibility(View.GONE);
        rv_paired_list = findViewById(R.id.rv_paired_list);
        iv_back = findViewById(R.id.iv_back);

        setRecyclerview();

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setRecyclerview() {
        //Adapter for Pair device
        rv_paired_list.setLayoutManager(new LinearLayoutManager(this));
        // The first listener opens the unpair dialog for the tapped position; the second listener
        // is empty, so that click does nothing.
        pairedListAdapter = new PairedListAdapter(this, pair_device_list, new ItemClickListener() {
            @Override
            public void onClick(int position) {
                ConformUnPairDialog(position);

            }
        }, new ItemClickListener() {
            @Override
            public void onClick(int position) {

            }
        });
        rv_paired_list.setAdapter(pairedListAdapter);
        pairedListAdapter.notifyDataSetChanged();

        // The empty-state label is decided here, from the list size when the adapter is first set,
        // and again when unpairing empties the list.
        if (pair_device_list.size() > 0) {
            txt_no_data.setVisibility(View.GONE);
        } else {
            txt_no_data.setVisibility(View.VISIBLE);
        }

    }


    /**
     * The position is captured when the dialog opens, and the yes button reads the list at that
     * index.
     */
    private void ConformUnPairDialog(int position) {
        Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView tv_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView tv_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        tv_header.setText("Unpair Device");
        tv_message.setText("Are you sure you want to unpair this device?");
        btn_yes.setText("Unpair");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                try {
                    // Exceptions from the list lookup or unpairDevice are printed, and the dialog
                    // still closes.
                    unpairDevice(pair_device_list.get(position).getDevice(), position);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    public void unpairDevice(BluetoothDevice device, int position) {
        try {
            // removeBond is not part of BluetoothDevice's public API, so it is found by
            // reflection. Any lookup or invocation failure, or a false result, goes to the catch
            // block, which shows the failure toast and leaves the list unchanged.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            if (!(Boolean) m.invoke(device, (Object[]) null)) {
                throw new IllegalStateException("removeBond could not start");
            }
            pair_device_list.remove(position);
            // notifyItemRemoved updates just that row and shifts later positions down by one.
            pairedListAdapter.notifyItemRemoved(position);
            if (pair_device_list.isEmpty()) {
                txt_no_data.setVisibility(View.VISIBLE);
            }
            Toast.makeText(this, getString(R.string.unpair_toast), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.fail_unpair), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
            LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        // An anonymous subclass wires the ad callbacks: a successful interstitial finishes the
        // screen through BackScreen, and a failure does nothing.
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

    @Override
    public void onBackPressed() {

        // When the manager exists the interstitial is shown, and BackScreen runs only through its
        // success callback; otherwise BackScreen runs directly. In both cases super.onBackPressed
        // runs afterwards.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }

        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared EUGeneralHelper flag before finishing without an exit transition.
        EUGeneralHelper.is_show_open_ad=true;
        finish();
        overridePendingTransition(0, 0);
    }
}
