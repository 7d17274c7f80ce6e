/*
 * Wraps the system DownloadManager to fetch an audio file and report its progress to a Handler as
 * messages. setUrl enqueues the request and stores the id in mDownloadId and in default
 * SharedPreferences. It also registers a ContentObserver on the downloads provider and a receiver
 * for completion and notification clicks. Each change the observer sees runs queryDownloadStatus,
 * which sends the total size (11), the bytes so far while running (12), or -1 after removing a
 * failed download. The completion broadcast sends 13 and unregisters both listeners.
 */
package net.quanotec.app.etest.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.File;

import net.quanotec.app.etest.R;
import net.quanotec.app.etest.common.Constants;

public class DownloadFile {
	/**
	 * Observed with notifyForDescendants true, so a change to any row under this URI triggers
	 * onChange.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://downloads/my_downloads");
	private Context mContext;
	private DownloadChangeObserver mDownloadChangeObserver;
	private DownloadManager mDownloadManager;
	/**
	 * Id of the most recent enqueue. It is 0 until setUrl enqueues, and getBytesAndStatus and
	 * removeDownload act on it.
	 */
	private long mDownloadId;
	private static final String DL_ID = "downloadId";
	private SharedPreferences mPreferences;
	private DownloadReceiver mReceiver;
	private Handler mHandler;
	private IntentFilter mFilterComplete;
	private IntentFilter mFilterClick;
	/**
	 * Used as the notification title and shown in the dialog when the notification is clicked.
	 */
	private String mTitle;

	/**
	 * The observer and receiver are registered on the given context when setUrl enqueues a
	 * download, and unregistered when its completion broadcast arrives.
	 */
	public DownloadFile(Context context, Handler handler) {
		mHandler = handler;
		this.mContext = context;
		mDownloadManager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Created with the caller's handler, so onChange and the queries it runs happen on that
		// handler's thread.
		mDownloadChangeObserver = new DownloadChangeObserver(mHandler);
		mReceiver = new DownloadReceiver();
		mFilterComplete = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		mFilterClick = new IntentFilter(
				DownloadManager.ACTION_NOTIFICATION_CLICKED);
	}

	// 检查下载目录是否存在，不存在则创建
	private boolean fileIsExists() {
		File file = new File(Constants.PATH);
		// True if Constants.PATH is already a directory, otherwise the result of creating it with
		// its parents. A plain file at that path makes mkdirs return false.
		return file.exists() && file.isDirectory() ? true : file.mkdirs();

	}

	private class DownloadChangeObserver extends ContentObserver {
		/**
		 * Creates a content observer.
		 * 
		 * @param handler
		 *            The handler to run {@link #onChange} on, or null if none.
		 */
		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			queryDownloadStatus();
		}

	}

	public int getStatusById(long id) {
		return getInt(id, DownloadManager.COLUMN_STATUS);
	}

	private int getInt(long id, String column) {
		// Stays -1 when the id has no row. The cursor is closed in finally even if reading throws.
		int status = -1;
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
		Cursor c = null;
		try {
			c = mDownloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				status = c.getInt(c.getColumnIndex(column));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return status;
	}

	/**
	 * 需要下载的链接及文件名称
	 * 
	 * @param url
	 * @param title
	 * @return
	 */
	public long setUrl(String url, String title) {
		mTitle = title;
		// Stays -1, with nothing enqueued or registered, when the folder can't be made.
		long downloadId = -1;
		if (fileIsExists()) {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			// Places the file under the public external directory named etest. The name matches
			// the one MyMediaPlayer looks up.
			request.setDestinationInExternalPublicDir("etest", String.valueOf(url.hashCode()) + ".mp3");
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setTitle(title);
			request.setDescription(title);
			mContext.getContentResolver().registerContentObserver(CONTENT_URI, true,
					mDownloadChangeObserver);
			// One receiver object is registered under both filters, so onReceive must branch on
			// the action.
			mContext.registerReceiver(mReceiver, mFilterComplete);
			mContext.registerReceiver(mReceiver, mFilterClick);
			mDownloadId = mDownloadManager.enqueue(request);
			// Persisted because queryDownloadStatus reads the id back from preferences rather than
			// from mDownloadId.
			mPreferences.edit().putLong(DL_ID, mDownloadId).commit();
			downloadId = mDownloadId;
		}
		return downloadId;
	}

	public int[] getBytesAndTotal() {

		int[] bytesAndStatus = getBytesAndStatus();
		// Drops the status. Both values are -1 when no row matches mDownloadId.
		return new int[] { bytesAndStatus[0], bytesAndStatus[1] };
	}

	public int[] getBytesAndStatus() {
		// Defaults are bytes -1, total -1 and status 0, returned unchanged when the query finds no
		// row.
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(mDownloadId);
		Cursor c = null;
		try {
			c = mDownloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				bytesAndStatus[0] = c.getInt(c
						.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesAndStatus[1] = c.getInt(c
						.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bytesAndStatus;
	}

	public void removeDownload() {
		// DownloadManager.remove cancels the download if it is running and deletes any partial or
		// complete file.
		mDownloadManager.remove(mDownloadId);

	}

	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		// Falls back to id 0 when nothing was stored, or after the failure branch has cleared the
		// preferences.
		query.setFilterById(mPreferences.getLong(DL_ID, 0));
		Cursor c = mDownloadManager.query(query);
		if (c != null && c.moveToFirst()) {
			int status = c.getInt(c
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			Message msg = new Message();
			msg.what = 11;
			// Size and progress come from getBytesAndTotal, which queries mDownloadId and not the
			// preferences id. Example: a 5000000-byte file at 40% sends 11 with 5000000, then 12
			// with 2000000.
			msg.arg1 = getBytesAndTotal()[1];
			mHandler.sendMessage(msg);
			switch (status) {
			case DownloadManager.STATUS_RUNNING:
				Message msg1 = new Message();
				msg1.what = 12;
				msg1.arg1 = getBytesAndTotal()[0];
				mHandler.sendMessage(msg1);
				break;

			case DownloadManager.STATUS_SUCCESSFUL:

				break;
			case DownloadManager.STATUS_FAILED:
				mDownloadManager.remove(mPreferences.getLong(DL_ID, 0));
				// clear removes every key in the default preferences, not only DL_ID.
				mPreferences.edit().clear().commit();
				mHandler.sendEmptyMessage(-1);
				break;
			}
		}
		if (c != null) {
			c.close();
		}
	}

	public class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// After completion nothing is observed until setUrl enqueues another download.
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				mHandler.sendEmptyMessage(13);
				mContext.unregisterReceiver(mReceiver);
				mContext.getContentResolver().unregisterContentObserver(
						mDownloadChangeObserver);
			} else if (action
					.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
				// A click with no title, including before any setUrl call, shows nothing.
				if (mTitle != null && !mTitle.isEmpty()) {
					new AlertDialog.Builder(context).setMessage(mTitle)
							.setNegativeButton(mContext.getString(R.string.cancel),null)
							.setPositiveButton(mContext.getString(R.string.download_delete), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Removes mDownloadId, the latest enqueue, whichever
									// notification was clicked.
									removeDownload();
								}
							}).create().show();
				} 
			}
		}
		
	}
}
