/*
 * A mutable holder for one seek bar's limits. The four-argument constructor sets every field at
 * once, the empty one leaves the strings null and id 0, and each setter changes one field of an
 * object other code may hold and read.
 */
package com.quavaria.bluetoothcommunication.object;

/**
 * The limits of one seek bar. id is 0, 1 or 2 for red, green and blue; max and maxHex hold the
 * maximum as hex text, null while none is set.
 */
public class IntervalInfo
{
	private String max;

	private String min;

	private String maxHex;

	private int id;

	public IntervalInfo()
	{
	}

	public IntervalInfo(String max, String min, String maxHex, int id)
	{
		this.max = max;
		this.min = min;
		this.maxHex = maxHex;
		this.id = id;
	}

	public String getMax()
	{
		return max;
	}

	public void setMax(String max)
	{
		this.max = max;
	}

	public void setMin(String min)
	{
		this.min = min;
	}

	public String getMaxHex()
	{
		return maxHex;
	}

	public void setMaxHex(String maxHex)
	{
		this.maxHex = maxHex;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}
}
