/*
 * Checks the home screen's share flow. Picking QQ in the share dialog hides the share button until
 * the share completes, then a success toast appears and the button returns. Cancelling leaves the
 * button visible. A ShareDialog built directly shows that its cancel button calls shareCancel and
 * never shareSuccess.
 */
package com.jalribex.shouhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.jalribex.shouhuan.customview.ShareDialog;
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
		View shareButton = main.findViewById(R.id.button_home_share);
		shareButton.performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.button_share_qq).performClick();
		assertEquals(View.INVISIBLE, shareButton.getVisibility()); // until the share has completed
		// Completion is posted to the main looper, so it only lands during this idle.
		FakeBand.idle();

		assertEquals("share successful", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, shareButton.getVisibility());

		shareButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_share_cancel).performClick();
		assertEquals(View.VISIBLE, shareButton.getVisibility());
		// A one-element array lets the anonymous listener set a flag the test can read.
		boolean[] cancelled = { false };
		new ShareDialog(main, R.style.tipsDialog_style, new ShareDialog.shareFinishListener() {
			public void shareSuccess() {
				throw new AssertionError("a cancel is no success");
			}

			public void shareCancel() {
				cancelled[0] = true;
			}
		}).findViewById(R.id.button_share_cancel).performClick();
		assertTrue(cancelled[0]);
	}
}
