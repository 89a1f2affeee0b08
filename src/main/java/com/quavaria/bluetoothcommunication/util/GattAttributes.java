/*
 * Static state shared by every screen. Once mBluetoothLeService and the two characteristics are
 * set, sendMessage works from any activity. Nulling either of the ones it checks makes it return
 * false without touching the service. lookup maps the known UUID strings to display names.
 */
package com.quavaria.bluetoothcommunication.util;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quavaria.bluetoothcommunication.service.BluetoothLeService;

import java.util.HashMap;

/**
 * The device's GATT attributes and the shared link to it. DeviceSetActivity sets the service and
 * both characteristics; the screens send their hex commands through sendMessage.
 */
public class GattAttributes {
	public static BluetoothLeService mBluetoothLeService;
	// 00001001: phone to device
	public static BluetoothGattCharacteristic mobileToEquipmentCharacteristic;
	// 00001002: device to phone, notified
	public static BluetoothGattCharacteristic equipmentToMobileCharacteristic;

	/**
	 * Keys are full lowercase UUID strings, so a lookup in another case or in the short form falls
	 * back to the default name.
	 */
	private static HashMap<String, String> attributes = new HashMap<String, String>();

	static {
		attributes.put("00001000-0000-1000-8000-00805f9b34fb", "Communication Service");
		attributes.put("00001001-0000-1000-8000-00805f9b34fb", "Mobile To Equipment");
		attributes.put("00001002-0000-1000-8000-00805f9b34fb", "Equipment To Mobile");
	}

	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}

	/**
	 * The bytes that hexChars hex characters make; an odd one is padded to a byte, as hexToBytes
	 * does.
	 */
	public static int getLength(int hexChars) {
		// Rounds up: 3 characters give (3 + 1) / 2 = 2 bytes, 4 give 2, and 0 gives 0.
		return (hexChars + 1) / 2;
	}

	/**
	 * Writes the hex text to the device in its frame (encodeUtil.encodeMessage). False when there
	 * is no link or the write does not go out.
	 */
	public static boolean sendMessage(String hex) {
		if (mBluetoothLeService == null || mobileToEquipmentCharacteristic == null) {
			return false;
		}
		// The characteristic's value is replaced before the write, so the previous frame is gone
		// even if this write is refused.
		mobileToEquipmentCharacteristic.setValue(encodeUtil.encodeMessage(encodeUtil.hexToBytes(hex)));
		return mBluetoothLeService.writeCharacteristic(mobileToEquipmentCharacteristic);
	}
}
