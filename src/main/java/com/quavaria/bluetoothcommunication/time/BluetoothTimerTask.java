/*
 * Meant to be scheduled on a java.util.Timer, so run executes on the timer's thread and only
 * issues requests. With a null characteristic it polls the RSSI alone, and while the service has
 * no GATT both calls simply return false.
 */
package com.quavaria.bluetoothcommunication.time;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quavaria.bluetoothcommunication.service.BluetoothLeService;

import java.util.TimerTask;

/**
 * Polls the connected device: each run asks for the remote RSSI and reads the given
 * characteristic. The answers come back as the service's RSSI and data broadcasts.
 */
public class BluetoothTimerTask extends TimerTask {
	private BluetoothLeService mBluetoothLeService;
	private BluetoothGattCharacteristic mCharacteristic;

	public BluetoothTimerTask(BluetoothLeService bluetoothLeService,
			BluetoothGattCharacteristic characteristic) {
		mBluetoothLeService = bluetoothLeService;
		mCharacteristic = characteristic;
	}

	@Override
	public void run() {
		mBluetoothLeService.readRemoteRssi();
		if (mCharacteristic != null) {
			mBluetoothLeService.readCharacteristic(mCharacteristic);
		}
	}
}
