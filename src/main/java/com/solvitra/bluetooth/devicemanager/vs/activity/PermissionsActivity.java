/*
 * Shows an allow-or-deny screen that controls entry to StartActivity, based on the permissions
 * PermissionClass checks. Allow either moves on at once or asks PermissionClass to request the
 * permissions. The answer comes back through onRequestPermissionsResult, which moves on, or opens
 * the settings dialog when checkRequestPermissionRationale reports false. Moving on saves a flag
 * in shared preferences before leaving, and deny ends the whole process.
 */
package com.solvitra.bluetooth.devicemanager.vs.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.solvitra.bluetooth.devicemanager.vs.PermissionClass;
import com.solvitra.bluetooth.devicemanager.vs.R;

public class PermissionsActivity extends AppCompatActivity {
    RelativeLayout rel_allow,rel_deny;
    Animation push_animation;
    @Override

    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_permissions);

            push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
            //Set ID's
            rel_allow = findViewById(R.id.permissions_rel_allow);
            rel_deny = findViewById(R.id.permissions_rel_deny);

            rel_allow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check runs on every tap, so a user who granted permissions from system
                    // settings moves on without a second request.
                    if (PermissionClass.HasPermission()) NextScreen();
                    else mPermissionClass.RequestPermissions();
                }
            });
            rel_deny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExitApp();
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Field initializers run when the activity object is constructed, before onCreate, so this
     * helper exists by the first tap even though it is declared further down.
     */
    PermissionClass mPermissionClass = new PermissionClass(PermissionsActivity.this);
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionClass.HasPermission()) NextScreen();
        else if (!PermissionClass.checkRequestPermissionRationale()) PermissionClass.openSettingDialog();
    }

    public void NextScreen() {
        SharedPreferences sharedPref = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Saved under permissions_granted in AppPrefs; apply writes to disk in the background, so
        // StartActivity may start before the write lands.
        editor.putBoolean("permissions_granted", true);
        editor.apply();
        startActivity(new Intent(PermissionsActivity.this, StartActivity.class));
        finish();
    }
    public void ExitApp() {
        // The task is removed from recents first, and only then is the process killed.
        finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
    public void FinishApp() {
        //close all activities and exit or go to system
        finishAffinity();
    }
}
