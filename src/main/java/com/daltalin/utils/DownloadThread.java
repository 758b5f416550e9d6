/*
 * Downloads a file over HTTP into a folder on external storage, resuming from the length of any
 * partial file, and reports to a Handler using the int codes declared here. The constructor splits
 * the URL at its last '?' and uses the query part as a prefix for the file name. run() compares
 * the remote size with the size kept in NativeConfigData, then reads chunks and updates public
 * counters, which the handler's owner reads after each DOWNLOADING message. The static
 * cancelUpdate flag, polled between chunks, stops the loop; the thread then sends DOWNLOAD_CANCEL
 * and clears the flag.
 */
package com.daltalin.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadThread extends Thread {
	
	public static final String TAG = DownloadThread.class.getName();
	
	public static final int NO_SDCARD = 4;
	public static final int DOWNLOADING = 1;
	public static final int DOWNLOAD_FINISH = 2;
	public static final int DOWNLOAD_CANCEL = 3;
	public static final int DEBUGINFO = 999;
	
	/**
	 * Static and volatile, so it is shared by every instance and writes from other threads are
	 * seen by the loop.
	 */
	public static volatile boolean cancelUpdate = false;
	
	/**
	 * Percent of the whole file, including bytes saved by earlier runs; downBytes counts only this
	 * run.
	 */
	public int progress;
	public int downBytes;
	public int totalBytes;
	public String savePath;
	public String debugMsg = "";
	private long startTime = 0L;
	/**
	 * Kilobytes per second over this run.
	 */
	public int speed = 0;
	private Handler handler;
	private String downLoadUrl;
	public String apkFileName;

	public DownloadThread(String url, Handler handler) {
		String fileHead = "default";
		if (url.lastIndexOf("?") == -1)
			downLoadUrl = url;
		else {
			downLoadUrl = url.substring(0, url.lastIndexOf("?"));
			fileHead = url.substring(url.lastIndexOf("?") + 1);
		}
		apkFileName = fileHead + "_" + downLoadUrl.substring(downLoadUrl.lastIndexOf("/") + 1);
		Log.d(TAG, "---------------------------------------------------Down URL:" + downLoadUrl + ", fileName:" + apkFileName);
		this.handler = handler;
	}
	
	/**
	 * The text goes into a field and only the code is sent, so a second call before the first is
	 * handled overwrites the text.
	 */
	public void showDebugMsg(String msg) {
		debugMsg = msg;
		Message m = new Message();
		m.what = DEBUGINFO;
		handler.sendMessage(m);
	}
	
	@Override
	public void run() {
		try {
			String sdStatus = Environment.getExternalStorageState();
			// With no mounted storage, the flag is set as well, so a DOWNLOAD_CANCEL follows
			// NO_SDCARD at the end of run().
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory() + "/";
				savePath = path + "daltalin";
				File dir = new File(savePath);
				if (!dir.exists()) {
					dir.mkdir();
				}
				// getFileSize gives 0 on failure, which skips the reset and keeps any partial
				// file.
				int newFileSize = getFileSize(downLoadUrl);
				int oldFileSize = NativeConfigData.getInt("down_load_file_size");
				// no size kept yet, or the remote file changed since the last download: drop the
				// partial file and keep the new size
				if (newFileSize > 0 && newFileSize != oldFileSize) {
					String fName = savePath + File.separator + apkFileName;
					File oldApkFile = new File(fName);
					if (oldApkFile.exists())
						oldApkFile.delete();
					NativeConfigData.putInt("down_load_file_size", newFileSize);
				}
				// Opening creates the file if it is missing, with length 0; "rwd" writes content
				// to storage on each write.
				RandomAccessFile randomFile = new RandomAccessFile(savePath + File.separator + apkFileName, "rwd");
				int startPos = (int) randomFile.length();
				randomFile.seek(startPos);
				URL url = new URL(downLoadUrl);
				final HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
				httpConn.setConnectTimeout(5000);
				httpConn.setRequestMethod("GET");
				httpConn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				httpConn.setRequestProperty("Accept-Language", "zh-CN");
				httpConn.setRequestProperty("Referer", apkFileName);
				httpConn.setRequestProperty("Charset", "UTF-8");
				// Example: 300000 bytes already saved sends "bytes=300000-", asking only for the
				// rest of the file.
				httpConn.setRequestProperty("Range", "bytes=" + startPos + "-");
				httpConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
				httpConn.setRequestProperty("Connection", "Keep-Alive");

				httpConn.connect();
				
				int responseCode = httpConn.getResponseCode();
				// 416: requested range not satisfiable, the file is already complete
				if (responseCode == 416)
					handler.sendEmptyMessage(DOWNLOAD_FINISH);
				else if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
					// For a partial reply this is the remaining length, which is why startPos is
					// added back when computing progress.
					totalBytes = httpConn.getContentLength();
					InputStream inStream = httpConn.getInputStream();
					downBytes = 0;
					Log.d(TAG, "Start download file: " + downLoadUrl + ", totalBytes:" + totalBytes + ", downBytes:" + startPos);
					byte[] buffer = new byte[1024 * 1024];
					while (true) {
						int len = inStream.read(buffer);
						// read gives -1 at the end, which is no byte
						downBytes += Math.max(len, 0);
						if (startTime == 0)
							startTime = System.currentTimeMillis();
						// Whole seconds, so speed stays 0 during the first second; 2097152 bytes
						// after 4 s gives 512 KB/s.
						int useTime = (int)((System.currentTimeMillis() - startTime) / 1000);
						if (useTime > 0)
							speed = downBytes / useTime / 1024;
						// Example: startPos 300000, totalBytes 700000 and downBytes 350000 give
						// 650000 / 1000000, so 65.
						progress = (int)(((float)(downBytes + startPos) / (float)(totalBytes + startPos)) * 100);
						Message message = new Message();
						message.what = DOWNLOADING;
						// DOWNLOADING is sent before each write, including for the final read that
						// returns -1.
						handler.sendMessage(message);
						if (len > 0) {
							randomFile.write(buffer, 0, len);
						} else {
							handler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// The 250 ms pause per chunk throttles the loop; cancel is checked only
						// after it, so the current chunk is always written.
						Thread.sleep(250);
						if (cancelUpdate) {
							break;
						}
					}
					inStream.close();
				}
				randomFile.close();
				httpConn.disconnect();
			} else {
				cancelUpdate = true;
				handler.sendEmptyMessage(NO_SDCARD);
			}
		} catch (Exception ex) {
			// Any failure is reported to the handler as a DEBUGINFO message.
			showDebugMsg(ex.toString());
			ex.printStackTrace();
		}
		// Reached after success, failure or cancel; clearing the flag lets a later thread run
		// normally.
		if (DownloadThread.cancelUpdate) {
			handler.sendEmptyMessage(DOWNLOAD_CANCEL);
			DownloadThread.cancelUpdate = false;
		}
	}
	
	/**
	 * Makes a separate GET with Apache HttpClient and takes the entity's content length, which is
	 * negative if unknown; returns 0 on an exception.
	 */
	private int getFileSize(String url) {
		long result = 0;
		HttpClient client = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
	    try {
			HttpResponse response = client.execute(httpget);
			HttpEntity entity = response.getEntity();
			result = entity.getContentLength();
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getConnectionManager().shutdown();
		return (int) result;
	}
}
