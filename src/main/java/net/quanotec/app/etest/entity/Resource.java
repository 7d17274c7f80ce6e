package net.quanotec.app.etest.entity;

/**
 * What a question rests on: text is HTML, memo the URL of its picture or audio, memo2 the URL of
 * its lyric.
 */
public class Resource {

	private int id;
	private String text;
	private String memo;
	private String memo2;

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getMemo() {
		return memo;
	}

	public String getMemo2() {
		return memo2;
	}
}
