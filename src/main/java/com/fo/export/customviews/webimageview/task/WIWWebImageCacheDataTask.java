package com.fo.export.customviews.webimageview.task;

/**
 * 读 ImageCache 磁盘缓存里的网络图片；filePathName 为 ImageCache.getFilePath(url)。
 * 类型不同是为了让 WebImageView 在未命中时转去 HTTP。
 */
public class WIWWebImageCacheDataTask extends WIWImageFileDataTask {
}
