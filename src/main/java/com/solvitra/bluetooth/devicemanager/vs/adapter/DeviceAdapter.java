/*
 * Abstract adapter for scanned DeviceModel rows showing icon, name, type and a five-level signal
 * image. Subclasses implement onDevicesAdapterClickItem to handle row taps. The list is kept by
 * reference, so the caller must keep it in step with notify calls.
 */
package com.solvitra.bluetooth.devicemanager.vs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvitra.bluetooth.devicemanager.vs.R;
import com.solvitra.bluetooth.devicemanager.vs.classes.DeviceModel;
import com.solvitra.bluetooth.devicemanager.vs.classes.HelperResizer;

import java.util.List;

public abstract class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DataHolder> {
    Context mContext;
    List<DeviceModel> mList_btDevices;

    public DeviceAdapter(Context context, List<DeviceModel> temp_list) {
        this.mContext = context;
        this.mList_btDevices = temp_list;
    }

    @NonNull
    @Override
    public DataHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_scan_devices, parent, false);
        return new DataHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataHolder holder, int i) {
        // set data to all views in holder

        DeviceModel device = mList_btDevices.get(i);

        // The resize helper gets the context before the setSize calls on every bind; icon and
        // signal views receive fixed 92 by 90 and 90 by 90 sizes.
        HelperResizer.getheightandwidth(mContext);
        HelperResizer.setSize(holder.iv_device_icon, 92, 90);
        HelperResizer.setSize(holder.iv_device_signal, 90, 90);

        holder.iv_device_icon.setImageResource(device.getIcon());
        holder.tv_device_name.setText(device.getName());
        holder.tv_device_type.setText(device.getType());

        // Checks run from strongest to weakest with strict comparisons, so a boundary falls to the
        // lower bar. For example, -50 gives level 3, -65 gives level 2, and -80 or lower gives
        // level 0.
        int signalbar = device.getSignal();
        if (signalbar > -50) {
            holder.iv_device_signal.setImageResource(R.drawable.ic_signal_level_4);
        } else if (signalbar > -60) {
            holder.iv_device_signal.setImageResource(R.drawable.ic_signal_level_3);
        } else if (signalbar > -70) {
            holder.iv_device_signal.setImageResource(R.drawable.ic_signal_level_2);
        } else if (signalbar > -80) {
            holder.iv_device_signal.setImageResource(R.drawable.ic_signal_level_1);
        } else {
            holder.iv_device_signal.setImageResource(R.drawable.ic_signal_level_0);
        }


        holder.rel_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured from i, so it follows
                // moves. It can be RecyclerView.NO_POSITION (-1) if the row was removed.
                int position = holder.getAdapterPosition();
                onDevicesAdapterClickItem(position, v);
            }
        });
    }

    /**
     * Called with the row's current adapter position and the clicked row view.
     */
    public abstract void onDevicesAdapterClickItem(int position, View v);

    @Override
    public int getItemCount() {
        return this.mList_btDevices.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id follows the position rather than a particular
        // device.
        return position;
    }

    public class DataHolder extends RecyclerView.ViewHolder {

        RelativeLayout rel_main;
        ImageView iv_device_icon, iv_device_signal;
        TextView tv_device_name, tv_device_type;

        public DataHolder(@NonNull View v) {
            super(v);

            rel_main = v.findViewById(R.id.row_devices_rel_main);
            iv_device_icon = v.findViewById(R.id.iv_device_icon);
            iv_device_signal = v.findViewById(R.id.iv_device_signal);
            tv_device_name = v.findViewById(R.id.tv_device_name);
            tv_device_type = v.findViewById(R.id.tv_device_type);

            // selected so that a long name can scroll
            tv_device_name.setSelected(true);
        }
    }

}
