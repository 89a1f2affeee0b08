/*
 * Runs a serial-style test screen: the hex text in inputMsg is sent over the GATT link through
 * GattAttributes.sendMessage, either once per tap or repeatedly from a Timer, and incoming data
 * arrives as local broadcasts. Received bytes come in ACTION_DATA_AVAILABLE intents, are decoded
 * into dataString and counted in allCount, and RSSI broadcasts update mTvRSSI. The TimerTask runs
 * on the timer's own thread, so it updates the counters and posts message 1000 to mHandler, which
 * redraws the sent count on the main thread. The receiver refreshes its views through handler.
 * onDestroy must cancel the timer and unregister the receiver that onCreate registered.
 */
package com.quavaria.bluetoothcommunication.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavaria.bluetoothcommunication.R;
import com.quavaria.bluetoothcommunication.util.GattAttributes;
import com.quavaria.bluetoothcommunication.util.MyTextWatcher;
import com.quavaria.bluetoothcommunication.util.encodeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AccessPortActivity extends Activity implements View.OnClickListener
{

	/**
	 * Follows the GATT connected and disconnected broadcasts.
	 */
	private boolean mConnected = false;
	private EditText inputMsg;
	private TextView reciveMsg;
	private TextView timesStr;
	private Button send;
	private Button tasksend;
	private Button sendcancel;
	private TextView mTvRSSI;
	private EditText inputByte;

	/**
	 * Holds the received text shown in reciveMsg. Once it passes 300 characters it is emptied
	 * before the next chunk is appended.
	 */
	private String dataString = "";
	/**
	 * Running sent count shown in timesStr. It grows by GattAttributes.getLength of each message's
	 * length whether or not the send succeeds, and resets on the clear button and in onDestroy.
	 */
	private int times = 0;
	/**
	 * Received byte count, counting two decoded characters as one byte. Unlike dataString it is
	 * not cut at 300 and resets only on the clear button.
	 */
	private int allCount = 0;
	private TextView TX;


	private TextView RX;

	/**
	 * Only message 1000 does anything here. It redraws the sent count from times, so callers on
	 * any thread can ask for a refresh.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1000:
				timesStr.setText("发送bytes：" + times);
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the display on while this window is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		setContentView(R.layout.access_port);
		reciveMsg = findViewById(R.id.txtReceiver);
		mTvRSSI = findViewById(R.id.rssi_text);
		send = findViewById(R.id.button_SendMsg);
		tasksend = findViewById(R.id.button_SendMsg1);
		sendcancel = findViewById(R.id.button_SendMsgcancel);
		TX = findViewById(R.id.TX);
		RX = findViewById(R.id.RX);
		inputByte = findViewById(R.id.edit_timer);
		timesStr = findViewById(R.id.AlltimesStr);
		inputMsg = findViewById(R.id.edit_messageUart);
		MyTextWatcher mtw = new MyTextWatcher(inputMsg, "0123456789ABCDEFabcdef", TX, "is_tx_t", this);

		inputMsg.addTextChangedListener(mtw);

		tasksend.setOnClickListener(this);
		send.setOnClickListener(this);
		sendcancel.setOnClickListener(this);
		// Registered once here and removed in onDestroy.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

	}

	@Override
	protected void onPause()
	{
		Log.e("liujw", "#######################onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling stops the scheduled task from sending after the activity is gone. The count
		// is reset and redrawn as well.
		if (mSendTimer != null)
		{
			mSendTimer.cancel();
			mSendTimer = null;
			isTimerSending = false;
			times = 0;
			Message msg = new Message();
			msg.what = 1000;
			mHandler.sendMessage(msg);
		}
		
		unregisterReceiver(mGattUpdateReceiver);
		Log.e("liujw", "#######################onPause");
		super.onDestroy();
	}

	
	
	/**
	 * Only these five actions reach onReceive, so an action the receiver handles must also be
	 * added here.
	 */
	private static IntentFilter makeGattUpdateIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_RSSI");
		return intentFilter;
	}

	Timer mSendTimer = null;
	/**
	 * Period between timed sends in milliseconds, taken from inputByte when the timer starts.
	 */
	int sendInterval;
	boolean isTimerSending;
	/**
	 * Counts only the timed sends for which sendMessage returned true. It is only logged.
	 */
	private int byteCount = 0;
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_SendMsg:
			if (!isTimerSending)
			{
				String message = inputMsg.getText().toString();
				// Single send: the count is added before sending, and message 1000 then redraws
				// it.
				times = times + GattAttributes.getLength(message.length());
				GattAttributes.sendMessage(message);
				Message msg = new Message();
				msg.what = 1000;
				mHandler.sendMessage(msg);
			} else
			{
				Toast.makeText(this, "数据已经在发送！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button_SendMsg1:
			if (!isTimerSending)
			{
				String inputStr = inputByte.getText().toString();
				int data = 0;
				// Empty input keeps data at 0 and leads to the toast below. Text that is no int also
				// keeps 0, so nothing starts.
				if (inputStr != null && !inputStr.equals(""))
				{
					try
					{
						data = Integer.parseInt(inputStr);
					} catch (NumberFormatException e)
					{
					}
				}
				if (!(inputStr == null || inputStr.equals("")))
				{
					// Values outside 1 to 5000 ms start nothing and show no toast. For example, 0
					// or 6000 leave the screen unchanged.
					if (data > 0 && data <= 5000)
					{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the soft keyboard so it no longer covers the screen once timed
						// sending starts.
						imm.hideSoftInputFromWindow(
								this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// isTimerSending marks the timer as running. While it is true, the single-send
						// button only shows a toast, and this button stops the timer.
						isTimerSending = true;
						tasksend.setText("定时发送开");
						inputByte.setEnabled(false);
						inputByte.setTextColor(Color.GRAY);
						sendInterval = data;
						mSendTimer = new Timer();

						// The first send fires at once (delay 0), then every sendInterval ms. For
						// example, 200 gives five sends a second.
						mSendTimer.schedule(new TimerTask()
						{

							@Override
							public void run()
							{
								// The text is read again on each tick, so edits made to inputMsg
								// while the timer runs are picked up by the next send.
								String message = inputMsg.getText().toString();
								boolean flag = GattAttributes
										.sendMessage(message);
								Message msg = new Message();
								msg.what = 1000;
								if (flag)
								{
									byteCount++;
								}
								Log.e("liujw","###############cout :    " +  byteCount);
								times = times + GattAttributes.getLength(message.length());
								mHandler.sendMessage(msg);
							}

						}, 0L, sendInterval);
					}
				} else
				{
					Toast.makeText(this, "please input the data for ms!",
							Toast.LENGTH_LONG).show();
				}
			} else
			{
				// A second tap while sending cancels the timer and unlocks the interval field. Its
				// contents are kept for the next start.
				if (mSendTimer != null)
				{
					mSendTimer.cancel();
					mSendTimer = null;
					isTimerSending = false;
					tasksend.setText("定时发送关");
					inputByte.setEnabled(true);
					inputByte.setTextColor(Color.BLACK);
				}
			}
			break;
		case R.id.button_SendMsgcancel:
			// Clear button: it wipes the received text, both counters and the sent display.
			dataString = "";
			reciveMsg.setText("");
			times = 0;
			allCount = 0;

			Message msg = new Message();
			msg.what = 1000;
			mHandler.sendMessage(msg);

			// dataString was just emptied, so this always shows the RX label followed by 0.0bytes.
			RX.setText(getString(R.string.RX) + dataString.length() / 2
					+ ".0bytes");
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action))
			{
				mConnected = true;
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action))
			{
				mConnected = false;

			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action))
			{

			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action))
			{
				// The cut happens before the append, so a 301-character buffer is emptied and then
				// holds only the new chunk.
				if (dataString.length()  > 300)
				{
					dataString = "";
				}
				byte[] byteReceiver = intent
						.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");

				if (byteReceiver != null)
				{
					String ss = encodeUtil.decodeMessage(byteReceiver);

					dataString = dataString + ss;

					// For example, a decoded chunk "0A1B" adds 2 to allCount.
					allCount += ss.length() / 2;

					handler.sendEmptyMessage(0);
					Log.e("liujw",
							"#####################allCount : " + allCount);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_RSSI".equals(action))
			{
				// If the extra is missing, the value shown is 0.
				int rssi = intent.getIntExtra("com.example.bluetooth.le.EXTRA_DATA", 0);
				mTvRSSI.setText(String.valueOf(rssi));
			}
		}
	};

	/**
	 * Refreshes the received text and the RX byte count for any message, regardless of its what
	 * value.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			reciveMsg.setText(dataString);

			RX.setText(getString(R.string.RX) + allCount + ".0bytes");

		};
	};
}
