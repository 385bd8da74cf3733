package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform (a sign-in and sharing service that is not rebuilt). A share
 * completes when its image path names a readable file and fails otherwise; showUser and authorize
 * complete with this platform's PlatformDb, whose user is empty: no account is invented. Results
 * reach the PlatformActionListener on the main thread.
 */
public abstract class Platform {
	public static final int SHARE_IMAGE = 1;
	private static final int ACTION_AUTHORIZE = 1;
	private static final int ACTION_USER_INFO = 2;
	private static final int ACTION_SHARE = 3;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(String name) {
		db = new PlatformDb(name);
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * In ShareSDK this clears the platform's stored authorization; this stub does nothing.
	 */
	public void removeAccount() {
	}

	public void removeAccount(boolean removeCookie) {
		removeAccount();
	}

	/**
	 * ShareSDK uses this flag to turn single sign-on through the installed client off or on; here
	 * it is ignored.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void share(ShareParams params) {
		String path = params.imagePath;
		if (path != null && new File(path).isFile() && new File(path).canRead()) {
			complete(ACTION_SHARE, new HashMap<String, Object>());
		} else {
			fail(ACTION_SHARE, new FileNotFoundException("no image to share: " + path));
		}
	}

	public void showUser(String account) {
		complete(ACTION_USER_INFO, userInfo());
	}

	public void authorize() {
		complete(ACTION_AUTHORIZE, userInfo());
	}

	/** The profile fields this platform returns with a signed-in user. */
	protected HashMap<String, Object> userInfo() {
		return new HashMap<String, Object>();
	}

	private void complete(final int action, final HashMap<String, Object> result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, action, result);
				}
			}
		});
	}

	private void fail(final int action, final Throwable error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(Platform.this, action, error);
				}
			}
		});
	}

	public static class ShareParams {
		/**
		 * Only imagePath is read, by share; type, text and title are stored but never sent, unlike
		 * in ShareSDK.
		 */
		private int shareType;
		private String imagePath;
		private String text;
		private String title;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
