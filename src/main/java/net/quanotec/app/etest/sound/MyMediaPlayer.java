/*
 * Plays an audio file cached in local storage under a name built from its URL, and reports the
 * playback position to the caller's Handler. setUrl must come first, because showDailog and
 * playNet both hash mAudioUrl to find Constants.PATH/<hashCode>.mp3. When that file is missing,
 * showDailog asks the user and, if they confirm, hands the URL to DownloadFile on a background
 * thread. Results reach the handler as message codes. playNet resets the single MediaPlayer,
 * prepares it synchronously, starts it and launches the ticker thread. callIsComing and callIsDown
 * save and restore the position around an interruption.
 */
package net.quanotec.app.etest.sound;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;

import net.quanotec.app.etest.R;
import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.utils.DownloadFile;

public class MyMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	private Handler mHandler;
	private Context mContext;

	/**
	 * Set only by pause(). It tells a paused player apart from a stopped or finished one, since
	 * isPlaying is false for all three.
	 */
	private boolean mPause;
	/**
	 * Position in milliseconds saved by callIsComing. A value of 0 means there is nothing to
	 * resume.
	 */
	private int mPlayPosition;
	private String mAudioUrl;
	private String mTitle;
	private DownloadFile mDownloadFile;
	public MediaPlayer mMediaPlayer;
	private File mFile;
	/**
	 * Ticker thread from playNet. It is kept so that a live one is reused instead of starting a
	 * second.
	 */
	private Thread mTicker;

	public MyMediaPlayer(Handler mHandler, Context mContext) {
		super();
		this.mHandler = mHandler;
		this.mContext = mContext;
		mDownloadFile = new DownloadFile(mContext, mHandler);

		try {

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}
	}

	public void setUrl(String url, String title) {
		this.mAudioUrl = url;
		this.mTitle = title;
	}

	public void callIsComing() {
		if (mMediaPlayer.isPlaying()) {
			mPlayPosition = mMediaPlayer.getCurrentPosition();
			// Stops rather than pauses, so callIsDown must rebuild playback through playNet, which
			// reloads the file and seeks.
			mMediaPlayer.stop();
		}
	}

	public void callIsDown() {
		// Example: a call at 42000 ms stores 42000, so playNet(42000) restarts there. The field is
		// then cleared, so a second callIsDown does nothing.
		if (mPlayPosition > 0) {
			playNet(mPlayPosition);
			mPlayPosition = 0;
		}
	}

	/**
	 * 播放音乐
	 */
	public void play() {
		playNet(0);
	}

	public void playMusic() {
		showDailog(0);
	}

	public void replay(int progress) {
		// Seeks within the track only while it is playing. Otherwise it restarts the file from 0
		// and ignores progress.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.seekTo(progress);
		} else {
			playNet(0);
		}
	}

	/**
	 * 暂停播放
	 */
	public boolean pause() {
		// Acts as a toggle. Playing becomes paused and returns true. Paused resumes and returns
		// false. Neither playing nor paused changes nothing and returns false.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mPause = true;
		} else if (mPause) {
			mMediaPlayer.start();
			mPause = false;
		}
		return mPause;
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		// Released whether playing, paused or finished.
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
		}
	}

	public void removeDownload() {
		mDownloadFile.removeDownload();
	}

	/**
	 * Every second it sends what 0 with the position in milliseconds. The loop ends only when
	 * something inside it throws, such as the position of a released player. One runs at a time.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				while (true) {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = mMediaPlayer.getCurrentPosition();
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	/**
	 * Run on a new thread from the dialog's confirm button. It enqueues through
	 * DownloadFile.setUrl, then sends 14 as soon as setUrl returns, without waiting for the
	 * download to finish.
	 */
	private Runnable mRunnableDownload = new Runnable() {

		@Override
		public void run() {

			mDownloadFile.setUrl(mAudioUrl, mTitle);
			mHandler.sendEmptyMessage(14);
		}

	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		Log.e("mediaPlayer", "onPrepared");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e("mediaPlayer", "onCompletion");
	}

	public void showDailog(int id) {
		// Same naming scheme as playNet and DownloadFile.setUrl: the decimal String.hashCode of
		// the URL plus .mp3. The hash can be negative, e.g. -1234.mp3.
		File file = new File(Constants.PATH, String.valueOf(mAudioUrl.hashCode())
				+ ".mp3");
		if (file.exists()) {
			// Sends 13, the same code DownloadReceiver sends when a download completes. No dialog
			// is shown.
			mHandler.sendEmptyMessage(13);
		} else {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(false);
				builder.setMessage(mContext.getString(R.string.tishi_download1))
						.setPositiveButton(mContext.getString(R.string.sure),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// Keeps DownloadManager work and receiver registration off
										// the UI thread.
										new Thread(mRunnableDownload).start();
									}
								})
						.setNegativeButton(mContext.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancel sends 15 and starts nothing.
										mHandler.sendEmptyMessage(15);
									}
								}).create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void playNet(int progress) {
		try {
			// reset returns the player to idle, so a new data source can be set even if it was
			// playing or prepared.
			mMediaPlayer.reset();
			mFile = new File(Constants.PATH, String.valueOf(mAudioUrl
					.hashCode()) + ".mp3");
			mMediaPlayer.setDataSource(mFile.getAbsolutePath());
			// Synchronous prepare blocks this thread. Any failure goes to the catch, so playback
			// doesn't start and no ticker is launched.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// Seeks after start. A progress of 0 means play from the beginning.
			if (progress > 0) {
				mMediaPlayer.seekTo(progress);
			}
			if (mTicker == null || !mTicker.isAlive()) {
				mTicker = new Thread(mRunnable);
				mTicker.start();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
