package com.a.view;

/**
 * One download for ImageDownloadThread: the attempt counter and the cache folder (url) the bytes
 * are saved under.
 */
final class LoadTask {
	/**
	 * Both fields start at 0 and null until the creator sets them.
	 */
	int retries;
	String url;
}
