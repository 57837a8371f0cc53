/*
 * Manages a single cache root, systemadsame on external storage when mounted or under the app's
 * files directory otherwise, and reads and writes files in subfolders of it. init must run before
 * getInstance returns anything; release clears the instance so a later init builds a new one. The
 * read and write methods reduce a URL to its last path segment to get the file name, so two URLs
 * ending in the same name share one file. Readers return "" or null when a file is missing or
 * unreadable.
 */
package com.zallaria;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.adsdk.util.MemoryBitmapCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

/**
 * 文件缓存管理器
 */
public final class FileCache {

	/**
	 * Null until init runs, and again after release.
	 */
	private static FileCache instance;
	private File cacheDir;

	public static FileCache getInstance() {
		return instance;
	}

	public static String fileNameFromUrl(String url) {
		String newUrl = url.trim();
		String[] parts = newUrl.split("/");
		int length = parts.length;
		if (length > 0) {
			return parts[length - 1];
		}

		return newUrl;
	}

	/**
	 * Only the first call creates the instance; later calls keep the directory chosen from the
	 * first context.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new FileCache(context);
		}
	}

	private FileCache(Context context) {
		// Any exception here is swallowed, leaving cacheDir null.
		try {
			// 判断存储卡是否插入
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				cacheDir = new File(Environment.getExternalStorageDirectory(), "systemadsame");

				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
			} else {
				cacheDir = new File(context.getFilesDir(), "systemadsame");

				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Deletes depth first, children before their folder, because File.delete removes only empty
	 * directories.
	 */
	private void deleteRecursive(String fileOrDirectory) {
		File fileOrDir = new File(fileOrDirectory);

		if (fileOrDir.exists()) {
			if (fileOrDir.isDirectory() == false) {
				fileOrDir.delete();
			} else {
				File[] files = fileOrDir.listFiles();

				for (File file : files) {
					deleteRecursive(file.getPath());
				}

				fileOrDir.delete();
			}
		}
	}

	/**
	 * Resolves a file under cacheDir, or under the path subfolder when path is non-empty, creating
	 * missing folders and an empty file so callers can open it for writing.
	 */
	private File openFile(String path, String fileName) {
		File fullPath = cacheDir;

		if(path!=null&&path.length()>0){
			fullPath=new File(cacheDir,path);
		}

		if (!fullPath.exists()) {
			fullPath.mkdirs();
		}

		File file = new File(fullPath, fileName);

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file;
	}

	/**
	 * Overwrites the whole file with data; url is reduced to its last segment, so a plain file
	 * name works too.
	 */
	public final File saveBytes(String path, String url, byte[] data) {
		String fileName = fileNameFromUrl(url);
		File file = openFile(path, fileName);
		
		try (FileOutputStream outputStream = new FileOutputStream(file)) {
			outputStream.write(data);
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			
		}
		
		return file;
	}
	
	/**
	 * Reads the file as text in the platform default charset; returns "" when the file is missing
	 * or any read fails, since result is set only after the whole file is read.
	 */
	public final String readString(String path,String url){
		String filePath=path+File.separator+fileNameFromUrl(url);
		
		File file= new File(cacheDir ,filePath);
		if(file.exists()){
			String result="";
			try (FileInputStream fileInputStream = new FileInputStream(file);
					BufferedInputStream bfis = new BufferedInputStream(fileInputStream)) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1021];
				int read = 0;
				
				while ((read = bfis.read(buffer)) > 0) {
					baos.write(buffer, 0, read);
				}
				
				bfis.close();
				fileInputStream.close();
				result=baos.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		return "";
	}

	/**
	 * Removes a single file or a whole folder tree.
	 */
	public final void deleteFile(File file) {
		deleteRecursive(file.getPath());
		file.delete();
	}

	/**
	 * Writes the bitmap as PNG, replacing any previous content; failures are logged or ignored.
	 */
	public final void saveBitmap(String path, String url, Bitmap bitmap) {
		try {
			String fileName = fileNameFromUrl(url);
			File file = openFile(path, fileName);

			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Adds str to the end of the file, creating the file if needed.
	 */
	public final void appendString(String path, String url, String str) {
		String fileName = fileNameFromUrl(url);
		File file = openFile(path, fileName);
		
		try (FileWriter fileWriter = new FileWriter(file,true);
				BufferedWriter bufWriter = new BufferedWriter(fileWriter)) {
			bufWriter.append(str);
			bufWriter.close();
			fileWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			
		}
	}

	public final void release() {
		try {
			cacheDir = null;
			instance = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * Replaces the file's content with str encoded in the platform default charset.
	 */
	public final void saveString(String path, String url, String str) {
		String fileName = fileNameFromUrl(url);
		File file = openFile(path, fileName);

		try (FileOutputStream outputStream = new FileOutputStream(file);
				BufferedOutputStream out = new BufferedOutputStream(outputStream)) {
			out.write(str.getBytes());
			out.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the read and write methods, fileName is used as given, not reduced to a URL's last
	 * segment.
	 */
	public final boolean hasFile(String path, String fileName) {
		try {
			return new File(this.cacheDir , path + File.separator + fileName).exists();
		} catch (Exception ex) {
		}

		return false;
	}

	public final File getCacheDir() {
		return this.cacheDir;
	}

	/**
	 * Builds the path as a string only and does not check that the file exists.
	 */
	public final String getFilePath(String path, String fileName) {
		return this.cacheDir + File.separator + path + File.separator + fileName;
	}

	/**
	 * Extracts the archive path/fileName into the path folder, then renames the entry whose name
	 * MemoryBitmapCache.unzip returns to targetName. Returns true only when that rename succeeds;
	 * a missing archive or any error, including running out of memory, gives false.
	 */
	public final boolean unzipAndRename(String path, String fileName, String targetName) {
		boolean ok = false;

		try {
			fileName = fileNameFromUrl(fileName);
			File file = new File(this.cacheDir ,path + File.separator + fileName);

			if (file.exists()) {
				try {
					String unzippedName = MemoryBitmapCache.unzip(file, this.cacheDir.getAbsolutePath()+File.separator+path);
					File srcFile = new File(this.cacheDir, path + File.separator + unzippedName);
					File destFile = new File(this.cacheDir, path + File.separator + targetName);
					ok = srcFile.renameTo(destFile);
				} catch (ZipException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
				} catch (Exception e) {
				}
			}
		} catch (Exception ex) {
		}

		return ok;
	}

	/**
	 * Returns null when the file is missing or cannot be decoded.
	 */
	public final Bitmap readBitmap(String path, String url) {
		Bitmap bitmap = null;

		String fileName = fileNameFromUrl(url);
		File file = new File(this.cacheDir , path + File.separator + fileName);

		if (file.exists()) {
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				fis=null;
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}

			if (fis != null) {
				try {
					bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD());
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					// After running out of memory, retries once with dithering off, purgeable
					// pixels and a 12 KB temporary decode buffer.
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = false;
						options.inPurgeable = true;
						options.inTempStorage = new byte[12 * 1024];
						bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(),null, options);
					} catch (OutOfMemoryError e2) {
					} catch (Exception e2) {

					}
				} catch (Exception ex) {
				} finally {
					// The stream is closed whether or not decoding or the retry succeeded.
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return bitmap;
	}

	public final String getRootPath() {
		return cacheDir.getAbsolutePath();
	}

	/**
	 * Deletes cacheDir/dir/name, including a whole folder tree, if it exists.
	 */
	public final void removeFile(String dir, String name) {
		
		File file = new File(this.cacheDir + File.separator + dir,name);


		if (file.exists()) {			
			deleteFile(file);
		}
	}

	/**
	 * Copies the whole file into memory and returns a stream over the copy, so the file is closed
	 * before returning; returns null when the file is missing or on any error.
	 */
	public final InputStream openStream(String path, String url) {
		String fileName = fileNameFromUrl(url);
		File file = new File(cacheDir, path + File.separator + fileName);

		if (file.exists()) {
			try (InputStream fileStrm = new FileInputStream(file)) {

				ByteArrayOutputStream outputStrm = new ByteArrayOutputStream();
				byte[] temp = new byte[4096];

				int count = fileStrm.read(temp);
				while (count != -1) {
					outputStrm.write(temp, 0, count);
					count = fileStrm.read(temp);
				}

				byte[] content = outputStrm.toByteArray();
				return new ByteArrayInputStream(content);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}

		return null;
	}
}
