// Stand-in for the WeChat message type ShareSDK passes on (not served by any registry).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
	public String title;
	public String description;
	public IMediaObject mediaObject;

	/** What a message carries. */
	public interface IMediaObject {
	}
}
