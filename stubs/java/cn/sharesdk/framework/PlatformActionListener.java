package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for ShareSDK's result listener (a service that is not rebuilt). */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
