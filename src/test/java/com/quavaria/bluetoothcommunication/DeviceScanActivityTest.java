/*
 * Checks the scan screen through Robolectric's Bluetooth adapter shadow. It covers which
 * permissions the screen asks for, that scanning depends on them, how results fill the list, and
 * where a tap or a menu item leads.
 */
package com.quavaria.bluetoothcommunication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.quavaria.bluetoothcommunication.ui.AboutVersionActivity;
import com.quavaria.bluetoothcommunication.ui.DeviceScanActivity;
import com.quavaria.bluetoothcommunication.ui.DeviceSetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import peripheral.BlePeripheral;

public class DeviceScanActivityTest extends Screens {

	@Test
	public void scanListsTheDeviceOnceAndATapOpensItsScreen() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		DeviceScanActivity scan = open(DeviceScanActivity.class, new Intent());
		device.advertise();
		// A second advertisement from the same device must not add a row.
		device.advertise();
		ListView list = scan.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(BlePeripheral.NAME + "\n" + BlePeripheral.ADDRESS, list.getAdapter().getItem(0));

		shadowOf(list).performItemClick(0);
		// After the tap, no scan callback is registered with the adapter any more.
		assertTrue(scanning().isEmpty());
		DeviceSetActivity opened = openNext(scan, DeviceSetActivity.class);
		assertEquals(BlePeripheral.NAME, opened.getIntent().getStringExtra(DeviceSetActivity.EXTRAS_DEVICE_NAME));
		assertEquals(BlePeripheral.ADDRESS, opened.getIntent().getStringExtra(DeviceSetActivity.EXTRAS_DEVICE_ADDRESS));
		// The equipment list control finishes the device screen.
		opened.findViewById(R.id.equipmentlist).performClick();
		assertTrue(opened.isFinishing());
	}

	@Test
	public void withoutPermissionItAsksAndDoesNotScan() {
		DeviceScanActivity scan = open(DeviceScanActivity.class, new Intent());
		// Nothing was granted, so the Android 12 permission pair is requested and onResume
		// registers no scan.
		assertArrayEquals(new String[] { Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT },
				shadowOf(scan).getLastRequestedPermission().requestedPermissions);
		assertTrue(scanning().isEmpty());
	}

	@Test
	public void menuOpensTheAboutAndGuidePages() {
		DeviceScanActivity scan = open(DeviceScanActivity.class, new Intent());
		RoboMenu menu = new RoboMenu(scan);
		scan.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());
		String[] pages = { "about.html", "guild.html" };
		for (int flag = 1; flag <= 2; flag++) {
			// Each selection queues one activity start, which openNext then takes in order.
			assertTrue(scan.onOptionsItemSelected(menu.findItem(flag)));
			AboutVersionActivity page = openNext(scan, AboutVersionActivity.class);
			WebView web = page.findViewById(R.id.wbView);
			assertEquals("file:///android_res/raw/" + pages[flag - 1], shadowOf(web).getLastLoadedUrl());
		}
		assertEquals(scan.getString(R.string.about), menu.findItem(1).getTitle().toString());
	}

	private static java.util.Set<BluetoothAdapter.LeScanCallback> scanning() {
		// The default adapter's shadow keeps the registered LeScanCallbacks, so an empty set means
		// no scan is running.
		return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks();
	}
}
