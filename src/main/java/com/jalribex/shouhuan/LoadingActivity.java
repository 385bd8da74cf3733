/*
 * Two-page intro pager with a radio-button indicator and a start button whose text color follows
 * the page. The start button sets isFirstNew to true, records login type 3 when none was stored,
 * and opens the main screen. The login and register buttons open those screens and are hidden once
 * login_type is 1 or 2.
 */
package com.jalribex.shouhuan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.jstyle.nologin.smarttop.R;
import com.jalribex.shouhuan.adapter.LoadingAdapter;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

public class LoadingActivity extends BaseActivity implements View.OnClickListener{
	private SharePrefenceUtils spUtils;
	private String isFirst ="isFirstNew";
	private String spName="jstyle_userinfo";
	private String loginType ="login_type";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		spUtils = new SharePrefenceUtils(this, spName);
		initView();
	}

	private void initView() {
		final ViewPager viewPager = (ViewPager) this.findViewById(R.id.viewpager_loaging);
		final RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup1);
		final Button bt=(Button) findViewById(R.id.button_loading);
		Button toLogin = (Button) findViewById(R.id.bt_loading_toLogin);
		Button toSignup = (Button) findViewById(R.id.bt_loading_toRegister);
		toSignup.setOnClickListener(this);
		toLogin.setOnClickListener(this);
		// Captured once here; the click handler below compares against this snapshot, not against
		// the current preference value.
		final int login=spUtils.getSpInteger(loginType);
		if (login==1||login==2) {
			toLogin.setVisibility(View.GONE);
			toSignup.setVisibility(View.GONE);
			bt.setText("立即体验");
		}
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				 Intent intent =new Intent(LoadingActivity.this, MainFragmentActivity.class);
				 startActivity(intent);
				 spUtils.setSpBoolean(isFirst, true);
				 // Only a stored 0 is replaced by 3, so a type 1 or 2 left by an earlier login is
				 // kept.
				 if(login==0){
					 spUtils.setSpInteger(loginType, 3);
				 }
				 finish();
			}
		});
		int[] res = { R.drawable.loading1, R.drawable.loading2};
		LoadingAdapter loagingAdapter = new LoadingAdapter(this.getSupportFragmentManager(), 2, res);
		viewPager.setAdapter(loagingAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only positions 0 and 1 are handled, one per drawable in res; any added page
				// would leave the indicator and the button color as they were.
				switch (position) {
				case 0:
					group.check(R.id.radio0);
					bt.setTextColor(Color.parseColor("#f07a5d"));
					break;

				case 1:
					group.check(R.id.radio1);
					bt.setTextColor(Color.parseColor("#484491"));
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_loading_toLogin:
			Intent login = new Intent(this, LoginActivity.class);
			startActivity(login);
			// Each route finishes this activity, so pressing back from login or register doesn't
			// return to the intro.
			finish();
			break;
		case R.id.bt_loading_toRegister:
			Intent register= new Intent(this, RegisterActivity.class);
			startActivity(register);
			finish();
			break;
		default:
			break;
		}
	}

}
