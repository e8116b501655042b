// Stand-in for ShareSDK (not served by any registry): holds the platforms, signed out until authorized.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static Platform[] platforms;

	/** Creates the platforms in their fixed order (sign-in uses [0] Weibo, [3] WeChat, [6] QQ). */
	public static void initSDK(Context context) {
		platforms = new Platform[] { new SinaWeibo(), new QZone(), new Renren(), new Wechat(),
				new WechatMoments(), new ShortMessage(), new QQ() };
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform[] getPlatformList() {
		return platforms;
	}

	public static Platform getPlatform(Context context, String name) {
		for (Platform p : platforms) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}
}
