/*
 * Runs the control screen for one Bluetooth LE device whose address arrives in the launching
 * intent. onCreate builds the 24 button slots and 3 seek-bar slots in AppContext, fills them from
 * the database, binds BluetoothLeService and, once it is bound, connects to the address.
 * Broadcasts from the service drive the rest: service discovery picks the write and notify
 * characteristics, stores them in GattAttributes and starts a once-a-second polling timer, while
 * data and RSSI broadcasts update the text views. Seek-bar moves and button presses go out as hex
 * strings through GattAttributes.sendMessage, and key-setting mode saves the button list back to
 * the database.
 */
package com.quavaria.bluetoothcommunication.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.quavaria.bluetoothcommunication.AppContext;
import com.quavaria.bluetoothcommunication.R;
import com.quavaria.bluetoothcommunication.adapter.ButtonAdapter;
import com.quavaria.bluetoothcommunication.db.DatabaseManager;
import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.object.IntervalInfo;
import com.quavaria.bluetoothcommunication.service.BluetoothLeService;
import com.quavaria.bluetoothcommunication.time.BluetoothTimerTask;
import com.quavaria.bluetoothcommunication.util.GattAttributes;
import com.quavaria.bluetoothcommunication.util.IKeyPositionListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives key positions from the button adapter through IKeyPositionListener and handles clicks
 * on every header button and seek-bar button.
 */
public class DeviceSetActivity extends Activity implements OnClickListener,
		IKeyPositionListener {
	private final static String TAG = "qh";
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

	private String mDeviceName;
	private String mDeviceAddress;
	/**
	 * Non-null only while the service is bound; the same reference is copied into
	 * GattAttributes.mBluetoothLeService so other classes can reach it.
	 */
	private BluetoothLeService mBluetoothLeService;
	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	private boolean mConnected = false;
	private BluetoothGattCharacteristic mNotifyCharacteristic;

	private final String LIST_NAME = "NAME";
	private final String LIST_UUID = "UUID";
	private List<ButtonInfo> mButtonInfoList;
	private GridView mGridView;// 按键设置
	private ButtonAdapter mButtonAdapter;// 按键适配器
	// 右边设置
	private TextView equipmentlist; // 选择设备
	private TextView keysetting;// 按键设置
	private TextView resciveMsg; // 硬件返回的数据
	private Button mBtnSerialPort;
	private AppContext mAppContext;// 上下文
	private Context mContext;

	// 滚动条
	private SeekBar mSbRed;
	private SeekBar mSbGreen;
	private SeekBar mSbBlue;
	// 滚动条按钮
	private Button mBtnRed;
	private Button mBtnBlue;
	private Button mBtnGreen;
	// rssi码控件
	private TextView mTvRSSI;

	/**
	 * Set to AppContext.mIntervalList in onResume; the seek-bar listeners index it by id (0 red, 1
	 * green, 2 blue) and need it assigned before they run.
	 */
	private List<IntervalInfo> mInterList = null;

	/**
	 * True once startTimer has run, so repeated discoveries do not schedule the same task twice; a
	 * disconnect or onDestroy sets it back to false.
	 */
	private boolean isRun = false;

	/**
	 * Running hex text of received bytes, each byte written as "XX " (three characters).
	 */
	private String dataString = "";

	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The binder is the service's LocalBinder, so the cast gives the running
			// BluetoothLeService instance directly.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			GattAttributes.mBluetoothLeService = mBluetoothLeService;
			// A failed initialize ends the screen without connecting.
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
				return;
			}
			mBluetoothLeService.connect(mDeviceAddress);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.e(TAG, "Unable to initialize Bluetooth");
			mBluetoothLeService = null;
			GattAttributes.mBluetoothLeService = mBluetoothLeService;
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

		}
	};

	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device.
	// ACTION_GATT_RSSI: received the RSSI value.
	/**
	 * 接收蓝牙相关数据，更新TextView
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action string here matches one added in makeGattUpdateIntentFilter; an action
			// not listed there never reaches this method.
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {

				// A disconnect clears the shared characteristics and stops the polling timer. The
				// bound service stays, so onResume connects again, and displayGattServices sets
				// them again on the next service discovery.
				mConnected = false;
				GattAttributes.equipmentToMobileCharacteristic = null;
				GattAttributes.mobileToEquipmentCharacteristic = null;
				// A cancelled Timer and its task cannot be scheduled again, so both are set to null
				// and startTimer creates new ones.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
					mBluetoothTimerTask = null;
					isRun = false;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// Discovery can arrive after the binding has dropped and cleared the service, and
				// displayGattServices uses the service without checking.
				if (mBluetoothLeService != null)
					displayGattServices(mBluetoothLeService
							.getSupportedGattServices());
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				Log.v(TAG, "dataString:" + dataString.length());
				// Cleared before appending once over 40 characters, so the view shows only a few
				// recent packets. For example, 14 bytes give 42 characters, and the next packet
				// starts a fresh string.
				if (dataString.length() > 40) {
					dataString = "";
				}
				byte[] msg = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
				if (msg != null) {
					final StringBuilder stringBuilder = new StringBuilder(msg.length);
					for (byte byteChar : msg)
						stringBuilder.append(String.format("%02X ", byteChar));
					dataString += stringBuilder.toString();
					resciveMsg.setText(dataString);
					// Each byte is shown as three characters ("%02X "), so the text holds length / 3 bytes.
					RX.setText(getString(R.string.rx)
							+ dataString.length() / 3 + ".0bytes");
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_RSSI".equals(action)) {
				// A missing extra reads as 0 and shows "0 dBm".
				int rssi = intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA", 0);
				mTvRSSI.setText(String.valueOf(rssi) + " dBm");
			}
		}
	};
	/**
	 * Polling timer and its task; both are created in startTimer and dropped on disconnect so a
	 * new pair can be scheduled.
	 */
	private Timer mTimer;
	private BluetoothTimerTask mBluetoothTimerTask;
	private DatabaseManager mDatabaseManager;
	private TextView RX;

	/**
	 * 开启计时器
	 */
	private void startTimer() {
		// The task gets whatever GattAttributes.equipmentToMobileCharacteristic holds at creation
		// time. With no bound service no task is made and nothing is scheduled; otherwise it runs
		// first after 1000 ms and then every 1000 ms.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mBluetoothTimerTask == null && mBluetoothLeService != null) {
			mBluetoothTimerTask = new BluetoothTimerTask(mBluetoothLeService,
					GattAttributes.equipmentToMobileCharacteristic);
		}
		if (mTimer != null && mBluetoothTimerTask != null
				&& mBluetoothLeService != null && isRun == false) {
			mTimer.schedule(mBluetoothTimerTask, 1000, 1000);

		}
		// isRun becomes true on every call, whether or not a schedule happened, so later calls
		// schedule nothing until it is reset.
		isRun = true;
	}

	// 初始化App全局变量
	private void initDeviceComponent() {
		// init buttonList
		if (AppContext.mButtonInfoList != null) {
			// Clearing and replacing the shared lists discards any state another screen left for a
			// previous device before this one is filled.
			AppContext.mButtonInfoList.clear();
			AppContext.mButtonInfoList = null;
		}
		AppContext.mButtonInfoList = new ArrayList<ButtonInfo>();
		// init intervalList
		if (AppContext.mIntervalList != null) {
			AppContext.mIntervalList.clear();
			AppContext.mIntervalList = null;
		}
		AppContext.mIntervalList = new ArrayList<IntervalInfo>();
		// 初始化buttonlist
		for (int i = 0; i < 24; i++) {
			// Ids run 0 to 23, and labels run "OFF-1" to "OFF-24", one above the id; syncButton
			// matches database rows on these ids.
			ButtonInfo buttonInfo = new ButtonInfo(i, false, "00", "OFF-" + (i+1), false);
			AppContext.mButtonInfoList.add(buttonInfo);

		}
		// init intervallist
		for (int i = 0; i < 3; i++) {
			// One slot per seek bar, ids 0, 1 and 2 in the same order as the red, green and blue
			// listeners.
			IntervalInfo info = new IntervalInfo(null, "0", null, i);
			AppContext.mIntervalList.add(info);
		}

	}

	// 从数据库查询按钮数据
	private void syncButton() {

		// 该APP状态下的按钮数据
		int size = AppContext.mButtonInfoList.size();
		// 数据库里面该设备的按钮
		ArrayList<ButtonInfo> dataBaseBtnInfoList = mDatabaseManager
				.selectButtonInfo(mDeviceAddress);

		// 同步信息
		for (int i = 0; i < size; i++) {
			ButtonInfo info = AppContext.mButtonInfoList.get(i);
			for (int j = 0; j < dataBaseBtnInfoList.size(); j++) {
				ButtonInfo tempInfo = dataBaseBtnInfoList.get(j);
				// 按钮id是主键
				if (info.getId() == tempInfo.getId()) {
					// Every database row whose id equals this button's id overwrites its data;
					// buttons with no row keep the defaults from initDeviceComponent, and rows
					// with ids outside 0 to 23 are ignored.
					info.setmPressData(tempInfo.getmPressData());
					info.setmUpData(tempInfo.getmUpData());
					info.setmUpMessage(tempInfo.getmUpData());
					info.setmPressMessage(tempInfo.getmPressData());
					info.setRocker(tempInfo.isRocker());
					info.setmIsSet(tempInfo.ismIsSet());
				}
			}
		}
		// 更新显示
		mButtonAdapter = new ButtonAdapter(this,
				AppContext.mButtonInfoList, mDeviceAddress);
		// A new adapter is built each time, so it always wraps the list that initDeviceComponent
		// just created.
		mGridView.setAdapter(mButtonAdapter);

	}

	// 从数据库同步滚动条数据
	private void syncSeekBar() {
		// 数据库里面该设备的滚动条
		ArrayList<IntervalInfo> intevalListDatabase = mDatabaseManager
				.selectSeekbarInfo(mDeviceAddress);

		// 同步信息
		List<IntervalInfo> intervalApplication = AppContext.mIntervalList;
		// Only the maximum is taken from the database, copied into both the hex field and the
		// field that generationHexData reads.
		for (int i = 0; i < intervalApplication.size(); i++) {
			IntervalInfo info = intervalApplication.get(i);
			for (int j = 0; j < intevalListDatabase.size(); j++) {
				IntervalInfo tempInfo = intevalListDatabase.get(j);
				// 主键id同
				if (info.getId() == tempInfo.getId()) {
					info.setMaxHex(tempInfo.getMaxHex());
					info.setMax(tempInfo.getMaxHex());
				}
			}
		}
		// 更新显示，未设置最大值的滚动条不可用
		for (int j = 0; j < intervalApplication.size(); j++) {
			IntervalInfo info = intervalApplication.get(j);
			int type = info.getId();
			String max = info.getMaxHex();
			// A bar without a stored maximum is reset to 0 and disabled, because generationHexData
			// has nothing to scale against; a bar with one is only enabled and keeps its current
			// position.
			if (max == null || max.equals("")) {
				if (type == 0) {
					mSbRed.setProgress(0);
					mSbRed.setEnabled(false);
				} else if (type == 1) {
					mSbGreen.setProgress(0);
					mSbGreen.setEnabled(false);
				} else if (type == 2) {
					mSbBlue.setProgress(0);
					mSbBlue.setEnabled(false);
				}
			} else if (max != null && !max.equals("")) {
				if (info.getId() == 0) {
					mSbRed.setEnabled(true);
				} else if (info.getId() == 1) {
					mSbGreen.setEnabled(true);
				} else if (info.getId() == 2) {
					mSbBlue.setEnabled(true);
				}
			}
		}
	}



	/**
	 * Looks up every view this screen uses and routes the header, serial-port and seek-bar button
	 * clicks to onClick; it must run before any code that touches these fields.
	 */
	private void setViewUP() {

		// 接收字节数
		RX = findViewById(R.id.space);

		// rssi
		mTvRSSI = findViewById(R.id.rssi_value);

		// 按钮
		mBtnRed = findViewById(R.id.btn_camera);
		mBtnBlue = findViewById(R.id.btn_blue);
		mBtnGreen = findViewById(R.id.btn_green);

		// gridview 按钮
		mGridView = findViewById(R.id.gv_mainlay);

		// 设备列表
		equipmentlist = findViewById(R.id.equipmentlist);
		// 滚动条
		mSbBlue = findViewById(R.id.seekbar_blue);

		mSbRed = findViewById(R.id.seekbar_red);

		mSbGreen = findViewById(R.id.seekbar_green);

		equipmentlist.setOnClickListener(this);

		// 按键设置
		keysetting = findViewById(R.id.keysetting);
		keysetting.setOnClickListener(this);

		// 返回消息
		resciveMsg = findViewById(R.id.resciveMsg);
		// 串口
		mBtnSerialPort = findViewById(R.id.gorge);
		mBtnSerialPort.setOnClickListener(this);

		// 滚动条控件的按钮

		mBtnRed.setOnClickListener(this);

		mBtnBlue.setOnClickListener(this);
		mBtnGreen.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceset_activity);
		// 上下文等基础初始化
		mContext = this;
		final Intent intent = getIntent();
		mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
		mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
		// 初始化数据库管理
		mDatabaseManager = DatabaseManager.getInstance(mContext);
		// Views must exist before syncButton sets the grid adapter. initDeviceComponent must also
		// run before syncButton, which reads the list it builds.
		setViewUP();
		// 初始化全局变量
		initDeviceComponent();
		// 从数据库同步按钮
		syncButton();

		// On finger release the adapter's send timer is cancelled and the grid redrawn, so sending
		// tied to a held button stops when the touch ends.
		mGridView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					Timer timer = mButtonAdapter.getmSendMessageTimer();
					if (timer != null) {
						timer.cancel();
					}
					mButtonAdapter.notifyDataSetChanged();
					break;

				default:
					break;

				}
				// Returning false leaves the event unconsumed, so the grid still does its normal
				// touch handling.
				return false;
			}
		});

		// BIND_AUTO_CREATE starts the service if needed; connecting waits for onServiceConnected,
		// not this call.
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

		// 滚动条
		mSbRed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Red uses interval slot 0 and command prefix "0101"; green and blue below use
				// slots 1 and 2 with "0102" and "0103".
				IntervalInfo info = mInterList.get(0);
				String str = generationHexData(progress, info);
				// An odd-length hex string gets a leading zero so the payload is whole bytes, e.g.
				// "a" becomes "0A".
				if (str != null && str.length() % 2 != 0) {
					str = "0" + str;
				}
				if (str != null) {
					// For example, with a maximum of "FF" and progress 4, the value is "a", padded
					// to "0A", and "01010A" is sent.
					str = "0101" + str.toUpperCase();
					GattAttributes.sendMessage(str);
					Log.i("jjf", "red-->onProgressChanged()");
				}
				Log.i(TAG, "progress = " + progress);
			}
		});
		mSbBlue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Blue reads slot 2 and sends with prefix "0103".
				IntervalInfo info = mInterList.get(2);
				String str = generationHexData(progress, info);
				if (str != null && str.length() % 2 != 0) {
					str = "0" + str;
				}
				if (str != null) {
					str = "0103" + str.toUpperCase();
					GattAttributes.sendMessage(str);
				}
				Log.i(TAG, "progress = " + progress);
			}
		});
		mSbGreen.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Green reads slot 1 and sends with prefix "0102".
				IntervalInfo info = mInterList.get(1);
				String str = generationHexData(progress, info);
				if (str != null && str.length() % 2 != 0) {
					str = "0" + str;
				}
				if (str != null) {
					str = "0102" + str.toUpperCase();
					GattAttributes.sendMessage(str);
				}
				Log.i(TAG, "str ================ " + str);
			}

		});
	}

	/**
	 * 根据滚动条来控制
	 * 
	 * @param progress 滚动条进度（百分比）
	 * @param info 滚动条的最大值信息
	 * @return 按进度换算出的十六进制字符串，未设置最大值时为null
	 */
	private String generationHexData(int progress, IntervalInfo info) {
		// Returns null when the slot has no maximum, and the callers then send nothing.
		String str = null;
		if (info.getMax() != null) {
			// The stored maximum is parsed as hexadecimal, e.g. "FF" is 255.
			BigInteger orgBig = new BigInteger(info.getMax(), 16);

			BigDecimal orgDecimal = new BigDecimal(orgBig.toString());

			// Dividing by 100 always gives an exact decimal, so no rounding mode is needed here;
			// 255 becomes 2.55.
			BigDecimal pecentDecimal = orgDecimal.divide(new BigDecimal("100"));

			BigDecimal sendBigDecimal = pecentDecimal.multiply(new BigDecimal(
					String.valueOf(progress)));

			// Rounds half up to a whole number: 2.55 times 50 is 127.50, which becomes 128.
			BigDecimal absSendBigDecimal = sendBigDecimal.setScale(0,
					BigDecimal.ROUND_HALF_UP);

			BigInteger sendBigInteger = new BigInteger(
					absSendBigDecimal.toString());

			// Lowercase hex without padding, e.g. 128 gives "80"; the callers uppercase and pad
			// it.
			str = sendBigInteger.toString(16);
		}
		return str;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mContext = this;
		// Registered here and unregistered in onPause, so broadcasts are only handled while the
		// screen is in the foreground.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		Log.v(TAG, "Connect request result=");
		// On the first resume the service is usually not yet bound and onServiceConnected connects
		// instead; on later resumes this reconnects, for example after a disconnect.
		if (mBluetoothLeService != null) {
			boolean result = mBluetoothLeService.connect(mDeviceAddress);
			Log.v(TAG, "Connect request result=" + result);
		}

		// 更新配置信息
		mButtonAdapter.notifyDataSetChanged();

		// 同步滚动条信息
		mInterList = AppContext.mIntervalList;
		// Runs on every resume, so a maximum saved in SeekBarSetActivity takes effect as soon as
		// that screen returns here.
		syncSeekBar();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must pair with the registerReceiver in onResume; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The binding and the static service reference end with the activity, and the polling
		// and blink timers stop with them.
		unbindService(mServiceConnection);
		mBluetoothLeService = null;
		GattAttributes.mBluetoothLeService = null;

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			isRun = false;
		}
		if (mBtnTimer != null) {
			mBtnTimer.cancel();
			mBtnTimer = null;
		}
	}

	/**
	 * 获取该设备的所有特征值
	 * 
	 * @param gattServices
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		// Resets mGattCharacteristics on each discovery, so it holds only the latest results.
		if (gattServices == null)
			return;
		String uuid = null;
		final String unknownServiceString = getResources().getString(
				R.string.unknown_service);
		final String unknownCharaString = getResources().getString(
				R.string.unknown_characteristic);
		ArrayList<HashMap<String, String>> gattServiceData = new ArrayList<HashMap<String, String>>();
		ArrayList<ArrayList<HashMap<String, String>>> gattCharacteristicData = new ArrayList<ArrayList<HashMap<String, String>>>();
		mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

		// Loops through available GATT Services.
		for (BluetoothGattService gattService : gattServices) {

			// Only services whose UUID begins with "00001000" are used; all others are skipped
			// entirely.
			if (gattService.getUuid().toString().startsWith("00001000")) {
				HashMap<String, String> currentServiceData = new HashMap<String, String>();
				// 获得service的UUID
				uuid = gattService.getUuid().toString();
				currentServiceData.put(
						LIST_NAME,
						GattAttributes.lookup(uuid,
								unknownServiceString));
				currentServiceData.put(LIST_UUID, uuid);
				gattServiceData.add(currentServiceData);

				ArrayList<HashMap<String, String>> gattCharacteristicGroupData = new ArrayList<HashMap<String, String>>();
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();

				// Loops through available Characteristics.
				for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

					charas.add(gattCharacteristic);
					HashMap<String, String> currentCharaData = new HashMap<String, String>();

					uuid = gattCharacteristic.getUuid().toString();
					currentCharaData.put(
							LIST_NAME,
							GattAttributes.lookup(uuid,
									unknownCharaString));
					currentCharaData.put(LIST_UUID, uuid);
					gattCharacteristicGroupData.add(currentCharaData);

					// A characteristic starting "00001001" is the write path from phone to device,
					// and one starting "00001002" is the path from device to phone.
					if (gattCharacteristic.getUuid().toString()
							.startsWith("00001001")) {// 手机发往设备

						gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
						Log.e("liujw",
								"###################1001 : "
										+ gattCharacteristic.getUuid()
												.toString());
						// Stored in GattAttributes so that GattAttributes.sendMessage can reach
						// the write characteristic.
						GattAttributes.mobileToEquipmentCharacteristic = gattCharacteristic;
						mBluetoothLeService.setServiceCharacteristicNotification(
								gattCharacteristic, true);

					} else if (gattCharacteristic.getUuid().toString()
							.startsWith("00001002")) {// 设备返回

						int charaProp = gattCharacteristic.getProperties();

						Log.e("liujw",
								"###################1002 : "
										+ gattCharacteristic.getUuid()
												.toString());
						// The device-to-phone characteristic is used only when it supports
						// notifications; otherwise the shared read characteristic stays unset.
						if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
							mNotifyCharacteristic = gattCharacteristic;
							gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_SIGNED
									| BluetoothGattCharacteristic.PROPERTY_NOTIFY);
							mNotifyCharacteristic
									.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							mBluetoothLeService
									.setClientCharacteristicNotification(
											mNotifyCharacteristic, true);
							// Must be set before startTimer below, because the polling task takes
							// this characteristic when it is created.
							GattAttributes.equipmentToMobileCharacteristic = gattCharacteristic;
						}



						// Called for every "00001002" characteristic, even one without notify;
						// isRun keeps a second schedule from being added.
						startTimer();

					}

				}

				mGattCharacteristics.add(charas);
				gattCharacteristicData.add(gattCharacteristicGroupData);
			}
		}

	}

	/**
	 * Static, since it builds the same five-action filter each time, one per branch in
	 * mGattUpdateReceiver.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_RSSI");
		return intentFilter;
	}

	/**
	 * 闪烁功能
	 */
	private int currentColor = 0;
	/**
	 * The two colours alternate on each blink tick: tick 0 uses colors[0], tick 1 colors[1], tick
	 * 2 colors[0] again.
	 */
	final int colors[] = new int[] { 
			R.color.button_san_color, R.color.button_set_color };
	/**
	 * Created on the main thread, so updateDataSet runs there even though the blink timer posts
	 * from a background thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mButtonAdapter.updateDataSet("SET-",
					colors[currentColor % colors.length]);
			currentColor++;
			super.handleMessage(msg);
		}
	};
	/**
	 * Non-null only while key-setting mode is active; created in the dialog's confirm handler and
	 * cancelled on save or in onDestroy.
	 */
	Timer mBtnTimer = null;

	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		// The seek-bar buttons pass the slot id (0 red, 1 green, 2 blue) and device address to
		// SeekBarSetActivity; onResume reloads the bars when it returns.
		switch (v.getId()) {

		case R.id.equipmentlist: {

			finish();

		}
			break;

		case R.id.keysetting: {
			// The label reads "保存" only in key-setting mode, so this press saves: it stops the
			// blink, restores the "OFF-" labels, clears each button's key-setting flag and commits
			// the whole list for this device.
			if (keysetting.getText().equals("保存")) {
				mBtnTimer.cancel();
				mBtnTimer = null;
				keysetting.setText(mContext
						.getText(R.string.key_setting));

				mButtonAdapter.updateDataSet("OFF-",
						R.color.button_set_color); 

				for (int i = 0; i < AppContext.mButtonInfoList.size(); i++) {
					ButtonInfo buttonInfo = AppContext.mButtonInfoList.get(i);
					buttonInfo.setmIsKeySetting(false);

				}

				mDatabaseManager.commitTransDatabase(
						AppContext.mButtonInfoList, mDeviceAddress);
				break;
			}

			// Outside key-setting mode a confirm dialog comes first; confirming marks every button
			// as being set, changes the label to "保存" and starts the blink timer.
			AlertDialog.Builder mBuilder = new Builder(mContext);
			mBuilder.setMessage(mContext.getString(R.string.save_message));
			mBuilder.setTitle("提示");
			mBuilder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							for (int i = 0; i < AppContext.mButtonInfoList
									.size(); i++) {
								ButtonInfo buttonInfo = AppContext.mButtonInfoList
										.get(i);
								buttonInfo.setmIsKeySetting(true);
							}
							keysetting.setText("保存");
							// A blink tick every 200 ms, starting at once. It keeps running until
							// "保存" is pressed or the screen is destroyed.
							mBtnTimer = new Timer();
							mBtnTimer.schedule(new TimerTask() {

								@Override
								public void run() {

									handler.sendEmptyMessage(0);
								}
							}, 0, 200);
							dialog.dismiss();
						}
					});
			mBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = mBuilder.create();

			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			mBuilder.show();

		}
			break;

		
		case R.id.btn_camera: {

			// Id 0 is the red slot; SeekBarSetActivity edits the maximum that syncSeekBar reads
			// back.
			intent = new Intent(this,SeekBarSetActivity.class);
			intent.putExtra("id", 0);
			intent.putExtra("address", mDeviceAddress);
			startActivity(intent);

		}
			break;

		
		case R.id.btn_green: {

			intent = new Intent(this,SeekBarSetActivity.class);
			intent.putExtra("id", 1);
			intent.putExtra("address", mDeviceAddress);
			startActivity(intent);

		}
			break;

		case R.id.btn_blue: {

			intent = new Intent(this,SeekBarSetActivity.class);
			intent.putExtra("id", 2);
			intent.putExtra("address", mDeviceAddress);
			startActivity(intent);

		}
			break;
		case R.id.gorge:
			
			// Opens the serial-port screen without passing the device address.
			intent = new Intent(this,AccessPortActivity.class);
			startActivity(intent);
		
			break;
		default:
			break;
		}

	}

	private int mPosition = 0;

	@Override
	public void getKeyPosition(int position) {
		// Stores the position reported by the button adapter.
		mPosition = position;
	}

}
