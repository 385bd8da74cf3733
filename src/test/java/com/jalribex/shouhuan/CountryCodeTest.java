/*
 * Checks that the country picker on the login, register and forgotten-password screens writes the
 * chosen country's dialing code onto its button. choose opens the picker and clicks the row whose
 * text begins with the country name followed by " +". It then idles and reads the button's text.
 */
package com.jalribex.shouhuan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.jstyle.nologin.smarttop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeTest {

	@Test
	public void theChosenCountrysCodeIsShownOnLoginRegisterAndForgotPassword() {
		assertEquals("+81", choose(LoginActivity.class, R.id.bt_getCountryCode, "Japan"));
		assertEquals("+44", choose(RegisterActivity.class, R.id.bt_getCountryCode, "United Kingdom"));
		assertEquals("+852", choose(ForgetpwdActivity.class, R.id.bt_getCountryCode_findpsd, "Hong Kong"));
	}

	/** Opens the screen's country picker, picks the country named and returns the button's text. */
	private static String choose(Class<? extends Activity> screen, int buttonId, String country) {
		Activity activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
		Button button = activity.findViewById(buttonId);
		button.performClick();
		// The picker is the most recent alert dialog, and its rows are read from that dialog's
		// list.
		ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every matching row is clicked, because the loop does not stop at the first match.
			if (list.getAdapter().getItem(i).toString().startsWith(country + " +")) {
				list.performItemClick(null, i, i);
			}
		}
		// Idling lets the click's effect reach the button before its text is read.
		FakeBand.idle();
		return button.getText().toString();
	}
}
