/*
 * Launches SplashScreen and checks that it starts DialerService, hands over to RootActivity and
 * finishes itself; then builds RootActivity from that same intent and checks the dial pad's number
 * field is shown.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.os.Looper;

import com.elvalio.itelmobiledialer.service.DialerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LaunchTest
{
	@Test
	public void launchStartsServiceAndOpensDialPad()
	{
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Runs the splash screen's posted work before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(DialerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		RootActivity root = Robolectric.buildActivity(RootActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The current activity of RootActivity is the dial pad.
		ITelMobileDialerGUI dialPad = (ITelMobileDialerGUI) root.getCurrentActivity();
		assertTrue(dialPad.numberView.isShown());
	}
}
