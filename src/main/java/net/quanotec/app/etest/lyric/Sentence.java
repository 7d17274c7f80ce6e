package net.quanotec.app.etest.lyric;

/**
 * One line of a lyric, sung from fromTime until toTime (ms).
 */
public class Sentence {

	private String content;
	private long fromTime;
	private long toTime;

	public Sentence(String content, long fromTime) {
		this.content = content;
		this.fromTime = fromTime;
		this.toTime = Long.MAX_VALUE;
	}

	public String getContent() {
		return content;
	}

	public long getFromTime() {
		return fromTime;
	}

	public void setToTime(long toTime) {
		this.toTime = toTime;
	}

	/** Its time until the next sentence starts. */
	public long getDuring() {
		return toTime - fromTime;
	}
}
