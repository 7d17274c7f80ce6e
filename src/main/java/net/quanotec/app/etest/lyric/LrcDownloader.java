package net.quanotec.app.etest.lyric;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.quanotec.app.etest.utils.FileUtils;

public class LrcDownloader {

	private URL url = null;

	/**
	 * get the content of HttpRespone through url address method GET
	 * 
	 * @param urlStr
	 *            url address
	 * @return content respone if nothing return ""
	 */
	public String download(String urlStr) {
		// Lines are joined with no separator because readLine drops line terminators. Any failure
		// is only printed, so the caller gets whatever was read before it, possibly "".
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;

		try {
			// Overwrites the shared url field on each call.
			url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			buffer = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * the method used for downloading file to sdcard
	 * 
	 * @param urlStr
	 *            url address
	 * @param path
	 *            target directory
	 * @param fileName
	 *            target file name
	 * @return 0 on success, 1 if the file already exists, -1 on failure
	 */

	public int downFile(String urlStr, String path, String fileName) {
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils();
			// An existing target returns 1 before any network access. path and fileName are joined
			// directly, so path must end with its separator, and a null path becomes "null".
			if (fileUtils.isFileExist(path + fileName)) {
				return 1;
			} else {
				inputStream = getInputStreamFromURL(urlStr);
				File resultFile = fileUtils.write2SDFromInput(path, fileName,
						inputStream);
				if (resultFile == null) {
					return -1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				// The stream is closed here on every return path, including success.
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Returns null when the URL is malformed or the connection fails. The caller owns the returned
	 * stream and must close it.
	 */
	public InputStream getInputStreamFromURL(String urlStr) {
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			inputStream = urlConn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

}
