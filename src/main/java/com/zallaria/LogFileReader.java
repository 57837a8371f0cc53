/*
 * Replays stored report URLs. A background thread reads the files in the loglistener cache folder,
 * newest first by the timestamp parsed from each name, and sends each line with
 * UrlSender.requestUrl, one every 100 ms. A file is deleted once all its lines have been taken,
 * and the thread stops when no files remain. FileCache must be initialised first; otherwise
 * construction fails silently and no thread starts.
 */
package com.zallaria;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 日志文件读取及上报
 */
public final class LogFileReader implements Runnable{
	
	private static LogFileReader instance = null;
	
	private volatile boolean running = true;
	private Thread worker;

	private File[] logFiles;
	private ArrayList timestamps;
	private ArrayList pendingLines=new ArrayList();
	private String currentFile;

	public static LogFileReader getInstance() {
		if (instance == null) {
			instance = new LogFileReader();
		}
		return instance;
	}

	private LogFileReader() {
		try {
			File rootDir = new File(FileCache.getInstance().getCacheDir(),"loglistener");
			if (rootDir.exists() && rootDir.isDirectory()) {
				logFiles = rootDir.listFiles();
				// The thread starts only if the folder holds at least one file.
				if(logFiles.length>0){
					running = true;
					worker = new Thread(this);
					worker.start();
				}
			}
		} catch (Exception ex) {

		}
	}

	public final void shutdown() {
		try {
			pendingLines.clear();
			if (timestamps != null) {
				timestamps.clear();
			}
		
			logFiles = null;

			running = false;
			if (worker != null) {
				worker.interrupt();
			}
			worker = null;
			// Clearing instance lets the next getInstance rescan the folder.
			instance = null;
		} catch (Exception e) {
			
		}
	}

	public void run() {
		while(running){
			try{
				// Insertion sort into descending order, e.g. stamps 5, 9, 7 build [5], then [9,
				// 5], then [9, 7, 5].
				if(timestamps==null){
					timestamps=new ArrayList();
					int fileCount = logFiles.length;
					for(int i=0;i<fileCount;i++){
						String fileName = logFiles[i].getName();
						long timestamp=Logger.parseTimestamp(fileName);
						
						if(timestamps.size()==0){
							timestamps.add(timestamp);
						}else{
							// 按时间戳从大到小排列
							boolean inserted = false;
							int size = timestamps.size();
							for(int j=0;j<size;j++){
								Long cmpTime=(Long)timestamps.get(j);
								if(timestamp>=cmpTime){
									timestamps.add(j,timestamp);
									inserted=true;
									break;
								}
							}
							if(inserted==false){
								timestamps.add(timestamp);
							}
						}
					}
				}
				
				if(pendingLines.size()==0){
					if(currentFile!=null){
						FileCache.getInstance().removeFile("loglistener", currentFile);
					}
					
					if(timestamps.size()>0){
						Long stamp=(Long)timestamps.remove(0);
						// The file is reopened by the timestamp's decimal string, not by its
						// listed name.
						currentFile=stamp.longValue()+"";
						Logger.log("NatLogListener curFileName="+currentFile);
						String log = FileCache.getInstance().readString("loglistener", currentFile);
						if(log!=null&&log.length()>0){
							String[] lines = log.split("\n");
							for (int i = 0; i < lines.length; i++) {
								String line = lines[i];
								if(line!=null){
									pendingLines.add(line);
								}
							}
						}
					}else{
						running=false;
					}
				}else{
					// The line is removed before sending, so an IOException skips just that line;
					// any other exception, including the interrupt from shutdown, ends the thread.
					String url=(String)pendingLines.remove(0);
					UrlSender.requestUrl(url);
				}
				
				Thread.sleep(100);
			} catch(IOException ex){
				// 单条上报失败，继续上报其余的行
			} catch(Exception ex){
				running=false;
			}
		}
	}
}
