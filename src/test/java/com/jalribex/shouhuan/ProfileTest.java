/*
 * Checks SetUserInfoActivity in two ways. A profile entered and then left by finishing the screen
 * is shown again when the screen reopens. Tapping the head picture offers a dialog whose first
 * button starts the album pick. open always passes isShow as true.
 */
package com.jalribex.shouhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jstyle.nologin.smarttop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Each call builds a fresh activity, so the second screen can show only what the first one
	 * stored.
	 */
	private static SetUserInfoActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetUserInfoActivity.class)
				.putExtra("isShow", true);
		return Robolectric.buildActivity(SetUserInfoActivity.class, intent).setup().get();
	}

	@Test
	public void theSavedProfileIsShownWhenTheScreenOpensAgain() {
		SetUserInfoActivity screen = open();
		((EditText) screen.findViewById(R.id.editText_userinfo_name)).setText("Ann");
		((CheckBox) screen.findViewById(R.id.checkbox_gender)).setChecked(true);
		// The test relies on finishing the screen to store the name and gender.
		screen.finish();

		SetUserInfoActivity again = open();
		assertEquals("Ann",
				((EditText) again.findViewById(R.id.editText_userinfo_name)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.checkbox_gender)).isChecked());
		// The birthday is never set, so this is the value the screen shows by default.
		assertEquals("1991-01-01",
				((TextView) again.findViewById(R.id.tv_userinfo_birthday)).getText().toString());
	}

	@Test
	public void aTapOnTheHeadOffersTheAlbum() {
		SetUserInfoActivity screen = open();
		screen.findViewById(R.id.imageView_userinfo_head).performClick();
		Dialog head = ShadowDialog.getLatestDialog();
		head.findViewById(R.id.button_dialog_1).performClick();

		// The dialog closes as soon as its button is pressed.
		assertFalse(head.isShowing());
		// This is the same request code UserIconActivity uses for its album pick in ScreensTest.
		assertEquals(5002, shadowOf(screen).getNextStartedActivityForResult().requestCode);
	}
}
