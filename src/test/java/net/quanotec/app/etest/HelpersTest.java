/*
 * Exercises the small helpers directly, with the local server serving files: JSON conversion, HTTP
 * and lyric downloads with their return codes, lyric parsing and timing, LyricView's wrapping and
 * drawing order, string padding, BaseActivity helpers and the R ids. Downloads are written under
 * the external storage directory, and stopping the server partway checks the failure results.
 */
package net.quanotec.app.etest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.view.animation.LayoutAnimationController;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.c.c;
import com.umeng.analytics.d.h;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import net.quanotec.app.etest.lyric.FileUtil;
import net.quanotec.app.etest.lyric.LrcDownloader;
import net.quanotec.app.etest.lyric.Lyric;
import net.quanotec.app.etest.lyric.LyricView;
import net.quanotec.app.etest.lyric.Sentence;
import net.quanotec.app.etest.utils.HttpDownloader;
import net.quanotec.app.etest.utils.JsonDecoder;

/**
 * The public helpers, the lyric's rules, and the resources' ids.
 */
public class HelpersTest extends AppHost {

	/**
	 * The text that both downloaders' result must start with for conversation1.lrc.
	 */
	static final String LYRIC = "[ti:Conversation 1][ar:CET-4 Listening][00:00.50]W: Good morning.";

	String lyricUrl() {
		// Built from the current server because each test's server takes its own port.
		return server.getUrl() + "files/conversation1.lrc";
	}

	@Test
	public void jsonDecoderConvertsBothWaysAndReadsAValue() {
		List<String> list = Arrays.asList("a", "b");
		String json = JsonDecoder.objectToJson(list);
		assertEquals("[\"a\",\"b\"]", json);
		List<String> back = JsonDecoder.jsonToObject(json, new TypeToken<ArrayList<String>>() {
		}.getType());
		assertEquals(list, back);
		assertEquals("1", JsonDecoder.jsonGetValue("{\"a\":1}", "a"));
		// Unparsable JSON and a missing key both give null rather than throwing.
		assertNull(JsonDecoder.jsonGetValue("not json", "a"));
		assertNull(JsonDecoder.jsonGetValue("{\"a\":1}", "b"));
	}

	@Test
	public void httpDownloaderFetchesTextFilesAndLengths() throws Exception {
		HttpDownloader downloader = new HttpDownloader();
		assertTrue(downloader.download(lyricUrl()).startsWith(LYRIC));
		// A malformed URL gives the empty string.
		assertEquals("", downloader.download("no url"));
		assertEquals(new File("stubs/files/conversation1.lrc").length(), downloader.getInputSize(lyricUrl()));

		AnswerActivity answer = start(AnswerActivity.class, null);
		// The four-argument download writes relative to the external storage directory and returns
		// 0 on a fresh write.
		assertEquals(0, downloader.download(answer, lyricUrl(), "etest/", "a.lrc"));
		File file = new File(Environment.getExternalStorageDirectory(), "etest/a.lrc");
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Thank you."));
		assertEquals(13, downloader.download(answer, lyricUrl(), "etest/", "a.lrc"));
		server.stop();
		assertEquals(-1, downloader.download(answer, lyricUrl(), "etest/", "b.lrc"));
		// getInputSize gives 0 when the server cannot be reached.
		assertEquals(0, downloader.getInputSize(lyricUrl()));
	}

	@Test
	public void lrcDownloaderFetchesTheLyricOnce() throws Exception {
		LrcDownloader downloader = new LrcDownloader();
		assertTrue(downloader.download(lyricUrl()).startsWith(LYRIC));
		// downFile returns 0 after writing, 1 when the file is already there and -1 when the fetch
		// fails; download gives the empty string on failure.
		assertEquals(0, downloader.downFile(lyricUrl(), "etest/lyrics/", "1.lrc"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "etest/lyrics/1.lrc").isFile());
		assertEquals(1, downloader.downFile(lyricUrl(), "etest/lyrics/", "1.lrc"));
		server.stop();
		assertEquals(-1, downloader.downFile(lyricUrl(), "etest/lyrics/", "2.lrc"));
		assertEquals("", downloader.download(lyricUrl()));
	}

	@Test
	public void aLyricListsItsSentencesInTimeOrderAndFindsTheOnePlaying() throws Exception {
		File file = File.createTempFile("lyric", ".lrc");
		// The tag line and the untimed line give no sentences, and the two-stamp line gives two,
		// so there are four in all; [00:01.5] is 0*60000 + round(1.5*1000) = 1500 ms and
		// [01:00.25] is 60000 + 250 = 60250.
		Files.write(file.toPath(), ("[ti:Title]\n[00:05.00]third\n[00:01.5]first\n[00:03.00][01:00.25]again\nno time\n")
				.getBytes(StandardCharsets.UTF_8));
		Lyric lyric = new Lyric(file, null);
		assertEquals(4, lyric.list.size());
		assertEquals("first", lyric.list.get(0).getContent());
		assertEquals(1500, lyric.list.get(0).getFromTime());
		assertEquals("again", lyric.list.get(1).getContent());
		assertEquals(60250, lyric.list.get(3).getFromTime());
		// The first sentence lasts until the next one starts: 3000 - 1500 = 1500.
		assertEquals(1500, lyric.list.get(0).getDuring());
		assertEquals(-1, lyric.getNowSentenceIndex(1499));
		assertEquals(0, lyric.getNowSentenceIndex(1500));
		// 4999 falls in "again" (3000), which comes before "third" (5000), so the index is 1;
		// 90000 is past the last start, and the last sentence runs to Long.MAX_VALUE.
		assertEquals(1, lyric.getNowSentenceIndex(4999));
		assertEquals(3, lyric.getNowSentenceIndex(90000));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theLyricViewWrapsBySizeOfItsOwnTextAndDrawsTheLinesAround() {
		LyricView view = new LyricView(RuntimeEnvironment.getApplication());
		// The lyric paint's size differs from the view's own text size, so the wrapping has to
		// follow the lyric paint.
		view.setLrcTextSize(20f);
		view.setTextSize(13);
		view.layout(0, 0, 600, 400);
		// wider than 500 px in the lyric's own size, not in the view's
		String before = "The";
		while (view.getNotCurrentPaint().measureText(before) < 600) {
			before += " word";
		}
		// no space to wrap at
		String current = "x";
		while (view.getCurrentPaint().measureText(current) < 1000) {
			current += "x";
		}
		view.setSentencelist(Arrays.asList(new Sentence(before, 0), new Sentence(current, 1000), new Sentence("Thank you.", 2000)));
		// mIndex picks the current sentence; the one before it is drawn above and the one after
		// below.
		view.mIndex = 1;
		final List<String> rows = new ArrayList<String>();
		// This canvas records the string of each drawText call instead of painting.
		view.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				rows.add(text);
			}
		});
		// The current sentence is drawn first in two rows, then the earlier one in two rows, then
		// the later one.
		assertEquals(5, rows.size());
		assertEquals(current, rows.get(0) + rows.get(1));
		// The earlier sentence's rows come out last row first, working upward from the current
		// line.
		assertEquals(before, rows.get(3) + rows.get(2));
		assertEquals("Thank you.", rows.get(4));
	}

	@Test
	public void fileUtilPadsToTheGivenSize() {
		// padString pads on the right with the given char or cuts to the size, and null becomes
		// spaces; rightPadString pads on the left and keeps the last characters.
		assertEquals("ab**", FileUtil.padString("ab", '*', 4));
		assertEquals("abc", FileUtil.padString("abcdef", 3));
		assertEquals("   ", FileUtil.padString(null, 3));
		assertEquals("**ab", FileUtil.rightPadString("ab", '*', 4));
		assertEquals("def", FileUtil.rightPadString("abcdef", 3));
	}

	@Test
	public void baseActivityHelpers() {
		AboutActivity about = start(AboutActivity.class, null);
		// Encoding is form style: a space becomes + and & becomes %26.
		assertEquals("a+b%26c", about.getURLEncoder("a b&c"));
		String id = about.getUniquePsuedoID();
		// The pseudo id stays the same across calls and has the UUID's 8-4-4-4-12 hex layout.
		assertEquals(id, about.getUniquePsuedoID());
		assertTrue(id.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		LayoutAnimationController animation = about.getListAnim();
		assertEquals(0.5f, animation.getDelay(), 0);
		assertEquals(500, animation.getAnimation().getDuration());
		assertTrue(BaseActivity.isNetworkAvailable(about));
	}

	@Test
	public void anErrorRecordKeepsTheStackTraceWithItsCauses() {
		c record = new c(new RuntimeException("outer", new IllegalStateException("inner")));
		assertEquals(h.a, record.status);
		assertTrue(System.currentTimeMillis() - record.time < 60000);
		assertTrue(record.text.startsWith("java.lang.RuntimeException: outer"));
		assertTrue(record.text.contains("Caused by: java.lang.IllegalStateException: inner"));
		assertTrue(record.text.contains("\njava.lang.IllegalStateException: inner"));
		assertNull(new c((Throwable) null).text);
		assertEquals(h.b, new c("text").a(false).status);
	}

	@Test
	public void aaptGivesEveryResourceItsIdInRJava() throws Exception {
		// Reads each int constant of every nested class in target/aapt/R.java and checks that the
		// loaded R class holds the same value under the same name.
		String generated = new String(Files.readAllBytes(new File("target/aapt/R.java").toPath()), StandardCharsets.UTF_8);
		Matcher type = Pattern.compile("static final class (\\w+) \\{([^}]*)\\}").matcher(generated);
		int count = 0;
		while (type.find()) {
			Matcher id = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
			while (id.find()) {
				Field field = Class.forName("net.quanotec.app.etest.R$" + type.group(1)).getField(id.group(1));
				assertEquals(type.group(1) + "." + id.group(1), Integer.decode(id.group(2)).intValue(), field.getInt(null));
				count++;
			}
		}
		// More than 100 ids shows that the regexes matched at all, since with no match the loop
		// would pass with nothing checked.
		assertTrue(count > 100);
	}
}
