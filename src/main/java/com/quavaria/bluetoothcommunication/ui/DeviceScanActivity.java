/*
 * Scans for BLE devices only while this screen is in the foreground: onResume starts the scan when
 * permission is held, and onPause and a tap stop it. Each scan result is handed to the UI thread
 * and appended to mDevices and the list adapter together, so a list position indexes both. A tap
 * passes that device's name and address to DeviceSetActivity. The permission request in onCreate
 * has no result handler, so the scan starts on the next onResume.
 */
package com.quavaria.bluetoothcommunication.ui;

import android.Manifest;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavaria.bluetoothcommunication.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the BLE devices in range; a tap opens DeviceSetActivity for one. The menu
 * opens the about (flag 1) and guide (flag 2) pages.
 */
public class DeviceScanActivity extends ListActivity {
	// what scanning and connecting need: Android 12 on asks for the Bluetooth ones, 6 to 11 for
	// location
	private static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
			? new String[] { Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT }
			: new String[] { Manifest.permission.ACCESS_FINE_LOCATION };

	/**
	 * Taken in onCreate; every scan start and stop goes through it.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private ArrayAdapter<String> mDeviceAdapter;
	/**
	 * Kept in step with mDeviceAdapter; both are only changed on the UI thread.
	 */
	private List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// The scan callback can come off the main thread, so posting keeps the check-and-add
			// below on the UI thread, where the adapter has to be changed.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The same device calls back for every advertisement it sends; BluetoothDevice
					// equality goes by address, so each device is listed once.
					if (!mDevices.contains(device)) {
						mDevices.add(device);
						mDeviceAdapter.add(device.getName() + "\n" + device.getAddress());
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDeviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setListAdapter(mDeviceAdapter);
		mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(PERMISSIONS, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scans once the permissions are granted; closing their dialog resumes this screen.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| checkSelfPermission(PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
			// Only the first permission is checked, which is BLUETOOTH_SCAN on Android 12 and
			// later.
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		BluetoothDevice device = mDevices.get(position);
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		Intent intent = new Intent(this, DeviceSetActivity.class);
		intent.putExtra(DeviceSetActivity.EXTRAS_DEVICE_NAME, device.getName());
		intent.putExtra(DeviceSetActivity.EXTRAS_DEVICE_ADDRESS, device.getAddress());
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// the item ids are AboutVersionActivity's flags
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.about);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.guide);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(this, AboutVersionActivity.class);
		// Every menu item opens AboutVersionActivity; only this extra differs between the pages.
		intent.putExtra("flag", item.getItemId());
		startActivity(intent);
		return true;
	}
}
