/*
 * Edits one button's press and release data in the shared AppContext.mButtonInfoList, picked by
 * the "position" extra, and its rocker flag. The title is formatted with position + 1, so position
 * 0 reads as key 1. All changes are written straight into the shared ButtonInfo object. The rocker
 * toggle takes effect as soon as it is tapped, while the data fields are stored only when OK
 * passes the length check. Back leaves earlier rocker changes in place.
 */
package com.quavaria.bluetoothcommunication.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavaria.bluetoothcommunication.AppContext;
import com.quavaria.bluetoothcommunication.R;
import com.quavaria.bluetoothcommunication.db.DatabaseManager;
import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.util.MyTextWatcher;

import java.util.List;

public class DeviceKeySetActivity extends Activity implements View.OnClickListener
{

	private final static String TAG = DeviceKeySetActivity.class.getSimpleName();

	private ImageView mIvBack;

	private TextView mTvTitle;
	private Button mButtonOk;
	private Button mBtnRocker;
	private String mTitleKeySet;
	private int mPosition;
	private String mDeviceAddress;
	private DatabaseManager mDatabaseManager;

	private List<ButtonInfo> mButtonInfoList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_key_set);
		mButtonInfoList = AppContext.mButtonInfoList;
		mDatabaseManager = DatabaseManager.getInstance(this);
		Intent intent = getIntent();
		mPosition = intent.getIntExtra("position", 0);
		mDeviceAddress = intent.getStringExtra("address");
		String titleParamKeySet = getResources().getString(
				R.string.title_key_set);
		mTitleKeySet = String.format(titleParamKeySet, mPosition + 1);

		initView();
	}

	private void initView()
	{
		mTvTitle = findViewById(R.id.key_set_title);
		mButtonOk = findViewById(R.id.key_set_ok);
		mIvBack = findViewById(R.id.key_set_back);

		mBtnRocker = findViewById(R.id.button_color_set);
		mBtnRocker.setOnClickListener(this);
		// The label text is set from the stored flag here, and onClick later reads that text back
		// to decide which way to toggle.
		ButtonInfo buttonInfo = mButtonInfoList.get(mPosition);

		if(buttonInfo.isRocker())
		{
			mBtnRocker.setText("翘板开");
		}else
		{
			mBtnRocker.setText("翘板关");
		}

		et_up_data = findViewById(R.id.et_title_up_data);
		et_press_data = findViewById(R.id.et_title_press_data);
		tv_up_data = findViewById(R.id.tv_title_up_data);
		tv_press_data = findViewById(R.id.tv_title_press_data);
		MyTextWatcher mtw=	new MyTextWatcher(et_up_data,"0123456789ABCDEFabcdef",tv_up_data,"is_key_set_title_t",this);
		et_up_data.addTextChangedListener(mtw);
		
		MyTextWatcher mtwPress=	new MyTextWatcher(et_press_data,"0123456789ABCDEFabcdef",tv_press_data,"is_title_press_data_t",this);
		et_press_data.addTextChangedListener(mtwPress);
		
		mIvBack.setOnClickListener(this);
		mButtonOk.setOnClickListener(this);
		mBtnRocker.setOnClickListener(this);
		mTvTitle.setText(mTitleKeySet);

		// A null value leaves its field empty, so a button that was never set opens with blank
		// inputs.
		if (buttonInfo.getmUpData() != null)
		{
			et_up_data.setText(buttonInfo.getmUpData());
		}
		if(buttonInfo.getmPressData() != null)
		{
			et_press_data.setText(buttonInfo.getmPressData());
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	EditText	et_up_data,et_press_data;
	private	TextView tv_up_data,tv_press_data;
	@Override
	public void onClick(View v)
	{
		// Reads the current object on every click, so toggles and saves act on the live list
		// entry.
		ButtonInfo buttonInfo = mButtonInfoList.get(mPosition);
		switch (v.getId())
		{
		case R.id.key_set_back:
			finish();
			break;
		case R.id.button_color_set:
		{
			// The button's own label is the toggle state, so changing these label strings here
			// without changing the ones in initView breaks the toggle.
			if(mBtnRocker.getText().equals("翘板关"))
			{
				mBtnRocker.setText("翘板开");
				buttonInfo.setRocker(true);
			}else if(mBtnRocker.getText().equals("翘板开"))
			{
				mBtnRocker.setText("翘板关");
				// Switching the rocker off also clears the held-down state, so the button does not
				// stay latched.
				buttonInfo.setDown(false);
				buttonInfo.setRocker(false);
			}
		   break;
		}
		case R.id.key_set_ok:
			Log.e("qh", "postion" + mPosition);
			String mUpData=et_up_data.getText().toString();
			String	mPressData=et_press_data.getText().toString();

			int upLength=mUpData.length();
			int pressLength=mPressData.length();
			//限制最大的输入长度
			if (upLength<=38&&pressLength<=38)
			{
				// Only when both fields are empty are the data, messages and set flag all cleared.
				// If just one is empty, it is saved as an empty string and the button still counts
				// as set.
				if (mUpData.equals("")&&mPressData.equals(""))
				{
					buttonInfo.setmPressData(null);
					buttonInfo.setmUpData(null);
					buttonInfo.setmUpMessage(null);
					buttonInfo.setmPressMessage(null);
					buttonInfo.setmIsSet(false);
				}else {

					buttonInfo.setmPressData(mPressData);
					buttonInfo.setmUpData(mUpData);
					// The message fields get the same text as the data fields.
					buttonInfo.setmUpMessage(mUpData);
					buttonInfo.setmPressMessage(mPressData);
					buttonInfo.setmIsSet(true);
				}
				finish();
				
			}else {
				
				Toast.makeText(this, "the data is too large.", Toast.LENGTH_LONG).show();
			}
			
		default:
			break;
		}
	}
}
