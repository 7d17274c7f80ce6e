/*
 * A track's name, location, duration and file flag, fixed by the constructor; Lyric's constructor
 * accepts one, and the tests pass null.
 */
package net.quanotec.app.etest.lyric;

/**
 * The track a lyric belongs to.
 */
public class PlayListItem {

	private String name;
	private String location;
	private long duration;
	private boolean isFile;

	public PlayListItem(String name, String location, long duration, boolean isFile) {
		this.name = name;
		this.location = location;
		this.duration = duration;
		this.isFile = isFile;
	}
}
