/*
 * Lazily created process-wide singleton around an LruCache of bitmaps, keyed by directory, name
 * and a boolean flag. The cache is bounded in bytes at an eighth of the VM's maximum heap. The
 * static unzip helper extracts a zip archive into a folder.
 */
package com.adsdk.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 图片内存缓存（按目录、文件名和标志存取，最多占可用内存的八分之一），及zip包解压
 */
public final class MemoryBitmapCache {

	private static MemoryBitmapCache instance;

	/**
	 * Capacity and sizeOf both count bytes. For example, a 256 MB maximum heap allows about 32 MB
	 * of bitmaps before the least recently used ones are evicted.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bmp) {
			return bmp.getByteCount();
		}
	};

	public static synchronized MemoryBitmapCache getInstance() {
		if (instance == null) {
			instance = new MemoryBitmapCache();
		}
		return instance;
	}

	public Bitmap get(String dir, String name, boolean flag) {
		// For example, dir "cache", name "a1" and flag true give the key "cache/a1/true", so one
		// image cached under both flag values takes two entries.
		return cache.get(dir + "/" + name + "/" + flag);
	}

	public void put(String dir, String name, boolean flag, Bitmap bmp) {
		cache.put(dir + "/" + name + "/" + flag, bmp);
	}

	/**
	 * 把zip包解压到destDir，返回第一项的顶层名称
	 */
	public static String unzip(File file, String destDir) throws IOException {
		String first = null;
		ZipFile zip = new ZipFile(file);
		try {
			Enumeration entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (first == null) {
					// Uses the first entry in archive order: "pkg/index.html" yields "pkg". An
					// archive with no entries returns null.
					first = entry.getName().split("/")[0];
				}
				File out = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
				os.close();
				in.close();
			}
		} finally {
			zip.close();
		}
		return first;
	}
}
