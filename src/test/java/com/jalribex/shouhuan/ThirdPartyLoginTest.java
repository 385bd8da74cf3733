/*
 * Drives the sign-in screen through its third-party dialog: a tap on the QQ button should start
 * SetUserInfoActivity, save login type 2 and the QQ flag in the jstyle_userinfo preferences, and
 * finish the sign-in screen.
 */
package com.jalribex.shouhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jstyle.nologin.smarttop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

	@Test
	public void aQqLoginFromTheDialogAsksForTheProfileAsLoginTypeTwo() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_thirdlogin).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.imageButton_login_qq).performClick();
		// Platform posts the QQ result to the main looper rather than calling back at once, so
		// every check below comes only after this call.
		FakeBand.idle();

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SetUserInfoActivity.class.getName(), next.getComponent().getClassName());
		SharePrefenceUtils prefs = new SharePrefenceUtils(login, "jstyle_userinfo");
		assertEquals(2, prefs.getSpInteger("login_type"));
		assertTrue(prefs.getSpBoolean("QQ"));
		assertTrue(login.isFinishing());
	}
}
