/*
 * Checks that Code.toHex reads one hex character: the digit 7 gives 7 and the letter B gives 11.
 */
package com.quavaria.bluetoothcommunication;

import static org.junit.Assert.assertEquals;

import com.quavaria.bluetoothcommunication.util.Code;

import org.junit.Test;

public class CodeTest {

	@Test
	public void toHexReadsDigitsAndLetters() {
		assertEquals(7, Code.toHex("7"));
		assertEquals(11, Code.toHex("B"));
	}
}
