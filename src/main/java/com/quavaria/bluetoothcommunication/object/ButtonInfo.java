/*
 * Holds the settings and live state of one on-screen button as plain fields with getters and
 * setters: label text, colour resource, press and release data with matching message strings, and
 * flags for whether it is set, a rocker, held down or touched. DeviceKeySetActivity reads and
 * writes these objects in place in the shared AppContext list.
 */
package com.quavaria.bluetoothcommunication.object;

import com.quavaria.bluetoothcommunication.R;

public class ButtonInfo
{
	private int id;

	private boolean isTouch;

	private String message;

	private String textContent;

	/**
	 * Starts as the default button colour resource id. Neither constructor changes it.
	 */
	private int mColor = R.color.btn_default_color;
	
	/**
	 * Set true once a press or release value is saved. Set false when both are cleared.
	 */
	private boolean mIsSet;

	/**
	 * A null here means no press data. It starts null and goes back to null when both edit fields
	 * are saved empty.
	 */
	private String mPressData = null;

	private String mUpData = null;

	private String mPressMessage;

	private String mUpMessage;
	
	private boolean mIsKeySetting=false;

	public boolean isDown()
	{
		return isDown;
	}

	public void setDown(boolean isDown)
	{
		this.isDown = isDown;
	}

	private boolean isRocker;
	/**
	 * Turning the rocker off in DeviceKeySetActivity also forces this to false, so a rocker is
	 * never left held down.
	 */
	private boolean isDown;
	
	public boolean ismIsKeySetting()
	{
		return mIsKeySetting;
	}



	public void setmIsKeySetting(boolean mIsKeySetting)
	{
		this.mIsKeySetting = mIsKeySetting;
	}



	public int getmColor()
	{
		return mColor;
	}

	public void setmColor(int mColor)
	{
		this.mColor = mColor;
	}

	public String getmPressData()
	{
		return mPressData;
	}

	public void setmPressData(String mPressData)
	{
		this.mPressData = mPressData;
	}

	public String getmUpData()
	{
		return mUpData;
	}

	public void setmUpData(String mUpData)
	{
		this.mUpData = mUpData;
	}

	

	public ButtonInfo()
	{
	}

	/**
	 * Leaves the colour at its default, the data and message strings null, and the rocker and down
	 * flags false.
	 */
	public ButtonInfo(int id, boolean isTouch, String message, String textContent,boolean isSet)
	{
		this.id = id;
		this.isTouch = isTouch;
		this.message = message;
		this.textContent = textContent;
		this.mIsSet=isSet;
	}
	
	public boolean ismIsSet()
	{
		return mIsSet;
	}

	public void setmIsSet(boolean mIsSet)
	{
		this.mIsSet = mIsSet;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public boolean isTouch()
	{
		return isTouch;
	}

	public void setTouch(boolean isTouch)
	{
		this.isTouch = isTouch;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getTextContent()
	{
		return textContent;
	}

	public void setTextContent(String textContent)
	{
		this.textContent = textContent;
	}

	public String getmPressMessage()
	{
		return mPressMessage;
	}

	public void setmPressMessage(String mPressMessage)
	{
		this.mPressMessage = mPressMessage;
	}

	public String getmUpMessage()
	{
		return mUpMessage;
	}

	public void setmUpMessage(String mUpMessage)
	{
		this.mUpMessage = mUpMessage;
	}

	public boolean isRocker()
	{
		return isRocker;
	}

	public void setRocker(boolean isRocker)
	{
		this.isRocker = isRocker;
	}
}
