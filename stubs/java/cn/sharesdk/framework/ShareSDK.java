package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK, a sign-in and sharing service that is not rebuilt: it hands out one
 * Platform per name, whose shares and sign-ins complete locally (see Platform).
 */
public class ShareSDK {
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * ShareSDK's initSDK sets the SDK up before platforms are used; here it does nothing, and
	 * getPlatform works without it.
	 */
	public static void initSDK(Context context) {
	}

	/** The one Platform of that name, or null for a name no platform has. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = create(name);
			if (platform != null) {
				platforms.put(name, platform);
			}
		}
		return platform;
	}

	private static Platform create(String name) {
		switch (name) {
		case QQ.NAME: return new QQ();
		case QZone.NAME: return new QZone();
		case Wechat.NAME: return new Wechat();
		case WechatMoments.NAME: return new WechatMoments();
		case SinaWeibo.NAME: return new SinaWeibo();
		case Facebook.NAME: return new Facebook();
		case Twitter.NAME: return new Twitter();
		default: return null;
		}
	}
}
