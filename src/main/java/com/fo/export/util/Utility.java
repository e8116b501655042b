/*
 * File and storage helpers that delegate to a Utility class in another package.
 */
package com.fo.export.util;

import java.io.File;

public class Utility {
	public static boolean isSDcardExist() {
		return com.belrovio.util.Utility.isSDcardExist();
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void recursionDeleteFile(File file) {
		com.belrovio.util.Utility.recursionDeleteFile(file);
	}
}
