/*
 * Runs a password-reset screen: the user picks a dialing prefix, requests an SMS code for a phone
 * number, then submits the code with a new password. Both network calls run through NetService
 * with Retrofit callbacks. Each callback puts a string result code on a Message and sends it to
 * the activity's handler, which closes the progress dialog and maps the code to a toast. A
 * 60-second countdown keeps the SMS button disabled between requests. Focus changes on the four
 * input fields switch the background of each field's wrapping layout.
 */
package com.jalribex.shouhuan;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CountryPage;

import com.jstyle.nologin.smarttop.R;
import com.mob.tools.FakeActivity;
import com.jalribex.shouhuan.customview.EditTextWithDelete;
import com.jalribex.shouhuan.entity.Result;
import com.jalribex.shouhuan.utils.NetService;
import com.jalribex.shouhuan.utils.NetUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetpwdActivity extends BaseActivity implements View.OnClickListener, EditTextWithDelete.onMyFocusChangeListener {
	private EditTextWithDelete et_account;
	private EditTextWithDelete et_smsCode;
	private EditTextWithDelete et_confimPwd;
	private EditTextWithDelete et_pwd;
	Button bt_getCountryCode;
	private ProgressDialog progressDialog;
	private Button bt_getSmsCode;
	private CountDownTimer downTimer;

	/**
	 * Static, so the value is shared by every instance and is reassigned from the device locale
	 * each time onCreate runs; getSmsCode sends it as reqType.
	 */
	private static String KEY_smstype = "zh";

	private RelativeLayout relativeLayout_account;
	private RelativeLayout relativeLayout_smsCode;
	private RelativeLayout relativeLayout_pwd;
	private RelativeLayout relativeLayout_confimPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		Locale locale = getResources().getConfiguration().locale;
		// Any language other than "zh" falls back to "en_zh", so for example a "de" locale
		// requests the "en_zh" type.
		KEY_smstype = locale.getLanguage().equals("zh") ? "zh" : "en_zh";

		initView();
	}

	private void initView() {
		bt_getCountryCode = (Button) findViewById(R.id.bt_getCountryCode_findpsd);
		bt_getCountryCode.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		// Not cancelable, so the dialog stays up until the handler dismisses it when a findPsd
		// result or failure arrives.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.Find_Passwording));

		et_account = (EditTextWithDelete) findViewById(R.id.editText_findpwd_phone);
		et_smsCode = (EditTextWithDelete) findViewById(R.id.editText_findpwd_email);
		et_confimPwd = (EditTextWithDelete) findViewById(R.id.editText_findpwd_newpwd);
		et_pwd = (EditTextWithDelete) findViewById(R.id.editText_findpwd_oldpwd);

		findViewById(R.id.button_findpwd).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				findPwd();
			}

		});

		bt_getSmsCode = (Button) findViewById(R.id.button_to_getSmsCode);
		bt_getSmsCode.setOnClickListener(this);

		relativeLayout_account = (RelativeLayout) findViewById(R.id.rl_findpwd_ed_account);
		relativeLayout_smsCode = (RelativeLayout) findViewById(R.id.rl_findpwd_ed_smscode);
		relativeLayout_pwd = (RelativeLayout) findViewById(R.id.rl_findpwd_ed_pwd);
		relativeLayout_confimPwd = (RelativeLayout) findViewById(R.id.rl_findpwd_ed_confimpwd);

		// All four fields report to onFocusChange, which works out from the view id which wrapper
		// layout to highlight.
		et_confimPwd.setFocusChangeListener(this);
		et_smsCode.setFocusChangeListener(this);
		et_account.setFocusChangeListener(this);
		et_pwd.setFocusChangeListener(this);
	}

	/**
	 * 判断是否是正确的密码格式
	 */
	private boolean pwdFormat(String pwd) {
		// The first character must be a letter or digit and it must be followed by 5 to 16 word
		// characters, so the total length is 6 to 17; "abc123" passes, while "_abc12" and "abc12"
		// fail.
		Pattern p = Pattern.compile("^[a-zA-Z0-9]\\w{5,16}$");
		Matcher m = p.matcher(pwd);
		boolean b = m.matches();
		return b;
	}

	protected void findPwd() {
		// The button holds the prefix shown with a plus sign, so "+1" becomes "001" and the
		// account later sent is "001-" followed by the number.
		String counrtyCode = bt_getCountryCode.getText().toString().replace("+", "00");
		String account = et_account.getText().toString().trim();
		String smsCode = et_smsCode.getText().toString().trim();
		String pwd = et_pwd.getText().toString();
		String confimPwd = et_confimPwd.getText().toString();

		// Checks run in order (empty fields, password format, then match), and only the first
		// failing one shows a toast; the new password fields are not trimmed, unlike the account
		// and code.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(pwd)
				|| TextUtils.isEmpty(confimPwd)) {
			Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
		} else if (!pwdFormat(pwd)) {
			Toast.makeText(this, getResources().getString(R.string.psd_format_wrong), Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(confimPwd)) {
			Toast.makeText(this, getResources().getString(R.string.sure_psd_same), Toast.LENGTH_SHORT).show();
		} else {
			// The request is asynchronous, so showing the dialog right after starting it still
			// covers the wait until the handler dismisses it.
			forgetPwdBySmsCode(counrtyCode + "-" + account, confimPwd,smsCode);
			progressDialog.show();
		}
	}

	/**
	 * Created on the thread that builds the activity, so network callbacks reach the UI through
	 * this handler; msg.obj is always a String result code or "error".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			progressDialog.dismiss();
			String result = (String) msg.obj;
			showResult(result);

		};
	};

	protected void showResult(String result) {
		String msg = "";
		// "1" is the only success code and closes the screen; the other known codes each choose a
		// message, and a code not listed here leaves msg as the empty string it started with.
		if (result.equals("1")) {
			msg = getResources().getString(R.string.find_pwd_successful);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if (result.equals("2")) {
				msg = getResources().getString(R.string.find_pwd_failed);
				
			}else if (result.equals("1369")) {
				msg = getResources().getString(R.string.Authentication_code_expired);
			} else if (result.equals("1012")) {
				msg = getResources().getString(R.string.user_does_not_exist);
				
			}else if(result.equals("error")){
				msg=getResources().getString(R.string.connection_timeout);
			}else if(result.equals("1368")){
				msg=getResources().getString(R.string.wrong_verification_code);
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_getCountryCode_findpsd:
			getCountryCode();
			break;
		case R.id.button_to_getSmsCode:
			getSmsCode();
			break;
		default:
			break;
		}
	}

	private void getCountryCode() {
		CountryPage phone = new CountryPage();
		phone.setCountryId("42");
		phone.showForResult(this, null, new FakeActivity() {
			@Override
			public void onResult(HashMap<String, Object> data) {
				super.onResult(data);
				// The picker returns the selected country id, and SMSSDK.getCountry turns it into
				// an array whose second element is shown as the prefix.
				String currentId = (String) data.get("id");
				String[] res = SMSSDK.getCountry(currentId);

				bt_getCountryCode.setText("+" + res[1]);

			}
		});
	}

	private void getSmsCode() {
		String counrtyCode = bt_getCountryCode.getText().toString().replace("+", "00");
		String phone = et_account.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, getResources().getString(R.string.Fill_in_the_phone_number), Toast.LENGTH_SHORT).show();
		} else {
			// The countdown starts before the request is sent and runs whatever the outcome, so a
			// failed request still locks the button for the full minute.
			startDownTimer();
			getSmsCode(counrtyCode + "-" + phone, KEY_smstype);
		}
	}

	public void getSmsCode(String phone, String reqType) {
		// The Message is taken before the call so each callback only needs to fill in obj and send
		// it.
		final Message msg = handler.obtainMessage();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("reqType", reqType);
		NetUtils.addSHA1(map);
		NetService.getInstance().getSmsCode(map, new Callback<Result<String>>() {

			@Override
			public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
				Result<String> result = response.body();
				// A msgCode of 1 sends nothing, so a successful SMS request shows no toast, and a
				// null body is also ignored here.
				if (result != null && result.getMsgCode() != 1) {
					msg.obj = result.getMsgCode() + "";
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Call<Result<String>> call, Throwable t) {
				msg.obj = "error";
				handler.sendMessage(msg);
			}

		});

	}

	public void forgetPwdBySmsCode(String phone, String newpwd,String smsCode) {
		final Message msg = handler.obtainMessage();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		// Only an MD5 digest of the new password is put in the request map, and it is added before
		// addSHA1 runs over the map.
		map.put("userpwd", NetUtils.md5Encoder(newpwd));
		map.put("smsCode", smsCode);
		NetUtils.addSHA1(map);
		NetService.getInstance().findPsd(map, new Callback<Result<String>>() {

			@Override
			public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
				Result<String> result = response.body();
				// A response with no body is reported as "2", which showResult turns into the
				// failure message.
				msg.obj = result != null ? result.getMsgCode() + "" : "2";
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Call<Result<String>> call, Throwable t) {
				msg.obj = "error";
				handler.sendMessage(msg);
			}

		});

	}

	protected void startDownTimer() {
		// The null check stops a second tap from starting another timer while one is running;
		// onFinish sets the field back to null so the next request can start a new one.
		if (downTimer == null) {
			downTimer = new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Ticks arrive about once per second, so the label counts down from about 59
					// using whole seconds left plus the localized unit string.
					bt_getSmsCode.setText((millisUntilFinished / 1000) + getResources().getString(R.string.second));
				}

				@Override
				public void onFinish() {
					bt_getSmsCode.setText(getResources().getString(R.string.Get_verification_code));
					bt_getSmsCode.setEnabled(true);
					downTimer = null;
				}
			};
			bt_getSmsCode.setEnabled(false);
			downTimer.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from changing the button after the activity has been
		// destroyed.
		if (downTimer != null) {
			downTimer.cancel();
		}
	}

	@Override
	public void onFocusChange(boolean hasFocus, View view) {
		// The ids do not match the field names: the SMS code field uses the "email" id, the
		// password field the "oldpwd" id, and the confirm field the "newpwd" id.
		switch (view.getId()) {
		case R.id.editText_findpwd_phone:
			setFocusBackGround(relativeLayout_account, hasFocus);
			break;
		case R.id.editText_findpwd_email:
			setFocusBackGround(relativeLayout_smsCode, hasFocus);
			break;
		case R.id.editText_findpwd_oldpwd:
			setFocusBackGround(relativeLayout_pwd, hasFocus);
			break;
		case R.id.editText_findpwd_newpwd:
			setFocusBackGround(relativeLayout_confimPwd, hasFocus);
			break;
		default:
			break;
		}
	}

	/**
	 * Gaining focus applies the menu_selector drawable, and losing it clears the background to
	 * transparent.
	 */
	private void setFocusBackGround(RelativeLayout relativeLayout, boolean hasFocus) {
		if (hasFocus) {
			relativeLayout.setBackgroundResource(R.drawable.menu_selector);
		} else {
			relativeLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
