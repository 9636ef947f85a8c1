package com.selsatec.chat;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void boots() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof com.selsatec.chat.app.YourApplication);
		assertEquals("网络连接失败，请稍后再试", RuntimeEnvironment.getApplication().getString(R.string.general_network_faild));
	}
}
