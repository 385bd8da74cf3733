/*
 * Registers a new account from a phone number, an SMS code and a password. The country-code
 * button's text comes from the SMSSDK country picker. Its "+" becomes "00", and the result is
 * joined to the typed number as "0086-<number>" for both the SMS-code request and the sign-up
 * request. Both requests answer through Retrofit callbacks that post a String code to one shared
 * handler. The handler dismisses the progress dialog, and showResult turns the code into a toast
 * or, on "1", into a finished activity that hands the account back. A one-minute CountDownTimer
 * keeps the code button disabled between requests.
 */
package com.jalribex.shouhuan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles its own button clicks and the focus changes of the four EditTextWithDelete fields, whose
 * surrounding rows it highlights.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, EditTextWithDelete.onMyFocusChangeListener {
    // 用户信息
    private EditTextWithDelete et_registe_smsCode;
    private EditTextWithDelete et_registe_pwd;
    private EditTextWithDelete et_registe_confimpwd;
    private EditTextWithDelete et_registe_phone;
    private Button bt_getSmsCode;//获取短信验证码
    /**
     * Non-null only while a countdown runs; startDownTimer relies on that to refuse a second
     * timer, and onFinish clears it again.
     */
    private CountDownTimer downTimer;//获取短信验证码倒数计时

    private RelativeLayout relativeLayout_account;
    private RelativeLayout relativeLayout_smsCode;
    private RelativeLayout relativeLayout_pwd;
    private RelativeLayout relativeLayout_confimPwd;
    private SharePrefenceUtils spUtils;

    /*展示注册状态的弹框*/
    private ProgressDialog progressDialog;

    private static final String TAG = "RegisterActivity";
    /**
     * True only when the caller put isLogin=true in the intent; it decides whether going back to
     * login must start LoginActivity or can just finish.
     */
    boolean isLogin;
    /**
     * Static, so the value onCreate picks from the locale is shared by every instance; it is sent
     * as reqType with the SMS-code request.
     */
    private static String KEY_smstype = "zc";
    /**
     * The trimmed number without its country prefix, stored by register so that showResult can
     * hand it back as the account extra.
     */
    private String phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // A language of "zh" picks "zc"; any other, for example "en" or "fr", picks "en_zc".
        KEY_smstype = language.equals("zh") ? "zc" : "en_zc";
        //从登陆界面进入注册界面
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        spUtils = new SharePrefenceUtils(this, "jstyle_userinfo");
        initView();
    }

    /**
     * Single sink for both requests: msg.obj always carries a String code, and the dialog is
     * dismissed before showResult decides what to show.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            progressDialog.dismiss();
            showResult(result);
        }
    };
    /**
     * Its text is the current country code with a leading '+'; register, getSmsCode and showResult
     * read it, and the country picker rewrites it.
     */
    Button bt_getCounrtyCode;
    
    private void initView() {
        bt_getCounrtyCode = (Button) findViewById(R.id.bt_getCountryCode);
        bt_getCounrtyCode.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up until the handler dismisses it after a response
        // or a failure.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.Signing));

        et_registe_confimpwd = (EditTextWithDelete) findViewById(R.id.editText_register_confimpwd);
        // The field with id editText_register_email holds the SMS code, not an e-mail address.
        et_registe_smsCode = (EditTextWithDelete) findViewById(R.id.editText_register_email);
        et_registe_phone = (EditTextWithDelete) findViewById(R.id.editText_register_phone);
        et_registe_pwd = (EditTextWithDelete) findViewById(R.id.editText_register_pwd);

        findViewById(R.id.button_toregister).setOnClickListener(this);
        findViewById(R.id.tv_returnlogin).setOnClickListener(this);
        bt_getSmsCode = (Button) findViewById(R.id.button_to_getSmsCode);
        bt_getSmsCode.setOnClickListener(this);

        relativeLayout_account = (RelativeLayout) findViewById(R.id.rl_register_ed_account);//注册账号
        relativeLayout_smsCode = (RelativeLayout) findViewById(R.id.rl_register_ed_smscode);
        relativeLayout_pwd = (RelativeLayout) findViewById(R.id.rl_register_ed_pwd);
        relativeLayout_confimPwd = (RelativeLayout) findViewById(R.id.rl_register_ed_confim_pwd);
        et_registe_confimpwd.setFocusChangeListener(this);
        et_registe_smsCode.setFocusChangeListener(this);
        et_registe_phone.setFocusChangeListener(this);
        et_registe_pwd.setFocusChangeListener(this);

    }

    /**
     * 注册时校验字符串
     */
    private void register() {
        // Checks run in this order: all four fields filled, then the password pattern, then the
        // confirmation match; the dialog is shown and the request sent only when all three pass.
        phone = et_registe_phone.getText().toString().trim();
        // "+86" becomes "0086", so the phone sent reads "0086-<number>".
        String countryCode = bt_getCounrtyCode.getText().toString().replace("+", "00");
        String smsCode = et_registe_smsCode.getText().toString().trim();
        String pwd = et_registe_pwd.getText().toString().trim();
        String confimPwd = et_registe_confimpwd.getText().toString().trim();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(smsCode) && !TextUtils.isEmpty(pwd)
                && !TextUtils.isEmpty(confimPwd)) {
            // 不符合密码格式，不进行服务器请求
            if (!pwdFormat(pwd)) {
                Toast.makeText(this, getResources().getString(R.string.psd_format_wrong), Toast.LENGTH_SHORT).show();
            } else if (!pwd.equals(confimPwd)) {
                Toast.makeText(this, getResources().getString(R.string.sure_psd_same), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog.show();
                registerBySmsCode(countryCode+"-"+phone, pwd, smsCode);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
        }
    }

    public void registerBySmsCode(String phone, String password, String smsCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        // The password is sent only in the form returned by NetUtils.md5Encoder; the confirmation
        // copy is never sent.
        map.put("userpwd", NetUtils.md5Encoder(password));
        map.put("smsCode", smsCode);
        // Runs last, once phone, userpwd and smsCode are all in the map.
        NetUtils.addSHA1(map);
        // The Message is taken before the call, and each callback sends it at most once, since one
        // Message instance can't be sent twice.
        final Message msg = handler.obtainMessage();
        NetService.getInstance().signUp(map, new retrofit2.Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                Result<String> result = response.body();
                // A missing body is reported as "2", the generic sign-up failure; otherwise the
                // numeric msgCode becomes its decimal string, e.g. 1015 becomes "1015".
                msg.obj = result != null ? result.getMsgCode() + "" : "2";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                // Any transport or conversion failure becomes "error", which showResult shows as a
                // connection timeout.
                msg.obj = "error";
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs only from the handler, and codes arrive both from sign-up and, when not 1, from the
     * SMS-code request, so e.g. 1015 from either request shows the phone-exists message.
     */
    protected void showResult(String result) {
        String msg = "";
        if (result.equals("1")) {
            String countryCode = bt_getCounrtyCode.getText().toString();
            // Saves the code with its '+', e.g. "+86", under countryCode in jstyle_userinfo; the
            // account returned below is the bare number kept by register.
            spUtils.setSpString("countryCode", countryCode);
            msg = getResources().getString(R.string.sign_up_complete);
            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("account", phone);
            // RESULT_OK with the account extra lets a caller that started this screen for a result
            // read the registered number.
            setResult(RESULT_OK, intent);
            finish();
        } else if (result.equals("2")) {
            msg = getResources().getString(R.string.sign_up_fail);
            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();//msg为注册失败的提示语
        } else if (result.equals("1369")) {
            msg = getResources().getString(R.string.Authentication_code_expired);
            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
        } else if (result.equals("1015")) {
            msg = getResources().getString(R.string.phone_exists);
            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
        } else if (result.equals("error")) {
            msg = getResources().getString(R.string.connection_timeout);
            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
        } else if (result.equals("1368")) {
            msg = getResources().getString(R.string.wrong_verification_code);
            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    // 邮箱
    private boolean emailFormat(String email) {
        Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = p.matcher(email);
        boolean b = m.matches();
        return b;
    }

    // 手机号
    private boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        boolean b = m.matches();
        return b;
    }

    // 密码, 字母或数字开头6-17个字符
    private boolean pwdFormat(String pwd) {
        // The first character must be a letter or digit, and \w also allows '_' after it:
        // "abc_123" passes, "_abc12" fails on its first character, and "abc12" fails because it
        // has only five characters.
        Pattern p = Pattern.compile("^[a-zA-Z0-9]\\w{5,16}$");
        Matcher m = p.matcher(pwd);
        boolean b = m.matches();
        return b;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_to_getSmsCode:
                getSmsCode();
                break;
            case R.id.button_toregister:
                register();
                break;
            case R.id.bt_getCountryCode:
                getCountryCode();
                break;
            case R.id.tv_returnlogin:
                // When opened from the login screen, finishing reveals that screen again;
                // otherwise a new LoginActivity is started first.
                if (!isLogin) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    private void getCountryCode() {
        CountryPage phone = new CountryPage();
        phone.setCountryId("42");
        phone.showForResult(this, null, new FakeActivity() {
            public void onResult(HashMap<String, Object> data) {
                super.onResult(data);
                // The picked id is resolved through SMSSDK.getCountry, and element 1 of the result
                // is shown after '+'; register and getSmsCode later turn that '+' into the "00"
                // prefix.
                String currentId = (String) data.get("id");
                String[] res = SMSSDK.getCountry(currentId);
                bt_getCounrtyCode.setText("+" + res[1]);
            }

        });
    }

    /**
     * 获取短信验证码
     */
    private void getSmsCode() {
        // Unlike register, this does not trim the number, so surrounding spaces reach the request.
        String phone = et_registe_phone.getText().toString();
        String counrtyCode = bt_getCounrtyCode.getText().toString().replace("+", "00");
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.Fill_in_the_phone_number), Toast.LENGTH_SHORT).show();
        } else {
            // The countdown starts before the request and runs for the full minute even if the
            // request fails.
            startDownTimer();
            getSmsCode(counrtyCode+"-"+phone, KEY_smstype);
        }
    }

    public void getSmsCode(String phone, String reqType) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("reqType", reqType);
        final Message msg = handler.obtainMessage();
        NetUtils.addSHA1(map);
        NetService.getInstance().getSmsCode(map, new retrofit2.Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                Result<String> result = response.body();
                Log.i(TAG, "onResponse: " + result);
                // Code 1 and a missing body post nothing, which leaves the countdown as the only
                // feedback; any other code, e.g. 1368, reaches showResult.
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

    /**
     * 获取短信验证码倒计时
     */
    protected void startDownTimer() {
        if (downTimer == null) {
            // 60 000 ms in total with 1 000 ms steps; the button shows the remaining whole seconds
            // plus the "second" string, e.g. 45 when 45 500 ms are left.
            downTimer = new CountDownTimer(60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    bt_getSmsCode.setText(millisUntilFinished / 1000 + getResources().getString(R.string.second));
                }

                @Override
                public void onFinish() {
                    bt_getSmsCode.setText(getResources().getString(R.string.Get_verification_code));
                    bt_getSmsCode.setEnabled(true);
                    // Clearing the field lets the next startDownTimer call create a fresh timer.
                    downTimer = null;
                }
            };
            // The button is disabled only when a new timer is created, and it is re-enabled in
            // onFinish.
            bt_getSmsCode.setEnabled(false);
            downTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downTimer != null) {
            // Stops further ticks from touching the button after the screen is destroyed.
            downTimer.cancel();
        }
    }

    @Override
    public void onFocusChange(boolean hasFocus, View view) {
        // Each of the four field ids maps to its surrounding row; any other view is ignored.
        switch (view.getId()) {
            case R.id.editText_register_phone:
                setFocusBackGround(relativeLayout_account, hasFocus);
                break;
            case R.id.editText_register_email:
                setFocusBackGround(relativeLayout_smsCode, hasFocus);
                break;
            case R.id.editText_register_pwd:
                setFocusBackGround(relativeLayout_pwd, hasFocus);
                break;
            case R.id.editText_register_confimpwd:
                setFocusBackGround(relativeLayout_confimPwd, hasFocus);
                break;
        }
    }

    /**
     * A focused field's row gets the menu_selector drawable; losing focus sets the row back to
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
