/*
 * Drives the listening flow of the answer screen opened on exam (0, 0, 0), with the test playing
 * the device's part. The before-method mounts external storage and gives every media player a
 * 10000 ms duration. A shadow makes public download folders on demand, and the helpers finish a
 * download by copying the server's audio to the request's destination and sending the completion
 * broadcast. Other helpers read the activity's private player by reflection and find the players'
 * ticker threads by their stack frames. Tests press the play button, answer the prompt, move the
 * clock, seek bar, call state and question, and check the player, icon, toasts and lyric.
 */
package net.quanotec.app.etest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.lyric.LyricView;
import net.quanotec.app.etest.sound.MyMediaPlayer;

/**
 * Listening: download, playback, clock, seek bar, lyric, phone calls. The test does the
 * device's part: external storage, the download manager's transfer and the media player's info.
 */
@Config(shadows = ListeningTest.LegacyStorageRequest.class)
public class ListeningTest extends AppHost {

	/**
	 * Path of the audio under the server's URL; used both for the URI the request must carry and
	 * for the copy the test makes.
	 */
	static final String AUDIO = "files/conversation1.mp3";

	@Before
	public void device() {
		// Storage must read as mounted for play to go on; the last test unmounts it and expects
		// the "No external storage" notice instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The provider ignores the source, so every player reports 10000 ms and the positions used
		// below (3500, 6200, 7200) fall inside the track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// A device's player answers for its duration before it has a source too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("")));
	}

	/** Public folders as a device keeps them for this app's target SDK: any name, made on demand. */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		/**
		 * The request this shadow stands for, returned so that the builder chain keeps working.
		 */
		@RealObject
		private DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			// Created on demand, so any dirType resolves to an existing folder before the
			// destination is set under it.
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	/**
	 * Reads the activity's private mPlayer field and returns its inner MediaPlayer. It returns
	 * null when no MyMediaPlayer exists, which the tests use to check that playback was torn down.
	 */
	static MediaPlayer player(AnswerActivity answer) throws Exception {
		Field field = AnswerActivity.class.getDeclaredField("mPlayer");
		field.setAccessible(true);
		MyMediaPlayer player = (MyMediaPlayer) field.get(answer);
		return player == null ? null : player.mMediaPlayer;
	}

	/**
	 * The resource id the play button's background was inflated from, R.drawable.play or
	 * R.drawable.pause.
	 */
	static int icon(AnswerActivity answer) {
		return shadowOf(answer.findViewById(R.id.btn1_answer).getBackground()).getCreatedFromResId();
	}

	/** The audio as the download manager leaves it: the server's file where the request says. */
	void download(File target) throws Exception {
		// Files.copy needs the parent folder to exist, and it throws if the target file is already
		// there.
		target.getParentFile().mkdirs();
		try (InputStream in = new URL(server.getUrl() + AUDIO).openStream()) {
			Files.copy(in, target.toPath());
		}
	}

	/** The request that the confirmed prompt enqueued, once its progress dialog shows. */
	static DownloadManager.Request requested(AnswerActivity answer) throws Exception {
		// The progress dialog is the sign that the request was enqueued; its id is read from the
		// "downloadId" preference, or -1 if none was stored.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		long id = PreferenceManager.getDefaultSharedPreferences(answer).getLong("downloadId", -1);
		return shadowOf((DownloadManager) answer.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
	}

	/** The download manager's part: the file where the request says, then its broadcast. */
	void complete(AnswerActivity answer, DownloadManager.Request request) throws Exception {
		download(new File(shadowOf(request).getDestination().getPath()));
		answer.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Runs the receiver's main-thread work (toast, dismissing the dialog, starting playback)
		// before the caller asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The players' clock tickers running. */
	static Set<Thread> tickers() throws Exception {
		// Gives a ticker started just before a chance to run. The filter then keeps each live
		// thread that has a stack frame in a nested class of MyMediaPlayer, whose names start with
		// "MyMediaPlayer$".
		Thread.sleep(100);
		return Thread.getAllStackTraces().entrySet().stream().filter(thread -> Arrays.stream(thread.getValue())
				.anyMatch(frame -> frame.getClassName().startsWith(MyMediaPlayer.class.getName() + "$")))
				.map(Map.Entry::getKey).collect(Collectors.toSet());
	}

	/** Lets the clock run for ms and the player's ticker report it. */
	static void playFor(AnswerActivity answer, int ms) throws Exception {
		// Settles pending main-thread work first, so the position read next is the one the ticker
		// starts from.
		shadowOf(Looper.getMainLooper()).idle();
		int before = player(answer).getCurrentPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// The expected clock text is the start position plus ms; after the seek to 6200, a 1000 ms
		// run expects DATE_FORMAT(7200) in tv6.
		final String clock = Constants.DATE_FORMAT(before + ms);
		waitFor(() -> clock.equals(text(answer, R.id.tv6_answer)));
	}

	@Test
	public void playDownloadsTheAudioThenPlaysItWithItsLyric() throws Exception {
		final AnswerActivity answer = openExam(0, 0, 0);
		click(answer.findViewById(R.id.btn1_answer));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download the audio of this question?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The request's URI must be the server's audio, and its file must sit directly under
		// Constants.PATH.
		DownloadManager.Request request = requested(answer);
		assertEquals(server.getUrl() + AUDIO, shadowOf(request).getUri().toString());
		assertEquals(new File(Constants.PATH), new File(shadowOf(request).getDestination().getPath()).getParentFile());

		complete(answer, request);
		assertEquals("Download complete", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(player(answer).isPlaying());
		assertEquals(R.drawable.pause, icon(answer));

		final LyricView lyric = answer.findViewById(R.id.lyric);
		waitFor(() -> lyric.getSentencelist() != null);
		// From 0, 3500 ms of play puts the lyric on its second sentence, and 3500 / 1000 gives 3
		// whole seconds on the seek bar.
		playFor(answer, 3500);
		assertEquals(1, lyric.mIndex);
		assertEquals(3, ((SeekBar) answer.findViewById(R.id.seekBar1_answer)).getProgress() / 1000);

		// pause and resume
		click(answer.findViewById(R.id.btn1_answer));
		assertFalse(player(answer).isPlaying());
		assertEquals(R.drawable.play, icon(answer));
		click(answer.findViewById(R.id.btn1_answer));
		assertTrue(player(answer).isPlaying());

		// dragging the seek bar seeks
		SeekBar seekBar = answer.findViewById(R.id.seekBar1_answer);
		// The drag is replayed as the listener sees it: the seek is expected on stop tracking, so
		// progress set between start and stop becomes the new position.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seekBar);
		seekBar.setProgress(6200);
		drag.onStopTrackingTouch(seekBar);
		playFor(answer, 1000);
		assertEquals(2, lyric.mIndex);

		// a phone call pauses, its end resumes from there
		TelephonyManager phone = (TelephonyManager) answer.getSystemService(Context.TELEPHONY_SERVICE);
		// Snapshot taken before the call, so the later subset check proves that resuming started
		// no ticker of its own.
		Set<Thread> tickers = tickers();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player(answer).isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player(answer).isPlaying());
		// 6200 plus 1000 ms of play is 7200, which integer division turns into 7.
		assertEquals(7, player(answer).getCurrentPosition() / 1000);
		// and its clock goes on in the ticker that it had
		assertTrue(tickers.containsAll(tickers()));

		// the lyric button hides and shows the lyric
		click(answer.findViewById(R.id.btn_close));
		assertEquals(View.GONE, lyric.getVisibility());
		click(answer.findViewById(R.id.btn_close));
		assertEquals(View.VISIBLE, lyric.getVisibility());

		// a question that is not a listening one stops it
		nav(answer, AnswerTest.NEXT);
		// The first next question still keeps the player running; the second is not a listening
		// question and releases it.
		assertTrue(player(answer).isPlaying());
		nav(answer, AnswerTest.NEXT);
		assertNull(player(answer));
		assertEquals(R.drawable.play, icon(answer));
		assertFalse(seekBar.isEnabled());
	}

	@Test
	public void cancellingThePromptLetsALaterPlayAskAgain() throws Exception {
		AnswerActivity answer = openExam(0, 0, 0);
		click(answer.findViewById(R.id.btn1_answer));
		// The negative button cancels the prompt, so no download is enqueued.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// nothing to download, so nothing listens for one
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).isEmpty());
		// Cleared so that the dialog read next can only be the one the second click shows.
		ShadowAlertDialog.reset();
		click(answer.findViewById(R.id.btn1_answer));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Download the audio of this question?", shadowOf(ask).getMessage());

		// the download that the second prompt starts plays once it completes
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DownloadManager.Request request = requested(answer);
		// Counting from zero here means exactly one "Download complete" toast follows the
		// completion.
		ShadowToast.reset();
		complete(answer, request);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Download complete", toast());
		assertTrue(player(answer).isPlaying());
		assertEquals(R.drawable.pause, icon(answer));
	}

	@Test
	public void withoutANetworkItPlaysTheDownloadedFileOrGivesNotice() throws Exception {
		AnswerActivity answer = openExam(0, 0, 0);
		// Offline, with no local copy yet, play can only give notice.
		offline(answer);
		click(answer.findViewById(R.id.btn1_answer));
		assertEquals("Not downloaded yet: connect to a network first", toast());

		String url = server.getUrl() + AUDIO;
		// The local name is the audio URL's hashCode plus ".mp3" under Constants.PATH; with that
		// file present, play goes on without a network.
		download(new File(Constants.PATH, url.hashCode() + ".mp3"));
		click(answer.findViewById(R.id.btn1_answer));
		assertTrue(player(answer).isPlaying());
	}

	@Test
	public void withoutExternalStorageItGivesNotice() throws Exception {
		AnswerActivity answer = openExam(0, 0, 0);
		// Unmounted after the screen opens, so the check happens when play is pressed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(answer.findViewById(R.id.btn1_answer));
		assertEquals("No external storage", toast());
		assertNull(player(answer));
	}
}
