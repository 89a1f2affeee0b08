/*
 * A single-method callback, so implementers receive only the grid index.
 */
package com.quavaria.bluetoothcommunication.util;

/**
 * Told the grid position of a key.
 */
public interface IKeyPositionListener {
	void getKeyPosition(int position);
}
