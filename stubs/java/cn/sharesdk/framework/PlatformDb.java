package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's per-platform user record (a service that is not rebuilt): it holds the
 * platform's name, and an empty user, id, icon and token, since no account is signed in.
 */
public class PlatformDb {
	private final String platformName;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	public String getPlatformNname() {
		return platformName;
	}

	public String getUserId() {
		return "";
	}

	public String getUserName() {
		return "";
	}

	public String getUserIcon() {
		return "";
	}

	public String getToken() {
		return "";
	}
}
