package com.jalribex.shouhuan;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.jstyle.nologin.smarttop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeShareTest {

	@Test
	public void sharingTheHomeScreenCompletesWithTheShareToast() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.button_home_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.button_share_qq).performClick();
		FakeBand.idle();

		assertEquals("share successful", ShadowToast.getTextOfLatestToast());
	}
}
