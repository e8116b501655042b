/*
 * Caches bitmaps in memory under soft references and writes image files to one directory, both
 * keyed by the MD5 of the image URL. getBitmap consults only the memory map; disk methods write
 * files and then touch each file's modification time, so that time serves as a last-used mark.
 * After every disk write the file count is checked against foConst.WEBIMAGE_MAX, and when it is
 * exceeded the file with the oldest modification time is deleted. clearMemoryCache recycles
 * bitmaps left unused for more than two seconds.
 */
package com.fo.export.util;

import android.graphics.Bitmap;

import com.fo.export.foConst;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {
    private static final String TAG = "WebImageCache";
    /**
     * Shared instance created eagerly when the class loads, which also creates the cache directory
     * at that point.
     */
    private static ImageCache instance = new ImageCache();

    // 内存缓存空间
    private ConcurrentHashMap<String, SoftReference<CachedBitmap>> memoryCache = new ConcurrentHashMap<String, SoftReference<CachedBitmap>>();
    private boolean diskCacheEnabled = false;
    /**
     * Refreshed from a directory listing after each disk write rather than counted per file.
     */
    private int diskFileCount = 0;

    public static ImageCache getInstance() {
        return instance;
    }

    /**
     * Disk caching is enabled only if the directory exists after the attempt to create it.
     */
    public ImageCache() {
        File dir = new File(foConst.WEBIMAGE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        diskCacheEnabled = dir.exists();
        if (diskCacheEnabled) {
            String[] cachedImage = dir.list();
            diskFileCount = cachedImage.length;
        }
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            Set<Map.Entry<String, SoftReference<CachedBitmap>>> caches = memoryCache.entrySet();
            // Removing entries while iterating is allowed because the map is a ConcurrentHashMap.
            for (Map.Entry<String, SoftReference<CachedBitmap>> cacheItem : caches) {
                String path = cacheItem.getKey();
                SoftReference<CachedBitmap> sf = cacheItem.getValue();
                if (sf != null && sf.get() != null) {
                    CachedBitmap cacheObj = sf.get();
                    if (cacheObj != null) {
                        long now = System.currentTimeMillis();
                        // For example, a bitmap last read 2500 ms ago is recycled and dropped,
                        // while one read 1500 ms ago is kept.
                        if ((now - cacheObj.recentUsedStamp) > 2 * 1000) {
                            Bitmap bitmap = cacheObj.bitmap;
                            if (bitmap != null && !bitmap.isRecycled()) {
                                DLog.w(TAG, "+ + + + + + + recycle memory cache bitmap = %s", bitmap);
                                bitmap.recycle();
                                memoryCache.remove(path);
                            }
                        }
                    }

                }
            }
        }
        System.gc();
    }

    private class CachedBitmap {
        Bitmap bitmap;
        /**
         * Set on creation and on every memory hit in getBitmap.
         */
        long recentUsedStamp;

        public CachedBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            recentUsedStamp = System.currentTimeMillis();
        }
    }

    public synchronized void putToMemory(String URL, Bitmap bitmap) {
        CachedBitmap c = new CachedBitmap(bitmap);
        // Entries are stored under the MD5 key, not the raw URL, matching the file name used on
        // disk.
        memoryCache.put(getCacheKey(URL), new SoftReference<CachedBitmap>(c));
    }

    public synchronized void putToDisk(String url, byte[] imgData) {
        if (diskCacheEnabled) {
            BufferedOutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(getFile(url)), 2 * 1024);
                out.write(imgData);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // Touching the file marks it as most recently used for deleteOldFile, which removes at
        // most one file per write.
        updateModTime(url);
        File dir = new File(foConst.WEBIMAGE_PATH);
        if (dir.exists()) {
            String[] cachedImage = dir.list();
            diskFileCount = cachedImage.length;
            if (diskFileCount > foConst.WEBIMAGE_MAX) {
                deleteOldFile();
            }
        }
    }

    /**
     * 缓存进入SD卡
     * 
     * @param url
     * @param bitmap
     */
    public synchronized boolean putToDisk(String url, Bitmap bitmap) {
        boolean bref = false;

        if (bitmap == null) return bref;

        if (diskCacheEnabled) {
            OutputStream stream = null;
            try {
                stream = new FileOutputStream(getFile(url));
                // Saved as JPEG at quality 80, regardless of the bitmap's source format.
                bref = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.flush();
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        updateModTime(url);
        File dir = new File(foConst.WEBIMAGE_PATH);
        if (dir.exists()) {
            String[] cachedImage = dir.list();
            diskFileCount = cachedImage.length;
            if (diskFileCount > foConst.WEBIMAGE_MAX) {
                deleteOldFile();
            }
        }

        // False when the bitmap is null, disk caching is off, or the write or compression fails.
        return bref;
    }

    // 删除一个文件
    public synchronized void remove(String url) {
        if (url == null) return;
        // Drops both the memory entry and the file for this URL.
        memoryCache.remove(getCacheKey(url));
        File f = getFile(url);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    // 清除所有的缓存文件
    public synchronized void clear() {
        memoryCache.clear();
        File dir = new File(foConst.WEBIMAGE_PATH);
        if (dir.exists() && dir.isDirectory()) {
            // Only plain files are deleted; subdirectories are left in place.
            for (File f : dir.listFiles()) {
                if (f.exists() && f.isFile()) {
                    DLog.w(TAG, "& & & & clear file>> %s", f);
                    f.delete();
                }
            }
        }
    }

    public synchronized Bitmap getBitmap(String URL) {
        if (URL == null) return null;

        Bitmap bitmap = null;
        String path = getCacheKey(URL);
        // A missing or collected soft reference yields null; the disk copy is not read here.
        SoftReference<CachedBitmap> sf = memoryCache.get(path);
        CachedBitmap cached = (sf != null) ? sf.get() : null;
        if (cached != null) {
            bitmap = cached.bitmap;
            cached.recentUsedStamp = System.currentTimeMillis();
            // A memory hit also refreshes the disk file's age so it is evicted later.
            updateModTime(URL);
        }
        return bitmap;
    }

    /**
     * 获取SD内完整路径
     * 
     * @param url
     */
    private File getFile(String url) {
        final String key = getCacheKey(url);
        return new File(foConst.WEBIMAGE_PATH, key);
    }

    public String getFilePath(String url) {
        final String key = getCacheKey(url);
        // Same location as getFile, built as a string with an explicit separator.
        return new StringBuilder().append(foConst.WEBIMAGE_PATH).append("/").append(key).toString();
    }

    // 以url的md5作为缓存文件名
    private String getCacheKey(String url) {
        // Keys are MD5 digests of the URL, so any URL maps to a fixed-format file name.
        return (url == null) ? null : StringUtils.md5(url);
    }

    private void updateModTime(String url) {
        File file = getFile(url);
        // The modification time records the last use, not the last write.
        file.setLastModified(System.currentTimeMillis());
    }

    private void deleteOldFile() {
        // Starting from the current time means only files modified strictly earlier than now can
        // be chosen.
        long temp = System.currentTimeMillis();
        File dir = new File(foConst.WEBIMAGE_PATH);
        File[] fileList = dir.listFiles();
        File fileToDel = null;
        for (File file : fileList) {
            long modifyTime = file.lastModified();
            // Keeps the smallest modification time seen; for files stamped 100, 50 and 80, the one
            // stamped 50 is deleted.
            if (temp > modifyTime) {
                temp = modifyTime;
                fileToDel = file;
            }
        }
        DLog.w(TAG, "& & & & delete Old file>> %s", fileToDel);
        fileToDel.delete();
    }

}
