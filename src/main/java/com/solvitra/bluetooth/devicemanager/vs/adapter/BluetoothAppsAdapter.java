/*
 * Shows one row per BluetoothAppsData item: icon, name, package, version, install and update
 * dates, and the item's Bluetooth permissions one per line. The list passed in is kept by
 * reference, so changes the caller makes show up after a notify call.
 */
package com.solvitra.bluetooth.devicemanager.vs.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.bluetooth.devicemanager.vs.AppConstants;
import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.classes.BluetoothAppsData;
import com.solvitra.bluetooth.devicemanager.vs.classes.BluetoothPermissionsData;

import java.util.ArrayList;

public class BluetoothAppsAdapter extends RecyclerView.Adapter<BluetoothAppsAdapter.DataHolder> {

    Context mContext;
    ArrayList<BluetoothAppsData> array_data;

    public BluetoothAppsAdapter(Context context, ArrayList<BluetoothAppsData> temp_list) {
        this.mContext = context;
        this.array_data = temp_list;
    }


    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bluetooth_apps, parent, false);
        return new DataHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int i) {
        // set data to all views in holder
        BluetoothAppsData data = array_data.get(i);

        // Every text field is trimmed first, so a value of only spaces counts as empty for the
        // date checks below.
        String str_app_name = data.app_name.trim();
        String str_package = data.app_package.trim();
        String str_app_version = data.app_version.trim();
        String str_install_date = data.install_time.trim();
        String str_update_date = data.last_update_time.trim();
        Drawable app_icon = data.icon_drawable;
        ArrayList<BluetoothPermissionsData> all_permission = data.getBluetoothPermissions();

        holder.img_app_icon.setImageDrawable(app_icon);
        holder.txt_app_name.setText(str_app_name);
        holder.txt_app_package.setText(str_package);
        holder.txt_app_version.setText("Version : " + str_app_version);
        holder.txt_install_time.setText(str_install_date);
        holder.txt_update_time.setText(str_update_date);

        // An empty date hides its view, and this bind never sets it back to VISIBLE. That holds
        // per row because getItemViewType gives each position its own type, so a holder is only
        // rebound at the same position.
        if(str_install_date.length() == 0){
            holder.txt_install_time.setVisibility(View.GONE);
        }
        if(str_update_date.length() == 0){
            holder.txt_update_time.setVisibility(View.GONE);
        }

        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < all_permission.size(); index++) {
            String permission_name = all_permission.get(index).permission_name.trim();
            // replaceAll treats REPLACE_PERMISSION as a regular expression and removes every match
            // from the name.
            permission_name = permission_name.replaceAll(AppConstants.REPLACE_PERMISSION, "");
            builder.append(permission_name).append("\n");
        }
        // trim drops the trailing newline, so entries A and B give A, newline, B; an empty
        // permission list gives an empty string.
        String str_all_permissions = builder.toString().trim();
        holder.txt_all_permissions.setText(str_all_permissions);

    }

    @Override
    public int getItemCount() {
        return this.array_data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView only reuses a
        // holder for the same position.
        return position;
    }

    public class DataHolder extends RecyclerView.ViewHolder {
        public ImageView img_app_icon;
        public TextView txt_app_name, txt_app_package, txt_app_version, txt_install_time, txt_update_time, txt_all_permissions;


        DataHolder(@NonNull View v) {
            super(v);

            img_app_icon = v.findViewById(R.id.row_installed_img_app_icon);
            txt_app_name = v.findViewById(R.id.row_installed_txt_app_name);
            txt_app_package = v.findViewById(R.id.row_installed_txt_app_package);
            txt_app_version = v.findViewById(R.id.row_installed_txt_app_version);
            txt_install_time = v.findViewById(R.id.row_installed_txt_installed_date);
            txt_update_time = v.findViewById(R.id.row_installed_txt_updated_date);
            txt_all_permissions = v.findViewById(R.id.row_installed_txt_permissions);

        }
    }
}
