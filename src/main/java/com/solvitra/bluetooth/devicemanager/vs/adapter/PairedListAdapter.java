/*
 * Lists paired Bluetooth devices with name, address, major class label and icon. Taps on each
 * row's unpair and find buttons go to two ItemClickListener callbacks given at construction.
 * Labels and icons come from ScanActivity.getDeviceClass and AppConstants.getIcon, both keyed by
 * the device's major class. Each tap first plays the shared push animation, then reports the
 * holder's current adapter position.
 */
package com.solvitra.bluetooth.devicemanager.vs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.bluetooth.devicemanager.vs.AppConstants;
import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.activity.ScanActivity;
import com.solvitra.bluetooth.devicemanager.vs.classes.Pair_device;
import com.solvitra.bluetooth.devicemanager.vs.interfaces.ItemClickListener;

import java.util.ArrayList;

public class PairedListAdapter extends RecyclerView.Adapter<PairedListAdapter.DataHolder> {

    /**
     * One Animation shared by all rows; every new holder reloads it into this field.
     */
    Animation push_animation;
    LayoutInflater inflater;
    Context context;
    ArrayList<Pair_device> mList_pair_device_list;
    ItemClickListener unpairClickListener;
    ItemClickListener findDeviceClickListener;


    public PairedListAdapter(Context context, ArrayList<Pair_device> mList_pair_device_list, ItemClickListener unpairClickListener, ItemClickListener findDeviceClickListener) {
        this.context = context;
        this.mList_pair_device_list = mList_pair_device_list;
         // The inflater is created once from the constructor's context and reused for every row.
         inflater = LayoutInflater.from(context);
        this.unpairClickListener = unpairClickListener;
        this.findDeviceClickListener=findDeviceClickListener;
    }


    @NonNull
    @Override
    public PairedListAdapter.DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_paired_devices, parent, false);
        return new DataHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int position) {
        // Any exception from the device calls is logged and skipped, and the fields set before it
        // stay in place. A row can therefore show a name and address with no class label or icon.
        try {
            holder.tv_device_name.setText(mList_pair_device_list.get(position).getDevice().getName());
            holder.tv_device_address.setText(mList_pair_device_list.get(position).getDevice().getAddress());
            holder.tv_major.setText(ScanActivity.getDeviceClass(mList_pair_device_list.get(position).getDevice().getBluetoothClass().getMajorDeviceClass()));

            holder.iv_device_type.setBackgroundResource(AppConstants.getIcon(mList_pair_device_list.get(position).getDevice().getBluetoothClass().getMajorDeviceClass()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mList_pair_device_list.size();
    }

    public class DataHolder extends RecyclerView.ViewHolder {


        TextView tv_device_name, tv_device_address, tv_major;
        ImageView iv_device_type;
        LinearLayout ll_un_pair, ll_find_device;

        public DataHolder(@NonNull View itemView) {
            super(itemView);
            push_animation = AnimationUtils.loadAnimation(context, R.anim.view_push);


            tv_device_name = itemView.findViewById(R.id.tv_device_name);
            tv_device_address = itemView.findViewById(R.id.tv_device_address);
            tv_major = itemView.findViewById(R.id.tv_major);
            iv_device_type = itemView.findViewById(R.id.iv_device_type);
            ll_un_pair = itemView.findViewById(R.id.btn_un_pair);
            ll_find_device = itemView.findViewById(R.id.find_device);

            // Listeners are attached once per holder rather than per bind; this works because the
            // position is read at tap time.
            ll_un_pair.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(push_animation);
                    // The reported position can be RecyclerView.NO_POSITION (-1) if the row was
                    // removed before the tap.
                    unpairClickListener.onClick(getAdapterPosition());

                }
            });
            ll_find_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(push_animation);
                    findDeviceClickListener.onClick(getAdapterPosition());

                }
            });
        }
    }
}
