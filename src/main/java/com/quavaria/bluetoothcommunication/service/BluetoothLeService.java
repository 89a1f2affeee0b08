/*
 * Wraps a single BluetoothGatt for the screens that bind to it. A client gets the instance through
 * LocalBinder, calls initialize, then calls connect with an address. Every GATT callback becomes a
 * broadcast carrying one of the ACTION_ strings, so the results of connect, reads and
 * readRemoteRssi reach receivers registered for those actions, not the caller. mBluetoothGatt is
 * the one piece of link state: connect sets it, close and unbinding clear it, and every request
 * method works against it.
 */
package com.quavaria.bluetoothcommunication.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;

/**
 * Holds the GATT connection to one device and reports its events as broadcasts: connected,
 * disconnected, services discovered, data (the characteristic's bytes) and RSSI, both under
 * EXTRA_DATA.
 */
public class BluetoothLeService extends Service {
	/**
	 * These strings are what receivers must register for, so a change here has to match their
	 * intent filters.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String ACTION_GATT_RSSI = "com.example.bluetooth.le.ACTION_GATT_RSSI";
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	// the client characteristic configuration descriptor, which switches notifications on
	private final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Null until initialize succeeds; connect refuses to run without it.
	 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Remembered so that a second connect to the same address reuses mBluetoothGatt instead of
	 * opening another GATT.
	 */
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;

	/**
	 * Every callback only broadcasts and keeps no state, so the view of the link lives in the
	 * receivers.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Only connected and disconnected are reported; the intermediate connecting and
			// disconnecting states send nothing.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				// gatt, not mBluetoothGatt: this can come before connectGatt returns
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery sends nothing, so receivers only hear of services that were
			// found.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendBroadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA,
						characteristic.getValue()));
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// A notified value carries no status, so every change is broadcast; values arrive here
			// only once setClientCharacteristicNotification has switched the notification on.
			sendBroadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA,
					characteristic.getValue()));
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendBroadcast(new Intent(ACTION_GATT_RSSI).putExtra(EXTRA_DATA, rssi));
			}
		}
	};

	/**
	 * Works only inside the process: getService hands the service object itself to the binding
	 * screen.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Android calls onUnbind once all clients have left, so the GATT is released then, and a
		// later bind must call connect again.
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Takes the Bluetooth adapter; false when the phone has none.
	 */
	public boolean initialize() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// A missing BluetoothManager and a missing adapter both end as null, so initialize returns
		// false in either case.
		mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
		return mBluetoothAdapter != null;
	}

	/**
	 * Connects to the device's GATT server; the result comes as a connected or disconnected
	 * broadcast. The open connection is reused for the same address.
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// Reconnecting the existing GATT keeps its callback; the outcome again arrives only as a
		// broadcast.
		if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress)) {
			return mBluetoothGatt.connect();
		}
		mBluetoothDeviceAddress = address;
		// autoConnect false asks for a direct connection attempt now. True here means only that
		// the GATT was opened, not that the link is up.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false,
				mGattCallback);
		return true;
	}

	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		// The stored address stays, but with mBluetoothGatt null the next connect opens a fresh
		// GATT, even for the same address.
		mBluetoothGatt.close();
		mBluetoothGatt = null;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		// Returns null, not an empty list, when no GATT is open; the list stays empty until
		// discovery has finished.
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		// False without a GATT or when the stack does not accept the request, for instance while
		// another GATT operation is pending; the write's outcome is not reported back by this
		// service.
		return mBluetoothGatt != null && mBluetoothGatt.writeCharacteristic(characteristic);
	}

	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		return mBluetoothGatt != null && mBluetoothGatt.readCharacteristic(characteristic);
	}

	public boolean readRemoteRssi() {
		return mBluetoothGatt != null && mBluetoothGatt.readRemoteRssi();
	}

	/**
	 * Switches the GATT's local notification for the characteristic.
	 */
	public boolean setServiceCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		return mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
	}

	/**
	 * Switches the notification locally and on the device, through its client configuration
	 * descriptor.
	 */
	public boolean setClientCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		setServiceCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		// Without that descriptor the device cannot be told, so the method returns false even
		// though the local switch above has already changed.
		if (descriptor == null) {
			return false;
		}
		descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		// The descriptor write completes later, so true means only that it was started.
		return mBluetoothGatt.writeDescriptor(descriptor);
	}
}
