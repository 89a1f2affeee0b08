package com.quavaria.bluetoothcommunication;

import android.app.Application;

import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.object.IntervalInfo;

import java.util.List;

/**
 * The application. DeviceSetActivity fills both lists for the open device; the setting screens
 * edit their entries in place.
 */
public class AppContext extends Application {
	// the 24 grid buttons
	public static List<ButtonInfo> mButtonInfoList;
	// the red, green and blue seek bars (ids 0, 1, 2)
	public static List<IntervalInfo> mIntervalList;
}
