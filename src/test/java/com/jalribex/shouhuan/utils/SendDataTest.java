/*
 * Checks that both NotifyData overloads, with a String or an int first argument, build a 16-byte
 * frame that keeps only 12 characters and ends in its checksum.
 */
package com.jalribex.shouhuan.utils;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SendDataTest {

	@Test
	public void aLongNotificationIsCutToTheTwelveCharactersAFrameHolds() {
		for (byte[] frame : new byte[][] { SendData.NotifyData("Bob", 3, "Hello from Bob!"),
				SendData.NotifyData(2, 3, "Hello from Bob!") }) {
			assertEquals(16, frame.length);
			assertEquals(12, frame[2]);
			assertEquals("Hello from B", new String(frame, 3, 12, StandardCharsets.US_ASCII));
			assertEquals(SendData.getCrcValue(frame), frame[15]);
		}
	}
}
