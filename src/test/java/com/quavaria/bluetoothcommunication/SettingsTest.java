/*
 * Checks the setting screens and how DeviceSetActivity stores and restores settings per device
 * address. Key setup and seek bar setup change the shared AppContext lists in place. Tests that
 * open a setup screen directly therefore fill those lists themselves, then read the same objects
 * back. Key setting mode writes the grid to the database on save, and each address keeps its own
 * rows.
 */
package com.quavaria.bluetoothcommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavaria.bluetoothcommunication.db.DatabaseManager;
import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.object.IntervalInfo;
import com.quavaria.bluetoothcommunication.ui.DeviceKeySetActivity;
import com.quavaria.bluetoothcommunication.ui.DeviceSetActivity;
import com.quavaria.bluetoothcommunication.ui.SeekBarSetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import peripheral.BlePeripheral;

public class SettingsTest extends Screens {
	/**
	 * A second device address, whose rows must stay apart from those of BlePeripheral.ADDRESS.
	 */
	private static final String OTHER_ADDRESS = "00:11:22:AA:BB:DD";

	@Test
	public void keySetupFiltersHexCountsBytesAndOkStoresTheKey() {
		ButtonInfo key = keyInGrid();
		DeviceKeySetActivity setup = openKeySetup();
		// The title numbers the key from 1, one more than position 0.
		assertEquals("按键1设置", text(setup, R.id.key_set_title));

		EditText press = setup.findViewById(R.id.et_title_press_data);
		press.setText("0a-1G");
		// Characters other than hex digits are dropped as they are typed: the dash and the G
		// vanish.
		assertEquals("0a1", press.getText().toString());
		// Three hex characters count as 2.0 bytes, rounded up to a whole byte.
		assertEquals(setup.getString(R.string.is_press_title) + "2.0 Bytes", text(setup, R.id.tv_title_press_data));
		((EditText) setup.findViewById(R.id.et_title_up_data)).setText("ff");
		setup.findViewById(R.id.button_color_set).performClick();
		// This button makes the key a rocker, and its label now shows the on state.
		assertEquals("翘板开", text(setup, R.id.button_color_set));
		setup.findViewById(R.id.key_set_ok).performClick();

		assertTrue(setup.isFinishing());
		assertTrue(key.ismIsSet());
		assertTrue(key.isRocker());
		assertEquals("0a1", key.getmPressMessage());
		// OK writes straight into the ButtonInfo held in AppContext, the same object the test
		// kept.
		assertEquals("ff", key.getmUpMessage());
	}

	@Test
	public void keySetupRefusesOver38CharactersAndBothEmptyUnsets() {
		ButtonInfo key = keyInGrid();
		key.setmIsSet(true);
		key.setmPressData("01");
		key.setmUpData("02");
		DeviceKeySetActivity setup = openKeySetup();
		EditText press = setup.findViewById(R.id.et_title_press_data);

		// Forty characters, more than the 38 the test name allows.
		press.setText("0123456789012345678901234567890123456789");
		setup.findViewById(R.id.key_set_ok).performClick();
		assertEquals("the data is too large.", ShadowToast.getTextOfLatestToast());
		assertFalse(setup.isFinishing());
		// The refused save leaves the stored press data untouched.
		assertEquals("01", key.getmPressData());

		press.setText("");
		((EditText) setup.findViewById(R.id.et_title_up_data)).setText("");
		setup.findViewById(R.id.key_set_ok).performClick();
		// Emptying both fields and pressing OK turns the key back into an unset one and clears its
		// data.
		assertFalse(key.ismIsSet());
		assertNull(key.getmPressData());
		assertNull(key.getmUpMessage());
	}

	@Test
	public void seekBarSetupInsertsUpdatesAndDeletesItsMaximum() {
		// SeekBarSetActivity edits this list in place, so it needs entries for all three bars.
		AppContext.mIntervalList = new ArrayList<IntervalInfo>();
		for (int i = 0; i < 3; i++) {
			AppContext.mIntervalList.add(new IntervalInfo(null, "0", null, i));
		}
		saveMaximum("FF");
		// storedMaximum also asserts a single row, so the second save below must update that row
		// rather than add another.
		assertEquals("FF", storedMaximum(1));
		saveMaximum("80");
		assertEquals("80", storedMaximum(1));
		// An empty maximum deletes the row and also clears the maximum held in the list.
		saveMaximum("");
		assertTrue(DatabaseManager.getInstance(RuntimeEnvironment.getApplication())
				.selectSeekbarInfo(BlePeripheral.ADDRESS).isEmpty());
		assertNull(AppContext.mIntervalList.get(1).getMax());
	}

	@Test
	public void keySettingModeBlinksOpensTheKeySetupAndSavesTheGrid() throws Exception {
		ActivityController<DeviceSetActivity> screen = startDevice(BlePeripheral.ADDRESS);
		DeviceSetActivity device = screen.get();
		TextView keysetting = device.findViewById(R.id.keysetting);
		keysetting.performClick();
		// Entering key setting mode needs the positive button of its confirm dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 250 ms lets the blink timer run; in this mode the setting control shows the save label
		// and each key shows SET- with its number.
		idleAfter(250);
		assertEquals("保存", keysetting.getText().toString());
		assertEquals("SET-3", key(device, 2).getText().toString());

		// In this mode a press opens the key setup for that key instead of sending.
		touch(key(device, 2), MotionEvent.ACTION_DOWN);
		DeviceKeySetActivity setup = openNext(device, DeviceKeySetActivity.class);
		assertEquals("按键3设置", text(setup, R.id.key_set_title));
		((EditText) setup.findViewById(R.id.et_title_press_data)).setText("0102");
		setup.findViewById(R.id.key_set_ok).performClick();
		// a long press opens the key setup once, as the press does
		key(device, 5).performLongClick();
		idleAfter(450);
		// The long press queued exactly one key setup start; the next call finds none.
		assertEquals(DeviceKeySetActivity.class.getName(),
				shadowOf(device).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(device).getNextStartedActivity());

		keysetting.performClick();
		idle();
		// Leaving the mode restores the label and the OFF- text, and saves only set keys: one row,
		// for id 2.
		assertEquals(device.getString(R.string.key_setting), keysetting.getText().toString());
		assertEquals("OFF-3", key(device, 2).getText().toString());
		List<ButtonInfo> saved = DatabaseManager.getInstance(device).selectButtonInfo(BlePeripheral.ADDRESS);
		assertEquals(1, saved.size());
		assertEquals(2, saved.get(0).getId());
		assertEquals("0102", saved.get(0).getmPressData());

		// leaving the screen in key setting mode ends the blinking
		keysetting.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Destroying the screen while the mode is still on must stop the blinking.
		screen.pause().stop().destroy();
		idle();
		ButtonInfo first = AppContext.mButtonInfoList.get(0);
		first.setmColor(0);
		idleAfter(450);
		// A running blink would have changed the color within 450 ms; it stays 0.
		assertEquals(0, first.getmColor());
	}

	@Test
	public void reopenedDeviceScreenRestoresKeysAndSeekBars() {
		storeKey(3, "0A", "0B", true);
		// No name extra is given: the screen works from the address alone.
		ActivityController<DeviceSetActivity> first = start(DeviceSetActivity.class, new Intent()
				.putExtra(DeviceSetActivity.EXTRAS_DEVICE_ADDRESS, BlePeripheral.ADDRESS));
		first.get().findViewById(R.id.btn_green).performClick();
		SeekBarSetActivity setup = openNext(first.get(), SeekBarSetActivity.class);
		((EditText) setup.findViewById(R.id.interval_max_value)).setText("64");
		// 64 in hex is 100, the maximum for green, which is id 1.
		setup.findViewById(R.id.key_set_ok).performClick();
		first.pause().stop().destroy();

		DeviceSetActivity device = openDevice();
		ButtonInfo key = AppContext.mButtonInfoList.get(3);
		assertTrue(key.ismIsSet());
		assertTrue(key.isRocker());
		assertEquals("0A", key.getmPressMessage());
		assertEquals("0B", key.getmUpMessage());
		assertFalse(AppContext.mButtonInfoList.get(0).ismIsSet());
		assertFalse(((SeekBar) device.findViewById(R.id.seekbar_red)).isEnabled());
		SeekBar green = device.findViewById(R.id.seekbar_green);
		assertTrue(green.isEnabled());
		green.setProgress(50);
		// 50 percent of 100 is 50, or 0x32, sent after 01 02; the red bar in DeviceLinkTest sends
		// 01 01 instead.
		assertEquals("010232", received());

		// another device has none of them, and its own settings leave them as they are
		DeviceSetActivity other = startDevice(OTHER_ADDRESS).get();
		// Opening another address reloads the shared key list, so key 3 is unset there.
		assertFalse(AppContext.mButtonInfoList.get(3).ismIsSet());
		assertFalse(((SeekBar) other.findViewById(R.id.seekbar_green)).isEnabled());
		TextView keysetting = other.findViewById(R.id.keysetting);
		keysetting.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The second click leaves the mode and saves the other device's grid under its own
		// address.
		keysetting.performClick();
		other.findViewById(R.id.btn_green).performClick();
		setup = openNext(other, SeekBarSetActivity.class);
		((EditText) setup.findViewById(R.id.interval_max_value)).setText("10");
		setup.findViewById(R.id.key_set_ok).performClick();

		assertEquals(1, DatabaseManager.getInstance(other).selectButtonInfo(BlePeripheral.ADDRESS).size());
		// The other device's maximum of 10 went to its own rows, so the first device still has its
		// single key row and 64.
		assertEquals("64", storedMaximum(1));
	}

	private ButtonInfo keyInGrid() {
		// A one-entry list is enough, because the setup screen here reaches the key at position 0.
		ButtonInfo key = new ButtonInfo(0, false, "00", "OFF-1", false);
		AppContext.mButtonInfoList = new ArrayList<ButtonInfo>();
		AppContext.mButtonInfoList.add(key);
		return key;
	}

	private DeviceKeySetActivity openKeySetup() {
		// The key setup needs both the grid position and the address that it saves under.
		return open(DeviceKeySetActivity.class, new Intent().putExtra("position", 0)
				.putExtra("address", BlePeripheral.ADDRESS));
	}

	private void saveMaximum(String hex) {
		// Always works on id 1, the green entry, under BlePeripheral.ADDRESS.
		SeekBarSetActivity setup = open(SeekBarSetActivity.class, new Intent().putExtra("id", 1)
				.putExtra("address", BlePeripheral.ADDRESS));
		((EditText) setup.findViewById(R.id.interval_max_value)).setText(hex);
		setup.findViewById(R.id.key_set_ok).performClick();
		// Every save, including the empty one that deletes the row, finishes the screen.
		assertTrue(setup.isFinishing());
	}

	private static String storedMaximum(int id) {
		List<IntervalInfo> rows = DatabaseManager.getInstance(RuntimeEnvironment.getApplication())
				.selectSeekbarInfo(BlePeripheral.ADDRESS);
		// Exactly one row is expected, because these tests only ever save id 1.
		assertEquals(1, rows.size());
		assertEquals(id, rows.get(0).getId());
		return rows.get(0).getMaxHex();
	}
}
