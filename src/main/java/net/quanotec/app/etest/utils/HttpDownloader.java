/*
 * Fetches URLs over HttpURLConnection in two ways. download(String) reads a text response into one
 * string. download(Context, ...) streams a response into a file through FileUtils unless that file
 * already exists. getInputStreamFromUrl opens the connection and reports the content length to an
 * AnswerActivity as message 11 before returning the stream. Each method stores its parsed URL in
 * the shared url field, so concurrent calls on one instance overwrite it.
 */
package net.quanotec.app.etest.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.quanotec.app.etest.AnswerActivity;

public class HttpDownloader {
	private URL url = null;

	/**
	 * 根据URL下载文件,前提是这个文件当中的内容是文本,无论是text/xml还是text/html类型的文件,都是以文本的形式保存的
	 * 
	 * @return
	 */
	public String download(String urlStr) {

		// On a malformed URL or an IO failure, the text gathered so far is returned. It may be
		// empty but is never null.
		StringBuffer sb = new StringBuffer();

		/* 将传来的url参数封装 */
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			Log.e("url", "url -> MalformedURLException");
			e.printStackTrace();
			return sb.toString();
		}

		BufferedReader bufferedReader = null;

		try {
			/* 得到url的HttpConnection对象 */
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			/* 得到InputStream */
			bufferedReader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			/* 将InputStream读入内存,以String类型保存 */
			String line = "";

			// readLine strips line terminators and none are added back, so a body of "a\nb" comes
			// back as "ab".
			while ((line = bufferedReader.readLine()) != null) {

				sb.append(line);

			}
		} catch (IOException e) {
			Log.e("io", "HttpURLConnection -> IOException");
			e.printStackTrace();

		} finally {
			if (bufferedReader != null) {
				try {
					// Closing the reader also closes the connection's input stream.
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

		return sb.toString();

	}

	/**
	 * Returns 13 if path + filename already exists, 0 after writing the file, and -1 when
	 * write2SDFromInput returns null. The context must be an AnswerActivity, or the cast throws.
	 */
	public int download(Context context, String urlstring, String path, String filename) {
		final int NO_REASON=-1;

		InputStream is = null;

		// Stays 13 on the cached path. The existence check joins path and filename directly, so
		// path needs its trailing separator.
		int status = 13;

		/* 文件工具类 */
		FileUtils fileUtils = new FileUtils();

		/* 如果目录中已经有此文件就, 不用重新下载 */
		if (fileUtils.isFileExist(path + filename)) {
			((AnswerActivity) context).sendMsg(13, 0);
		} else {
			/* 得到InputStream */

			try {
				is = getInputStreamFromUrl(context, urlstring);

			} catch (IOException e) {
				// On a connection failure, is stays null and is still passed to write2SDFromInput.
				e.printStackTrace();
			}

			/* 把输入流is写入SD卡 */

			File resultFile = fileUtils.write2SDFromInput(path,
					filename, is);

			if (resultFile == null) {
				return NO_REASON;
			}
			// Reached only when write2SDFromInput returned a file.
			status = 0;

		}

		return status;

	}

	/**
	 * 获取文件大小
	 * 
	 * @param url
	 * @return
	 */
	@SuppressWarnings("unused")
	public int getInputSize(String url) {
		// Returns the Content-Length header value, -1 when the server sends none, or 0 if
		// connecting throws. The body stream is opened and then closed unread.
		InputStream is = null;
		int length = 0;

		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			is = conn.getInputStream();

			length = conn.getContentLength();
			is.close();
			conn.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;

	}

	/**
	 * 得到url的InputStream对象
	 * 
	 * @param urlStr
	 * @return
	 * @throws IOException
	 */
	public InputStream getInputStreamFromUrl(Context context, String urlStr)
			throws IOException

	{
		// Throws IOException for a malformed URL or a failed connection, and the caller must close
		// the stream it returns. Message 11 carries the content length, -1 if unknown. The cast
		// requires an AnswerActivity context.
		InputStream is;
		/* 将传来的url参数封装 */
		url = new URL(urlStr);
		/* 得到url的HttpConnection对象 */
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		/* 得到InputStream */
		is = conn.getInputStream();

		((AnswerActivity) context).sendMsg(11,
				conn.getContentLength());

		return is;

	}

}
