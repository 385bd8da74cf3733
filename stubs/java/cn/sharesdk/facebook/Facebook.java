package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

/** Stand-in for ShareSDK's Facebook platform (a sign-in and sharing service that is not rebuilt). */
public class Facebook extends Platform {
	public static final String NAME = "Facebook";

	public Facebook() {
		super(NAME);
	}
}
