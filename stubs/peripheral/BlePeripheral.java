/*
 * Drives the device side through Robolectric's shadows: inRange names the remote device and hooks
 * its connection, and the GATT handle and notify characteristic are only set once the phone
 * connects. So lastWritten, echo and disconnect must come after a connection, while advertise
 * reaches only the scans already running when it is called.
 */
package peripheral;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

/**
 * Stand-in for the BLE device, which can't be had here. It plays the device over Robolectric's
 * Bluetooth shadows (the phone's stack): it advertises a name and address to a scan, answers a
 * connection, offers service 00001000 with 00001001 (written by the phone) and 00001002 (notified
 * to the phone, with its 0x2902 descriptor), and echoes what was last written as a notification
 * on 00001002, as a serial device's loopback does.
 */
public class BlePeripheral {
	public static final String NAME = "BLE Remote";
	public static final String ADDRESS = "00:11:22:AA:BB:CC";
	public static final int RSSI = -60;

	private static final String BASE = "-0000-1000-8000-00805f9b34fb";

	private final BluetoothDevice device;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic notifyCharacteristic;

	private BlePeripheral() {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		ShadowBluetoothDevice shadowDevice = shadowOf(device);
		shadowDevice.setName(NAME);
		shadowDevice.setGattConnectionInterceptor(this::accept);
	}

	/** Puts the device in range of the phone. */
	public static BlePeripheral inRange() {
		return new BlePeripheral();
	}

	/** Sends an advertisement to each scan that is running. */
	public void advertise() {
		byte[] name = NAME.getBytes();
		byte[] record = new byte[name.length + 2];
		record[0] = (byte) (name.length + 1);
		record[1] = 0x09; // complete local name
		System.arraycopy(name, 0, record, 2, name.length);
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter())
				.getLeScanCallbacks()) {
			callback.onLeScan(device, RSSI, record);
		}
	}

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("00001000" + BASE),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00001001" + BASE),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		notifyCharacteristic = new BluetoothGattCharacteristic(UUID.fromString("00001002" + BASE),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(
				UUID.fromString("00002902" + BASE), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notifyCharacteristic);
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		shadowGatt.addDiscoverableService(service);
		shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
		shadowGatt.setRssi(RSSI);
		shadowGatt.notifyConnection(ADDRESS);
	}

	/** The bytes the phone wrote last. */
	public byte[] lastWritten() {
		return shadowOf(gatt).getLatestWrittenBytes();
	}

	/** Sends what the phone wrote last back as a notification on 00001002. */
	public void echo() {
		byte[] bytes = lastWritten().clone();
		notifyCharacteristic.setValue(bytes);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyCharacteristic, bytes);
	}

	/** Drops the connection. */
	public void disconnect() {
		shadowOf(gatt).notifyDisconnection(ADDRESS);
	}
}
