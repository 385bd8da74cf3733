/*
 * Exercises the app's custom views inside the screens that host them by feeding them synthetic
 * gestures. drag sends a down, one move and an up, then runs the main looper so posted work
 * finishes; tap is a drag that never moves, at the view's centre. Results are read back from the
 * jstyle_userinfo preferences, from the dialog's views, or from the listener given to WheelDialog.
 * Sizes in dp go through dp so the expected pixels match the emulated screen density.
 */
package com.jalribex.shouhuan.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalribex.shouhuan.LoginActivity;
import com.jalribex.shouhuan.RemindActivity;
import com.jalribex.shouhuan.SetUserInfoActivity;
import com.jstyle.nologin.smarttop.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The custom views driven by touch on the screens that use them.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchViewsTest {

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long time = SystemClock.uptimeMillis();
		// All three events share one down time so the view reads them as one gesture, and their
		// event times rise by 10 ms each.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, toY, 0));
		// Runs whatever the views posted to the main looper during the gesture, so the checks that
		// follow see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View view) {
		drag(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	private static SharedPreferences userinfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("jstyle_userinfo", Context.MODE_PRIVATE);
	}

	private static float dp(float value) {
		// Converts dp to pixels with the display density Robolectric reports; at density 1 the
		// value comes back unchanged.
		return value * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
	}

	@Test
	public void aTappedSwitchFlipsAndItsSettingIsSaved() {
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class).setup().get();
		View phone = remind.findViewById(R.id.shSwitchView_phone);
		// Each tap toggles the switch: the first saves true under jstyle_phone, the second false.
		// Each read's default is the opposite of the expected value, so a key that was never saved
		// fails the check.
		tap(phone);
		assertTrue(userinfo().getBoolean("jstyle_phone", false));
		tap(phone);
		assertFalse(userinfo().getBoolean("jstyle_phone", true));
	}

	@Test
	public void draggingTheWeightRulerChangesTheSavedWeightWithinItsRange() {
		SetUserInfoActivity screen = Robolectric.buildActivity(SetUserInfoActivity.class).setup().get();
		View ruler = screen.findViewById(R.id.weight_scale);
		// One tick of the ruler is taken as 10 dp rounded to whole pixels, and the expected
		// weights below rest on this spacing.
		float spacing = Math.round(dp(10));
		// Moves 3.5 ticks left from x 200; at density 1 that is 10-pixel ticks, so the finger ends
		// at 165, and the ruler is expected to land on 53 kg.
		drag(ruler, 200, 10, 200 - 3.5f * spacing, 10);
		// The weight is read only after finish, the point at which the test expects the screen to
		// have saved it.
		screen.finish();
		assertEquals("53kg", userinfo().getString("userinfo_weight", null));

		screen = Robolectric.buildActivity(SetUserInfoActivity.class).setup().get();
		// A fresh screen dragged right by 100 ticks overshoots the scale, and the ruler is
		// expected to stop at its lowest value, 3 kg.
		drag(screen.findViewById(R.id.weight_scale), 0, 10, 100 * spacing, 10);
		screen.finish();
		assertEquals("3kg", userinfo().getString("userinfo_weight", null));
	}

	@Test
	public void theWheelDialogReportsTheIndexDraggedTo() {
		Context context = Robolectric.buildActivity(RemindActivity.class).setup().get();
		// Filled by the listener on confirm: the label in slot 0 and the reported index in slot 1.
		final Object[] chosen = new Object[2];
		// Six labels, with 1 as the last argument; a drag of 2.5 item heights is then expected to
		// end on index 3, "43".
		WheelDialog dialog = new WheelDialog(context, new ArrayList<>(Arrays.asList("40", "41", "42", "43", "44", "45")), "kg", 1);
		dialog.setOnWheelListener(new WheelDialog.WheelConfimListener() {
			@Override
			public void setUserData(String label, int value) {
				chosen[0] = label;
				chosen[1] = value;
			}

			@Override
			public void cancel() {
			}
		});
		dialog.show("Weight");
		shadowOf(Looper.getMainLooper()).idle();
		// The shadow is kept before confirm so the dismissal can still be checked afterwards.
		ShadowDialog shown = shadowOf(ShadowDialog.getLatestDialog());
		View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wheelView1);
		// The cast binds to dp(40) alone, so the item height is truncated to whole pixels before
		// the 2.5 multiplies it; at density 1 the finger moves up 100 pixels, from y 300 to 200.
		drag(wheel, 10, 300, 10, 300 - 2.5f * (int) dp(40));
		// Child 3 is taken as the wheel's middle row; its text and its 24 dp size, within half a
		// pixel, mark the selected item.
		TextView middle = (TextView) ((ViewGroup) wheel).getChildAt(3);
		assertEquals("43", middle.getText().toString());
		assertEquals(dp(24), middle.getTextSize(), 0.5f);
		// Confirm reports the unit label and the chosen index, not the text "43", and dismisses
		// the dialog.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_wheel_confim));
		assertEquals("kg", chosen[0]);
		assertEquals(3, chosen[1]);
		assertTrue(shown.hasBeenDismissed());
	}

	@Test
	public void theLoginFieldsHighlightWhenFocusedAndClearFromTheirButton() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText account = login.findViewById(R.id.editText_login_account);
		View accountRow = login.findViewById(R.id.rl_ed_account);
		View pwdRow = login.findViewById(R.id.rl_ed_pwd);
		account.requestFocus();
		// Focus gives the row the menu_selector background, identified through the resource id the
		// drawable was created from.
		assertEquals(R.drawable.menu_selector, shadowOf(accountRow.getBackground()).getCreatedFromResId());
		login.findViewById(R.id.editText_login_pwd).requestFocus();
		// Losing focus leaves a ColorDrawable of colour 0, fully transparent, rather than no
		// background at all.
		assertEquals(0, ((ColorDrawable) accountRow.getBackground()).getColor());
		assertEquals(R.drawable.menu_selector, shadowOf(pwdRow.getBackground()).getCreatedFromResId());

		account.requestFocus();
		account.setText("13800000000");
		// A touch 5 pixels inside the right edge at mid height is where the field's clear button
		// is expected to be, and it empties the text.
		drag(account, account.getWidth() - 5, account.getHeight() / 2f, account.getWidth() - 5, account.getHeight() / 2f);
		assertEquals("", account.getText().toString());
	}
}
