// Stand-in for ShareSDK (not served by any registry): a sign-in and share platform with no network behind it.
// authorize() signs in a user derived from the platform name; share() succeeds; both report to the listener directly.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Signed in: the platform holds a token. */
	public boolean isValid() {
		return db.token != null;
	}

	public void removeAccount() {
		db.userId = null;
		db.userName = null;
		db.token = null;
	}

	/** No client apps here: sign-in is always the web way. */
	public void SSOSetting(boolean disableSSO) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Signs in this platform's user (id, nickname and token from the platform name) and reports completion. */
	public void authorize() {
		String id = Integer.toString(name.hashCode() & 0x7fffffff);
		db.userId = id;
		db.userName = name + "用户";
		db.token = Integer.toHexString(("token:" + id).hashCode());
		listener.onComplete(this, ACTION_AUTHORIZING, null);
	}

	/** Shares (to the log, there being no service) and reports completion. */
	public void share(ShareParams params) {
		Log.i("ShareSDK", name + " shares " + params.map);
		listener.onComplete(this, ACTION_SHARE, null);
	}

	public static class ShareParams {
		final HashMap<String, Object> map = new HashMap<String, Object>();

		public void set(String key, Object value) {
			map.put(key, value);
		}

		public <T> T get(String key, Class<T> type) {
			return type.cast(map.get(key));
		}

		public void setTitle(String title) {
			set("title", title);
		}

		public String getTitle() {
			return get("title", String.class);
		}

		public void setTitleUrl(String titleUrl) {
			set("titleUrl", titleUrl);
		}

		public void setText(String text) {
			set("text", text);
		}

		public String getText() {
			return get("text", String.class);
		}

		public void setUrl(String url) {
			set("url", url);
		}

		public String getUrl() {
			return get("url", String.class);
		}

		public void setImageUrl(String imageUrl) {
			set("imageUrl", imageUrl);
		}

		public String getImageUrl() {
			return get("imageUrl", String.class);
		}

		public void setSite(String site) {
			set("site", site);
		}

		public String getSite() {
			return get("site", String.class);
		}

		public void setSiteUrl(String siteUrl) {
			set("siteUrl", siteUrl);
		}

		public String getSiteUrl() {
			return get("siteUrl", String.class);
		}

		public void setComment(String comment) {
			set("comment", comment);
		}

		public void setShareType(int shareType) {
			set("shareType", shareType);
		}
	}
}
