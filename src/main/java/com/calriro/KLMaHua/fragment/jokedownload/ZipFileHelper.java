package com.calriro.KLMaHua.fragment.jokedownload;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压段子包. Runs on the caller's worker thread and reports to the handler: what 2 = unzipped,
 * 3 = failed (also for a file that is not a zip).
 */
public class ZipFileHelper {

	private Handler zipFileHandler;

	public void setZipFileHandler(Handler handler) {
		this.zipFileHandler = handler;
	}

	/**
	 * Extracts every entry of zipFile under destDir, keeping the entry paths.
	 */
	public void unzipFile(String zipFile, String destDir) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile);
			File root = new File(destDir).getCanonicalFile();
			byte[] buf = new byte[8192];
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(root, entry.getName());
				// An entry may not escape destDir ("../" names).
				if (!file.getCanonicalPath().startsWith(root.getPath() + File.separator)) {
					throw new IOException("bad zip entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			}
			zipFileHandler.sendEmptyMessage(2);
		} catch (IOException e) {
			zipFileHandler.sendEmptyMessage(3);
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
