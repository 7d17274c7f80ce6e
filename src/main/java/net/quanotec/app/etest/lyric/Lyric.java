package net.quanotec.app.etest.lyric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A lyric read from an .lrc file: lines such as [01:02.50]text, with one or more time stamps.
 * Tag lines such as [ti:...] are no sentences.
 */
public class Lyric {

	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");

	/** The sentences in time order. */
	public List<Sentence> list = new ArrayList<Sentence>();

	public Lyric(File file, PlayListItem info) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			for (String line; (line = reader.readLine()) != null;) {
				parseLine(line.trim());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(list, new Comparator<Sentence>() {

			@Override
			public int compare(Sentence a, Sentence b) {
				return Long.compare(a.getFromTime(), b.getFromTime());
			}
		});
		for (int i = 0; i + 1 < list.size(); i++) {
			list.get(i).setToTime(list.get(i + 1).getFromTime());
		}
	}

	private void parseLine(String line) {
		Matcher matcher = TIME.matcher(line);
		List<Long> times = new ArrayList<Long>();
		int end = 0;
		while (matcher.find() && matcher.start() == end) {
			times.add(Long.parseLong(matcher.group(1)) * 60000
					+ Math.round(Double.parseDouble(matcher.group(2)) * 1000));
			end = matcher.end();
		}
		for (Long time : times) {
			list.add(new Sentence(line.substring(end), time));
		}
	}

	/**
	 * The index of the sentence playing at time ms, -1 before the first.
	 */
	public int getNowSentenceIndex(long time) {
		int index = -1;
		for (int i = 0; i < list.size() && list.get(i).getFromTime() <= time; i++) {
			index = i;
		}
		return index;
	}
}
