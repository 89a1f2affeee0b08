/*
 * Drives DeviceSetActivity and AccessPortActivity against the BlePeripheral device. It reads back
 * what reached the device through received, which decodes the last written frame to lowercase hex.
 * Each test relies on Screens for a fresh database and link. Keys and seek bar maxima are stored
 * before opening the screen that loads them, and real sleeps are used where the app's own timers
 * must fire.
 */
package com.quavaria.bluetoothcommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavaria.bluetoothcommunication.db.DatabaseManager;
import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.object.IntervalInfo;
import com.quavaria.bluetoothcommunication.ui.AccessPortActivity;
import com.quavaria.bluetoothcommunication.ui.DeviceSetActivity;
import com.quavaria.bluetoothcommunication.util.GattAttributes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import peripheral.BlePeripheral;

public class DeviceLinkTest extends Screens {

	@Test
	public void connectionSetsBothCharacteristicsAndADisconnectClearsThem() {
		// Both characteristics are already set here because start idles the main looper, which
		// delivers the connect and discovery broadcasts.
		ActivityController<DeviceSetActivity> screen = startDevice(BlePeripheral.ADDRESS);
		assertTrue(GattAttributes.mobileToEquipmentCharacteristic.getUuid().toString().startsWith("00001001"));
		assertTrue(GattAttributes.equipmentToMobileCharacteristic.getUuid().toString().startsWith("00001002"));

		device.disconnect();
		// Idling delivers the disconnect broadcast, and that broadcast is what clears the static
		// characteristics.
		idle();
		assertNull(GattAttributes.mobileToEquipmentCharacteristic);
		assertNull(GattAttributes.equipmentToMobileCharacteristic);
		// sendMessage sees the null characteristic and returns false before any write.
		assertFalse(GattAttributes.sendMessage("01"));

		// back on the screen, the bound service links again
		screen.pause().resume();
		idle();
		assertTrue(GattAttributes.sendMessage("01"));
		assertEquals("01", received());
	}

	@Test
	public void pushButtonSendsPressDataOnTouchAndUpDataOnRelease() {
		storeKey(0, "0A0B", "0C", false);
		Button button = key(openDevice(), 0);
		touch(button, MotionEvent.ACTION_DOWN);
		// Upper-case stored hex comes back in lower case, because received reports what was
		// decoded from the frame.
		assertEquals("0a0b", received());
		touch(button, MotionEvent.ACTION_UP);
		assertEquals("0c", received());
	}

	@Test
	public void longPressRepeatsPressDataUntilRelease() throws Exception {
		storeKey(0, "0A", "0B", false);
		Button button = key(openDevice(), 0);
		touch(button, MotionEvent.ACTION_DOWN);
		// The long click starts a repeat. The FF written straight after it is overwritten within
		// 450 ms, which shows that the repeat is running.
		button.performLongClick();
		GattAttributes.sendMessage("FF");
		Thread.sleep(450);
		assertEquals("0a", received());

		touch(button, MotionEvent.ACTION_UP);
		// After the release the up data goes out, and 450 ms later nothing has replaced it, so the
		// repeat has stopped.
		assertEquals("0b", received());
		Thread.sleep(450);
		assertEquals("0b", received());

		// a scroll of the grid cancels the touch instead of releasing it
		touch(button, MotionEvent.ACTION_DOWN);
		button.performLongClick();
		touch(button, MotionEvent.ACTION_CANCEL);
		GattAttributes.sendMessage("FF");
		Thread.sleep(450);
		// FF survives the wait, so a cancel ends the repeat just as a release does.
		assertEquals("ff", received());
	}

	@Test
	public void rockerLatchesAndAlternates() {
		storeKey(1, "01", "02", true);
		Button button = key(openDevice(), 1);
		// Key 1 is a rocker: its first press sends the press data.
		touch(button, MotionEvent.ACTION_DOWN);
		assertEquals("01", received());
		touch(button, MotionEvent.ACTION_UP);
		// The release leaves 01 as the last frame, so a rocker sends nothing when it is released.
		assertEquals("01", received());
		touch(button, MotionEvent.ACTION_DOWN);
		// The second press alternates to the up data.
		assertEquals("02", received());
	}

	@Test
	public void unsetButtonShowsThePromptAndSendsNothing() {
		DeviceSetActivity activity = openDevice();
		GridView grid = activity.findViewById(R.id.gv_mainlay);
		// All 24 grid slots exist even when none is stored; unset slots are labelled OFF- with
		// their one-based number.
		assertEquals(24, grid.getAdapter().getCount());
		assertEquals("OFF-24", ((ButtonInfo) grid.getAdapter().getItem(23)).getTextContent());

		byte[] before = device.lastWritten();
		touch(key(activity, 5), MotionEvent.ACTION_DOWN);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(activity.getString(R.string.dialog_message), shadowOf(prompt).getMessage());
		// assertSame compares the array object itself, so the same instance shows that no frame
		// was written while the prompt appeared.
		assertSame(before, device.lastWritten());
	}

	@Test
	public void seekBarSendsItsShareOfTheMaximumAndIsDisabledWithoutOne() {
		// Stores a maximum of FF for id 0, the red bar, before the screen loads it.
		DatabaseManager.getInstance(RuntimeEnvironment.getApplication())
				.insertIntevalInfo(new IntervalInfo("FF", "0", "FF", 0), BlePeripheral.ADDRESS);
		DeviceSetActivity activity = openDevice();
		SeekBar red = activity.findViewById(R.id.seekbar_red);
		assertTrue(red.isEnabled());
		assertFalse(((SeekBar) activity.findViewById(R.id.seekbar_green)).isEnabled());

		red.setProgress(50);
		// Half of the FF maximum is sent as 80, after the bytes 01 01; green sends 01 02 in
		// SettingsTest.
		assertEquals("010180", received());
		// 2.55 * 5 = 12.75 rounds to 13, padded to a whole byte
		red.setProgress(5);
		assertEquals("01010d", received());
	}

	@Test
	public void receivedBytesShowAsHexWithTheirCountAndTheRssi() throws Exception {
		DeviceSetActivity activity = openDevice();
		GattAttributes.sendMessage("41");
		device.echo();
		idle();
		StringBuilder hex = new StringBuilder();
		for (byte b : device.lastWritten()) {
			hex.append(String.format("%02X ", b));
		}
		// The device screen shows the whole frame as written, framing included, as upper-case
		// bytes each followed by a space, and counts those bytes with a .0 suffix.
		assertEquals(hex.toString(), text(activity, R.id.resciveMsg));
		assertEquals(activity.getString(R.string.rx) + device.lastWritten().length + ".0bytes", text(activity, R.id.space));

		// The RSSI comes from the screen's polling timer, so real time must pass before idling
		// delivers the result.
		idleAfter(1200);
		assertEquals(BlePeripheral.RSSI + " dBm", text(activity, R.id.rssi_value));
	}

	@Test
	public void terminalSendsOnceAndShowsTheDecodedEcho() {
		ActivityController<AccessPortActivity> terminal = startTerminal();
		// the user leaves the screen and comes back
		terminal.pause().resume();
		AccessPortActivity port = terminal.get();
		((EditText) port.findViewById(R.id.edit_messageUart)).setText("0a0b0cxyz");
		// The byte count for the three hex pairs shows before anything is sent.
		assertEquals(port.getString(R.string.is_byte_tx) + "3.0 Bytes", text(port, R.id.TX));

		port.findViewById(R.id.button_SendMsg).performClick();
		idle();
		assertEquals("0a0b0c", received());
		// One click after the pause and resume counts 3 bytes, not 6, so resuming does not double
		// the send.
		assertEquals("发送bytes：3", text(port, R.id.AlltimesStr));

		device.echo();
		idle();
		// Unlike the device screen, the terminal shows the echo decoded to the payload hex and
		// counts 3 payload bytes.
		assertEquals("0a0b0c", text(port, R.id.txtReceiver));
		assertEquals(port.getString(R.string.RX) + "3.0bytes", text(port, R.id.RX));

		port.findViewById(R.id.button_SendMsgcancel).performClick();
		idle();
		assertEquals("", text(port, R.id.txtReceiver));
		// The clear button empties the received text and resets the sent count to 0.
		assertEquals("发送bytes：0", text(port, R.id.AlltimesStr));

		port.findViewById(R.id.back).performClick();
		assertTrue(port.isFinishing());
	}

	@Test
	public void terminalTimedSendRunsFromOnToOff() throws Exception {
		AccessPortActivity port = openTerminal();
		((EditText) port.findViewById(R.id.edit_messageUart)).setText("0d");
		Button timed = port.findViewById(R.id.button_SendMsg1);
		EditText interval = port.findViewById(R.id.edit_timer);

		timed.performClick();
		// An empty interval is refused with a toast, and timing stays off.
		assertEquals("please input the data for ms!", ShadowToast.getTextOfLatestToast());
		interval.setText("5001");
		timed.performClick();
		// 5001 ms is refused as well: the button keeps its off label.
		assertEquals("定时发送关", timed.getText().toString());

		interval.setText("100");
		// the user is in the interval field
		shadowOf(port).setCurrentFocus(interval);
		timed.performClick();
		assertEquals("定时发送开", timed.getText().toString());
		// At 100 ms about a dozen sends fit into 1200 ms; the test asks only for more than 5,
		// which leaves room for a slow machine.
		idleAfter(1200);
		assertEquals("0d", received());
		assertTrue(Integer.parseInt(text(port, R.id.AlltimesStr).replace("发送bytes：", "")) > 5);
		// The terminal's own polling puts the bare RSSI in rssi_text, without the dBm that the
		// device screen adds.
		assertEquals(String.valueOf(BlePeripheral.RSSI), text(port, R.id.rssi_text));

		timed.performClick();
		assertEquals("定时发送关", timed.getText().toString());
		GattAttributes.sendMessage("FF");
		Thread.sleep(300);
		// FF is still the last frame after 300 ms, so the second click stopped the timer.
		assertEquals("ff", received());
	}

	private AccessPortActivity openTerminal() {
		return startTerminal().get();
	}

	/**
	 * Reaches the terminal as a user would, through the device screen's gorge control, so the
	 * service link is already up.
	 */
	private ActivityController<AccessPortActivity> startTerminal() {
		DeviceSetActivity activity = openDevice();
		activity.findViewById(R.id.gorge).performClick();
		return startNext(activity, AccessPortActivity.class);
	}
}
