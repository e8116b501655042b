package com.belrovio.util;

import java.net.URLConnection;

/**
 * 按文件扩展名取上传用的 MIME 类型
 */
public class GetFileContentType {
	public static String getFileContentType(String fileName) {
		String type = URLConnection.guessContentTypeFromName(fileName);
		return type == null ? "application/octet-stream" : type;
	}
}
