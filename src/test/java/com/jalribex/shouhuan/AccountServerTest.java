/*
 * Drives the register, login, forgotten-password and profile screens with Robolectric against
 * AccountServer, which is started on a free port before each test. The app reaches the server
 * through the shouhuan.server system property. The server's printed lines, captured from
 * System.out, are where the tests read SMS codes and profile updates. signUp and login build fresh
 * screens, fill in their fields and wait for the outcome, so later steps see the accounts the
 * server kept from earlier steps in the same test.
 */
package com.jalribex.shouhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jstyle.nologin.smarttop.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.AccountServer;

/** The account and firmware jobs, from their screens, against the server's stand-in in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

	/**
	 * Collects everything printed during a test. printedCode and the profile test search this
	 * text, which includes what the server prints in the same process.
	 */
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private PrintStream stdout;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and start returns the port it chose. The
		// property must be set before any screen sends a request.
		System.setProperty("shouhuan.server", "http://127.0.0.1:" + AccountServer.start(0) + "/");
		stdout = System.out;
		// Autoflush makes each printed line appear in console at once, so a waiting check can see
		// it without delay.
		System.setOut(new PrintStream(console, true));
	}

	@After
	public void restore() {
		// Puts the real stdout back and removes the property, so the next test starts from its own
		// server URL.
		System.setOut(stdout);
		System.clearProperty("shouhuan.server");
	}

	/** Clicks and waits until the screen finishes or shows a toast. */
	private static void clickAndWait(Activity screen, int id) throws InterruptedException {
		// Counting toasts before the click means a toast left over from an earlier step cannot end
		// the wait.
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(id).performClick();
		FakeBand.waitFor(() -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts);
	}

	/** The code the server printed for the phone, as a person reads it from its console. */
	private String printedCode(String phone) throws InterruptedException {
		// The phone is quoted so its '-' and digits match literally, and the code must be exactly
		// six digits. The matcher starts on empty text and is reset to the latest console contents
		// on each check.
		Matcher matcher = Pattern.compile("SMS code for " + Pattern.quote(phone) + ": (\\d{6})").matcher("");
		FakeBand.waitFor(() -> matcher.reset(console.toString()).find());
		// Clearing the console matters when the same phone asks for a code again: a later call
		// then cannot find this older code. In failuresShowTheirToasts one phone signs up three
		// times.
		console.reset();
		// group(1) still holds the match from the last successful find, which is the check that
		// ended the wait.
		return matcher.group(1);
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * A null intent builds the screen without extras. A false rightCode types "wrong" where the
	 * code belongs. The phone is looked up with the "0086-" prefix that the server prints.
	 */
	private RegisterActivity signUp(Intent intent, String phone, String pwd, boolean rightCode) throws Exception {
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(screen, R.id.editText_register_phone, phone);
		// The click does not wait; printedCode polls the console until the server has printed the
		// code.
		screen.findViewById(R.id.button_to_getSmsCode).performClick();
		String code = printedCode("0086-" + phone);
		type(screen, R.id.editText_register_email, rightCode ? code : "wrong");
		type(screen, R.id.editText_register_pwd, pwd);
		type(screen, R.id.editText_register_confimpwd, pwd);
		clickAndWait(screen, R.id.button_toregister);
		return screen;
	}

	private LoginActivity login(String phone, String pwd) throws Exception {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(screen, R.id.editText_login_account, phone);
		type(screen, R.id.editText_login_pwd, pwd);
		((CheckBox) screen.findViewById(R.id.checkBox_login)).setChecked(true);
		clickAndWait(screen, R.id.button_tologin);
		return screen;
	}

	private static SharePrefenceUtils prefs() {
		// Same preferences file name that the screens use, so the tests read what login stored.
		return new SharePrefenceUtils(RuntimeEnvironment.getApplication(), "jstyle_userinfo");
	}

	@Test
	public void registeringWithTheTextedCodeFillsThePhoneIntoLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_toregister).performClick();
		// Login starts the register screen through an intent. That intent is taken here and passed
		// to the screen built next, just as Android would pass it.
		Intent toRegister = shadowOf(login).getNextStartedActivity();

		RegisterActivity register = signUp(toRegister, "13800000001", "secret1", true);
		assertTrue(register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// Hands the register screen's result back to login, as the platform would on return. Login
		// then fills in the registered phone.
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		assertEquals("13800000001", text(login, R.id.editText_login_account));
	}

	@Test
	public void loginRemembersThePasswordAndAsksForTheProfileOnlyTheFirstTime() throws Exception {
		signUp(null, "13800000002", "secret2", true);
		LoginActivity first = login("13800000002", "secret2");
		assertTrue(first.isFinishing());
		// On a first login the next screen is the profile setup, not the main screen.
		assertEquals(SetUserInfoActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		prefs().setSpBoolean("isFirstNew", true); // what the main screen records when it first opens
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String kept = prefs().getSpString("password");
		assertFalse(kept.contains("secret2")); // only the digest that login sends
		// The new login screen fills the password field with the stored value. Clicking login with
		// it unchanged reaches the main screen, so the stored value is what the server checks.
		assertEquals(kept, text(again, R.id.editText_login_pwd));
		clickAndWait(again, R.id.button_tologin);
		assertEquals(MainFragmentActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aForgottenPasswordIsReplacedWithATextedCode() throws Exception {
		signUp(null, "13800000003", "secret3", true);
		ForgetpwdActivity screen = Robolectric.buildActivity(ForgetpwdActivity.class).setup().get();
		type(screen, R.id.editText_findpwd_phone, "13800000003");
		screen.findViewById(R.id.button_to_getSmsCode).performClick();
		// The code goes into the field with the id editText_findpwd_email, and both password
		// fields get the new password.
		type(screen, R.id.editText_findpwd_email, printedCode("0086-13800000003"));
		type(screen, R.id.editText_findpwd_oldpwd, "renewed3");
		type(screen, R.id.editText_findpwd_newpwd, "renewed3");
		clickAndWait(screen, R.id.button_findpwd);
		assertEquals(toast(R.string.find_pwd_successful), ShadowToast.getTextOfLatestToast());
		// After the reset only the new password logs in.
		assertTrue(login("13800000003", "renewed3").isFinishing());
	}

	@Test
	public void theProfileSetAfterTheFirstLoginReachesTheServer() throws Exception {
		signUp(null, "13800000004", "secret4", true);
		Intent next = shadowOf(login("13800000004", "secret4")).getNextStartedActivity();
		SetUserInfoActivity screen = Robolectric.buildActivity(SetUserInfoActivity.class, next).setup().get();
		screen.findViewById(R.id.bt_titleview_right).performClick();
		// The user id is the one login saved. The profile fields are the screen's untouched
		// defaults, sent by the title bar's right button.
		String line = "Profile of user " + prefs().getSpString("user_id") + ": gender=1 birthday=1991-01-01 height=170 weight=50";
		FakeBand.waitFor(() -> console.toString().contains(line));
	}

	@Test
	public void failuresShowTheirToasts() throws Exception {
		signUp(null, "13800000005", "secret5", false);
		assertEquals(toast(R.string.wrong_verification_code), ShadowToast.getTextOfLatestToast());
		// The first correct sign-up succeeds, so the second one with the same phone gets
		// phone_exists.
		signUp(null, "13800000005", "secret5", true);
		signUp(null, "13800000005", "secret5", true);
		assertEquals(toast(R.string.phone_exists), ShadowToast.getTextOfLatestToast());

		login("13800000005", "wrong55");
		assertEquals(toast(R.string.account_or_psd_wrong), ShadowToast.getTextOfLatestToast());
		login("13800000005", "");
		assertEquals(toast(R.string.account_or_pwd_cant_empty), ShadowToast.getTextOfLatestToast());

		ForgetpwdActivity forgot = Robolectric.buildActivity(ForgetpwdActivity.class).setup().get();
		type(forgot, R.id.editText_findpwd_phone, "13899999999");
		// This phone was never registered, and its code was never requested.
		type(forgot, R.id.editText_findpwd_email, "123456");
		type(forgot, R.id.editText_findpwd_oldpwd, "renewed5");
		type(forgot, R.id.editText_findpwd_newpwd, "renewed5");
		clickAndWait(forgot, R.id.button_findpwd);
		assertEquals(toast(R.string.user_does_not_exist), ShadowToast.getTextOfLatestToast());

		// A path the server does not serve: every call is answered 404, with no body.
		System.setProperty("shouhuan.server", System.getProperty("shouhuan.server") + "gone/");
		// The same forgot screen sends again, now to the gone/ path, which means the property is
		// read when each request is made. Each screen below maps the 404 to its own failure toast.
		clickAndWait(forgot, R.id.button_findpwd);
		assertEquals(toast(R.string.find_pwd_failed), ShadowToast.getTextOfLatestToast());
		login("13800000005", "secret5");
		assertEquals(toast(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.editText_register_phone, "13800000006");
		type(register, R.id.editText_register_email, "123456");
		type(register, R.id.editText_register_pwd, "secret6");
		type(register, R.id.editText_register_confimpwd, "secret6");
		clickAndWait(register, R.id.button_toregister);
		assertEquals(toast(R.string.sign_up_fail), ShadowToast.getTextOfLatestToast());

		// The socket only reserves a free port and is closed when the try block ends. Nothing
		// listens on that port afterwards, so the login below cannot connect and shows
		// connection_timeout.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("shouhuan.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
		}
		login("13800000005", "secret5");
		assertEquals(toast(R.string.connection_timeout), ShadowToast.getTextOfLatestToast());
	}
}
