/*
 * Edits the maximum hex value of one IntervalInfo in the shared AppContext.mIntervalList, picked
 * by the "id" extra, and saves it through DatabaseManager under the device address from the
 * "address" extra. OK first copies the field text into the list entry, then deletes the stored
 * record when the text is empty, or else updates or inserts it depending on whether a record
 * exists. Cancel and back close the screen and leave the entry untouched.
 */
package com.quavaria.bluetoothcommunication.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavaria.bluetoothcommunication.AppContext;
import com.quavaria.bluetoothcommunication.R;
import com.quavaria.bluetoothcommunication.db.DatabaseManager;
import com.quavaria.bluetoothcommunication.object.IntervalInfo;
import com.quavaria.bluetoothcommunication.util.MyTextWatcher;

import java.math.BigInteger;
import java.util.List;

public class SeekBarSetActivity extends Activity implements View.OnClickListener
{

	/**
	 * Takes the list reference when the activity object is built, so the static list must be
	 * filled before this screen opens.
	 */
	private List<IntervalInfo> mInterList = AppContext.mIntervalList;
	private Button mBtnCancel;
	private Button mBtnOk;
	private Context mContext;
	private EditText mEtMax;
	private ImageView mIvBack;
	private int mPosition;
	private String mDeviceAddress;
	private DatabaseManager mDatabaseManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seekbar_set);
		mContext = this;
		Intent intent = getIntent();
		mPosition = intent.getIntExtra("id", 0);
		initView();
		mDatabaseManager = DatabaseManager.getInstance(mContext);
		mDeviceAddress = intent.getStringExtra("address");
	}

	private void initView()
	{
		mBtnCancel = findViewById(R.id.interval_seekbar_cancel_action);
		mBtnOk = findViewById(R.id.key_set_ok);
		mEtMax = findViewById(R.id.interval_max_value);
		MyTextWatcher mtw = new MyTextWatcher(mEtMax,
				"0123456789ABCDEFabcdef");
		mEtMax.addTextChangedListener(mtw);
		mIvBack = findViewById(R.id.key_set_back);
		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		// An entry with no stored max opens with an empty field.
		IntervalInfo info = mInterList.get(mPosition);
		if (info != null)
		{
			if (info.getMaxHex() != null)
			{
				mEtMax.setText(info.getMaxHex());
			}
		}
	}

	/**
	 * Parses base-16 text into a decimal string. For example, "1F" gives "31", and null or empty
	 * input gives "". Text that is not hex throws NumberFormatException.
	 */
	public String hexToDecimal(String numStr)
	{
		BigInteger ss;
		String str = "";
		if (numStr != null)
		{
			if (!numStr.equals(""))
			{
				ss = new BigInteger(numStr, 16);
				str = ss + "";
			}
		}
		return str;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.key_set_back:
			finish();
			break;
		case R.id.interval_seekbar_cancel_action:
			finish();
			break;
		case R.id.key_set_ok:
			editIntervalInfoList(mPosition);
			IntervalInfo info = mInterList.get(mPosition);
			// editIntervalInfoList always stores the field text, so an emptied field takes this
			// branch: the record is deleted and both values are set back to null.
			if (info.getMaxHex() != null && info.getMaxHex().equals(""))
			{
				mDatabaseManager.deleteSeekBarInfo(info, mDeviceAddress);
				info.setMax(null);
				info.setMaxHex(null);
			} else
			{
				// Update or insert is decided by a database lookup, so saving the same entry again
				// updates its row rather than adding another.
				boolean isExist = mDatabaseManager.isExistIntervalInfoRecord(
						mDeviceAddress, info);
				if (isExist)
					mDatabaseManager.updateSeekBarInfo(info, mDeviceAddress);
				else
					mDatabaseManager.insertIntevalInfo(info, mDeviceAddress);
			}
			finish();
			break;
		}
	}

	private void editIntervalInfoList(int position)
	{
		IntervalInfo info = mInterList.get(mPosition);
		// The entry's id is overwritten with its list position, so the stored id always matches
		// the index that was used to open this screen.
		info.setId(position);
		info.setMaxHex(mEtMax.getText().toString()); 
		// Max receives the typed hex text unchanged, without going through hexToDecimal.
		info.setMax(mEtMax.getText().toString());
	}
}
