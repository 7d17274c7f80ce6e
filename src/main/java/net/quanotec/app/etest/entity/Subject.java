package net.quanotec.app.etest.entity;

/**
 * A question. type 1 is listening, 2 listening with an answer field, 6 a picture and 7 one with no
 * title; answer1 holds one option a line, text the right option's letter, answer2 the analysis.
 */
public class Subject {

	private int id;
	private int exam;
	private int no;
	private int type;
	/** The id of its resource, 0 for none. */
	private int res;
	private String title;
	private String memo;
	private String text;
	private String answer1;
	private String answer2;

	public int getId() {
		return id;
	}

	public int getExam() {
		return exam;
	}

	public int getNo() {
		return no;
	}

	public int getType() {
		return type;
	}

	public int getRes() {
		return res;
	}

	public String getTitle() {
		return title;
	}

	public String getMemo() {
		return memo;
	}

	public String getText() {
		return text;
	}

	public String getAnswer1() {
		return answer1;
	}

	public String getAnswer2() {
		return answer2;
	}
}
