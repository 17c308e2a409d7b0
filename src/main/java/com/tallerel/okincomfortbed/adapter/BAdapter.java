/*
 * List adapter for Bluetooth devices that shows each device's label and address. The label is a
 * friendly name stored in the config preferences under the device address if there is one;
 * otherwise it is the device's own name, or the nodata string when that is null or empty.
 */
package com.tallerel.okincomfortbed.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallerel.okincomfortbed.R;
import com.tallerel.okincomfortbed.util.Constants;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public final class BAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, so new devices appear once the caller calls
	 * notifyDataSetChanged.
	 */
	ArrayList<BluetoothDevice> arraySource;

	private LayoutInflater factory;
	private Context context;

	public BAdapter(Context context, ArrayList<BluetoothDevice> arraySource) {
		this.context = context;
		this.arraySource = arraySource;
		factory = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arraySource.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceItem item;
		// Inflates and caches the two text views only for new rows; recycled rows reuse them from
		// the tag.
		if (convertView == null) {
			convertView = factory.inflate(R.layout.listitem_device, null);
			item = new DeviceItem();
			item.deviceName = convertView.findViewById(R.id.device_name);
			item.deviceAddress = convertView.findViewById(R.id.device_address);
			convertView.setTag(item);
		} else {
			item = (DeviceItem) convertView.getTag();
		}
		// Get device at index position
		BluetoothDevice device = arraySource.get(position);
		String deviceName = device.getName();

		// Try to retrieve a friendly name from shared preference
		SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		String friendlyName = sharedPreferences.getString(device.getAddress(), "");

		// With device name "Bed" and stored alias "Bedroom", the row shows "Bedroom". An empty
		// alias, or one equal to "Bed", keeps "Bed".
		if (StringUtils.isNotEmpty(friendlyName) && !friendlyName.equals(deviceName)) {
			deviceName = friendlyName;
		}

		// A device with no name and no alias shows the nodata string rather than a blank line.
		if (deviceName != null && !deviceName.equals("")) {
			item.deviceName.setText(deviceName);
		} else {
			item.deviceName.setText(R.string.nodata);
		}

		item.deviceAddress.setText(device.getAddress());
		return convertView;
	}

	private class DeviceItem {
		TextView deviceName;
		TextView deviceAddress;
	}
}
