/*
 * Base for the screen tests: each test gets a cleared database singleton, no service or
 * characteristics in GattAttributes, and a fresh BlePeripheral in range. start takes an activity
 * through its whole visible lifecycle, remembers its controller for teardown and runs the main
 * looper, so the broadcasts and bindings posted during start-up have landed before a test looks.
 * The helpers read what the device last received, press grid keys and wait for the app's timers.
 */
package com.quavaria.bluetoothcommunication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.quavaria.bluetoothcommunication.db.DatabaseManager;
import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.ui.DeviceSetActivity;
import com.quavaria.bluetoothcommunication.util.GattAttributes;
import com.quavaria.bluetoothcommunication.util.encodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import peripheral.BlePeripheral;

/** Each screen test starts from an empty database, no link, and the stand-in device in range. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
	protected BlePeripheral device;
	/**
	 * Every controller that start made, so closeScreens can tear down whatever a test left open.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void freshStart() throws Exception {
		// the app's singletons outlive one test's application
		Field instance = DatabaseManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Left over from an earlier test, these would let sendMessage write through a service from
		// a finished application.
		GattAttributes.mBluetoothLeService = null;
		GattAttributes.mobileToEquipmentCharacteristic = null;
		GattAttributes.equipmentToMobileCharacteristic = null;
		device = BlePeripheral.inRange();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> controller : opened) {
			// Screens that a test already destroyed, as SettingsTest does, are skipped; the rest
			// go through pause, stop and destroy in lifecycle order.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
	}

	protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// setup runs create, start, post-create and resume and makes the window visible, so the
		// views are laid out when a test finds them.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		idle();
		return controller;
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		return start(type, intent).get();
	}

	protected DeviceSetActivity openDevice() {
		return startDevice(BlePeripheral.ADDRESS).get();
	}

	protected ActivityController<DeviceSetActivity> startDevice(String address) {
		return start(DeviceSetActivity.class, new Intent()
				.putExtra(DeviceSetActivity.EXTRAS_DEVICE_NAME, BlePeripheral.NAME)
				.putExtra(DeviceSetActivity.EXTRAS_DEVICE_ADDRESS, address));
	}

	/** Opens the screen that from started last, checking that it is of that type. */
	protected <T extends Activity> T openNext(Activity from, Class<T> type) {
		return startNext(from, type).get();
	}

	protected <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
		// Each call takes the next queued start from the activity's shadow, so two calls return
		// the two started screens in order.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** Stores a set key for the stand-in, as the key setting mode saves it. */
	protected static void storeKey(int id, String press, String up, boolean rocker) {
		ButtonInfo info = new ButtonInfo(id, false, "00", "OFF-" + (id + 1), true);
		info.setmPressData(press);
		info.setmUpData(up);
		info.setRocker(rocker);
		// Written to the database, so it must come before the device screen that loads the grid is
		// opened.
		DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).insertButtonInfo(info,
				BlePeripheral.ADDRESS);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's timers run for ms, then delivers what they posted. */
	protected static void idleAfter(long ms) throws InterruptedException {
		// The app's timers run on their own threads, not on the main looper, so only real time
		// lets them fire; idling then delivers what they posted.
		Thread.sleep(ms);
		idle();
	}

	/** The hex that the device's last received frame carries. */
	protected String received() {
		// Cloned so that decodeMessage works on a copy and lastWritten keeps the very array the
		// device holds, which assertSame in DeviceLinkTest depends on.
		return encodeUtil.decodeMessage(device.lastWritten().clone());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static Button key(DeviceSetActivity activity, int position) {
		GridView grid = activity.findViewById(R.id.gv_mainlay);
		// The child index equals the grid position only while the grid shows from its first item,
		// as it does after layout in these tests.
		return grid.getChildAt(position).findViewById(R.id.button);
	}

	protected static void touch(View view, int action) {
		// A single pointer event at (1, 1) with down time and event time 0 is enough for the
		// button's touch handling; recycle returns it to the pool.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
