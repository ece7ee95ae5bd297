/*
 * Sends one file by HTTP POST as a single multipart/form-data part named "file" and returns the
 * response body decoded as UTF-8. Both public entry points share one private upload: the plain one
 * logs any failure and returns "", and the other rethrows the failure wrapped and can drive a
 * ProgressBar. Progress updates are posted to the main looper because the upload itself does
 * network I/O and must run off the UI thread.
 */
package com.welbevio.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传文件(multipart/form-data)
 */
public class UploadUtil {
	/**
	 * The head and tail markers are both built from this boundary, which must not occur inside the
	 * file's bytes.
	 */
	private static final String BOUNDARY = "----wbwFormBoundary7MA4YWxkTrZu0gW";
	private static final String LINE_END = "\r\n";

	/**
	 * 上传文件,失败时返回""
	 */
	public static String uploadFile(File file, String url) {
		try {
			return upload(null, file, url);
		} catch (Exception e) {
			Tools.showLog("upload", "上传失败:" + e.getMessage());
			return "";
		}
	}

	/**
	 * 上传文件并显示进度,失败时抛出异常
	 */
	public static String uploadFile(ProgressBar progressBar, File file, String url) {
		try {
			return upload(progressBar, file, url);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String upload(final ProgressBar progressBar, File file, String url) throws Exception {
		Handler handler = new Handler(Looper.getMainLooper());
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			long length = file.length();
			// Fixed-length streaming needs the exact body size: head bytes, plus the file length,
			// plus tail bytes. It lets the file stream out without the whole body being buffered
			// in memory.
			conn.setFixedLengthStreamingMode(headOf(file).length + length + tail().length);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(headOf(file));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			long sent = 0;
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					sent += len;
					// The length check keeps an empty file from dividing by zero.
					if (progressBar != null && length > 0) {
						// Bytes sent are scaled to the bar's max: with max 100, 2048 of 8192 bytes
						// gives 25.
						final int progress = (int) (sent * progressBar.getMax() / length);
						handler.post(new Runnable() {
							public void run() {
								progressBar.setProgress(progress);
							}
						});
					}
				}
			} finally {
				in.close();
			}
			out.write(tail());
			out.flush();
			out.close();

			// Reading the response completes the request; an HTTP status of 400 or above throws
			// here, and the caller's catch handles it.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			String response = bos.toString("UTF-8");
			Tools.showLog("upload", "返回:" + response);
			return response;
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] headOf(File file) throws Exception {
		return ("--" + BOUNDARY + LINE_END
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
				+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8");
	}

	private static byte[] tail() throws Exception {
		// The leading CRLF ends the file data, and the trailing "--" closes the multipart body.
		return (LINE_END + "--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8");
	}
}
