// Stand-in for ShareSDK (not served by any registry): the signed-in user of one platform.
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;
	String userName;
	String token;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
