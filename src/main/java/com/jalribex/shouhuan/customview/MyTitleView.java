/*
 * A reusable title bar: the constructor reads colours, texts, flags and a text size from XML
 * attributes into fields, then init inflates the titleview layout into this LinearLayout and
 * applies those fields to the inflated children. One onClick handles every click by view id: the
 * left button runs the caller's left listener or else finishes the hosting Activity, the right
 * button runs the right listener if one is set, and the head-icon area and the login and sign
 * buttons start activities. The public setters change the inflated views, so they rely on init
 * having run, which the constructor ensures. showLoginStatus swaps the login/sign block for a user
 * name read from shared preferences.
 */
package com.jalribex.shouhuan.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.LoginActivity;
import com.jalribex.shouhuan.RegisterActivity;
import com.jalribex.shouhuan.UserIconActivity;
import com.jalribex.shouhuan.utils.ScreenUtils;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

public class MyTitleView extends LinearLayout implements View.OnClickListener {

	private TextView tvtitle;
	private Button bt_left;
	private Button bt_right;
	private RelativeLayout layout;
	private ImageView imageView;
	private Context context;
	private LinearLayout ll_head;
	private TitleLeftOnclikListener leftOnclikListener;
	private TitleRightOnclikListener rightOnclikListener;
	private String sTitle;
	private String sRight;
	private String sLeft;
	/**
	 * From viewstatusheight; false, the default, makes the status spacer INVISIBLE, so it still
	 * keeps its height.
	 */
	private boolean isShow;
	private int textColor;
	private int backgroundColor;
	/**
	 * bt_textSize in pixels, 0 when the attribute is absent; only whether it is non-zero is used.
	 */
	private float textSize;
	/**
	 * Background drawable attribute; when present it takes precedence over backgroundColor.
	 */
	private Drawable mdrawable;
	private Drawable drawable;
	private boolean showLogo;
	private int righttextColor;
	private LinearLayout ll_toHeadIcon;
	private LinearLayout ll_signandlogin;
	private TextView tv_name;
	private SharePrefenceUtils spUtils;
	/**
	 * Preference file name; showLoginStatus reads the user name under spUserName from it.
	 */
	private String spName = "jstyle_userinfo";
	private String loginType = "login_type";
	private String spUserName = "userinfo_name";
	private Button bt_logout;

	public MyTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Every attribute is read before init because init applies these fields to the views;
		// string attributes left unset come back null, which init treats as keeping the layout's
		// default.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.MyTitleView);
		textColor = ta.getColor(R.styleable.MyTitleView_tv_titleview_textcolor,
				android.graphics.Color.WHITE);
		righttextColor = ta.getColor(
				R.styleable.MyTitleView_bt_right_textcolor,
				android.graphics.Color.WHITE);
		backgroundColor = ta.getColor(
				R.styleable.MyTitleView_tv_titleview_background, android.graphics.Color.TRANSPARENT);
		mdrawable = ta.getDrawable(R.styleable.MyTitleView_ll_titleview_background);
		sLeft = ta.getString(R.styleable.MyTitleView_bt_titleview_left);
		sRight = ta.getString(R.styleable.MyTitleView_bt_titleview_right);
		sTitle = ta.getString(R.styleable.MyTitleView_tv_titleview_content);
		isShow = ta.getBoolean(R.styleable.MyTitleView_viewstatusheight, false);
		showLogo =ta.getBoolean(R.styleable.MyTitleView_showLogo, false);
		textSize = ta.getDimensionPixelSize(R.styleable.MyTitleView_bt_textSize, 0);
		init(context);
	}

	/**
	 * 初始化函数
	 * 
	 * @param context
	 */
	private void init(final Context context) {
		spUtils= new SharePrefenceUtils(context, spName);
		LayoutInflater.from(context).inflate(com.jstyle.nologin.smarttop.R.layout.titleview, this);
		// The spacer is sized to the status bar height only from KitKat on; on earlier releases it
		// keeps the size given in the layout.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int height = ScreenUtils.getStatusHeight(context);
			TextView status_view = (TextView) findViewById(com.jstyle.nologin.smarttop.R.id.status_view);
			status_view.setHeight(height);
			if(isShow){
				status_view.setVisibility(View.VISIBLE);	
			}else{
				status_view.setVisibility(View.INVISIBLE);
			}
		}
		ImageView iv_logo= (ImageView) findViewById(com.jstyle.nologin.smarttop.R.id.iv_logo);
		iv_logo.setVisibility(showLogo==true?View.VISIBLE:View.INVISIBLE);
		imageView = (ImageView) findViewById(com.jstyle.nologin.smarttop.R.id.imageView_titleView);
		bt_left = (Button) findViewById(com.jstyle.nologin.smarttop.R.id.bt_titleview_left);
		// A left text replaces the button's layout icon: the compound drawables are cleared first
		// so only the text shows.
		if (sLeft != null) {
			bt_left.setCompoundDrawables(null, null, null, null);
			bt_left.setText(sLeft);
		}
		bt_left.setOnClickListener(this);
		bt_right = (Button) findViewById(com.jstyle.nologin.smarttop.R.id.bt_titleview_right);
		tvtitle = (TextView) findViewById(com.jstyle.nologin.smarttop.R.id.tv_titleview);
		// With no right text the button is INVISIBLE, so it still takes its space in the layout.
		if(sRight == null){
			bt_right.setVisibility(View.INVISIBLE);
		}else{
			bt_right.setVisibility(View.VISIBLE);
			bt_right.setText(sRight);
			// Any non-zero bt_textSize just switches to fixed sizes, 10 sp for the right button
			// and 13 sp for the title; the attribute's own value is not applied.
			if (textSize != 0) {
				bt_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tvtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			}
			// A right color that is white, including the default, falls back to the title color.
			bt_right.setTextColor(righttextColor==android.graphics.Color.WHITE ? textColor : righttextColor);	
		}
		bt_right.setOnClickListener(this);
		tvtitle.setText(sTitle);
		layout = (RelativeLayout) findViewById(com.jstyle.nologin.smarttop.R.id.ll_titleview);
		// The background is set exactly once: the drawable if given, otherwise the colour, which
		// defaults to transparent.
		if (mdrawable != null) {
			layout.setBackground(mdrawable);
		}else {
			layout.setBackgroundColor(backgroundColor);
		}
		tvtitle.setTextColor(textColor);
		ll_head = (LinearLayout) findViewById(com.jstyle.nologin.smarttop.R.id.ll_headView);
		ll_toHeadIcon = (LinearLayout) findViewById(com.jstyle.nologin.smarttop.R.id.ll_title_toheadicon);
		ll_toHeadIcon.setOnClickListener(this);
		ll_signandlogin = (LinearLayout) findViewById(com.jstyle.nologin.smarttop.R.id.ll_loginandsign);
		tv_name = (TextView) findViewById(com.jstyle.nologin.smarttop.R.id.tv_title_name);
		// The login and sign buttons share this view's click handler and are told apart by id in
		// onClick.
		View bt_login = findViewById(com.jstyle.nologin.smarttop.R.id.bt_title_login);
		bt_login.setOnClickListener(this);
		View bt_sign = findViewById(com.jstyle.nologin.smarttop.R.id.bt_title_sign);
		bt_sign.setOnClickListener(this);
	}

	// 标题--处理监听器
	@Override
	public void onClick(View v) {
		// Example: with no left listener set, a left tap casts context to Activity and finishes
		// it, so the view must then live in an Activity context; every other branch only starts an
		// activity from context.
		switch (v.getId()) {
		case com.jstyle.nologin.smarttop.R.id.bt_titleview_left:
			if (leftOnclikListener == null) {
				((Activity) context).finish();
			} else {
				leftOnclikListener.leftOnclick();
			}
			break;
		case com.jstyle.nologin.smarttop.R.id.bt_titleview_right:
			if (rightOnclikListener != null) {
				rightOnclikListener.rightOnclick();
			}
			break;
		case com.jstyle.nologin.smarttop.R.id.ll_title_toheadicon:
			openUserIcon();
			break;
		case com.jstyle.nologin.smarttop.R.id.bt_title_login:
			Intent intent1 = new Intent(context, LoginActivity.class);
			context.startActivity(intent1);
			break;
		case com.jstyle.nologin.smarttop.R.id.bt_title_sign:
			Intent intent2 = new Intent(context, RegisterActivity.class);
			context.startActivity(intent2);
			break;
		}
	}

	private void openUserIcon() {
		Intent intent= new Intent(context,UserIconActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 标题--左边按钮的监听
	 */
	public interface TitleLeftOnclikListener {
		void leftOnclick();
	}

	/**
	 * 标题--右边按钮的监听
	 */
	public interface TitleRightOnclikListener {
		void rightOnclick();
	}

	/**
	 * 监听传递
	 * 
	 * @param listener
	 */
	public void setLeftListener(TitleLeftOnclikListener listener) {
		leftOnclikListener = listener;
	}

	/**
	 * 监听传递
	 * 
	 * @param listener
	 */
	public void setRightListener(TitleRightOnclikListener listener) {
		rightOnclikListener = listener;
	}

	/**
	 * Changes the text only; if no right text was given in XML the button stays invisible.
	 */
	public void setRightText(String rightText) {
		bt_right.setText(rightText);
	}

	public void setbackground(int resource) {
		layout.setBackgroundResource(resource);
	}

	public void setHeadView(MyCicleView view) {
		imageView.setImageDrawable(view);
	}

	/**
	 * Shows the head block; nothing in this class hides it again.
	 */
	public void setHeadViewVisable() {
		ll_head.setVisibility(View.VISIBLE);
	}

	public void setTitleLeftDrawable(Drawable leftDrawble) {
		// setCompoundDrawables draws nothing without bounds, so the drawable is bounded to its
		// minimum size first.
		leftDrawble.setBounds(0, 0, leftDrawble.getMinimumWidth(), leftDrawble.getMinimumHeight()); // 设置边界
		bt_left.setCompoundDrawables(leftDrawble, null, null, null);

	}

	public void setTitleRightDrawable(Drawable rightDrawable) {
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight()); // 设置边界
		bt_right.setCompoundDrawables(null, null, rightDrawable, null);
		// Text is cleared so only the icon shows on the right button.
		bt_right.setText("");
	}
	
	/**
	 * The login argument is not read: every call shows the stored user name, or a fixed fallback
	 * name when none is stored, hides the login/sign block and gives the head-icon area its tag
	 * background.
	 */
	public void showLoginStatus(int login) {
		// 显示登陆的用户信息用户名、等
		String sname = spUtils.getSpString(spUserName);
		tv_name.setText(TextUtils.isEmpty(sname)? "Smartop" : sname);//sname信息
		tv_name.setVisibility(View.VISIBLE);
		ll_signandlogin.setVisibility(View.GONE);
		ll_toHeadIcon.setOnClickListener(this);
		ll_toHeadIcon.setBackgroundResource(com.jstyle.nologin.smarttop.R.drawable.title_right_tag);
	}

}
