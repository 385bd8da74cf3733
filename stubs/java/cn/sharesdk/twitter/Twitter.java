package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

/** Stand-in for ShareSDK's Twitter platform (a sign-in and sharing service that is not rebuilt). */
public class Twitter extends Platform {
	public static final String NAME = "Twitter";

	public Twitter() {
		super(NAME);
	}
}
