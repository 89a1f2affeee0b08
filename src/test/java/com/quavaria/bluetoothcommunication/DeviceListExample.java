/*
 * Runs as a JUnit method so that it can use Robolectric's simulated Android. It grants the scan
 * permissions so that onResume scans, launches whatever activity the manifest marks as launcher,
 * lets the BlePeripheral device advertise and prints each list row on one line. Native graphics
 * mode makes drawing the decor view produce real pixels for the saved PNG.
 */
package com.quavaria.bluetoothcommunication;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import peripheral.BlePeripheral;

/**
 * Not a test: the README's start. Starts the app's launcher as Android would, with the stand-in
 * device in range, prints what its list shows and saves a picture of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceListExample {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		BlePeripheral device = BlePeripheral.inRange();

		// Resolving the launcher from the manifest means the example follows a change of launcher
		// activity; the cast below still expects a ListActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		ListActivity screen = (ListActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		device.advertise();
		// The scan callback posts its list update to the main looper, so idling is what fills the
		// list.
		shadowOf(Looper.getMainLooper()).idle();

		for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
			System.out.println("device list: " + screen.getListAdapter().getItem(i).toString().replace('\n', ' '));
		}
		View view = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target/
		// does not exist there.
		File png = new File("target/device-list.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: " + png.getAbsolutePath());
	}
}
