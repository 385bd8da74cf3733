/*
 * Runs the app's launch path. It takes the launcher intent, builds each activity that intent
 * names, lets three seconds of main-looper time pass and then follows the next started activity,
 * collecting the simple names. The loop stops when nothing new is started, or after five screens
 * if the screens keep starting each other.
 */
package com.jalribex.shouhuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app as Android would, through the manifest's MAIN/LAUNCHER
 * activity, lets each screen's delays pass and prints every activity the app reaches.
 * README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void firstRunGoesFromTheSplashToTheDeviceScreen() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<String> reached = new ArrayList<>();
		while (intent != null && reached.size() < 5) {
			Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
			reached.add(activity.getClass().getSimpleName());
			System.out.println("Reached " + activity.getClass().getName());
			// idleFor moves Robolectric's clock forward, so delayed starts such as the splash
			// screen's fire without any real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Started activities are taken from the application's shadow, so a start made from any
			// context counts.
			intent = shadowOf(app).getNextStartedActivity();
		}
		assertEquals("InitActivity", reached.get(0));
		assertEquals("ChoseDeviceActivity", reached.get(1));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// A class that cannot be found fails the test with an AssertionError instead of a
			// checked exception.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
