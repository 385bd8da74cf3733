/*
 * Wraps ShareSDK for sharing images to social platforms and for third-party login, acting as the
 * one PlatformActionListener for all of them. Each share or login method fetches a Platform,
 * attaches this object as its listener and starts the action; ShareSDK then calls onComplete,
 * onError or onCancel. onComplete saves the user id, plus the token and a flag for QQ, to the
 * "jstyle_userinfo" preferences. It then passes the name and avatar to the ShareListener, while
 * errors and cancels both become ShareFailed. Results reach the caller only if a listener was set
 * through setShareListener.
 */
package com.jalribex.shouhuan.utils;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareTools implements PlatformActionListener{
	private Context context;
	private SharePrefenceUtils spUtils;
	/**
	 * Preference key under which a completed QQ callback stores true.
	 */
	private String qq = "QQ";
	/**第三方分享回调接口*/
	private ShareListener listener;
	public ShareTools(Context context) {
		// ShareSDK is initialised here, so an instance must exist before any share or login call.
		ShareSDK.initSDK(context);
		this.context = context;
		spUtils=  new SharePrefenceUtils(context, "jstyle_userinfo");
	}

	/**
	 * Qzone分享
	 * @param SharePath imagepath
	 */
	public void QzoneShare( String Content, String SharePath, int shareType)
	{
		Platform qzone = ShareSDK.getPlatform (QZone.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		// Shares only the image at SharePath, without text.
		sp.setImagePath(SharePath);
		qzone.setPlatformActionListener( this );
		qzone.share( sp );
	}
	/**
	 * Facebook分享截图
	 */
	public void FacebookShare()
	{
		Platform facebook = ShareSDK.getPlatform (Facebook.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		// Posts the screenshot file at the path held by ImageUtils; the other screenshot shares
		// use the same file.
		String SharePath = ImageUtils.shotFilePath;
		sp.setImagePath(SharePath);
		sp.setText("J-STYLE HEARTRATE");
		facebook.setPlatformActionListener( this );
		facebook.share( sp );
	}
	/**
	 * Twitter分享截图
	 */
	public void TwitterShare()
	{
		Platform twitter = ShareSDK.getPlatform (Twitter.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		String SharePath = ImageUtils.shotFilePath;
		sp.setImagePath(SharePath);
		twitter.setPlatformActionListener( this );
		twitter.share( sp );
	}

	/**
	 * 微信朋友分享
	 * @param content 
	 */
	public void WechartShare(String content)
	{
		Platform weixin = ShareSDK.getPlatform(Wechat.NAME);  
		Platform.ShareParams oks =  new Platform.ShareParams();  
		oks.setShareType(Platform.SHARE_IMAGE);
		oks.setText(content);
		oks.setTitle("分享");
		String SharePath = ImageUtils.shotFilePath;
		oks.setImagePath(SharePath);
		weixin.setPlatformActionListener(this);
		weixin.share(oks); 
	}

	/**
	 * 微信朋友圈分享
	 * @param content 
	 */
	public void WechartCicleShare(String content)
	{
		Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);  
		Platform.ShareParams oks =  new Platform.ShareParams();  
		oks.setShareType(Platform.SHARE_IMAGE);
		oks.setText(content);
		oks.setTitle("J-STYLE LIFE");
		String SharePath = ImageUtils.shotFilePath;
		oks.setImagePath(SharePath);
		weixin.setPlatformActionListener(this);
		weixin.share(oks); 
	}

	/**
	 * SinaWeibo 分享
	 * @param content 
	 */
	public void SinaWeiboShare(String content)
	{
		Platform weibo = ShareSDK.getPlatform (SinaWeibo.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(content);
		String SharePath = ImageUtils.shotFilePath;
		sp.setImagePath(SharePath);
		weibo.setPlatformActionListener( this );
		weibo.share( sp );
	}
	/**
	 * twitter 登陆
	 */
	public void twitterLogin() {
		Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
		// removeAccount drops any cached authorisation, so each login asks again. showUser(null)
		// then requests the logged-in user's own profile, and the result arrives in onComplete.
		twitter.removeAccount();
		twitter.setPlatformActionListener(this);
		twitter.SSOSetting(false);
		twitter.showUser(null);
	}

	/**
	 * FaceBook 登陆
	 */
	public void facebookLogin() {
		Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
		facebook.removeAccount();
		facebook.setPlatformActionListener(this);
		facebook.SSOSetting(false);
		facebook.showUser(null);
	}

	/**
	 * qq登陆
	 */
	public void qqLogin() {
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.removeAccount();
		qq.setPlatformActionListener(this);
		qq.SSOSetting(false);
		qq.showUser(null);
	}

	/**
	 * 新浪微博登录
	 */
	public void sinaLogin() {
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		  weibo.removeAccount();  
		  weibo.SSOSetting(false);
		  weibo.setPlatformActionListener(this);
		  // Weibo calls authorize() instead of showUser, so onComplete gets the authorisation
		  // result rather than a profile request.
		  weibo.authorize();
	}
	
	/**
	 * 微信登录
	 */
	public void wechatLogin() {
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.removeAccount(true);
		wechat.SSOSetting(true);
		wechat.setPlatformActionListener(this);
		wechat.showUser(null);
	}


	@Override
	public void onCancel(Platform arg0, int arg1) {
		// A cancel reports the same ShareFailed as an error, so callers cannot tell them apart.
		if (listener != null) {
			listener.ShareFailed();
		}
		
	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> res) {
		//保存用户信息
		PlatformDb platDB = platform.getDb();// 获取数平台数据DB
		// Runs after shares as well as logins, so any completed action rewrites user_id from the
		// platform's stored data.
		spUtils.setSpString("user_id", platDB.getUserId());
		String img = "";
		// QQ's avatar comes from the figureurl_qq_2 entry of the response; other platforms use the
		// icon stored in PlatformDb.
		if(platDB.getPlatformNname().equals("QQ")) {
			spUtils.setSpString("token", platDB.getToken());
			spUtils.setSpBoolean(qq, true);
			img = res.get("figureurl_qq_2").toString(); // 获取qq头像的地址
		}else{
			img = platDB.getUserIcon();
		}
		String name = platDB.getUserName();

		if (listener != null) {
			listener.ShareSuccess(name, img);
		}
	}

	@Override
	public void onError(Platform platform, int arg1, Throwable throwable) {
		if (listener != null) {
			listener.ShareFailed();
		}
		
	}
	
	public void setShareListener(ShareListener listener){
		this.listener = listener;
	}
	
	/**
	 * Callbacks the caller implements: ShareSuccess receives the user name and avatar address, and
	 * ShareFailed covers both errors and cancels.
	 */
	public interface ShareListener{
		
		public void ShareSuccess(String nick, String icon);
		
		public void ShareFailed();
	}
}
