/*
 * Shows scanned Bluetooth LE devices as rows with name, address and signal strength. The caller's
 * list is read on each call, and each row's signal text gets a left icon chosen by
 * AndroidUtils.signalDrawable from the same RSSI value.
 */
package com.garravex.smartble.uwatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravex.smartble.blelibrary.BleDevice;
import com.garravex.smartble.uwatch.R;
import com.garravex.smartble.uwatch.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingAdapter extends BaseAdapter {
    private Context context;
    private List<BleDevice> bleDevices = new ArrayList<>();

    public DeviceSettingAdapter(Context context, List<BleDevice> bleDevices) {
        this.context = context;
        // Stores the caller's list, so devices the caller adds appear once the list view redraws.
        this.bleDevices = bleDevices;
    }

    @Override
    public int getCount() {
        return bleDevices.size();
    }

    @Override
    public BleDevice getItem(int position) {
        return bleDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order, not devices.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with false applies the row's layout parameters without adding the
            // row to the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_device, parent, false);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.nameText);
            viewHolder.txtAddress = (TextView) convertView.findViewById(R.id.addressText);
            viewHolder.txtRssi = (TextView) convertView.findViewById(R.id.rssiText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BleDevice device = getItem(position);
        if (device != null) {
            viewHolder.txtName.setText(device.getName());
            viewHolder.txtAddress.setText(device.getAddress());

            int rssi = device.getRssi();
            // Appending "" turns the int into text: -67 shows as "-67".
            viewHolder.txtRssi.setText(rssi + "");
            // The icon goes on the left; the zeros mean no top, right or bottom drawable.
            viewHolder.txtRssi.setCompoundDrawablesWithIntrinsicBounds(AndroidUtils.signalDrawable(rssi), 0, 0, 0);

        }
        return convertView;
    }

    class ViewHolder {
        TextView txtName;
        TextView txtAddress;
        TextView txtRssi;
    }
}
