package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's QQ platform (a sign-in and sharing service that is not rebuilt). Its
 * profile carries the avatar address figureurl_qq_2, empty as no account is signed in.
 */
public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ() {
		super(NAME);
	}

	@Override
	protected HashMap<String, Object> userInfo() {
		HashMap<String, Object> info = super.userInfo();
		info.put("figureurl_qq_2", "");
		return info;
	}
}
