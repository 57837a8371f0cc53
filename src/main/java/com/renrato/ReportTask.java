/*
 * Opens a report URL off the main thread through AsyncTask.
 */
package com.renrato;

import android.os.AsyncTask;

import com.a.network.LayoutLoader;

/**
 * URL上报任务
 */
public final class ReportTask extends AsyncTask {

	/**
	 * Uses only the first URL, swallows any failure and always returns null.
	 */
	private static String sendReport(String... urls) {
		try{
			String url = urls[0];
			LayoutLoader.openStream(url);
		}catch(Exception e){

		}
		
		return null;
	}

	protected final Object doInBackground(Object... args) {
		return sendReport((String[]) args);
	}
}
