/*
 * Static helpers write a byte array to a path, read a whole file back into memory, and delete
 * single files or whole directory trees, printing errors instead of throwing them. The class
 * itself only hands its thread limit to the asynchronous provider base.
 */
package com.fo.export.dataprovider.filedataprovider;

import android.os.Environment;
import android.text.TextUtils;

import com.fo.export.dataprovider.AsyncDataProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileDataProvider extends AsyncDataProvider {

    public FileDataProvider(int maxThread) {
        super(maxThread);
    }

    /**
     * 保存文件
     *
     * @param path 文件路径
     * @param data 文件内容
     */
    public static void saveToFile(String path, byte[] data) {
        // An empty path or null data does nothing, so no file is created or truncated.
        if (TextUtils.isEmpty(path) || data == null)
            return;
        OutputStream out = null;
        try {
            File file = new File(path);
            File fileparent = file.getParentFile();
            // Missing parent directories are created first so the stream can open; if that fails,
            // opening the stream throws and the error is printed.
            if (!fileparent.exists())
                fileparent.mkdirs();

            // Opening without append replaces any existing content of the file.
            out = new FileOutputStream(file);
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
    }

    /**
     * 将文件读取为byte[]
     *
     * @param path 文件路径
     */
    public static byte[] loadFile(String path) {
        // Null comes back for an empty path, a missing file, a zero-length file or a failed read
        // alike.
        if (TextUtils.isEmpty(path))
            return null;
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        long len = file.length();
        if (len == 0)
            return null;
        byte[] data = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The whole file is held in one array sized by its length; a file too large for memory
            // raises OutOfMemoryError, which is caught below and gives null.
            data = new byte[(int) len];
            // A single read may return fewer bytes than asked for, and any short read drops the
            // buffer, e.g. a 10-byte file read as 8 bytes gives null.
            long l = fis.read(data);
            if (l != len) // 读取错误
                data = null;
            if (data != null)
                len = data.length;
            if (len > 0)
                return data;
        } catch (OutOfMemoryError em) {
            em.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 移除文件
     *
     * @param path 文件路径
     */
    public static void removeFile(String path) {
        if (TextUtils.isEmpty(path))
            return;
        File file = new File(path);
        if (file.exists()) {
            // The result of delete is ignored, so a file that cannot be removed stays without
            // notice.
            file.delete();
        }
    }

    /**
     * 删除外部存储下的指定路径
     *
     * @param path 相对外部存储根目录的路径
     */
    public static void removePath(String path) {
        // The path is appended straight to the external storage root, so it needs a leading
        // separator, e.g. "/app/cache" gives the root followed by /app/cache.
        String fullpath =
                Environment.getExternalStorageDirectory().getAbsolutePath() + path;
        File pathFile = new File(fullpath);
        RecursionDeleteFile(pathFile);
    }

    /**
     * 删除文件夹
     *
     * @param file 要删除的文件或文件夹
     */
    public static void RecursionDeleteFile(File file) {
        // A path that is neither a file nor a directory, such as one that does not exist, is left
        // alone.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles gives null when the directory cannot be listed; then only the directory
            // itself is tried.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            // Children are removed depth-first so the directory is empty when it is deleted after
            // the loop.
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }
}
