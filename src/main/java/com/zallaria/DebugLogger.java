/*
 * Appends timestamped, tagged lines to a named log file, but only while AdsameManager reports
 * debug mode. The file location is resolved once, on the first write, and reused after that.
 */
package com.zallaria;

import android.content.Context;
import android.os.Environment;

import com.adsame.main.AdsameManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 调试日志打印
 */
public final class DebugLogger {


	public DebugLogger(Context context, String clsName,String fileName) {
		this.context = context;
		this.fileName=fileName;
		this.tag = clsName;
	}
	
	public final void writeLog(String info) {
		
		if(AdsameManager.getDebug()){
			// The folder is adsame on external storage when it is mounted, otherwise under the
			// app's files directory; the file then sits at adsame/log/fileName.
			if (logFile == null) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					logFolder = new File(
							Environment.getExternalStorageDirectory(),
							"adsame");
					if (!logFolder.exists()) {
						logFolder.mkdirs();
					}
				} else {
					logFolder = new File(this.context.getFilesDir(), "adsame");
					if (!logFolder.exists()) {
						logFolder.mkdirs(); 
					}
				}
				//创建log目录
				File logDir=new File(logFolder,"log");
				if (!logDir.exists()) {
					logDir.mkdirs(); 
				}
				logFile = new File(logDir, fileName);
				if (!logFile.exists()) {
					try {
						logFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			try {
				// Each call opens the file in append mode and closes it again, writing one line of
				// the form "yyyy-MM-dd HH:mm:ss->tag   info" ended by CRLF; the tag part is left
				// out when it is empty.
				FileWriter fileWriter = new FileWriter(logFile, true);
				BufferedWriter bufWriter = new BufferedWriter(fileWriter);
				bufWriter.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date())
						+ "->");
				if (tag != null && tag.length() > 0) {
					bufWriter.append(tag + "   ");
				}
				bufWriter.append(info);
				bufWriter.append("\r\n");
				bufWriter.close();
				fileWriter.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}	
		}
		
	}

	private Context context;
	private String fileName;
	private File logFolder;
	private File logFile;
	private String tag;
}
