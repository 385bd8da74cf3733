/*
 * Phone-and-password login screen that also offers sign-up, password recovery, a country code
 * picker and third-party logins through ShareTools. A password login posts to NetService a phone
 * built from the country code plus the account, together with the password's MD5 digest. The
 * callback stores the user id and posts the result code to handler, which dismisses the progress
 * dialog and calls showResult. On success the account, digest and remember flag are saved,
 * login_type becomes 1, and the user goes to SetUserInfoActivity or MainFragmentActivity according
 * to isFirstNew. A third-party success arrives in ShareSuccess, which routes the same way with
 * login_type 2.
 */
package com.jalribex.shouhuan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CountryPage;

import com.jstyle.nologin.smarttop.R;
import com.mob.tools.FakeActivity;
import com.jalribex.shouhuan.customview.EditTextWithDelete;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.entity.Result;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.NetService;
import com.jalribex.shouhuan.utils.NetUtils;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.ShareTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ShareTools.ShareListener {
    private static final String TAG = "LoginActivity";
    private ProgressDialog progressDialog;
    private EditTextWithDelete et_login_account, et_login_pwd;
    private SharePrefenceUtils spUtils;
    private String spName = "jstyle_userinfo";
    /**
     * Preference keys in the jstyle_userinfo file; isFirstNew and login_type are also read by
     * InitActivity and LoadingActivity.
     */
    private String Password = "password", Account = "account", userId = "user_id", remindPwd = "remindPwd", isFirst = "isFirstNew";
    private String loginType = "login_type";
    private String spUserName = "userinfo_name";
    private ShareTools shareTools;
    private EditText et_registe_confimpwd;
    private EditText et_registe_smsCode;
    private EditText et_registe_phone;
    private EditText et_registe_pwd;
    private TipsDialog thirdLoginDialog;
    private CheckBox checkBox;
    /**
     * Receives only the message built in login(String, String): what is 1 for login, and obj is
     * the server msgCode as text, "2" for an empty body or "error" for a network failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            int type = msg.what;
            progressDialog.dismiss();
            showResult(result, type);
        }

        ;
    };

    private Button bt_getCounrtyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        spUtils = new SharePrefenceUtils(this, spName);
        shareTools = new ShareTools(this);
        shareTools.setShareListener(this);
        initView();
    }

    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.logining));
        // The remembered values are loaded always but copied into the inputs only when remindPwd
        // is true, and the check box starts in that same state.
        String account = spUtils.getSpString(Account);
        String pwd = spUtils.getSpString(Password);
        boolean isRemind = spUtils.getSpBoolean(remindPwd);
        et_registe_confimpwd = (EditText) this.findViewById(R.id.editText_register_confimpwd);
        et_registe_smsCode = (EditText) this.findViewById(R.id.editText_register_email);
        et_registe_phone = (EditText) this.findViewById(R.id.editText_register_phone);
        et_registe_pwd = (EditText) this.findViewById(R.id.editText_register_pwd);
        et_login_account = (EditTextWithDelete) this.findViewById(R.id.editText_login_account);
        et_login_pwd = (EditTextWithDelete) this.findViewById(R.id.editText_login_pwd);
        final RelativeLayout rl_et_pwd = (RelativeLayout) this.findViewById(R.id.rl_ed_pwd);
        final RelativeLayout rl_et_account = (RelativeLayout) this.findViewById(R.id.rl_ed_account);
        et_login_account.setFocusChangeListener(new EditTextWithDelete.onMyFocusChangeListener() {

            @Override
            public void onFocusChange(boolean hasFocus, View view) {
                if (hasFocus) {
                    rl_et_account.setBackgroundResource(R.drawable.menu_selector);
                } else {
                    rl_et_account.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
        et_login_pwd.setFocusChangeListener(new EditTextWithDelete.onMyFocusChangeListener() {

            @Override
            public void onFocusChange(boolean hasFocus, View view) {
                if (hasFocus) {
                    rl_et_pwd.setBackgroundResource(R.drawable.menu_selector);
                } else {
                    rl_et_pwd.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
        if (isRemind) {
            et_login_account.setText(account);
            et_login_pwd.setText(pwd);
        }
        findViewById(R.id.tv_thirdlogin).setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.checkBox_login);
        checkBox.setChecked(isRemind);
        findViewById(R.id.button_toregister).setOnClickListener(this);
        findViewById(R.id.button_tologin).setOnClickListener(this);
        findViewById(R.id.button_forgetpwd).setOnClickListener(this);
        bt_getCounrtyCode = (Button) findViewById(R.id.bt_getCountryCode);
        bt_getCounrtyCode.setOnClickListener(this);
    }

    /**
     * Copies the image at headUrl into ImageUtils.socliaFilePath on a new thread, first creating
     * the ImageUtils.headPath directory. The connect timeout is 5 s and data is read in 1 KB
     * chunks. Any failure is printed and dropped, and nothing tells the caller when the copy ends.
     */
    private void downLoadHeadImage(final String headUrl) {
        new Thread() {

            @Override
            public void run() {
                try {
                    URL url = new URL(headUrl);
                    URLConnection con = url.openConnection();
                    con.setConnectTimeout(5 * 1000);
                    InputStream in = con.getInputStream();
                    byte[] bs = new byte[1024];
                    int len;
                    File sf = new File(ImageUtils.headPath);
                    if (!sf.exists()) {
                        sf.mkdirs();
                    }
                    File head = new File(ImageUtils.socliaFilePath);
                    if (!head.exists()) {
                        head.createNewFile();
                    }
                    // The output stream is closed by try-with-resources and the input stream in
                    // finally, so both are closed even if a write throws.
                    try (OutputStream os = new FileOutputStream(head.getAbsolutePath())) {
                        while ((len = in.read(bs)) != -1) {
                            os.write(bs, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // The provider buttons and the exit icon live in thirdLoginDialog, which routes their
        // clicks here; each provider case closes the dialog after starting that provider's flow.
        switch (v.getId()) {
            case R.id.button_toregister:
                register();// register
                break;
            case R.id.tv_thirdlogin:
                showThirdLoginDialog();
                break;
            case R.id.bt_getCountryCode:
                getCountryCode();
                break;
            case R.id.iv_thirdlogin_exit:
                thirdLoginDialog.dismiss();
                break;
            case R.id.imageButton_login_wechat:
                loginByWechat();
                thirdLoginDialog.dismiss();
                break;
            case R.id.imageButton_login_weibo:
                loginByWeibo();
                thirdLoginDialog.dismiss();
                break;
            case R.id.imageButton_login_qq:
                loginByQQ();
                thirdLoginDialog.dismiss();
                break;
            case R.id.imageButton_login_facebook:
                shareTools.facebookLogin();
                thirdLoginDialog.dismiss();
                break;
            case R.id.imageButton_login_twitter:
                shareTools.twitterLogin();
                thirdLoginDialog.dismiss();
                break;
            case R.id.button_forgetpwd:
                Intent intent = new Intent(this, ForgetpwdActivity.class);
                startActivity(intent);
                break;
            case R.id.button_tologin:
                login();// login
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
                String currentId = (String) data.get("id");
                // Only the second entry of the returned array is used, shown after a plus sign;
                // login() later turns that plus into 00.
                String[] res = SMSSDK.getCountry(currentId);
                bt_getCounrtyCode.setText("+" + res[1]);
            }

        });
    }

    private void showThirdLoginDialog() {
        // Built once and reused, so the listeners are attached only the first time.
        if (thirdLoginDialog == null) {
            thirdLoginDialog = TipsDialog.creatBottomDialog(this, R.layout.dialog_thirdlogin);
            thirdLoginDialog.findViewById(R.id.imageButton_login_qq).setOnClickListener(this);
            thirdLoginDialog.findViewById(R.id.imageButton_login_weibo).setOnClickListener(this);
            thirdLoginDialog.findViewById(R.id.imageButton_login_twitter).setOnClickListener(this);
            thirdLoginDialog.findViewById(R.id.imageButton_login_facebook).setOnClickListener(this);
            thirdLoginDialog.findViewById(R.id.imageButton_login_wechat).setOnClickListener(this);
            thirdLoginDialog.findViewById(R.id.iv_thirdlogin_exit).setOnClickListener(this);
        }
        thirdLoginDialog.show();
    }

    private void loginByWechat() {
        shareTools.wechatLogin();
    }

    private void register() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("isLogin", true);
        // Request code 0 matches the check in onActivityResult, which fills the account field from
        // the returned account extra.
        startActivityForResult(intent, 0);
    }

    protected void showResult(String result, int type) {
        // Type 0 results only show a toast; type 1 is the login path set in login(String, String).
        // Codes other than those listed show nothing: "1013" shows the wrong-account message,
        // while "3" does nothing.
        if (result.equals("1")) {
            if (type == 0) {
                String msg = getResources().getString(R.string.sign_up_complete);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                String msg = getResources().getString(R.string.login_complete);
                boolean isRemind = checkBox.isChecked();
                String account = et_login_account.getText().toString().trim();
                String pwd = et_login_pwd.getText().toString().trim();
                // Account and digest are stored whether or not remember is checked; remindPwd
                // alone decides whether initView fills them in later.
                spUtils.setSpString(Account, account);
                // Only the MD5 digest that login sends is kept.
                spUtils.setSpString(Password, pwdDigest(pwd));
                spUtils.setSpBoolean(remindPwd, isRemind);
                // isFirstNew is set to true by LoadingActivity's start button; until then a
                // successful login goes to profile setup.
                if (!spUtils.getSpBoolean(isFirst)) {
                    Intent intent = new Intent(LoginActivity.this, SetUserInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
                    startActivity(intent);
                }
                // 1 marks a password login; InitActivity and LoadingActivity read this value.
                spUtils.setSpInteger(loginType, 1);
                finish();
            }
        } else if (result.equals("2")) {
            String msg;
            if (type == 0) {
                msg = getResources().getString(R.string.sign_up_fail);
            } else {
                msg = getResources().getString(R.string.login_fail);
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else if (result.equals("5")) {
            Toast.makeText(this, getResources().getString(R.string.wrong_parameter), Toast.LENGTH_SHORT).show();
        } else if (result.equals("10")) {
            Toast.makeText(this, getResources().getString(R.string.phone_exists), Toast.LENGTH_SHORT).show();
        } else if (result.equals("error")) {
            Toast.makeText(this, getResources().getString(R.string.connection_timeout), Toast.LENGTH_SHORT).show();
        } else if (result.equals("1013")) {
            Toast.makeText(this, getResources().getString(R.string.account_or_psd_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    private void loginByWeibo() {
        shareTools.sinaLogin();

    }

    private void loginByQQ() {
        shareTools.qqLogin();

    }

    private void findPwd() {
        Intent intent = new Intent(this, ForgetpwdActivity.class);
        startActivity(intent);
    }

    // 处理登录
    private void login() {
        // Country button text "+86" becomes "0086", so with account "12345" the phone sent is
        // "0086-12345".
        String counrtyCode = bt_getCounrtyCode.getText().toString().replace("+", "00");
        String account = et_login_account.getText().toString().trim();
        String pwd = et_login_pwd.getText().toString().trim();
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            // Clears an earlier 12 s timeout and any pending result message, so repeated taps
            // leave only one timeout running.
            handler.removeCallbacksAndMessages(null);
            // Closes the spinner after 12 s even if no reply has arrived; a later reply still
            // reaches handleMessage and showResult.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 12 * 1000L);
            login(counrtyCode + "-" + account, pwd);
        } else {
            Toast.makeText(this, getResources().getString(R.string.account_or_pwd_cant_empty), Toast.LENGTH_SHORT).show();
        }
    }

    public void login(String phone, String psd) {
        // One message is obtained before the request and sent from exactly one of the two
        // callbacks.
        final Message msg = handler.obtainMessage();
        msg.what = 1;
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("userpwd", pwdDigest(psd));
        // Receives the map only after phone and userpwd are already in it.
        NetUtils.addSHA1(map);
        NetService.getInstance().login(map, new retrofit2.Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                Result<String> result = response.body();
                // A null body is reported as "2", the login-fail code, so showResult never
                // receives null.
                msg.obj = result != null ? result.getMsgCode() + "" : "2";
                handler.sendMessage(msg);
                // Only msgCode 1 stores the returned data as user_id; the message is sent first
                // but is processed through the handler's queue.
                if (result != null && result.getMsgCode() == 1) {
                    saveUserInfo(result.getData());
                }
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                msg.obj = "error";
                handler.sendMessage(msg);
            }
        });

    }

    /** The MD5 digest of a typed password; a remembered, unchanged field already holds it. */
    private String pwdDigest(String pwd) {
        // If the stored value is D and the field still shows D, D is sent as is; any other text,
        // such as a newly typed password, is passed through NetUtils.md5Encoder.
        return pwd.equals(spUtils.getSpString(Password)) ? pwd : NetUtils.md5Encoder(pwd);
    }

    protected void saveUserInfo(String string) {
        // Keeps the login response data, as text, under user_id.
        spUtils.setSpString(userId, string);
    }

    @Override
    public void ShareSuccess(String userName, String headUrl) {
        // Skips everything once the activity is finishing, so a late provider callback can't start
        // a second screen.
        if (!isFinishing()) {
            if (!TextUtils.isEmpty(headUrl)) {
                // The download runs on its own thread and isn't awaited, so the next screen may
                // open before the head image file exists.
                downLoadHeadImage(headUrl);
            }
            if (!TextUtils.isEmpty(userName)) {
                spUtils.setSpString(spUserName, userName);
            }
            if (!spUtils.getSpBoolean(isFirst)) {
                Intent intent = new Intent(this, SetUserInfoActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainFragmentActivity.class);
                startActivity(intent);
            }
            // 2 marks a third-party login; LoadingActivity hides its login and register buttons
            // for it.
            spUtils.setSpInteger(loginType, 2);
            finish();
        }
    }

    @Override
    public void ShareFailed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        String countryCode = spUtils.getSpString("countryCode");
        // Runs on every resume, so the button text is reset to the stored countryCode, or to +86
        // when none is stored.
        bt_getCounrtyCode.setText(TextUtils.isEmpty(countryCode) ? "+86" : countryCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request 0 from register() is handled; an empty or missing account extra leaves the
        // field as it is.
        if (resultCode == RESULT_OK && requestCode == 0) {
            String phone = intent.getStringExtra("account");
            if (!TextUtils.isEmpty(phone)) {
                et_login_account.setText(phone);

            }
        }
    }

}
